/*
 * Drives LiveOrVideoCountActivity under Robolectric against the BackendServer from TestSupport. It
 * checks the statistics header, the paged record list with refresh and load-more, the course
 * picker, record clicks and the path taken without a login. Most tests log in and call open(),
 * which starts the activity with exam 1230 and a live or vod flag. open() then waits until both
 * the header path and the record path have been requested and every request is answered. Before an
 * action a test notes the request count, so awaitRequest waits for the request that action caused,
 * and lastParams shows what was sent.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.PlayHistoryVodCountActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.xlist.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import backend.BackendServer;

/** 直播/点播统计页：打开、分页、科目筛选、点击记录、未登录 */
@RunWith(RobolectricTestRunner.class)
public class LiveOrVideoCountActivityTest {

    /**
     * Path of the header statistics request; RECORDS is the paged record list. The backend counts
     * and records both by path.
     */
    private static final String HEAD = "/learning/getVod3Date";
    private static final String RECORDS = "/learning/getVodOrliveRecord";

    private BackendServer backend;
    /**
     * Replaced by each open() and by the tests that build the activity directly, so the view
     * helpers always read the latest activity.
     */
    private LiveOrVideoCountActivity activity;

    @Before
    public void setUp() {
        // Taken before each test so the test can change its data before the activity asks for
        // anything.
        backend = TestSupport.backend();
    }

