/*
 * Turns a push payload into a screen launch. routePush checks the page id first, mapping each
 * known id to an activity and its extras, and any unknown id lands on MainActivity. Only when the
 * page id is empty does it use the link, opening it in the external browser or in
 * AdvertisementActivity. Page id "14" builds a LivePlayHelper instead of an intent. A null
 * payload, or one with neither page id nor link, only logs and shows an error toast.
 */
package app.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.DailyPracticeActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.bean.PushParam;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 推送路由器，根据推送参数跳转到相应的界面
 */
public class PushRouter {
    /**
     * Created on the first getInstance call. The class keeps no other state, so the shared
     * instance only serves as an access point.
     */
    private static PushRouter instance;
    public static PushRouter getInstance() {
        if (instance == null) {
            instance = new PushRouter();
        }
        return instance;
    }

    /**
     * 路由推送消息，跳转到相应页面
     */
    public void routePush(Context context, PushParam pushParam) {
        // A null payload skips all routing and goes to the log-and-toast branch at the end.
        if (null != pushParam) {
            Intent intent = null;
            // At most one of these two is set by the branches below. The final dispatch starts the
            // intent if there is one, otherwise the live helper.
            LivePlayHelper livePlayHelper = null;
            if (!pushParam.isEmptyPageId()) {
                switch (pushParam.getPageId()) {
                    case "14"://直播间页面
                        // The context is cast to BaseActivity, so a page "14" push must be routed
                        // with a BaseActivity, otherwise the cast throws.
                        livePlayHelper = new LivePlayHelper((BaseActivity) context,pushParam.getChannelNumber(), null,pushParam.getCourseId());
                        break;
                    case "12"://精讲课程详情页面
                        intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
                        intent.putExtra("videoProductID", pushParam.getCommodityId());
                        intent.putExtra("module", pushParam.getModuleId());
                        break;
                    case "11"://公告界面
                        intent = new Intent(context, NoticeDetailActivity.class);
                        intent.putExtra("noticeId", pushParam.getNoticeId());
                        break;
                    // Pages "3" and "7" open the same activity and differ only in the type extra,
                    // 11 versus 5.
                    case "3":
                        intent = new Intent(context, TopicOfThePastYearsActivity.class);
                        intent.putExtra("courseId", pushParam.getCourseId());
                        intent.putExtra("type", 11);
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    case "4"://高频题库
                        intent = new Intent(context, HighFrequencyQuestionBankActivity.class);
                        intent.putExtra("courseId", pushParam.getCourseId());
                        intent.putExtra("type", 20);
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    case "9"://我的资料
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("showtag", 4);
                        break;
                    case "10"://课程详情
                        intent = new Intent(context, CommodityDetailsActivity.class);
                        intent.putExtra("id", pushParam.getCommodityId());
                        break;
                    case "13"://我的讲义
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("showtag", 9);
                        break;
                    case "8"://用户中心
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("showtag", 2);
                        break;
                    case "2"://每日一练
                        // Pages "2" and "6" take the course id from the app's current course
                        // rather than from the payload.
                        intent = new Intent(context, DailyPracticeActivity.class);
                        intent.putExtra("courseId", App.getInstance().currentCourse.getId());
                        intent.putExtra("type", 133);
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    case "7":
                        intent = new Intent(context, TopicOfThePastYearsActivity.class);
                        intent.putExtra("courseId", pushParam.getCourseId());
                        intent.putExtra("type", 5);
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    case "6"://多次自测
                        intent = new Intent(context, ExaminationPointExercisesActivity.class);
                        intent.putExtra("courseId", App.getInstance().currentCourse.getId());
                        intent.putExtra("type", 31);
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    case "1"://考点训练
                        intent = new Intent(context, ExaminationPointExercisesActivity.class);
                        intent.putExtra("type", 17);
                        intent.putExtra("courseId", pushParam.getCourseId());
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    case "5"://课前章节练(课前)
                        intent = new Intent(context, PreexamQuestionsActivity.class);
                        intent.putExtra("courseId", pushParam.getCourseId());
                        // An empty module id is replaced with "293", and the value is written back
                        // into the payload before being sent as the type extra.
                        if (pushParam.isEmptyModuleId()) {
                            pushParam.setModuleId("293");
                        }
                        intent.putExtra("type", pushParam.getModuleId());
                        intent.putExtra("typeTitle", pushParam.getTitle());
                        break;
                    default:
                        // Any unrecognised page id opens MainActivity with showtag 1.
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("showtag", 1);
                        break;
                }
            } else if (!pushParam.isEmptyLink()) {
                if (!pushParam.getLink().contains("http")) {
                    pushParam.setLink("https://" + pushParam.getLink());
                }
                // isBrowser chooses between an implicit ACTION_VIEW intent for an external app and
                // the in-app AdvertisementActivity with state "1".
                if (pushParam.isBrowser()) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(pushParam.getLink());
                    intent.setData(contentUrl);
                } else {//appBrowser
                    intent = new Intent(context, AdvertisementActivity.class);
                    intent.putExtra("link", pushParam.getLink());
                    intent.putExtra("title", pushParam.getTitle());
                    intent.putExtra("state", "1");
                }
            } else {
                // Reached when both page id and link are empty; nothing is started.
                LogUtil.info("VolleyHttpUtil", "-----\u63a8\u9001\u53c2\u6570\u9519\u8bef------");
                Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
            if (null != intent) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an Activity. setFlags also replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (null != livePlayHelper) {
                // The live room is opened through the helper's request rather than through an
                // intent.
                livePlayHelper.retryRequest();
            }
        } else {
            LogUtil.info("VolleyHttpUtil", "-----PushParam is null------\u63a8\u9001\u53c2\u6570\u4e3a\u7a7a");
            Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }
}
