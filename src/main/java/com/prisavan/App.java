/*
 * Sets up process-wide state when the application starts. onCreate resets every static setting,
 * starts the xUtils library, and builds the shared Volley ImageLoader over the shared request
 * queue with an in-memory bitmap cache. The class also stores the account as JSON in default
 * preferences and tracks open activities so they can be finished by class or all at once. It
 * offers hooks for the main screen's creation and destruction and for a one-time deferred push
 * setup.
 */
package com.prisavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestPaperNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import app.live.ApiLogger;
import app.live.HttpUtil;
import push.PushManager;

/**
 * 应用入口：全局设置、登录账户、Activity 栈
 */
public class App extends Application {

    /** 接口地址（只有一个取值） */
    public static final String baseUrl = "http://api.example:8088";

    /** 渠道 */
    public static String market;
    /** 客户端外网 ip，由 /userInfo/getClientInfo 返回 */
    public static String clientIp;
    /** 是否上传日志 */
    public static boolean uploadLog;
    /** 是否使用 API 网关 */
    public static boolean useApiGateway;
    /** 日志上传地址，为空时使用字符串资源 upLoadLogUrl */
    public static String uploadLogUrl;
    /** 试用登录 */
    public static boolean tryLogin;
    /** 离线模式 */
    public static boolean offline;
    /** 启动时推迟的初始化（推送）是否还没做 */
    public static boolean deferredInit;
    /** 启动后是否还要弹首页广告 */
    public static boolean showAdOnStart;
    /** 待显示的底部栏页面，-1 表示没有 */
    public static int pendingTab;
    /** 待传给精选页的课程 id，-1 表示没有 */
    public static int pendingCourseId;
    public static BuyedCategory.ListBean pendingClass;
    public static HomeSelectCourse.CourseListBean checkedCourse;
    /** 当前显示的底部栏页面 */
    public static int selectedTab;
    public static BuyedCategory.ListBean targetCategory;
    public static String targetCourseTitle;
    public static ImageLoader imageLoader;
    public static boolean isDebug;
    /** 待上传的接口日志 */
    public static JSONArray pendingLogs;

    private static App instance;
    /**
     * Static, so it outlives any one activity; onCreate clears it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public HomeSelectCourse homeSelectCourse;
    public HomeSelectCourse.CourseListBean currentCourse;
    public BuyedCategory.ListBean selectedCategory;
    public HomeSelectCourse.CourseListBean selectedCourse;
    public TestPaperNew currentTestPaper;

    private MainActivity mainActivity;
    private LruCache<String, Bitmap> imageCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, so getInstance and getAppContext work for the rest of startup.
        instance = this;
        // 进程启动时的初始状态
        market = "android";
        clientIp = "";
        uploadLog = false;
        useApiGateway = false;
        uploadLogUrl = "";
        tryLogin = false;
        offline = false;
        deferredInit = true;
        showAdOnStart = true;
        pendingTab = -1;
        pendingCourseId = -1;
        pendingClass = null;
        checkedCourse = null;
        selectedTab = 0;
        targetCategory = null;
        targetCourseTitle = null;
        isDebug = false;
        pendingLogs = null;
        activities.clear();

        x.Ext.init(this);
        // The limit is in bytes because sizeOf returns each bitmap's byte count. Example: 4 MiB
        // holds one 1000 by 1000 ARGB_8888 bitmap (4,000,000 bytes) before older entries are
        // evicted.
        imageCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Shares the queue from HttpUtil, so image and API requests run on the same dispatchers.
        imageLoader = new ImageLoader(HttpUtil.getRequestQueue(this), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return imageCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                imageCache.put(url, bitmap);
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * 保存登录账户（Gson JSON，默认 SharedPreferences 的 "app_account"）
     */
    public static void saveAccount(Context context, Account account) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes the file in the background.
        prefs.edit().putString("app_account", new Gson().toJson(account)).apply();
    }

    /**
     * 读取登录账户；没有保存过时返回空账户
     */
    public static Account getAccount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved account getString returns null, and Gson's fromJson gives null for null
        // input, which is then swapped for a new Account.
        Account account = new Gson().fromJson(prefs.getString("app_account", null), Account.class);
        return account == null ? new Account() : account;
    }

    public static Account getUser(Context context) {
        return getAccount(context);
    }

    public static Account getUserInfo(Context context) {
        return getAccount(context);
    }

    public static void addActivity(Activity activity) {
        // contains keeps each activity listed once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭栈中所有该类的 Activity
     */
    public static void finishActivity(Class<?> cls) {
        // Iterates a copy so entries can be removed from the list during the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            // Skips activities that are already finishing, then the list is emptied in one go.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void exitApp() {
        finishAllActivities();
    }

    /**
     * 持有主页面；通知被关闭且到了提醒时间时弹出开启通知的提示
     */
    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
        // The dialog appears only when notifications are off and the push manager says the prompt
        // is due; the activity is stored either way.
        if (!activity.areNotificationsEnabled(activity)
                && PushManager.getInstance().isNotificationPromptDue(activity)) {
            activity.showNotificationDialog();
        }
    }

    public void onMainDestroy() {
        mainActivity = null;
    }

    /**
     * 主页面创建：上传启动期间缓存的接口日志
     */
    public void onMainCreate() {
        // Logs are sent only when uploading is on and some were collected; a JSONException is
        // printed and dropped.
        if (uploadLog && pendingLogs != null) {
            try {
                ApiLogger.uploadLogs(pendingLogs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动时推迟的初始化，只做一次
     */
    public void runDeferredInit() {
        if (!deferredInit) {
            return;
        }
        // The flag is cleared before the push setup, so even if prepare throws it is not run
        // again.
        deferredInit = false;
        PushManager.getInstance().prepare(this);
    }

    /**
     * 主页面销毁时释放图片缓存
     */
    public void releaseResources() {
        if (imageCache != null) {
            // evictAll empties the bitmap cache; the ImageLoader stays and refills it on later
            // loads.
            imageCache.evictAll();
        }
    }
}