    private void open(boolean live) {
        // Without isFromLivePage the activity uses vod wording and the "vod" type, as the test
        // with no extra shows; true switches to live wording and the "live" type.
        Intent intent = new Intent().putExtra("examid", "1230").putExtra("isFromLivePage", live);
        intent.setClassName("com.prisavan", LiveOrVideoCountActivity.class.getName());
        // setup() runs create, start and resume, so the course request is already out when the
        // wait below begins.
        activity = Robolectric.buildActivity(LiveOrVideoCountActivity.class, intent).setup().get();
        // 课程列表的回答再请求头部统计和记录：等全部回答
        assertTrue(TestSupport.waitAnswered(() -> backend.count(HEAD) > 0 && backend.count(RECORDS) > 0));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private XListView list() {
        return (XListView) view(R.id.have_data);
    }

    /** 记录行数（不含下拉头和尾部） */
    private int rows() {
        // The list wraps its records in a HeaderViewListAdapter together with the pull header and
        // the footer, so only the wrapped count gives records. Before the first answer there is no
        // adapter, which counts as 0.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list().getAdapter();
        return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
    }

    /** 等该路径再收到一次请求、且所有请求都有了回答，返回其参数 */
    private Map<String, String> awaitRequest(String path, int before) {
        assertTrue(TestSupport.waitAnswered(() -> backend.count(path) > before));
        // Parameters of the newest request to that path, which after the wait is the one just
        // made.
        return backend.lastParams(path);
    }

    private String footerHint() {
        return ((TextView) footer().findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    private View footer() {
        // The footer is the last adapter position, after every record.
        return list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list());
    }

    private void clickFooter() {
        footer().performClick();
        // The loading hint is set at once on click, before any answer arrives.
        assertEquals("正在加载...", footerHint());
    }

    private void pullDown() {
        // A drag of 390 px from y=10 to y=400 over 150 ms, followed by a release. The test expects
        // this to start a refresh, which it checks by a new page 1 request.
        long t = SystemClock.uptimeMillis();
        XListView l = list();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void opensVodStatistics() {
        TestSupport.loginAs("zhangsan");
        open(false);
        assertEquals("综合知识", text(R.id.tetle_tv));
        assertEquals(3, ((ListView) view(R.id.course_list)).getAdapter().getCount());
        assertEquals("观看视频数", text(R.id.video_type));
        assertEquals("视频总时长", text(R.id.video_type_count_title));
        // The count comes from the header answer, which can land after open() returns, so the test
        // polls instead of asserting straight away.
        assertTrue(TestSupport.waitUntil(() -> text(R.id.count_num_tv).equals("12")));
        assertEquals("05:27:45", text(R.id.all_count_time));
        assertEquals("02:56:10", text(R.id.alerady_watch_time));
        // The first page holds 10 of the course's 12 vod records; page 2 later brings the total to
        // 12.
        assertEquals(10, rows());
        Map<String, String> p = backend.lastParams(RECORDS);
        assertEquals("vod", p.get("type"));
        // With no pick, the first course (5001) is used.
        assertEquals("5001", p.get("courseid"));
        assertEquals("1", p.get("pageindex"));
        assertEquals(View.GONE, view(R.id.no_data).getVisibility());
        // 会话 id 和用户 id 只经 HTTPS 发送
        assertTrue(backend.secure(HEAD) && backend.secure(RECORDS));
    }

    @Test
    public void examWithoutCoursesAsksNothingMore() {
        TestSupport.loginAs("zhangsan");
        // Empties exam 1230's course list in the backend data, so the course answer has nothing to
        // load statistics for.
        backend.data().getAsJsonObject("exams").getAsJsonObject("1230").add("courseList", new JsonArray());
        Intent intent = new Intent().putExtra("examid", "1230");
        intent.setClassName("com.prisavan", LiveOrVideoCountActivity.class.getName());
        activity = Robolectric.buildActivity(LiveOrVideoCountActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitAnswered(() -> backend.count("/exam/findCourceByExamId") == 1));
        // Neither the header nor the records are requested once the course list comes back empty.
        assertEquals(0, backend.count(HEAD) + backend.count(RECORDS));
        assertEquals(0, ((ListView) view(R.id.course_list)).getCount());
    }

    @Test
    public void liveWordingAndFailedHeadShowsZeros() {
        TestSupport.loginAs("zhangsan");
        // 一条直播记录的时长坏掉：头部统计请求失败 (HTTP 500)，记录列表照常
        backend.data().getAsJsonArray("records").get(0).getAsJsonObject().addProperty("timelength", "x");
        open(true);
        assertEquals("观看直播数", text(R.id.video_type));
        assertEquals("直播观看时长", text(R.id.video_type_watch_count));
        // When the header request fails, all header values fall back to zero. The failure arrives
        // asynchronously, so the test polls.
        assertTrue(TestSupport.waitUntil(() -> text(R.id.all_count_time).equals("00:00:00")));
        assertEquals("0", text(R.id.count_num_tv));
        assertEquals("00:00:00", text(R.id.alerady_watch_time));
        // The record list still loads both live records even though the header failed.
        assertEquals(2, rows());
        assertEquals("live", backend.lastParams(HEAD).get("type"));
    }

    @Test
    public void pagingRefreshAndLoadMore() {
        String sid = TestSupport.loginAs("zhangsan").getSessionid();
        open(false);
        View footer = footer();
        assertEquals(View.VISIBLE, footer.getVisibility());

        // 第2页失败（会话失效）：页码退回，再点仍请求第2页
        JsonObject sessions = backend.data().getAsJsonObject("sessions");
        // The user id is kept so that the session can be put back after the failed page.
        String uid = sessions.get(sid).getAsString();
        sessions.remove(sid);
        int n = backend.count(RECORDS);
        clickFooter();
        // After the failure, the hint returns to "查看更多" and the rows stay at 10. The next click
        // asks for page 2 again, which shows the page number was rolled back.
        assertEquals("2", awaitRequest(RECORDS, n).get("pageindex"));
        assertTrue(TestSupport.waitUntil(() -> footerHint().equals("查看更多")));
        assertEquals(10, rows());
        // Restoring the session mapping lets the retry succeed.
        sessions.addProperty(sid, uid);
        n = backend.count(RECORDS);
        clickFooter();
        assertEquals("2", awaitRequest(RECORDS, n).get("pageindex"));
        // 10 rows from page 1 plus 2 from page 2 give 12, which is all the records, so the footer
        // hides.
        assertTrue(TestSupport.waitUntil(() -> rows() == 12));
        // 最后一页：加载更多关闭
        assertEquals(View.GONE, footer.getVisibility());

        // 下拉刷新：重新请求第1页，显示刷新时间
        n = backend.count(RECORDS);
        pullDown();
        assertEquals("1", awaitRequest(RECORDS, n).get("pageindex"));
        // A refresh replaces the rows with page 1 instead of appending, so the count goes back to
        // 10.
        assertTrue(TestSupport.waitUntil(() -> rows() == 10));
        TextView time = list().findViewById(R.id.xlistview_header_time);
        // The refresh time has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // After the refresh more pages exist again, so load-more is shown once more.
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void coursePickerTogglesAndReloadsForPickedCourse() {
        TestSupport.loginAs("zhangsan");
        open(false);
        View picker = view(R.id.choose_course);
        // Each click on the title toggles the course picker.
        view(R.id.tetle_tv).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        view(R.id.tetle_tv).performClick();
        assertEquals(View.GONE, picker.getVisibility());

        view(R.id.tetle_tv).performClick();
        ListView courses = (ListView) view(R.id.course_list);
        int n = backend.count(RECORDS);
        // Position 1 in the picker is the second course, 5002 (行业知识).
        courses.performItemClick(courses.getAdapter().getView(1, null, courses), 1, courses.getItemIdAtPosition(1));
        assertEquals("行业知识", text(R.id.tetle_tv));
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("5002", awaitRequest(RECORDS, n).get("courseid"));
        // The header statistics are also requested again for the picked course.
        assertEquals("5002", backend.lastParams(HEAD).get("courseid"));
        // 该科目没有点播记录：显示无数据视图
        assertTrue(TestSupport.waitUntil(() -> view(R.id.no_data).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list().getVisibility());
        assertTrue(TestSupport.waitUntil(() -> "0".equals(text(R.id.count_num_tv))));
    }

    @Test
    public void recordOpensLiveRoomOrVodHistoryAndResultReloads() {
        TestSupport.loginAs("zhangsan");
        backend.setPower("5001", "2");
        open(true);
        // Position 1 is the first record, because position 0 is the refresh header.
        list().performItemClick(null, 1, 0);
        ShadowActivity shadow = shadowOf(activity);
        // The room screen starts asynchronously, so the test polls for it.
        assertTrue(TestSupport.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult live = shadow.getNextStartedActivityForResult();
        // The live room is started for result with request code 5, and the vod history with code
        // 3.
        assertEquals(5, live.requestCode);
        assertEquals(LiveChatRoomActivity.class.getName(), live.intent.getComponent().getClassName());
        assertEquals("L1001", live.intent.getStringExtra("channelnumber"));
        int n = backend.count(RECORDS);
        // RESULT_OK from the room triggers a new records request, and the two live records load
        // again.
        shadow.receiveResult(live.intent, Activity.RESULT_OK, null);
        awaitRequest(RECORDS, n);
        assertTrue(TestSupport.waitUntil(() -> rows() == 2));

        open(false);
        // Position 2 is the second vod record.
        list().performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult vod = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, vod.requestCode);
        assertEquals(PlayHistoryVodCountActivity.class.getName(), vod.intent.getComponent().getClassName());
        assertEquals("jingjiang", vod.intent.getStringExtra("moduleID"));
        assertEquals("V3002", vod.intent.getStringExtra("channelnumber"));
        assertEquals("5001", vod.intent.getStringExtra("courseID"));
        // 取消返回不刷新，确定返回才刷新
        n = backend.count(RECORDS);
        shadowOf(activity).receiveResult(vod.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result sends no request, so the 10 rows stay unchanged.
        assertEquals(10, rows());
        shadowOf(activity).receiveResult(vod.intent, Activity.RESULT_OK, null);
        // An OK result reloads from page 1.
        assertEquals("1", awaitRequest(RECORDS, n).get("pageindex"));
        assertTrue(TestSupport.waitUntil(() -> rows() == 10));
    }

    @Test
    public void withoutLoginGoesToLoginScreen() {
        Intent intent = new Intent().putExtra("examid", "1230");
        intent.setClassName("com.prisavan", LiveOrVideoCountActivity.class.getName());
        activity = Robolectric.buildActivity(LiveOrVideoCountActivity.class, intent).setup().get();
        // Without a login, setup() already started the login mode screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseLoginModeActivity.class.getName(), next.getComponent().getClassName());
    }
}
