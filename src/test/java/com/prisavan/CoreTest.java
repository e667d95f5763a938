/*
 * Robolectric tests that send real requests from probe subclasses of BaseActivity and
 * BaseFragmentNew and check which override each outcome reaches: a valid session, an invalid one,
 * an unknown path, or a port with no listener. Each test waits for the calls list or the toast
 * count to grow before sending the next request, so entries line up with requests. A last test
 * covers PushManager's one-time push hand-out and the prompt interval.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.PushParam;
import com.prisavan.fragments.BaseFragmentNew;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import push.PushManager;

/** The request routing of BaseActivity / BaseFragmentNew and the pending push of PushManager. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** A port nothing listens on: the request gets no answer. */
    private static final String NO_ANSWER = "http://api.example:9/exam/findCourceByExamId";

    /** Records which BaseActivity callback each request code reached. */
    public static class ProbeActivity extends BaseActivity {
        /**
         * Entries are appended in arrival order, and the tests poll its size to know that a
         * request has finished.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is already in place for anything
            // the base class inflates there.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void handleResponse(JSONObject response, int code) {
            calls.add("handleResponse " + code + " " + response.optString("examTitle"));
        }

        @Override
        protected void onError(int code) {
            calls.add("onError " + code);
        }

        @Override
        protected void onFailure(int code) {
            calls.add("onFailure " + code);
        }

        @Override
        protected void handleResponse(String reply, int code, Object arg) {
            // Records whether the raw reply text contains "courseList", which the valid-session
            // request expects to be true.
            calls.add("handleResponse " + code + " " + reply.contains("courseList"));
        }
    }

    /** Records which BaseFragmentNew callback each task code reached. */
    public static class ProbeFragment extends BaseFragmentNew {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onResponse(JSONObject obj, int code) {
            calls.add("onResponse " + code + " " + obj.optInt("errcode"));
        }

        @Override
        protected void onRequestDone(int code) {
            calls.add("onRequestDone " + code);
        }

        @Override
        protected void onRequestFailed(int code) {
            // Calling super keeps the base class's own failure handling, which the fragment test
            // relies on for the network_error toast.
            super.onRequestFailed(code);
            calls.add("onRequestFailed " + code);
        }

        @Override
        protected void onRequestError(int code, int status, String msg) {
            calls.add("onRequestError " + code + " " + status + " " + msg);
        }
    }

    private Account account;

    @Before
    public void setUp() {
        // Each test starts from a prepared backend and a logged-in user whose account supplies the
        // uid and a valid session id.
        TestSupport.backend();
        account = TestSupport.loginAs("zhangsan");
    }

    /**
     * Only the session id varies between requests. The account's own session gets a normal answer,
     * while "no-such-session" gets the invalid-session errcode (20004 in the fragment test).
     */
    private HashMap<String, String> examParams(String sessionId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", sessionId);
        map.put("uid", account.getUid());
        map.put("examId", "1230");
        return map;
    }

    @Test
    public void requestDataRoutesErrcodeZeroOtherErrcodeAndNoAnswer() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        String url = App.baseUrl + "/exam/findCourceByExamId";

        // Each request is awaited before the next is sent, which is what lets the calls list be
        // read by index below.
        activity.requestData(url, examParams(account.getSessionid()), 1);
        assertTrue(TestSupport.waitUntil(() -> activity.calls.size() == 1));
        activity.requestData(url, examParams("no-such-session"), 2);
        assertTrue(TestSupport.waitUntil(() -> activity.calls.size() == 2));
        activity.requestData(NO_ANSWER, examParams(account.getSessionid()), 3);
        assertTrue(TestSupport.waitUntil(() -> activity.calls.size() == 3));

        // Errcode 0 reaches the JSONObject handleResponse, any other errcode reaches onError, and
        // a request with no answer reaches onFailure.
        assertTrue(activity.calls.get(0).startsWith("handleResponse 1 "));
        assertEquals("onError 2", activity.calls.get(1));
        assertEquals("onFailure 3", activity.calls.get(2));
    }

    @Test
    public void postRequestHandsOnErrcodeZeroAndToastsTheRest() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        String url = App.baseUrl + "/exam/findCourceByExamId";

        activity.postRequest(url, examParams(account.getSessionid()), 260);
        assertTrue(TestSupport.waitUntil(() -> activity.calls.size() == 1));
        assertEquals("handleResponse 260 true", activity.calls.get(0));

        // 其他 errcode：显示服务器的 errmsg，不回调
        activity.postRequest(url, examParams("no-such-session"), 259);
        // Nothing is added to calls here, so the wait is on the toast count instead.
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 1));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // 没有回答：网络错误提示
        activity.postRequest(NO_ANSWER, examParams(account.getSessionid()), 258);
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // There is still only one entry, because neither the rejected nor the unanswered
        // postRequest reached any callback.
        assertEquals(1, activity.calls.size());
    }

    @Test
    public void fragmentPostRequestRoutesEveryAnswerHttpErrorAndNoAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        ProbeFragment fragment = new ProbeFragment();
        // commitNow attaches the fragment synchronously, so it is added before postRequest is
        // called on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "probe").commitNow();
        String url = App.baseUrl + "/exam/findCourceByExamId";

        // Any answer, errcode 0 or not, yields onResponse followed by onRequestDone, hence the
        // wait for two new entries. The five-argument form with both flags false routes the same
        // way as the three-argument form.
        fragment.postRequest(url, examParams(account.getSessionid()), 1, false, false);
        assertTrue(TestSupport.waitUntil(() -> fragment.calls.size() == 2));
        fragment.postRequest(url, examParams("no-such-session"), 2);
        assertTrue(TestSupport.waitUntil(() -> fragment.calls.size() == 4));
        // An unknown path gives an HTTP error, reported once through onRequestError with the
        // status and message, and not through onResponse.
        fragment.postRequest(App.baseUrl + "/no/such/path", examParams(account.getSessionid()), 3);
        assertTrue(TestSupport.waitUntil(() -> fragment.calls.size() == 5));
        fragment.postRequest(NO_ANSWER, examParams(account.getSessionid()), 4);
        assertTrue(TestSupport.waitUntil(() -> fragment.calls.size() == 6));

        assertEquals("onResponse 1 0", fragment.calls.get(0));
        assertEquals("onRequestDone 1", fragment.calls.get(1));
        assertEquals("onResponse 2 20004", fragment.calls.get(2));
        assertEquals("onRequestDone 2", fragment.calls.get(3));
        assertEquals("onRequestError 3 404 not found", fragment.calls.get(4));
        assertEquals("onRequestFailed 4", fragment.calls.get(5));
        // This toast comes from super.onRequestFailed, which the probe calls before recording.
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPushIsHandedOutOnceAndPromptWaitsAfterClose() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        PushManager push = PushManager.getInstance();
        PushParam param = new PushParam();
        param.setPageId("3");
        param.setCourseId("5001");
        push.savePushParam(ctx, param);

        PushParam first = push.getPushParam(ctx);
        assertEquals("3", first.getPageId());
        assertEquals("5001", first.getCourseId());
        // The first read removed the stored parameter, so the same push is never handed out twice.
        assertNull(push.getPushParam(ctx));

        // The prompt is due because nothing has recorded a close yet. Right after closing, less
        // than a day has passed, so it is no longer due.
        assertTrue(push.isNotificationPromptDue(ctx));
        push.onNotificationPromptClosed(ctx);
        assertFalse(push.isNotificationPromptDue(ctx));
    }
}
