/*
 * Drives MyQuestionsDetailsActivity under Robolectric against the local BackendServer, whose JSON
 * data holds conversations keyed by order id. Each test logs in as the test user and may edit a
 * conversation record in the backend data. It then opens the activity with that record converted
 * to a MyQuestions.ListBean extra and waits for the thread list to fill. Assertions read the list
 * adapter's rows and freshly built row views, the visibility of the action buttons, the latest
 * dialog or popup window, and the requests the backend recorded by path and parameters. The
 * backend also writes state changes back into that data, so tests read them there.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.activities.SubmitQuestionsActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.QuestionDetailsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import backend.BackendServer;

/** 提问详情：打开、关闭/确认完成、评价、继续提问、图片查看与保存 */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsDetailsActivityTest {

    /**
     * Request paths for loading the thread, changing its state and submitting a rating; tests
     * check them through backend.paths() and lastParams.
     */
    private static final String GET = "/study/getConversation";
    private static final String MODIFY = "/study/modifyConversationState";
    private static final String JUDGE = "/study/addjudge";

    private BackendServer backend;
    /**
     * Reassigned on every open, so the helpers below always read the most recently built activity.
     */
    private MyQuestionsDetailsActivity activity;

    @Before
    public void setUp() {
        // Login runs in every test, so the uid sent with getConversation belongs to that account;
        // the first test expects 10001.
        backend = TestSupport.backend();
        TestSupport.loginAs("zhangsan");
    }

    private JsonObject conv(String orderId) {
        // Tests edit the returned object to change what the backend serves, and read it back to
        // see the state the backend stored.
        return backend.data().getAsJsonObject("conversations").getAsJsonObject(orderId);
    }

    /** 以提问 orderId（数据中的 state 等）打开详情页，等对话列表出来 */
    private void open(String orderId) {
        // Gson maps the stored conversation onto the bean the activity reads from the questions
        // extra, so fields such as state come from the backend data.
        MyQuestions.ListBean q = new Gson().fromJson(conv(orderId), MyQuestions.ListBean.class);
        Intent intent = new Intent().putExtra("questions", q);
        // setup() takes the activity through create, start and resume; the thread request answers
        // asynchronously, hence the wait below.
        activity = Robolectric.buildActivity(MyQuestionsDetailsActivity.class, intent).setup().get();
        // The test fails if the adapter never gets a row, which is also how an answer that yields
        // no rows would show.
        assertTrue(TestSupport.waitUntil(() -> adapter().getCount() > 0));
    }

    private ListAdapter adapter() {
        return ((ListView) activity.findViewById(R.id.question_details_lv)).getAdapter();
    }

    private QuestionDetailsList row(int i) {
        return (QuestionDetailsList) adapter().getItem(i);
    }

    private View rowView(int i) {
        // Builds a row view with no recycled view, so its text reflects the item as the adapter
        // binds it now.
        return adapter().getView(i, null, (ListView) activity.findViewById(R.id.question_details_lv));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 当前显示的评价窗口的内容 */
    private View popupView() {
        // The evaluation popup has its own window outside the activity's view tree, so every
        // window view is scanned for a shown one holding the star bar; null means no such popup is
        // open.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown() && v.findViewById(R.id.evaluate_stars) != null) return v;
        }
        return null;
    }

    /** 确认框：标题，然后点确定 */
    private String confirmDialog() {
        // Assumes the confirm dialog is the latest one shown; its title is read before the confirm
        // click sends the request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = text(dialog.getWindow().getDecorView(), R.id.title_tv);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return title;
    }

    private boolean sent(String path) {
        // True once any request to the path reached the backend, whatever its parameters or
        // answer.
        return backend.paths().contains(path);
    }

    @Test
    public void openFillsThreadAndButtonsFollowState() {
        open("Q2001");      // 已解答：提问、带图追问、老师回复
        Map<String, String> p = backend.lastParams(GET);
        assertEquals("Q2001", p.get("orderid"));
        // uid comes from the logged-in account, while orderid comes from the conversation.
        assertEquals("10001", p.get("uid"));
        assertEquals(3, adapter().getCount());
        // Workerid -1 marks the user's own entries, while the generated auto-reply carries 0, as
        // row 1 of Q2002 shows.
        assertEquals("-1", row(0).getWorkerid());
        assertEquals("zhangsan", row(1).getUsername());
        assertEquals("这是题目截图", row(1).getReply_content());
        assertEquals("王老师", row(2).getWorkername());
        // In the answered state only confirm-done and continue are offered; close and rate stay
        // hidden.
        assertTrue(shown(R.id.question_details_sure_done) && shown(R.id.question_details_go_on));
        assertFalse(shown(R.id.close_question) || shown(R.id.question_comment));

        // 待解答且没有回复：自动回复；未评价的投诉显示为用户的【投诉成功】
        JsonObject complaint = new JsonObject();
        complaint.addProperty("starrank", "0");
        complaint.addProperty("content", "一直没人回答");
        complaint.addProperty("complainttime", "2026-12-11 08:00:00");
        // The complaint is put into the data before opening; its starrank 0 counts as not yet
        // rated, so it becomes a third, user-side row.
        conv("Q2002").add("complaint", complaint);
        open("Q2002");
        assertEquals(3, adapter().getCount());
        assertEquals("0", row(1).getWorkerid());
        assertEquals("2026-12-10 20:05:00", row(1).getAddtime());
        assertEquals("【投诉成功】一直没人回答", row(2).getReply_content());
        // The complaint row carries close state 2 and its content gets the success prefix.
        assertEquals(2, row(2).getCloseState());
        assertTrue(shown(R.id.close_question) && shown(R.id.question_details_go_on));
        assertFalse(shown(R.id.question_details_sure_done));

        // 已评价：评价行带所选标签，回复栏隐藏，最后是结束提示
        open("Q2003");
        // A rated conversation hides the reply bar and gains two rows: the rating and the closing
        // notice.
        assertFalse(shown(R.id.question_details_relayout));
        assertEquals(4, adapter().getCount());
        assertEquals(5, row(2).getStarRank());
        // The row view joins selected tags with two spaces, whereas a new rating sends them joined
        // with a vertical bar.
        assertEquals("回答及时  态度很好", text(rowView(2), R.id.rating_tags));
        assertEquals("本次提问已结束", ((TextView) rowView(3)).getText().toString());

        // 用户最后追问在最新回复之后：补一条自动回复
        conv("Q2001").getAsJsonArray("list").get(0).getAsJsonObject().addProperty("addtime", "2026-12-01 09:32:00");
        // The first entry's time now lies after the teacher's reply, so an auto-reply is appended;
        // the asserted time is three minutes after that new time.
        open("Q2001");
        assertEquals(4, adapter().getCount());
        assertEquals("答疑老师", row(3).getWorkername());
        assertEquals("2026-12-01 09:35:00", row(3).getAddtime());
    }

    @Test
    public void noExtraOrNoTitlesShowUnknownError() {
        // With no questions extra the activity must toast the unknown-error text and send no
        // request.
        Robolectric.buildActivity(MyQuestionsDetailsActivity.class, new Intent()).setup();
        // A fixed idle gives the toast time to post, since no other state change can be waited
        // for.
        TestSupport.idleFor(500);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        assertFalse(sent(GET));

        ShadowToast.reset();
        // An empty title array still lets the bean parse and the request go out, but the answer
        // then yields no rows and the same toast.
        conv("Q2002").add("title", new JsonArray());
        MyQuestions.ListBean q = new Gson().fromJson(conv("Q2002"), MyQuestions.ListBean.class);
        activity = Robolectric.buildActivity(MyQuestionsDetailsActivity.class,
                new Intent().putExtra("questions", q)).setup().get();
        assertTrue(TestSupport.waitUntil(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sent(GET));
        assertEquals(0, adapter().getCount());
    }

    @Test
    public void closeOrConfirmDoneChangesState() {
        open("Q2002");
        // Close shows a confirm dialog titled for closing; confirming sends the state change.
        activity.findViewById(R.id.close_question).performClick();
        assertEquals("关闭提问", confirmDialog());
        // The reply bar hiding marks that the state change was answered.
        assertTrue(TestSupport.waitUntil(() -> !shown(R.id.question_details_relayout)));
        // Closing sends state 0 and the backend stores 3; confirm-done sends 1 and the backend
        // stores 4, as the checks below show.
        assertEquals("0", backend.lastParams(MODIFY).get("state"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The last row becomes the closed notice.
        assertEquals("提问已关闭", ((TextView) rowView(adapter().getCount() - 1)).getText().toString());
        assertEquals("3", conv("Q2002").get("state").getAsString());

        open("Q2001");
        activity.findViewById(R.id.question_details_sure_done).performClick();
        assertEquals("确认完成", confirmDialog());
        // After confirm-done the rate button appears, and the rating popup is already open without
        // a click on it.
        assertTrue(TestSupport.waitUntil(() -> shown(R.id.question_comment)));
        assertEquals("1", backend.lastParams(MODIFY).get("state"));
        assertFalse(shown(R.id.question_details_sure_done) || shown(R.id.question_details_go_on));
        assertNotNull(popupView());
        assertEquals("4", conv("Q2001").get("state").getAsString());
    }

    @Test
    public void rateSendsStarsTagsAndComment() {
        // Setting state 4 before opening shows the rate button without going through confirm-done.
        conv("Q2001").addProperty("state", "4");
        open("Q2001");
        activity.findViewById(R.id.question_comment).performClick();
        View popup = popupView();
        RatingBar stars = popup.findViewById(R.id.evaluate_stars);
        LinearLayout tags = popup.findViewById(R.id.evaluate_tags);

        // The tag row is rebuilt on each rating change: at 2 stars its first tag is a complaint
        // about an off-topic answer, and at 4 stars there are four tags.
        stars.setRating(2);
        assertEquals("答非所问", ((CheckBox) tags.getChildAt(0)).getText().toString());
        stars.setRating(4);
        assertEquals(4, tags.getChildCount());
        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        ((CheckBox) tags.getChildAt(3)).setChecked(true);
        ((EditText) popup.findViewById(R.id.evaluate_comment)).setText("很清楚");
        // Submitting sends the rating; the reply bar hiding afterwards marks the answer.
        popup.findViewById(R.id.evaluate_submit).performClick();
        assertTrue(TestSupport.waitUntil(() -> !shown(R.id.question_details_relayout)));

        Map<String, String> p = backend.lastParams(JUDGE);
        assertEquals("4", p.get("starrank"));
        // Checked tags 1 and 3 are sent in child order joined by a vertical bar.
        assertEquals("讲解清晰|态度很好", p.get("judge"));
        assertEquals("很清楚", p.get("content"));
        // A successful submit closes the popup.
        assertNull(popupView());
        int rating = adapter().getCount() - 2;      // 评价行后面是结束提示
        assertEquals(4, row(rating).getStarRank());
        assertEquals("讲解清晰  态度很好", text(rowView(rating), R.id.rating_tags));
        // The rating row shows the stars, the tags and the comment text that were sent.
        assertEquals("很清楚", text(rowView(rating), R.id.rating_comment));
    }

    @Test
    public void continueAskingAddsEntryAndAutoReply() {
        open("Q2001");
        activity.findViewById(R.id.question_details_go_on).performClick();
        // Continue starts SubmitQuestionsActivity for a result with request code 2, passing the
        // order id and the course and category ids.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubmitQuestionsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertEquals("Q2001", started.intent.getStringExtra("questionId"));
        assertEquals("5001", started.intent.getStringExtra("courseid"));
        assertEquals("1230", started.intent.getStringExtra("categoryid"));

        // A RESULT_OK with content and addTime appends the user's entry and an auto-reply with
        // that same time, taking Q2001 from 3 to 5 rows.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("content", "那准备金率上调呢？").putExtra("addTime", "2026-12-02 08:00:00"));
        assertEquals(5, adapter().getCount());
        assertEquals("-1", row(3).getWorkerid());
        assertEquals("zhangsan", row(3).getUsername());
        assertEquals("那准备金率上调呢？", row(3).getReply_content());
        assertEquals("0", row(4).getWorkerid());
        assertEquals("2026-12-02 08:00:00", row(4).getAddtime());
    }

    @Test
    public void imageOpensPagerAndLongPressSaves() {
        open("Q2001");      // 只有追问带图
        LinearLayout images = rowView(1).findViewById(R.id.reply_images);
        assertEquals(1, images.getChildCount());
        // hold with true keeps this image's answer pending until release, so saving can be tried
        // before anything is loaded.
        backend.hold("/img/q2001_1.png", true);      // 图片还在加载
        images.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        // Only the follow-up has an image, so the pager holds one page.
        assertEquals(1, pager.getAdapter().getCount());

        // 加载完之前长按保存：什么也不存
        assertTrue(TestSupport.waitUntil(() -> pager.getChildCount() == 1));
        // Long press asks whether to save; confirming while nothing is loaded must not give the
        // success toast.
        pager.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm).performClick();
        TestSupport.idleFor(20);
        assertFalse("保存成功~".equals(ShadowToast.getTextOfLatestToast()));
        backend.release();

        // 图片加载失败时显示 default_error，长按保存的是当前显示的图
        assertTrue(TestSupport.waitUntil(() -> {
            // Advancing the clock on each poll lets the image load finish and its error fallback
            // be set.
            TestSupport.idleFor(20);
            return pager.getChildCount() == 1
                    && ((NetworkImageView) pager.getChildAt(0)).getDrawable() != null;
        }));
        // A drawable is now shown, possibly the error image, and saving writes that picture.
        pager.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否保存当前图片？", text(ask.getWindow().getDecorView(), R.id.dialog_common_message));
        ask.findViewById(R.id.dialog_common_confirm).performClick();
        assertTrue(TestSupport.waitUntil(() -> "保存成功~".equals(ShadowToast.getTextOfLatestToast())));
        // The saved file goes to the public Pictures directory with a name ending in _1.jpg;
        // exactly one must match.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.endsWith("_1.jpg"));
        assertEquals(1, saved.length);

        // A plain tap on the page dismisses the pager dialog.
        pager.getChildAt(0).performClick();      // 点图关闭
        assertFalse(dialog.isShowing());
    }
}
