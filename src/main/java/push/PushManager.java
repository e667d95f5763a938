/*
 * Keeps two things in the private "push" preferences. The first is one pending push parameter,
 * stored as Gson JSON by savePushParam and removed by getPushParam or onAppExit. The second is the
 * time the notification prompt was last closed, which isNotificationPromptDue compares against a
 * one-day interval. A single shared instance is reached through getInstance.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prisavan.bean.PushParam;

/**
 * 推送：待处理的推送参数（只交出一次）和开启通知提示的记录
 */
public class PushManager {

    private static final String PREFS_NAME = "push";
    private static final String KEY_PUSH_PARAM = "push_param";
    private static final String KEY_PROMPT_CLOSED = "notification_prompt_closed";
    /** 关闭开启通知提示后，一天后再提示 */
    private static final long PROMPT_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final PushManager instance = new PushManager();

    private boolean prepared;

    public static PushManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 启动推送服务（启动时推迟到主页面做）
     */
    public void prepare(Context context) {
        prepared = true;
    }

    /**
     * 保存点击通知带来的推送参数，等主页面处理
     */
    public void savePushParam(Context context, PushParam pushParam) {
        // Each save replaces any earlier pending parameter, so only the latest push is kept.
        prefs(context).edit().putString(KEY_PUSH_PARAM, new Gson().toJson(pushParam)).apply();
    }

    /**
     * 取出待处理的推送参数并删除，所以只交出一次；没有时返回 null
     */
    public PushParam getPushParam(Context context) {
        SharedPreferences prefs = prefs(context);
        String json = prefs.getString(KEY_PUSH_PARAM, null);
        if (json == null) {
            return null;
        }
        // The key is removed before parsing, so a second call gets null. apply updates the
        // in-memory preferences at once, even before the disk write finishes.
        prefs.edit().remove(KEY_PUSH_PARAM).apply();
        return new Gson().fromJson(json, PushParam.class);
    }

    /**
     * 退出应用：停止推送，丢掉没处理的推送参数
     */
    public void onAppExit(Context context) {
        prepared = false;
        prefs(context).edit().remove(KEY_PUSH_PARAM).apply();
    }

    /**
     * 记录开启通知提示被关闭的时间
     */
    public void onNotificationPromptClosed(Context context) {
        prefs(context).edit().putLong(KEY_PROMPT_CLOSED, System.currentTimeMillis()).apply();
    }

    /**
     * 从没关闭过提示，或关闭已满一天时，该再提示
     */
    public boolean isNotificationPromptDue(Context context) {
        long closed = prefs(context).getLong(KEY_PROMPT_CLOSED, 0);
        // A stored 0 means the prompt was never closed. Otherwise, if it was closed at T, the
        // prompt is due again once now is at least T + 86,400,000 ms.
        return closed == 0 || System.currentTimeMillis() - closed >= PROMPT_INTERVAL;
    }
}
