/*
 * Fetches live-stream play parameters for a channel and opens the matching live chat room screen.
 * It also offers two static queries, the last play position and whether a trial class was
 * evaluated, that report back through a Handler. An instance keeps the channel, course and launch
 * options given to its constructor. requestVideoCode posts the channel and chosen definition and,
 * on errcode 0, hands the raw response to handleLiveParameters, which picks the screen from the
 * livesource field. The loading indicator shown at request start is closed by the success callback
 * or by VideoRequestErrorListener on network failure.
 */
package app.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.CustomToast;
import com.prisavan.zhanshi.activity.LiveChatRoomActivity;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class LivePlayHelper {
    /**
     * Simple class name, used both as the HttpUtil request tag and as the log tag.
     */
    private String tag = this.getClass().getSimpleName();
    private BaseActivity activity;
    private String channelNumber;
    private String module;
    private String courseId;
    private String courseName;
    private int requestCode;
    private VideoRequestErrorListener errorListener;
    /**
     * Last requested definition, so retryRequest before any explicit request asks for "ld".
     */
    private String definition = "ld";
    private boolean livePreview = false;

    /**
     * Fields not set by a constructor keep Java defaults: here courseName is null, requestCode is
     * 0 and livePreview is false.
     */
    public LivePlayHelper(BaseActivity activity, String channelNumber, String module,
                          String courseId) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
    }

    public LivePlayHelper(BaseActivity activity, String channelNumber, String module,
                          String courseId, int requestCode) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.requestCode = requestCode;
    }
    public LivePlayHelper(BaseActivity activity, String channelNumber, String module,
                          String courseId, String courseName) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /**
     * Preview constructor: module and courseId stay null, so the launched screen gets its module
     * from the response's livetype.
     */
    public LivePlayHelper(BaseActivity activity, String channelNumber, boolean livePreview) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.livePreview = livePreview;
    }

    /**
     * Replays requestVideoCode with whatever definition was stored by the previous call.
     */
    public void retryRequest() {
        requestVideoCode(definition);
    }

    /**
     * 返回默认错误监听器
     *
     * @return 默认错误监听器*/
    public VideoRequestErrorListener getErrorListener() {
        // Created lazily once and reused for every later request from this helper.
        if (errorListener == null) {
            errorListener = new VideoRequestErrorListener();
        }
        return errorListener;
    }

    public void requestVideoCode(String definition) {
        // Stored before the request so a later retryRequest repeats the same definition.
        this.definition = definition;
        activity.showLoading(true);
        HashMap<String, String> map = new HashMap<>(6);
        map.put("uid", App.getUser(activity).getUid());
        map.put("sessionid", App.getUser(activity).getSessionid());
        map.put("channelnumber", channelNumber);
        map.put("definition", definition);

        HttpUtil.request(activity, tag, App.baseUrl + "/live/getvideocodebychannelnumber_v2",map, response -> {
            // Dismissed before parsing so the indicator closes whether errcode is nonzero or
            // parsing throws.
            activity.dismissLoading();
            try {
                JSONObject object = new JSONObject(response);
                // optInt yields 0 when the key is absent, so a response without errcode is treated
                // as success and passed to handleLiveParameters.
                int errcode = object.optInt("errcode");
                String errmsg = object.optString("errmsg");

                if (errcode == 0) {
                    handleLiveParameters(response);
                } else {
                    activity.showToast(errmsg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or launch exception ends with a generic unknown-error toast.
                activity.showToast(R.string.unknown_error);
            }
        }, getErrorListener());
    }

    /**
     * Public, so it can also be fed a response obtained elsewhere. Livesource "2" opens the
     * zhanshi chat room; "1" opens the other chat room only when videocode is non-empty; any other
     * value, including a missing one, only shows a toast.
     */
    public void handleLiveParameters(String response) {
        //解析json并启动观看视频界面
        LiveParametersV2 liveParametersV2 = new Gson().fromJson(response, LiveParametersV2.class);
        // Gson may return null, for example on empty input, so this guards the launch.
        if (liveParametersV2 != null) {
            if("2".equals(liveParametersV2.getLivesource())){
                // Launched for result with requestCode, which is 0 unless the requestCode
                // constructor was used. Both branches pass the same extras and differ only in the
                // activity class.
                activity.startActivityForResult(new Intent(activity,
                        LiveChatRoomActivity.class)
                        .putExtra("channelnumber", channelNumber)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("isLivePreview", livePreview)
                        .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                        .putExtra("liveParameters", liveParametersV2), requestCode);
            }else if("1".equals(liveParametersV2.getLivesource())){
                // An empty play address would leave the room with nothing to play, so the user is
                // told instead.
                if(!TextUtils.isEmpty(liveParametersV2.getVideocode())){
                    //播放地址不为空，启动直播间
                    activity.startActivityForResult(new Intent(activity,
                            com.prisavan.activities.LiveChatRoomActivity.class)
                            .putExtra("channelnumber", channelNumber)
                            .putExtra("courseId", courseId)
                            .putExtra("courseName", courseName)
                            .putExtra("isLivePreview", livePreview)
                            .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                            .putExtra("liveParameters", liveParametersV2), requestCode);
                }else {
                    //播放地址为空，提示
                    CustomToast toast = CustomToast.create(activity, "直播播放地址错误，请联系客服处理！", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }

            }else{
                CustomToast toast = CustomToast.create(activity, "直播正在完善中，请耐心等待！", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }


        } else {
            // Logged through LogUtil.error, so it is written to the day's log file even when
            // console logging is off.
            LogUtil.error(tag, "\n ------liveParametersV2 is null---\n");
            activity.showToast(R.string.unknown_error);
        }
    }

    /**
     * 请求上次播放点
     * @param context 上下文
     * @param handler 处理器
     * @param courseId 课程id
     * @param type type参数
     * @param code code参数
     */
    public static void requestLastPlayPosition(Context context, Handler handler,String courseId,String type,String code){
        HashMap<String, String> map = new HashMap<>(6);
        map.put("uid", App.getUser(context).getUid());
        map.put("type",type);
        map.put("courseid",courseId);
        map.put("code",code);

        // Static, so the tag comes from the context's class name rather than an instance tag.
        HttpUtil.request(context, context.getClass().getSimpleName(), App.baseUrl + "/live/getlastplayposition",map, response -> {
            try {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                String errmsg = object.optString("errmsg");
                // Defaults stay 0 when errcode is nonzero, so the handler still receives a
                // message.
                int lastPosition = 0;
                int unitId = 0;
                if (errcode == 0) {
                    lastPosition = object.optInt("lastposition");
                    unitId = object.optInt("unitid");
                } else {
                    LogUtil.error(context.getClass().getSimpleName(),"-----getLastPlayPosition 错误信息："+errmsg+"-------");
                }
                // 4882：上次播放点结果
                handler.obtainMessage(4882, lastPosition, unitId).sendToTarget();
            } catch (Exception e) {
                Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                e.printStackTrace();
            }
        }, error -> {
            Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        });
    }


    /**
     * 查询是否评价过试听课程
     * @param context 上下文
     * @param handler 处理器
     * @param type   类别
     * @param courseId 课程id
     * @param module 栏目名称
     * @param vid  vid参数
     */
    public static void requestEvaluateAudition(Context context, Handler handler, String type, String courseId, String module, String vid){
        HashMap<String, String> map = new HashMap<>(6);
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("Type",type);
        map.put("CourseId",courseId);
        map.put("module",module);
        map.put("vid",vid);

        HttpUtil.request(context, context.getClass().getSimpleName(), App.baseUrl + "/video/isEvaluateAuditionClass",map, response -> {
            try {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                String errmsg = object.optString("errmsg");
                boolean isEvaluated = true;
                if (errcode == 0) {
                    isEvaluated = false;
                } else {
                    LogUtil.error(context.getClass().getSimpleName(),"-----getEvaluation 错误信息："+errmsg+"-------");
                }
                // 4886：是否评价过试听课程的结果
                handler.obtainMessage(4886, isEvaluated).sendToTarget();
            } catch (Exception e) {
                Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                e.printStackTrace();
            }
        }, error -> {
            Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        });
    }

    /**
     * 课程请求数据错误监听
     */
    class VideoRequestErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            activity.dismissLoading();
            activity.showToast(R.string.network_error);
        }
    }
}
