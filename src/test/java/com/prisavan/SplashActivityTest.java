/*
 * Runs SplashActivity under Robolectric against the local BackendServer and checks which screen
 * start-up reaches, mostly through the act extra of the AdvertisementOneActivity intent, login or
 * main. Before building the splash, tests set preferences, stored logins, network state, and held
 * or replaced backend answers. They then consume started intents from the application's queue.
 * Several tests require that the client-info answer and the 3-second timeout together lead to a
 * single start-up pass, by counting requests and expecting no further started activity. The
 * started and exam helpers are static with package access.
 */
package com.prisavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.loginandregister.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import backend.BackendServer;

/** Start-up: SplashActivity against the backend stand-in, then the ad page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String CLIENT_INFO = "/userInfo/getClientInfo";

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // MainActivity.resumed is static and outlives a test; resetting it keeps a push from being
        // routed straight to the main page when the test did not ask for that.
        MainActivity.resumed = false;
    }

    /** Follows the started activities until one of this class (null: any) starts; returns its intent. */
    static Intent started(Class<?> cls) {
        // A one-element array lets the lambda hand out the matching intent, since captured locals
        // must be effectively final.
        Intent[] hit = new Intent[1];
        assertTrue("not started: " + cls, TestSupport.waitUntil(() -> {
            Intent i;
            // Non-matching intents are drained and dropped, so a later call never sees screens
            // started before this match.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // && binds tighter than ||, so a null cls matches any intent, including one
                // without a component.
                if (cls == null || i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return hit[0];
    }

    static HomeSelectCourse exam(BackendServer backend, String id) {
        // Reads one exam entry from the backend data as the bean the app saves under App_category.
        return new Gson().fromJson(backend.data().getAsJsonObject("exams").get(id), HomeSelectCourse.class);
    }

    private SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private String adAct() {
        return started(AdvertisementOneActivity.class).getStringExtra("act");
    }

    private void pref(String key, String value) {
        // commit() writes synchronously, so the splash sees the value when it starts; a null value
        // removes the key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** Waits for the offline-mode question and taps one of its buttons (0: none). */
    private static void offlineDialog(int button) {
        Dialog[] d = new Dialog[1];
        assertTrue(TestSupport.waitUntil(() -> {
            d[0] = ShadowDialog.getLatestDialog();
            TextView m = d[0] == null ? null : d[0].findViewById(R.id.dialog_common_message);
            // The message text is checked as well as showing, since another dialog may be the
            // latest.
            return m != null && d[0].isShowing() && "是否进入离线模式".contentEquals(m.getText());
        }));
        // With 0 the question stays open, unanswered.
        if (button != 0) {
            d[0].findViewById(button).performClick();
        }
    }

    // also "no stored login": the login page through the ad page
    @Test
    public void clientInfoIsKeptAndStartUpGoesOnOnce() {
        SplashActivity activity = splash(null);
        // With no stored login, the ad page is told to go on to login.
        assertEquals("login", adAct());
        // The client-info answer's fields end up in App's static fields.
        assertEquals("127.0.0.1", App.clientIp);
        assertEquals("http://logapi.example:8088/log/upload", App.uploadLogUrl);
        // The splash finishes once it hands over to the ad page.
        assertTrue(activity.isFinishing());
        TestSupport.idleFor(3000); // the late timeout does nothing
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // an answer that is no JSON starts up at once, as an error would
    @Test
    public void unreadableClientInfoStartsUp() {
        // The next client-info request gets a non-JSON body; start-up must still reach the login
        // page.
        backend.replyOnce(CLIENT_INFO, "<html>busy</html>");
        splash(null);
        assertTrue(TestSupport.waitAnswered(() -> backend.count(CLIENT_INFO) == 1));
        assertEquals("login", adAct());
    }

    // the 3-second timeout comes before the client-info answer (held by the stand-in)
    @Test
    public void timeoutBeforeTheAnswerStartsUpOnce() throws Exception {
        TestSupport.loginAs("zhangsan");
        // A saved category lets a logged-in start-up go to main instead of login.
        pref("App_category", new Gson().toJson(exam(backend, "1230")));
        backend.hold(CLIENT_INFO, false);
        splash(null);
        // Advancing 3 seconds fires the timeout while the answer is held; release then lets the
        // late answer arrive.
        TestSupport.idleFor(3000);
        backend.release();
        assertEquals("main", adAct());
        assertTrue(TestSupport.waitUntil(() -> "127.0.0.1".equals(App.clientIp))); // the late answer's values
        Thread.sleep(1500); // a second start-up pass would log in after 1 s
        assertTrue(TestSupport.waitAnswered(() -> true));
        // After outstanding answers are in, each start-up request must have been made exactly
        // once.
        for (String path : new String[]{"/userInfo/refreshSession", "/userInfo/getAdList", "/exam/findCourceByExamId"}) {
            assertEquals(path, 1, backend.count(path));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // with no network, an error after the timeout asks the offline question no second time
    @Test
    public void lateErrorAfterTheTimeoutAsksOnce() {
        // Null active network info means no connection, so an error leads to the offline question.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        backend.hold(CLIENT_INFO, true);
        splash(null);
        TestSupport.idleFor(3000);
        // The question is left open while the held answer is released and fails.
        offlineDialog(0);
        backend.release();
        assertTrue(TestSupport.waitAnswered(() -> backend.count(CLIENT_INFO) == 1));
        int asked = 0;
        // Counts every shown dialog carrying the offline message; one means the late error asked
        // nothing again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(R.id.dialog_common_message);
            asked += m != null && "是否进入离线模式".contentEquals(m.getText()) ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void storedPasswordLogsInOrShowsTheError() {
        // A remembered user and password make the splash log in with them.
        TestSupport.storeLogin("zhangsan", "123456");
        splash(null);
        Intent ad = started(AdvertisementOneActivity.class);
        assertEquals("main", ad.getStringExtra("act"));
        HomeSelectCourse course = (HomeSelectCourse) ad.getSerializableExtra("homeSelectCourse");
        // Exam 1230 holds three courses, and the saved category includes course 5001.
        assertEquals(3, course.getCourseList().size());
        assertEquals("1230", backend.lastParams("/exam/findCourceByExamId").get("examId"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("App_category", "").contains("5001"));
        // The account nickname is filled in asynchronously, hence the wait.
        assertTrue(TestSupport.waitUntil(() -> "张三".equals(App.getAccount(app).getNickname())));
        // Building the ad page from its intent leads on to MainActivity with the same category.
        Robolectric.buildActivity(AdvertisementOneActivity.class, ad).setup();
        assertEquals(1230, ((HomeSelectCourse) started(MainActivity.class)
                .getSerializableExtra("homeSelectCourse")).getCategoryId());

        TestSupport.storeLogin("zhangsan", "wrong");
        // A wrong password with no session forces a fresh login that fails: the login page plus
        // the backend's error toast.
        pref("sessionid", null);
        splash(null);
        assertEquals("login", adAct());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionIsRefreshedPlainAndWeChat() {
        // With weixinlogin false and then true, the stored session id is refreshed and applogin is
        // never called.
        for (boolean weixin : new boolean[]{false, true}) {
            String sid = TestSupport.loginAs("zhangsan").getSessionid();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("weixinlogin", weixin).commit();
            splash(null);
            assertEquals("main", adAct());
            assertEquals(sid, backend.lastParams("/userInfo/refreshSession").get("sessionid"));
            assertFalse(backend.paths().contains("/userInfo/applogin"));
        }
    }

    @Test
    public void refusedSessionOpensLoginAndNoAnswerOffersOffline() {
        TestSupport.loginAs("zhangsan");
        // A session id the backend does not know is refused, which leads to login.
        pref("sessionid", "expired");
        splash(null);
        assertEquals("login", adAct());

        String sid = TestSupport.loginAs("zhangsan").getSessionid();
        // an unreadable session record makes the stand-in answer HTTP 500
        backend.data().getAsJsonObject("sessions").add(sid, new JsonArray());
        // Unlike a refusal, a failed refresh brings the offline question.
        splash(null);
        offlineDialog(0);
    }

    @Test
    public void offlineStartOffersOfflineMode() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash(null); // not logged in: the login page
        // Offline and not logged in, confirming opens the login chooser.
        offlineDialog(R.id.dialog_common_confirm);
        started(ChooseLoginModeActivity.class);

        TestSupport.loginAs("zhangsan"); // logged in: the main page, offline
        pref("App_category", new Gson().toJson(exam(backend, "1230")));
        splash(null);
        offlineDialog(R.id.dialog_common_confirm);
        // Offline with a saved category, main starts with offlineTag and the category's course
        // 5001 becomes current.
        assertTrue(started(MainActivity.class).getBooleanExtra("offlineTag", false));
        assertEquals("5001", App.getInstance().currentCourse.getId());

        HomeSelectCourse none = exam(backend, "1230"); // a saved category without courses
        // With the course list emptied, offline main starts with no current course.
        none.getCourseList().clear();
        pref("App_category", new Gson().toJson(none));
        splash(null);
        offlineDialog(R.id.dialog_common_confirm);
        assertTrue(started(MainActivity.class).getBooleanExtra("offlineTag", false));
        assertNull(App.getInstance().currentCourse);

        splash(null); // cancel ends the app
        offlineDialog(R.id.dialog_common_cancel);
        // Cancelling the offline question kills the process, as ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pushIsRoutedAtOnceInAppOrOnceAfterTheMainTabs() {
        TestSupport.loginAs("zhangsan");
        // With MainActivity already resumed, a push goes straight to main without a session
        // refresh; pageId 8 gives showtag 2.
        MainActivity.resumed = true;
        SplashActivity activity = splash(new Intent().putExtra("pageId", "8"));
        assertEquals(2, started(MainActivity.class).getIntExtra("showtag", 0));
        assertTrue(activity.isFinishing());
        assertFalse(backend.paths().contains("/userInfo/refreshSession"));

        MainActivity.resumed = false;
        // Otherwise start-up runs as usual and the first MainActivity set up forwards the push:
        // pageId 13 gives showtag 9.
        splash(new Intent().putExtra("pageId", "13"));
        Intent ad = started(AdvertisementOneActivity.class);
        Intent main = new Intent(app, MainActivity.class).putExtra("homeSelectCourse", ad.getSerializableExtra("homeSelectCourse"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(9, started(MainActivity.class).getIntExtra("showtag", 0));
        // A second MainActivity setup must not forward the push again, so no later started intent
        // carries showtag.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestSupport.waitUntil(() -> true);
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(i.hasExtra("showtag"));
        }
    }

    @Test
    public void savedCategoryBringsTheOpenScreenBannerToTheAdPage() {
        pref("App_category", new Gson().toJson(exam(backend, "1230")));
        splash(null);
        Intent ad = started(AdvertisementOneActivity.class);
        // A saved category makes the splash ask for the openBanner ad list, and its first image
        // goes into the banner extra.
        assertEquals("openBanner", backend.lastParams("/userInfo/getAdList").get("type"));
        String img = ((ADMData) ad.getSerializableExtra("banner")).getList().get(0).getImg();
        assertEquals("http://api.example:8088/img/open_1230.png", img);

        AdvertisementOneActivity page = Robolectric.buildActivity(AdvertisementOneActivity.class, ad).setup().get();
        // The ad page shows the banner image from its intent.
        assertEquals(img, ((NetworkImageView) page.findViewById(R.id.ad_iv)).getImageURL());
        TestSupport.idleFor(2000);
        // Nothing starts within the first 2 seconds.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.idleFor(1000);
        // After about 3 seconds in all, the ad page moves on to the login chooser and finishes.
        started(ChooseLoginModeActivity.class);
        assertTrue(page.isFinishing());
    }
}
