/*
 * Robolectric tests for four helpers in app.live (LivePlayHelper, PaperLoader, PushRouter and
 * ApiLogger), each driven from a NoticeDetailActivity against the test backend. Results are read
 * back through waiting helpers: started() renders the next launched intent as a comparable string,
 * toastOf captures the toast a call shows, and click presses a button in the visible dialog.
 * backend.lastParams exposes what a request sent. Course power "2" acts as full access, while "0"
 * and "1" lead to the not-purchased and unsigned-agreement answers.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.bean.PushParam;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.live.ApiLogger;
import app.live.LivePlayHelper;
import app.live.PaperLoader;
import app.live.PushRouter;
import backend.BackendServer;

/** app.live 的四个帮手：直播间、试卷、推送路由、接口日志，都从一个 BaseActivity 页面发起 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private BackendServer backend;
    private NoticeDetailActivity activity;

    @Before
    public void setUp() {
        // The returned server is kept so that tests can change course power, edit its data and
        // read the parameters of the last request to a path.
        backend = TestSupport.backend();
        TestSupport.loginAs("zhangsan");
        backend.setPower("5001", "2");
        activity = Robolectric.buildActivity(NoticeDetailActivity.class).setup().get();
    }

    /** 等到下一个被启动的页面，返回 "类名 {按键排序的 extras}"（字符串值带引号） */
    private String started() {
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable. getNextStartedActivity consumes each intent, so successive
        // calls see successive launches.
        Intent[] box = new Intent[1];
        assertTrue(TestSupport.waitUntil(() -> (box[0] = shadowOf(activity).getNextStartedActivity()) != null));
        Bundle extras = box[0].getExtras() == null ? new Bundle() : box[0].getExtras();
        // A TreeMap sorts the extras by key so the rendered string does not depend on Bundle
        // order. Strings are quoted to tell '2' from 2, and a LiveParametersV2 prints as live plus
        // livesource, a slash and videocode, e.g. live2/vc-L1002.
        TreeMap<String, Object> map = new TreeMap<>();
        for (String key : extras.keySet()) {
            Object v = extras.get(key);
            map.put(key, v instanceof String ? "'" + v + "'" : v instanceof LiveParametersV2
                    ? "live" + ((LiveParametersV2) v).getLivesource() + "/" + ((LiveParametersV2) v).getVideocode() : v);
        }
        String cls = box[0].getComponent() == null ? box[0].getAction() + " " + box[0].getData()
                : box[0].getComponent().getClassName().replace("com.prisavan.", "");
        return cls + " " + map;
    }

    /** 运行 r，等到它弹出的 Toast 并返回其文字 */
    private String toastOf(Runnable r) {
        // Clearing earlier toasts first keeps a stale toast from satisfying the wait.
        ShadowToast.reset();
        r.run();
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /** 等到显示中的、含该按钮的对话框（不是加载框），点这个按钮 */
    private void click(int button) {
        // Requiring the button skips a progress dialog that may be showing while the request runs,
        // since only the wanted dialog contains the button.
        assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(button) != null));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void liveHelperOpensRoomByLivesource() {
        backend.setPower("5002", "2");
        // retryRequest sends definition "ld", while requestVideoCode below sends the one it is
        // given. Livesource 2 opens the room in the zhanshi package, and livesource 1 opens
        // activities.LiveChatRoomActivity.
        new LivePlayHelper(activity, "L1002", "m1", "5001", "综合").retryRequest();
        assertEquals("zhanshi.activity.LiveChatRoomActivity {channelnumber='L1002', courseId='5001', courseName='综合',"
                + " isLivePreview=false, liveParameters=live2/vc-L1002, module='m1'}", started());
        assertEquals("ld", backend.lastParams("/live/getvideocodebychannelnumber_v2").get("definition"));
        // 没给栏目时用返回的 livetype
        new LivePlayHelper(activity, "L1001", null, "5001").requestVideoCode("hd");
        assertEquals("activities.LiveChatRoomActivity {channelnumber='L1001', courseId='5001', courseName=null,"
                + " isLivePreview=false, liveParameters=live1/vc-L1001, module='live'}", started());
        assertEquals("hd", backend.lastParams("/live/getvideocodebychannelnumber_v2").get("definition"));
        // livesource "1" 没有播放地址、其它 livesource、errcode：只提示
        assertEquals("直播播放地址错误，请联系客服处理！", toastOf(() -> new LivePlayHelper(activity, "L1003", true).retryRequest()));
        assertEquals("直播正在完善中，请耐心等待！", toastOf(() -> new LivePlayHelper(activity, "L2001", true).retryRequest()));
        backend.setPower("5001", "0");
        assertEquals("您还未购买此课程，请购买后观看", toastOf(() -> new LivePlayHelper(activity, "L1001", true).retryRequest()));
        // None of the three rejected cases launched anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void liveHelperSendsPlayPositionAndAuditionMessages() {
        List<String> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Each message is recorded as what, arg1, arg2 and obj, so the expected list below
                // checks all four fields of every message.
                got.add(m.what + " " + m.arg1 + " " + m.arg2 + " " + m.obj);
            }
        };
        LivePlayHelper.requestLastPlayPosition(activity, handler, "5001", "live", "L1001");
        assertTrue(TestSupport.waitUntil(() -> got.size() == 1));
        LivePlayHelper.requestEvaluateAudition(activity, handler, "vod", "5001", "jingjiang", "V3001");
        assertTrue(TestSupport.waitUntil(() -> got.size() == 2));
        LivePlayHelper.requestEvaluateAudition(activity, handler, "vod", "5001", "jingjiang", "V9999");
        assertTrue(TestSupport.waitUntil(() -> got.size() == 3));
        // The last-position request delivers its values in arg1 and arg2 with no obj. The two
        // audition requests share one what and differ only in the Boolean obj: true for V3001 and
        // false for V9999.
        assertEquals("[4882 1250 301 null, 4886 0 0 true, 4886 0 0 false]", got.toString());
    }

    @Test
    public void paperLoaderStartsNewPaperOrOpensReport() {
        // 类型 13 在章节 301 没有试卷：paperid "0"，组新卷
        new PaperLoader(activity, 13, "s1", "练习", "5001", null, null).requestLastPaper("301");
        String paper = started();
        // The testpaper extra is expected to print the same as App.getInstance().currentTestPaper
        // after the load.
        assertEquals("question.QuestionAct {courseid='5001', isAnalysisMode='0', kpId=null, learnType='13',"
                + " studytype='s1', testpaper=" + App.getInstance().currentTestPaper + ", typetitle='练习', unitid='301'}", paper);
        // Type 13 is requested unordered (isorder "0"), while type 17 below asks for isorder "1".
        // No kpid parameter is sent when the loader has no kpId.
        assertEquals("0", backend.lastParams("/study/loadnewpaper").get("isorder"));
        assertFalse(backend.lastParams("/study/loadnewpaper").containsKey("kpid"));
        // requestLastPaper leaves the calling page open; only loadNewPaper(true) finishes it.
        assertFalse(activity.isFinishing());
        // 类型 1 在章节 301 的卷 CurState "1"：成绩报告
        new PaperLoader(activity, 1, "章节练习", "5001", "k7").requestLastPaper("301");
        assertEquals("question.ReportActNew {courseid='5001', isAnalysisMode='0', kpId='k7', learnType='1',"
                + " reportPaperId='P9001', typetitle='章节练习', unitid='301'}", started());
        // The kpId given to the constructor is sent as kpid and comes back as the kpId extra.
        assertEquals("k7", backend.lastParams("/study/getLastPaper").get("kpid"));
        // loadNewPaper(true)：启动做题页后关闭本页；类型 17 顺序出题
        new PaperLoader(activity, 17, "考点", "5001").setUnitId("302").loadNewPaper(true);
        assertTrue(started().startsWith("question.QuestionAct "));
        assertEquals("1", backend.lastParams("/study/loadnewpaper").get("isorder"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paperLoaderOffersToImportTheLastRecord() {
        // CurState "2"：确定导入，打开记录里的卷，带上整组 zq 参数
        PaperLoader loader = new PaperLoader(activity, 1, "章节练习", "5001");
        // Matched against the assertion below, the arguments map in order to zqtimer, zqtitle,
        // zqquestionNum, zqtype, zqlevel and zqId.
        loader.setZqParams("60", "周测", "10", "t", "2", "z1");
        loader.requestLastPaper("302");
        // Confirming the import loads the recorded paper P9002 through /study/loadrecordpaper.
        click(R.id.dialog_common_confirm);
        String paper = started();
        assertEquals("P9002", backend.lastParams("/study/loadrecordpaper").get("paperid"));
        assertTrue(paper, paper.contains("zqId='z1', zqlevel='2', zqquestionNum='10', zqtimer='60', zqtitle='周测', zqtype='t'"));
        // 解析模式 "2"：CurState "1" 的卷也询问；取消则组新卷
        new PaperLoader(activity, 1, "章节练习", "5001").setAnalysisMode("2").requestLastPaper("301");
        // Cancelling falls back to a new paper, which still carries the analysis mode '2'.
        click(R.id.dialog_common_cancel);
        assertTrue(started().contains("isAnalysisMode='2'"));
    }

    @Test
    public void paperLoaderErrorDialogs() {
        // 未开通 10004：升级题库
        backend.setPower("5001", "0");
        new PaperLoader(activity, 1, "章节练习", "5001").requestLastPaper("301");
        // Confirming opens SelectServicesActivity, yet the dialog's message can still be read
        // afterwards from the latest dialog.
        click(R.id.dialog_common_confirm);
        assertEquals("您还未开通该课程题库，升级题库后即可练习",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_message)).getText().toString());
        assertEquals("activities.SelectServicesActivity {courseId='5001', fromid=2, upcoursetag=1}", started());
        // 未签协议 10003：去签署
        backend.setPower("5001", "1");
        new PaperLoader(activity, 1, "章节练习", "5001").setUnitId("301").loadPaper();
        click(R.id.dialog_common_confirm);
        assertEquals("activities.AgreementDetailsActivity {courseid='5001', from=false}", started());
        // 其它 errcode 提示 errmsg
        backend.setPower("5001", "2");
        assertEquals("试卷不存在", toastOf(() -> new PaperLoader(activity, 1, "练习", "5001").setUnitId("301").loadRecordPaper("P1")));
        // 会话失效 20004：查上次试卷只提示，组卷弹登录框
        backend.data().add("sessions", new JsonObject());
        assertEquals("登录已失效，请重新登录", toastOf(() -> new PaperLoader(activity, 1, "练习", "5001").requestLastPaper("301")));
        new PaperLoader(activity, 1, "练习", "5001").setUnitId("301").loadPaper();
        // popw_btn on the login dialog opens the login-mode page and dismisses the dialog, while
        // close_iv on the same dialog finishes the activity instead.
        click(R.id.popw_btn);
        assertEquals("loginandregister.ChooseLoginModeActivity {}", started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        new PaperLoader(activity, 1, "练习", "5001").setUnitId("301").loadPaper();
        click(R.id.close_iv);
        assertTrue(activity.isFinishing());
    }

    private void route(String json) {
        // A null JSON routes a null PushParam, which is the last case checked in
        // pushRouterOpensEachPage.
        PushRouter.getInstance().routePush(activity, json == null ? null : new Gson().fromJson(json, PushParam.class));
    }

    @Test
    public void pushRouterOpensEachPage() {
        // The current course is 5002, and pages 2 and 6 expect it instead of the push's courseId
        // 5001, so those pages take the course from App rather than from the push.
        App.getInstance().currentCourse = new Gson().fromJson("{id:'5002'}", HomeSelectCourse.CourseListBean.class);
        // These fields are shared by every page case. Only page 12 also gets moduleId, which its
        // expected extras carry as module.
        String p = "courseId:'5001',title:'T',commodityId:'c9',noticeId:'n3'";
        // Each row pairs a pageId with the expected launch. Page 5 passes type as the string '293'
        // while the others pass ints, and an unknown pageId such as 99 falls back to MainActivity
        // with showtag 1.
        String[][] cases = {
                {"1", "activities.ExaminationPointExercisesActivity {courseId='5001', type=17, typeTitle='T'}"},
                {"2", "activities.DailyPracticeActivity {courseId='5002', type=133, typeTitle='T'}"},
                {"3", "activities.TopicOfThePastYearsActivity {courseId='5001', type=11, typeTitle='T'}"},
                {"4", "activities.HighFrequencyQuestionBankActivity {courseId='5001', type=20, typeTitle='T'}"},
                {"5", "activities.PreexamQuestionsActivity {courseId='5001', type='293', typeTitle='T'}"},
                {"6", "activities.ExaminationPointExercisesActivity {courseId='5002', type=31, typeTitle='T'}"},
                {"7", "activities.TopicOfThePastYearsActivity {courseId='5001', type=5, typeTitle='T'}"},
                {"8", "activities.MainActivity {showtag=2}"},
                {"9", "activities.MainActivity {showtag=4}"},
                {"10", "activities.CommodityDetailsActivity {id='c9'}"},
                {"11", "activities.NoticeDetailActivity {noticeId='n3'}"},
                {"12", "activities.PlayIntensiveLectureVideoActivityNew {module='m4', videoProductID='c9'}"},
                {"13", "activities.MainActivity {showtag=9}"},
                {"99", "activities.MainActivity {showtag=1}"},
        };
        for (String[] c : cases) {
            route("{pageId:'" + c[0] + "'," + p + (c[0].equals("12") ? ",moduleId:'m4'}" : "}"));
            assertEquals(c[1], started());
        }
        // 链接：useBrowser "1" 用系统浏览器（补上 https://），否则应用内浏览器
        route("{link:'www.example.com/a',useBrowser:'1'}");
        assertEquals("android.intent.action.VIEW https://www.example.com/a {}", started());
        route("{link:'http://ad.example/b',title:'T'}");
        assertEquals("activities.AdvertisementActivity {link='http://ad.example/b', state='1', title='T'}", started());
        // 直播间：通过 LivePlayHelper 请求播放参数
        route("{pageId:'14',channelNumber:'L1002',courseId:'5001'}");
        // Only the prefix is checked, since the rest depends on the live parameters the helper
        // fetches.
        assertTrue(started().startsWith("zhanshi.activity.LiveChatRoomActivity {channelnumber='L1002', courseId='5001'"));
        // 没有页面也没有链接，或没有推送：未知错误
        assertEquals(activity.getString(R.string.unknown_error), toastOf(() -> route("{title:'T'}")));
        assertEquals(activity.getString(R.string.unknown_error), toastOf(() -> route(null)));
        // The unknown-error cases launched nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void saveLog(String stayTime) {
        // Every field is fixed except the page stay time, which is the value the four calls vary.
        ApiLogger.saveLog(activity, "INFO", "click", "Home", stayTime, "/study/x", "a=1", "200", "",
                "", "12", "10", "20", "5", "/study/x");
    }

    @Test
    public void apiLoggerBuffersAndUploads() throws Exception {
        saveLog("15");
        saveLog("0");
        saveLog("abc");
        saveLog("");
        // The first entry, with stay time "15", holds the full set of fields.
        JSONObject full = App.pendingLogs.getJSONObject(0);
        assertEquals("1 com.cloudquestionbank_bankrecruit " + activity.getString(R.string.app_name) + " 15 PE POST 5",
                full.get("Projectbelong") + " " + full.get("appId") + " " + full.get("appName") + " "
                        + full.get("AppPageStayTime") + " " + full.get("apiStage") + " " + full.get("httpMethod")
                        + " " + full.get("serviceLatency"));
        assertEquals("", full.get("apiName"));
        // 停留 0 或空只少这一项；非数字时记录到页面名为止
        for (int i : new int[]{1, 3}) {
            assertFalse(App.pendingLogs.getJSONObject(i).has("AppPageStayTime"));
            assertTrue(App.pendingLogs.getJSONObject(i).has("serviceLatency"));
        }
        JSONObject cut = App.pendingLogs.getJSONObject(2);
        assertTrue(cut.has("AppPageName"));
        assertFalse(cut.has("apiStage") || cut.has("path"));

        // App.uploadLogUrl 优先；出错时保留缓存
        App.uploadLogUrl = "http://logapi.example:8088/log/none";
        ApiLogger.uploadLogs(App.pendingLogs);
        // The wait ends once the backend has seen one request to /log/none, and the cache must
        // still hold all four logs afterwards.
        assertTrue(TestSupport.waitAnswered(() -> backend.count("/log/none") == 1));
        assertEquals(4, App.pendingLogs.length());
        // 否则用字符串 upLoadLogUrl；空回答按成功处理，清空缓存
        App.uploadLogUrl = "";
        ApiLogger.uploadLogs(App.pendingLogs);
        // A successful upload sets App.pendingLogs to null, and the backend stores all four logs
        // in order, the first with page name Home.
        assertTrue(TestSupport.waitUntil(() -> App.pendingLogs == null));
        assertEquals(4, backend.data().getAsJsonArray("logs").size());
        assertEquals("Home", backend.data().getAsJsonArray("logs").get(0).getAsJsonObject().get("AppPageName").getAsString());

        // 没有网络：丢弃缓存，不发送
        saveLog("15");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = backend.paths().size();
        ApiLogger.uploadLogs(App.pendingLogs);
        assertNull(App.pendingLogs);
        // The pause gives any stray request time to reach the backend before the path count is
        // compared.
        TestSupport.idleFor(500);
        assertEquals(sent, backend.paths().size());
    }
}
