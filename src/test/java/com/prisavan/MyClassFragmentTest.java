/*
 * Opens MainActivity with exam 1230 and pendingTab 5 so that the static
 * MainActivity.myClassFragment shows the class page. It then checks course tabs, power states,
 * page data, entry screens, agreement gating, empty or blank courses, refresh, network failure and
 * the category popup. setUp puts the static App fields the page reads back to known values before
 * each test. A test usually sets a course's power state with backend.setPower before open(). It
 * then reads views through the static fragment and uses click(), which drains earlier started
 * intents so that it returns only the one caused by that click. recheck() pauses and resumes the
 * activity, and the tests use it to make the page check the power again.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.prisavan.activities.DailyPracticeAct;
import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.LivePreviewAct;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.PerformanceReportAct;
import com.prisavan.activities.QuizActivity;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.TestBaseManagementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoLearningActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.view.RedPointTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

/** "My class" tab: MyClassFragment inside MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyClassFragmentTest {

    /**
     * The power check, class page data and course list paths, whose counts and last parameters the
     * tests read.
     */
    private static final String POWER = "/myStudyCenter/checkUserPower";
    private static final String PAGE = "/class/getClassPageData";
    private static final String COURSES = "/exam/findCourceByExamId";
    private BackendServer backend;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        TestSupport.loginAs("zhangsan");
        // The start ad is turned off, no target category is set so no bought-category lookup
        // happens, and pendingTab 5 selects the class tab on resume.
        App.showAdOnStart = false;
        App.targetCategory = null;
        App.targetCourseTitle = null;
        App.pendingTab = 5;
    }

    /**
     * MainActivity with exam 1230 and pendingTab 5: the bar is built and tab 5 shows MyClassFragment.
     * Each course load checks the power twice (the tab selection and the end of the answer) and each
     * "2" loads the page: waits until all of them are answered.
     */
    private MyClassFragment open() {
        // The exam is parsed from the backend's own data, so the intent course matches what the
        // tab loads later.
        HomeSelectCourse exam = new Gson().fromJson(backend.data().getAsJsonObject("exams").get("1230"),
                HomeSelectCourse.class);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("homeSelectCourse", exam)).setup();
        // At least two power checks must be answered, since each course load checks twice, as the
        // method comment says.
        assertTrue(TestSupport.waitAnswered(() -> MainActivity.myClassFragment != null
                && MainActivity.myClassFragment.getView() != null && backend.count(POWER) >= 2));
        return MainActivity.myClassFragment;
    }

    private <T extends View> T view(int id) {
        // Unchecked cast: the caller's target type decides it, and a wrong type fails at the
        // assignment with a ClassCastException.
        return (T) MainActivity.myClassFragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitText(int id, String expected) {
        // Passing the expected text as the message names the text that never appeared.
        assertTrue(expected, TestSupport.waitUntil(() -> expected.equals(text(id))));
    }

    private Intent click(int id) {
        // Earlier starts are drained first, so a leftover intent is not taken as this click's
        // result.
        drainStarted();
        view(id).performClick();
        // A 10 ms idle lets posted click work run, so a start made from a posted task is included.
        TestSupport.idleFor(10);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void drainStarted() {
        // The empty body is intended: each test of the condition pops one intent until none
        // remain.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
        }
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void recheck() {
        // Resuming makes the page check the course power again, so new power states show up.
        controller.pause().resume();
    }

    // 1. 打开页签：考试 1230 的课程、标题、每门课一个 tab，查询所选课程的权限；默认未购买
    @Test
    public void openTabLoadsCoursesAndChecksPower() {
        open();
        // With no state set for 5001, the page shows the not-purchased text and its course
        // selection button.
        waitText(R.id.course_text, "你还未购买此课程哦~");
        assertEquals("1230", backend.lastParams(COURSES).get("examId"));
        waitText(R.id.title_bar_name, "全国银行招聘考试");
        TabLayout tabs = view(R.id.home_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("综合", tabs.getTabAt(0).getText());
        assertEquals("英语", tabs.getTabAt(2).getText());
        // The first tab, course 5001, is the course that gets checked.
        assertEquals("5001", backend.lastParams(POWER).get("courseid"));
        assertEquals("去选课", text(R.id.goto_buycourse));
        assertEquals(View.VISIBLE, view(R.id.no_buy_course_rl).getVisibility());
    }

    // 2. 已开通的课程：课程主页数据、学习分析的正确率、直播列表，点直播进入直播间
    @Test
    public void grantedCourseShowsPageDataAndLives() {
        backend.setPower("5001", "2");
        open();
        waitText(R.id.class_brush_num, "236道题");
        // Durations are written as hours 时, minutes 分, seconds 秒, without padding; zero seconds
        // stay in when higher units are present.
        assertEquals("1时30分0秒", text(R.id.class_live_time));
        assertEquals("1时2分5秒", text(R.id.class_tv_time));
        assertEquals("45", text(R.id.odd_days));
        assertEquals(View.GONE, view(R.id.no_buy_course_rl).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linear_a_daily_practice).getVisibility());
        // 红点：直播预告、签到未学过时显示，每日一练已做过时隐藏
        assertNotNull(((RedPointTextView) view(R.id.live_preview_text)).getCompoundDrawables()[2]);
        assertNull(((RedPointTextView) view(R.id.a_daily_practice_text)).getCompoundDrawables()[2]);
        assertNotNull(((RedPointTextView) view(R.id.daily_clock_text)).getCompoundDrawables()[2]);

        ListView lives = view(R.id.class_listview_live);
        assertTrue(TestSupport.waitUntil(() -> lives.getAdapter() != null && lives.getAdapter().getCount() == 2));
        // The live list is requested with pagesize 2, which gives the two rows.
        assertEquals("2", backend.lastParams("/live/getlivelist").get("pagesize"));
        assertEquals("综合知识直播精讲", ((TextView) lives.getAdapter().getView(0, null, lives)).getText().toString());

        // 学习分析先于下一次主页数据到达：再次查询后显示正确率
        recheck();
        // Three page loads: two from open() with state 2 and one from the recheck.
        assertTrue(TestSupport.waitAnswered(() -> backend.count(PAGE) == 3));
        assertEquals("78.50%", text(R.id.class_correctRate_scale));
        assertTrue(backend.secure("/learning/getLearningAnalysis"));     // 会话 id 只经 HTTPS 发送

        drainStarted();
        lives.performItemClick(lives.getAdapter().getView(0, null, lives), 0, 0);
        // A one-element array lets the lambda store the intent it finds, because lambdas can
        // assign only to effectively final holders.
        Intent[] room = new Intent[1];
        assertTrue(TestSupport.waitUntil(() -> (room[0] = shadowOf(controller.get()).getNextStartedActivity()) != null));
        assertOpens(room[0], LiveChatRoomActivity.class);
        assertEquals("L1001", room[0].getStringExtra("channelnumber"));
        assertEquals("5001", room[0].getStringExtra("courseId"));
    }

    // 3. 课程按钮随权限状态变化；未知状态显示提示
    @Test
    public void courseButtonFollowsPowerState() {
        backend.setPower("5001", "9");
        open();
        // Power state 9 is not in the table below, so it falls back to the unknown-state text.
        waitText(R.id.course_text, "未知异常，详情请咨询您的私人学习顾问~");

        // 状态, 按钮文字, 打开页面的一个参数及其值
        String[][] cases = {{"1", "立即签署", "courseID", "5001"}, {"0", "去选课", "CateID", "1230"},
                {"4", "申请重学", "coursename", "综合知识"}, {"3", "去选课", "CateID", "1230"}, {"5", "申请解冻", "state", "3"}};
        Class<?>[] screens = {SignAgreementAct.class, VIPCoursesActivity.class, SubmitRestudyInfoActivity.class,
                VIPCoursesActivity.class, MyVIPCourseActivity.class};
        for (int i = 0; i < cases.length; i++) {
            backend.setPower("5001", cases[i][0]);
            recheck();
            // The wait ensures the rechecked state has reached the button before it is clicked.
            waitText(R.id.goto_buycourse, cases[i][1]);
            Intent intent = click(R.id.goto_buycourse);
            assertOpens(intent, screens[i]);
            assertEquals(cases[i][3], intent.getStringExtra(cases[i][2]));
        }
        // The power check also sends the exam id as categoryId.
        assertEquals("1230", backend.lastParams(POWER).get("categoryId"));
    }

    // 4. 各入口打开对应页面并带上课程/考试参数
    @Test
    public void entriesOpenTheirScreens() {
        backend.setPower("5001", "2");
        open();
        // Both power checks from open() with state 2 have loaded the page by now.
        assertEquals(2, backend.count(PAGE));
        assertEquals("236道题", text(R.id.class_brush_num));

        int[] ids = {R.id.linear_a_daily_practice, R.id.class_study_live, R.id.class_study_do_exercise,
                R.id.linear_live_preview, R.id.Q_A_container_ejzj, R.id.go_shuatinum, R.id.goto_buyclass};
        Class<?>[] screens = {DailyPracticeAct.class, LiveLearningActivity.class, TestBaseManagementActivity.class,
                LivePreviewAct.class, QuizActivity.class, StudyHistoryActivity.class, VIPCoursesActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertOpens(click(ids[i]), screens[i]);
        }

        Intent signIn = click(R.id.sign_in_text);
        assertOpens(signIn, SignInActivity.class);
        assertEquals("1230", signIn.getStringExtra("categoryId"));
        assertEquals("5001", signIn.getStringExtra("courseid"));
        // Opening sign-in clears its red point.
        assertNull(((RedPointTextView) view(R.id.daily_clock_text)).getCompoundDrawables()[2]);

        Intent analysis = click(R.id.class_student_analysis);
        assertOpens(analysis, PerformanceReportAct.class);
        assertEquals("学习分析", analysis.getCharSequenceExtra("titlename").toString());

        Intent video = click(R.id.class_study_video);
        assertOpens(video, VideoLearningActivity.class);
        assertEquals("5001", ((HomeSelectCourse.CourseListBean) video.getBundleExtra("myCourseBundle")
                .getSerializable("course")).getId());

        Intent live = click(R.id.live_count_tv);
        assertOpens(live, LiveOrVideoCountActivity.class);
        assertTrue(live.getBooleanExtra("isFromLivePage", false));
        Intent vod = click(R.id.vod_count_tv);
        assertEquals("1230", vod.getStringExtra("examid"));
        // The vod entry opens the same count screen without the live flag, which gives the vod
        // wording there.
        assertFalse(vod.hasExtra("isFromLivePage"));
    }

    // 4. 需要签署协议的课程：除标题外每个入口都进签署页；切换 tab 会查询该课程的权限
    @Test
    public void unsignedAgreementGatesEveryEntry() {
        backend.setPower("5002", "2");
        open();
        TabLayout tabs = view(R.id.home_tablayout);
        // Selecting tab 1 checks the power for 5002, and that one grant loads the page once,
        // because 5001 had no grant.
        tabs.getTabAt(1).select();
        assertTrue(TestSupport.waitAnswered(() -> backend.count(PAGE) == 1));
        assertEquals("5002", backend.lastParams(POWER).get("courseid"));
        assertEquals("59秒", text(R.id.class_tv_time));
        assertEquals("0秒", text(R.id.class_live_time));
        assertEquals(View.GONE, view(R.id.linear_live_preview).getVisibility());

        for (int id : new int[]{R.id.class_study_video, R.id.linear_a_daily_practice, R.id.live_count_tv}) {
            Intent intent = click(id);
            assertOpens(intent, SignAgreementAct.class);
            assertEquals("5002", intent.getStringExtra("courseID"));
        }
        // The title click is sent straight to onClick and starts nothing.
        MainActivity.myClassFragment.onClick(view(R.id.title_bar_name));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // 4. 课程 id 为空时做题入口提示参数错误
    @Test
    public void exerciseWithoutCourseIdShowsError() {
        // A blank id on the first course, the one selected by default.
        backend.data().getAsJsonObject("exams").getAsJsonObject("1230").getAsJsonArray("courseList")
                .get(0).getAsJsonObject().addProperty("id", "");
        open();
        waitText(R.id.title_bar_name, "全国银行招聘考试");
        // No screen starts; a toast reports the parameter error instead.
        assertNull(click(R.id.class_study_do_exercise));
        assertEquals("参数错误,请联系客服", ShadowToast.getTextOfLatestToast());
    }

    // 4. 考试没有课程：需要课程的入口不响应，其余照常
    @Test
    public void examWithoutCoursesKeepsCourseEntriesQuiet() {
        HomeSelectCourse exam = new Gson().fromJson(backend.data().getAsJsonObject("exams").get("1230"),
                HomeSelectCourse.class);
        // the main bar comes from the intent; the tab's own course load finds none
        backend.data().getAsJsonObject("exams").getAsJsonObject("1230").add("courseList", new JsonArray());
        // Built directly rather than through open(), whose wait needs power checks that never come
        // here.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("homeSelectCourse", exam)).setup();
        assertTrue(TestSupport.waitAnswered(() -> MainActivity.myClassFragment != null
                && MainActivity.myClassFragment.getView() != null && backend.count(COURSES) == 1));
        // No course means no power check.
        assertEquals(0, backend.count(POWER));
        for (int id : new int[]{R.id.linear_a_daily_practice, R.id.class_study_live, R.id.sign_in_text}) {
            // Each course entry starts nothing.
            assertNull(click(id));
        }
        assertOpens(click(R.id.goto_buyclass), VIPCoursesActivity.class);
    }

    // 5. 重新加载课程出错：已显示的 tab 仍可切换
    @Test
    public void failedCourseReloadKeepsTheTabs() {
        open();
        // Without exam 1230 in the data, the reload request fails.
        backend.data().getAsJsonObject("exams").remove("1230");
        click(R.id.no_network_refresh);
        // This is the second course request, and it fails.
        assertTrue(TestSupport.waitAnswered(() -> backend.count(COURSES) == 2));
        TabLayout tabs = view(R.id.home_tablayout);
        assertEquals(3, tabs.getTabCount());
        // The old tabs stay usable, and picking tab 2 still checks course 5003.
        tabs.getTabAt(2).select();
        assertTrue(TestSupport.waitAnswered(() -> "5003".equals(backend.lastParams(POWER).get("courseid"))));
    }

    // 5. 下拉刷新每次加载只重新查询一次权限；请求失败显示无网络布局，点刷新重新加载
    @Test
    public void refreshAndNetworkFailure() throws Exception {
        open();
        waitText(R.id.course_text, "你还未购买此课程哦~");
        // The refresh listener is read from SwipeRefreshLayout's private mListener by reflection,
        // so a refresh can be triggered without a swipe gesture.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) field.get(view(R.id.swipe_container));
        int before = backend.count(POWER);
        listener.onRefresh();
        TestSupport.idleFor(1000);
        assertTrue(TestSupport.waitAnswered(() -> backend.count(POWER) == before + 1));
        // A second refresh within the same load sends no further power request, which the count
        // below confirms.
        listener.onRefresh();
        TestSupport.idleFor(1000);
        // The result is not asserted; this only gives the refresh time to end before the count is
        // read.
        TestSupport.waitUntil(() -> !((SwipeRefreshLayout) view(R.id.swipe_container)).isRefreshing());
        assertEquals(before + 1, backend.count(POWER));

        // With the server stopped, the recheck fails and the no-network layout appears. finally
        // restarts the server even if the wait fails.
        backend.stop();
        try {
            recheck();
            assertTrue(TestSupport.waitUntil(() -> view(R.id.rl_network).getVisibility() == View.VISIBLE));
        } finally {
            backend.start();
        }
        int loads = backend.count(COURSES);
        int checks = backend.count(POWER);
        // The refresh button reloads the courses, and that load checks the power twice.
        click(R.id.no_network_refresh);
        // 课程和两次权限查询都有回答：无网络布局隐藏
        assertTrue(TestSupport.waitAnswered(() -> backend.count(COURSES) == loads + 1 && backend.count(POWER) == checks + 2));
        assertEquals(View.GONE, view(R.id.rl_network).getVisibility());
    }

    // 1/5. 指定考试（App.targetCategory）取已购考试列表，targetCourseTitle 选 tab；标题弹框切换考试后重新加载课程
    @Test
    public void targetCategoryAndCategoryPopup() {
        // The user has bought exams 1230 and 1250, which become the two popup rows.
        backend.setBoughtCategories("zhangsan", "1230", "1250");
        BuyedCategory.ListBean target = new BuyedCategory.ListBean();
        target.setCategoryId("1230");
        target.setVipCourseId("5002");
        // The target exam and its course title make the page fetch the bought list and select tab
        // 1, course 5002.
        App.targetCategory = target;
        App.targetCourseTitle = "行业知识";
        MyClassFragment fragment = open();
        assertEquals(1, backend.count("/class/getMyCategoryList"));
        // The target is consumed once it has been applied.
        assertNull(App.targetCategory);
        TabLayout tabs = view(R.id.home_tablayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("5002", App.getInstance().selectedCourse.getId());
        assertEquals(View.GONE, view(R.id.no_buy_class_rl).getVisibility());

        // 本版本加载课程后标题不再响应点击，直接交给页面的点击处理
        fragment.onClick(view(R.id.title_bar_name));
        // The category popup is the newest popup window of the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.category_popup_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 picks exam 1250, which closes the popup and reloads its courses.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("1250", App.getInstance().selectedCategory.getCategoryId());
        // The second course request, made for 1250.
        assertTrue(TestSupport.waitAnswered(() -> backend.count(COURSES) == 2));
        assertEquals("银行业专业人员职业资格", text(R.id.title_bar_name));
        assertEquals("1250", backend.lastParams(COURSES).get("examId"));
        assertEquals(2, tabs.getTabCount());
        // Exam 1250 has two courses, and the second is 理财.
        assertEquals("理财", tabs.getTabAt(1).getText());
    }
}
