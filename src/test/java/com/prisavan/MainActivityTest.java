/*
 * Runs MainActivity under Robolectric with the test user logged in and exam 1230's course read
 * from the backend through SplashActivityTest.exam. It covers the bar tabs, the saved default
 * course, fetching or restoring the category, bar taps, the offline bar, the start ad, new
 * intents, pending tabs on resume, exiting with two back presses and the notification prompt.
 * main() builds the activity through resume, waits until every outstanding request is answered and
 * then idles 100 ms. Several tests set static App fields (pendingTab, pendingClass, checkedCourse,
 * homeSelectCourse, showAdOnStart) that the activity reads. As used here, started() from
 * SplashActivityTest returns the intent of the next started screen.
 */
package com.prisavan;

import static com.prisavan.SplashActivityTest.exam;
import static com.prisavan.SplashActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.activities.*;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.module2.*;
import com.prisavan.view.MyScrollView;

import dialog.AdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import backend.BackendServer;

/** Main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;
    private Application app;
    private HomeSelectCourse course;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.loginAs("zhangsan");
        // The course object comes from the same backend data that the activity requests, so its
        // ids match what the screens show.
        course = exam(backend, "1230");
    }

    private ActivityController<MainActivity> main(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The condition is always true, so this waits only for outstanding requests to be
        // answered.
        assertTrue(TestSupport.waitAnswered(() -> true)); // the start's ad and category requests
        // Idling lets posted fragment transactions and the answer callbacks run before the checks.
        TestSupport.idleFor(100);
        return c;
    }

    private ActivityController<MainActivity> main(HomeSelectCourse c) {
        return main(new Intent(app, MainActivity.class).putExtra("homeSelectCourse", c));
    }

    private static Fragment shown(MainActivity a) {
        // Whichever fragment currently fills main_content_fl.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    private static View barItem(MainActivity a, int i) {
        // getChildAt reads laid-out children, so i must fall within the items on screen; this bar
        // has four.
        return ((RecyclerView) a.findViewById(R.id.mainbar_rv)).getChildAt(i);
    }

    private static void tap(View v) {
        v.performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void tabsComeFromTheCourseWithTheSavedDefaultCourse() {
        // The default course is saved in the per-user preferences file, here the second course
        // (5002), so the activity selects it over the first.
        app.getSharedPreferences("user_10001", Context.MODE_PRIVATE).edit()
                .putString("default_course", new Gson().toJson(course.getCourseList().get(1))).commit();
        MainActivity a = main(course).get();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            titles.append(((TextView) barItem(a, i).findViewById(R.id.main_bar_title_tv)).getText());
        }
        // The titles of the four bar items, joined in order.
        assertEquals("发现学习热卖我的", titles.toString());
        assertTrue(barItem(a, 0).isSelected());
        assertTrue(shown(a) instanceof FindFragment);
        assertEquals("5002", App.getInstance().currentCourse.getId());
    }

    @Test
    public void withoutAnIntentCourseTheCategoryIsFetchedOrSaved() {
        // With no course in the intent and no saved category, the category is fetched for exam
        // 1230.
        MainActivity a = main(new Intent(app, MainActivity.class)).get(); // nothing saved: fetched
        assertTrue(TestSupport.waitUntil(() -> shown(a) instanceof FindFragment));
        assertEquals("1230", backend.lastParams("/exam/findCourceByExamId").get("examId"));
        // saved where the next start (SplashActivity) reads it
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("App_category", "").contains("5003"));

        // This clears the in-memory course list before saving it as App_category, so the next
        // start finds a category without courses.
        course.getCourseList().clear(); // a saved category without courses: exam selection
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("App_category", new Gson().toJson(course)).commit();
        main(new Intent(app, MainActivity.class));
        started(SelectExaminActivity.class);
    }

    @Test
    public void barTapsSwitchTabsAndRetapScrollsHomeToTop() {
        MainActivity a = main(course).get();
        tap(barItem(a, 1));
        // Bar index 1 shows StudyFragment and is marked selected.
        assertTrue(shown(a) instanceof StudyFragment);
        assertTrue(barItem(a, 1).isSelected());
        tap(barItem(a, 0));
        assertTrue(shown(a) instanceof FindFragment);
        MyScrollView sv = shown(a).getView().findViewById(R.id.home_scrollview);
        // Tapping home while it is already shown scrolls back to the top. The 1000 ms idle and
        // computeScroll let the smooth scroll finish.
        sv.scrollTo(0, 500);
        assertEquals(500, sv.getScrollY());
        tap(barItem(a, 0));
        TestSupport.idleFor(1000);
        sv.computeScroll();
        assertEquals(0, sv.getScrollY());
    }

    @Test
    public void offlineBarSwitchesAndHighlights() {
        // The offline start carries no course in its intent, so App.homeSelectCourse supplies it.
        App.getInstance().homeSelectCourse = course;
        // offlineTag uses the separate home and mine bar layouts and opens on the mine tab.
        MainActivity a = main(new Intent(app, MainActivity.class).putExtra("offlineTag", true)).get();
        assertTrue(shown(a) instanceof MTowMineFragment);
        assertTrue(a.findViewById(R.id.main_mybar_ll).isSelected());
        tap(a.findViewById(R.id.main_homebar_ll));
        assertTrue(shown(a) instanceof FindFragment);
        assertTrue(a.findViewById(R.id.main_homebar_iv).isSelected());
        assertFalse(a.findViewById(R.id.main_mybar_ll).isSelected());
    }

    @Test
    public void startAdOpensTheAdPage() {
        main(course);
        // The dialog shows only after the ad list answer arrives, and showAdOnStart is cleared so
        // it does not show again.
        assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AdDialog));
        assertEquals("modalBanner", backend.lastParams("/userInfo/getAdList").get("type"));
        assertFalse(App.showAdOnStart);
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_iv).performClick();
        Intent ad = started(AdvertisementActivity.class);
        // The link, title and state extras come from the ad data for exam 1230.
        assertEquals("http://api.example:8088/ad/modal_1230", ad.getStringExtra("link"));
        assertEquals("银行招聘冲刺班", ad.getStringExtra("title"));
        assertEquals("1", ad.getStringExtra("state"));
    }

    @Test
    public void newIntentRebuildsTheTabsAtShowtag() {
        ActivityController<MainActivity> c = main(course);
        // showtag 6 rebuilds the tabs and lands on the mine tab at bar index 3, and showtag 9
        // lands on find.
        c.newIntent(new Intent().putExtra("showtag", 6).putExtra("homeSelectCourse", course));
        TestSupport.idleFor(100);
        assertTrue(shown(c.get()) instanceof MTowMineFragment);
        assertTrue(barItem(c.get(), 3).isSelected());
        c.newIntent(new Intent().putExtra("showtag", 9).putExtra("homeSelectCourse", course));
        TestSupport.idleFor(100);
        assertTrue(shown(c.get()) instanceof FindFragment);
    }

    @Test
    public void pendingTabOnResume() {
        ActivityController<MainActivity> c = main(course);
        // pendingTab 15 selects StudyFragment on the next resume, after which it resets to -1.
        App.pendingTab = 15;
        c.pause().resume();
        TestSupport.idleFor(100);
        assertTrue(shown(c.get()) instanceof StudyFragment);
        assertEquals(-1, App.pendingTab);

        App.pendingTab = 9527; // 1230 has the class tab: subject selection with the checked course
        App.pendingClass = new Gson().fromJson("{\"categoryId\":\"1230\"}", BuyedCategory.ListBean.class);
        App.checkedCourse = course.getCourseList().get(0);
        c.pause().resume();
        // checkedCourse is cleared once the subject screen has been started.
        assertEquals("1230", started(SelectSubjectActivity.class).getStringExtra("categoryId"));
        assertNull(App.checkedCourse);

        App.pendingTab = 9527; // 1250 has none: the customer-service dialog
        App.pendingClass = new Gson().fromJson("{\"categoryId\":\"1250\"}", BuyedCategory.ListBean.class);
        c.pause().resume();
        // The dialog follows an answer, so the test polls until the pending tab is reset.
        assertTrue(TestSupport.waitUntil(() -> App.pendingTab == -1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("暂无班级学习功能模块，如有疑问请联系客服",
                ((TextView) dialog.findViewById(R.id.dialog_common_message)).getText().toString());
        dialog.findViewById(R.id.dialog_common_confirm).performClick();
        // Confirming opens the customer chat with the user id 10001 as its token, which shows up
        // as the first log entry under that tag.
        assertEquals("entryChat sdk_token=10001", ShadowLog.getLogsForTag("UdeskSDKManager").get(0).msg);
    }

    @Test
    public void backTwiceEndsTheApp() {
        MainActivity a = main(course).get();
        a.onBackPressed();
        // The first back press shows the exit toast and keeps the activity running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The second press finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notificationPromptGoAndClose() {
        // With notifications disabled, every start checks whether to show the prompt.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        main(course);
        prompt().findViewById(R.id.btn_go).performClick();
        // The settings screen is started by action, so no class is given.
        Intent settings = started(null);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        main(course); // going to the settings records nothing: prompted again
        prompt().findViewById(R.id.close_iv).performClick();
        assertNull(prompt());
        main(course); // closed today: no prompt
        assertNull(prompt());
    }

    /** The notification prompt on screen, if any. */
    private static Dialog prompt() {
        // getShownDialogs can include dialogs that were closed, so only a showing dialog with the
        // go button counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_go) != null) {
                return d;
            }
        }
        return null;
    }
}
