/*
 * Decides which screen the app opens on at launch and starts it. The flow begins in onCreate,
 * which asks the server for client settings and also queues a 3-second timeout message; whichever
 * of the answer, the error or the timeout comes first runs initData, and timeoutReached keeps that
 * to a single run. initData either hands a push notification straight to the router, or reads the
 * saved login and course data, fetches the opening banner, checks the network and queues message 0
 * after one second. From there autoLogin picks a password login, a session refresh or the login
 * page. The main-thread handler carries the steps between these calls, and openNextPage ends the
 * flow by starting the advertisement screen exactly once.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;
import com.baidu.mobstat.v_2;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PushParam;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.live.AppShutdown;
import app.live.CollectionUtil;
import app.live.CryptoUtils;
import app.live.DeviceInfoUtils;
import app.live.HttpUtil;
import app.live.IpUtil;
import app.live.LogUtil;
import app.live.PushRouter;
import push.PushManager;
import gateway.ApiClient;

/**
 * 引导页
 */
public class SplashActivity extends BaseActivity {

    /**
     * 是否第一次打开APP
     */
    private boolean firstOpen = false;

    /**
     * Replaced by the parsed login response in handleLoginResponse, then given profile fields by
     * handleUserInfoResponse before it is saved through App.saveAccount.
     */
    private Account account = new Account();

    /**
     * The course selection parsed from the saved "App_category" JSON; it is null when nothing was
     * saved, because Gson returns null for null input.
     */
    private HomeSelectCourse selectedCourse;

    /**
     * Raw "App_category" JSON read in initData; the offline paths parse it again to restore the
     * home course without the network.
     */
    private String categoryJson;

    /**
     * Stays null until a banner answer with errcode 0 arrives; openNextPage passes whatever it
     * holds at that moment as the "banner" extra.
     */
    private ADMData adData;

    private SharedPreferences prefs;

    /**
     * Saved account JSON from "app_account"; autoLogin and the offline dialogs use it to restore
     * the account without a login request.
     */
    private String appAccountJson;

    /**
     * Copy of "login_state" taken in initData; it decides the push shortcut and what the offline
     * dialog's confirm button opens.
     */
    private boolean loggedIn;

    boolean tryLogin;

    /**
     * Set by whichever of the client-info answer, its error or the 1001 timeout comes first, so
     * initData runs once from these three sources.
     */
    private boolean timeoutReached = false;

    /**
     * Created during field setup on the main thread, so every message, including those sent from
     * background threads, is handled there: 0 runs autoLogin, 1 opens the main page, 2 the login
     * page, 3 loads courses, and 1001 is the startup timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    autoLogin();
                    break;
                case 1:
                    openNextPage("main", null);
                    break;
                case 2:
                    openNextPage("login", null);
                    break;
                case 3:
                    loadInterestCourse();
                    break;
                case 1001: // 超时
                    // The timeout only takes effect when neither the answer nor the error has
                    // started up already; it then starts with gateway and log upload switched off.
                    if (!timeoutReached) {
                        timeoutReached = true;
                        dismissProgress();
                        App.uploadLog = false;
                        App.useApiGateway = false;
                        initData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        // initData is not called here; requestClientInfo's answer, error or timeout calls it.
        requestClientInfo();
    }

    private void initData() {
        if (MainActivity.isSpecialEdition()) {
            View logo = findViewById(R.id.logo);
            logo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(logo, View.VISIBLE);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read before the push check because the shortcut below applies only to a logged-in user.
        loggedIn = prefs.getBoolean("login_state", false);

        // 是否通过点击推送消息打开
        PushParam pushParam = parsePushParam(getIntent());
        // 不是在应用内点击推送消息时，走正常启动流程
        if (!(pushParam != null && MainActivity.resumed && loggedIn)) {
            prefs.edit().putBoolean("float_btn_chapter_close", true).apply();

            appAccountJson = prefs.getString("app_account", null);
            // 是否第一次打开APP
            firstOpen = prefs.getBoolean("isFirstOpen", true);
            categoryJson = prefs.getString("App_category", null);
            tryLogin = prefs.getBoolean("isTryLogin", false);

            prefs.edit().putBoolean("isOpenApp", true).apply();

            if (tryLogin) {
                App.tryLogin = true;
            }
            // With no saved category the result is null and no banner is requested, so
            // openNextPage later passes a null banner.
            selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
            if (selectedCourse != null) {
                loadAdBanner(selectedCourse.getCategoryId() + "");
            }
            // With a network this leads to scheduleMain and then autoLogin; without one the
            // offline dialog appears.
            checkNetwork();
            v_2.a(this);
        } else {
            // 处理推送消息
            LogUtil.info("VolleyHttpUtil", "-----推送时在App内-----");
            // The push is routed from the parameters just saved by parsePushParam, and the splash
            // closes without showing any page of its own.
            PushManager.getInstance().prepare(context);
            PushRouter.getInstance().routePush(context, PushManager.getInstance().getPushParam(context));
            finish();
        }
    }

    private void requestClientInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("market", App.market);
        showProgress(false);
        // 如果3秒后还没有获取到相关参数，直接设默认值
        handler.sendEmptyMessageDelayed(1001, 3000);
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/getClientInfo", param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After the timeout has started up, a late answer only keeps its values.
                boolean startedUp = timeoutReached;
                timeoutReached = true;
                dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each field is copied into App only when its key is present, so a partial
                    // answer keeps the earlier values for the missing keys.
                    if (jsonObject.has("clientip")) { // 获取客户端外网ip地址
                        App.clientIp = jsonObject.optString("clientip");
                    }
                    if (jsonObject.has("isuploadlog")) { // 是否上传日志
                        App.uploadLog = false;
                    } else {
                        App.uploadLog = false;
                    }
                    if (jsonObject.has("useapigateway")) { // 是否使用API网关
                        App.useApiGateway = false;
                    } else {
                        App.useApiGateway = false;
                    }
                    if (jsonObject.has("uploadlogurl")) { // 上传日志地址
                        App.uploadLogUrl = jsonObject.optString("uploadlogurl");
                    }
                    if (!startedUp) {
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable answer starts up like the error and the timeout do.
                    if (!startedUp) {
                        initData();
                    }
                }
            }
        }, error -> {
            // An error after the timeout or the answer has already started up is dropped.
            if (timeoutReached) {
                return;
            }
            timeoutReached = true;
            dismissProgress();
            App.uploadLog = false;
            App.useApiGateway = false;
            initData();
        });
    }

    /**
     * 解析推送消息
     */
    private PushParam parsePushParam(Intent intent) {
        // Fills every field from the intent extras; a null intent leaves them all empty, which the
        // check below turns into a null result.
        PushParam pushParam = new PushParam();
        if (intent != null) {
            pushParam.setPageId(intent.getStringExtra("pageId"));
            pushParam.setLink(intent.getStringExtra("link"));
            pushParam.setUseBrowser(intent.getStringExtra("useBrowser"));
            pushParam.setNoticeId(intent.getStringExtra("noticeId"));
            pushParam.setCommodityId(intent.getStringExtra("commodityId"));
            pushParam.setModuleId(intent.getStringExtra("moduleId"));
            pushParam.setVideoId(intent.getStringExtra("videoId"));
            pushParam.setCourseId(intent.getStringExtra("courseId"));
            pushParam.setCategoryId(intent.getStringExtra("categoryId"));
            pushParam.setChannelNumber(intent.getStringExtra("channelNumber"));
            String transmissionContent = intent.getStringExtra("transmissionContent");
            pushParam.setTransmissionContent(context, transmissionContent);
            LogUtil.info("Getui", transmissionContent);
        }
        // A push counts only when it has a page id or a link; only such a push is saved for
        // PushManager to read back.
        if (pushParam.isEmptyPageId() && pushParam.isEmptyLink()) {
            pushParam = null;
        } else {
            // 保存推送参数
            PushManager.getInstance().savePushParam(context, pushParam);
        }
        return pushParam;
    }

    private void checkNetwork() {
        // A usable network goes straight to the delayed auto-login.
        if (IpUtil.isNetworkAvailable(getBaseContext())) { // 当前网络良好，进入app引导页或主页面
            scheduleMain();
            return;
        }
        // Offline choice: confirm restores the saved account and course and opens MainActivity
        // with offlineTag set for a logged-in user, or the login mode chooser otherwise; cancel
        // closes every activity and exits.
        showDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (dialog, v) -> {
            if (loggedIn) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("offlineTag", true);
                Account account = new Gson().fromJson(appAccountJson, Account.class);

                selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                // The account is restored from "app_account" before MainActivity starts, because
                // no login request is made in offline mode.
                App.saveAccount(context, account);
                App.getInstance().homeSelectCourse = selectedCourse;
                // The first course of the saved App_category; none when nothing or no course was saved.
                App.getInstance().currentCourse = selectedCourse == null || CollectionUtil.isEmpty(selectedCourse.getCourseList())
                        ? null : selectedCourse.getCourseList().get(0);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(SplashActivity.this, ChooseLoginModeActivity.class));
                finish();
            }
        }, getString(R.string.app_cancel), (dialog, v) -> {
            App.finishAllActivities();
            AppShutdown.exit();
        });
    }

    private void scheduleMain() {
        // The one-second wait runs on a worker thread so the splash stays visible without blocking
        // the UI; message 0 then runs autoLogin on the main thread.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * The branches are tried in order: a saved user and password with no session logs in again; a
     * WeChat login reuses its session or, without one, goes to the login page; any other saved
     * session with account JSON is refreshed; everything else opens the login page. For example,
     * with login_state true, user and password saved, sessionid "abc", weixinlogin false and
     * account JSON present, the first branch is skipped and "abc" is refreshed.
     */
    protected void autoLogin() {
        boolean loginstate = prefs.getBoolean("login_state", false);
        boolean weixinlogin = prefs.getBoolean("weixinlogin", false);
        String username = prefs.getString("account_user", null);
        String password = prefs.getString("account_pwd", null);
        String sessionId = prefs.getString("sessionid", null);
        if (loginstate && username != null && password != null && sessionId == null) {
            try {
                // commit writes synchronously, so the flag is stored before the login request goes
                // out.
                prefs.edit().putString("autologin", "1").commit();
                // The stored password is decrypted before sending; an exception from decryption or
                // from the call is caught and printed here.
                loginAccount(username, CryptoUtils.decrypt(password, "PASSWORD_KEY_PLACEHOLDER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loginstate && weixinlogin) { // 如果是微信登录，直接使用当前sessionId；如果为空，返回到登录界面
            if (sessionId != null) {
                Account account = new Gson().fromJson(appAccountJson, Account.class);
                App.saveAccount(context, account);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("autologin", "1");
                editor.putBoolean("login_state", true);
                editor.apply();
                // The account from "app_account" is restored first, so the app already holds the
                // user when the refresh answer leads on to course loading.
                refreshSession(sessionId);
            } else {
                // Message 2 is posted from a worker thread but is still handled on the main
                // thread, where it opens the login page.
                new Thread(() -> handler.sendEmptyMessage(2)).start();
            }
        } else if (loginstate && sessionId != null && appAccountJson != null) {
            Account account = new Gson().fromJson(appAccountJson, Account.class);
            App.saveAccount(context, account);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("autologin", "1");
            editor.putBoolean("login_state", true);
            editor.apply();
            refreshSession(sessionId);
        } else {
            // Ends here whenever login_state is false or no usable credentials or session were
            // saved.
            new Thread(() -> handler.sendEmptyMessage(2)).start();
        }
    }

    private void loginAccount(String user, String pwd) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("market", App.market);
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("from", "androidapp");
        // 提交客户端信息
        params.putAll(DeviceInfoUtils.getClientInfo(this));
        showProgress(false);
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/applogin", params, response -> {
            handleLoginResponse(response);
        }, error -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showRequestError();
            }
        }));
    }

    private void handleLoginResponse(String response) {
        dismissProgress();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws when "errcode" is absent, and the catch below then only prints the
            // error.
            int errCode = jsonObject.getInt("errcode");
            if (errCode == 0) {
                // 登录成功,保存账户信息
                account = new Gson().fromJson(jsonObject.toString(), Account.class);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("login_state", true); // 保存登录状态
                // 调用接口,获取用户个人信息
                fetchUserInfo();
                editor.putString("autologin", "1");
                editor.putString("sessionid", account.getSessionid());
                editor.apply();
                loadInterestCourse();
            } else {
                // 登录失败
                String errMsg = jsonObject.optString("errmsg");

                CustomToast toast = CustomToast.create(context, errMsg, CustomToast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                // On a failed login the server's message is shown and message 2 opens the login
                // page.
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.market);
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/findUserInfo", params, response -> {
            handleUserInfoResponse(response);
        }, error -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showRequestError();
            }
        }));
    }

    private void handleUserInfoResponse(String response) {
        // The parsing runs on the main thread because the result updates the account shared with
        // the rest of the splash flow.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errCode = jsonObject.optInt("errcode");
                    if (errCode == 0) {
                        // 获取用户信息成功
                        JSONObject userInfo = jsonObject.optJSONObject("userInfo");
                        String nickname = userInfo.optString("nickName");
                        String sex = userInfo.optString("sex");
                        String icon = userInfo.optString("icon");
                        String level = userInfo.optString("level", "");
                        // The profile key is read as "validay", the same spelling used by
                        // setValiday.
                        String validity = userInfo.optString("validay", "");
                        String address = userInfo.optString("address", "");

                        account.setNickname(nickname);
                        account.setSex(sex);
                        account.setIcon(icon);
                        account.setLevel(level);
                        account.setValiday(validity);
                        account.setAddress(address);
                        // Saving here replaces the account stored by earlier steps with one that
                        // includes the profile fields.
                        App.saveAccount(context, account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void refreshSession(String sessionId) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", sessionId);
        params.put("from", "androidapp");
        // A successful refresh continues to course loading; a network error offers the offline
        // dialog.
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/refreshSession", params, response -> {
            handleRefreshResponse(response);
        }, error -> showOfflineDialog());
    }

    private void handleRefreshResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errCode = jsonObject.optInt("errcode");
            // optInt gives 0 when "errcode" is missing, so an answer without that key counts as a
            // valid session.
            if (errCode == 0) {
                LogUtil.info("启动页", "刷新会话有效期成功");
                loadInterestCourse();
            } else {
                // A rejected session sends the user to the login page.
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showOfflineDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (dialog, v) -> {
                    if (loggedIn) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        Account account = new Gson().fromJson(appAccountJson, Account.class);

                        selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                        App.saveAccount(context, account);
                        App.getInstance().homeSelectCourse = selectedCourse;
                        App.getInstance().currentCourse = selectedCourse.getCourseList().get(0);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, getString(R.string.app_cancel), (dialog, v) -> {
                    App.finishAllActivities();
                    AppShutdown.exit();
                });
            }
        });
    }

    /**
     * 加载用户感兴趣的课程列表,即已选择的考试动态列表
     */
    private void loadInterestCourse() {
        // The literal is a list of activated exam ids; a single id loads that category's home
        // course through SelectSubjectActivity, and its result comes back as message 1824 in
        // handleCourseMessage. A comma-separated list asks the server for the user's chosen exam
        // instead.
        if (!"1230".contains(",")) {
            //	加载首页课程
            SelectSubjectActivity.loadHomeCourse(context, uiHandler, "1230");
        } else {
            HashMap<String, String> params = new HashMap<>(16);
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("market", App.market);
            showProgress(false);
            HttpUtil.post(context, "SplashActivity", App.baseUrl + "/exam/findUserInterestCourse", params, response -> {
                handleInterestCourseResponse(response);
            }, error -> runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    showRequestError();
                }
            }));
        }
    }

    private void handleInterestCourseResponse(String response) {
        dismissProgress();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            if (0 == errcode) { // 返回成功
                // The top-level answer is parsed first, then the title, category and course list
                // from "interestExam" replace its values; an empty or missing course array leaves
                // the list taken from the top-level parse.
                HomeSelectCourse homeSelectCourse = new Gson()
                        .fromJson(jsonObject.toString(), HomeSelectCourse.class);

                // 从interestExam重新映射考试信息和课程列表
                JSONObject interestExam = jsonObject.optJSONObject("interestExam");
                if (interestExam != null && homeSelectCourse != null) {
                    homeSelectCourse.setExamTitle(interestExam.optString("examTitle"));
                    homeSelectCourse.setCategoryId(interestExam.optInt("categoryId"));
                    JSONArray courseListArray = interestExam.optJSONArray("courseList");
                    if (courseListArray != null && courseListArray.length() > 0) {
                        List<HomeSelectCourse.CourseListBean> courseListBeans = new ArrayList<>();
                        for (int i = 0; i < courseListArray.length(); i++) {
                            courseListBeans.add(new Gson().fromJson(courseListArray.optString(i),
                                    HomeSelectCourse.CourseListBean.class));
                        }
                        homeSelectCourse.setCourseList(courseListBeans);
                    }
                }
                // Persisted so a later launch, the banner request and offline mode can read the
                // same selection.
                prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();

                boolean hasActivateExam;
                // The returned category id is compared as a string with each listed id; with the
                // list "12,34" and category 34, the exam counts as activated.
                if ("1230".contains(",")) {
                    hasActivateExam = false;
                    String categoryId = String.valueOf(homeSelectCourse.getCategoryId());
                    String[] activatedExamIds = "1230".split(",");
                    for (String agentExamId : activatedExamIds) {
                        if (agentExamId.equals(categoryId)) { // 当前返回的考试已激活
                            hasActivateExam = true;
                            break;
                        }
                    }
                } else { // 没有指定激活考试，即包含所有考试
                    hasActivateExam = true;
                }

                if (hasActivateExam) { // 返回的考试是激活的，可以进入学习动态界面
                    // An activated exam with no courses sends the user to pick an exam again
                    // rather than opening an empty main page.
                    if (CollectionUtil.isEmpty(homeSelectCourse.getCourseList())) { // 该考试下没有课程，引导用户重新选择考试
                        openNextPage("selectExamin", null);
                    } else {
                        openNextPage("main", homeSelectCourse);
                    }
                } else { // 未激活，直接选科
                    openNextPage("selectExamin", null);
                }
                // Removes the splash from the app's activity list once the next page has been
                // opened.
                App.finishActivity(SplashActivity.class);
            } else {
                // A nonzero errcode from the course request sends the user to the login page.
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleCourseMessage(Message msg) {
        switch (msg.what) {
            // Result of loadHomeCourse: the course is saved under "App_category" as the server
            // path does, and the main page opens with it; a null result does nothing.
            case 1824: // 收到已选择的考试课程
                if (msg.obj != null) {
                    HomeSelectCourse item = (HomeSelectCourse) msg.obj;
                    prefs.edit().putString("App_category", new Gson().toJson(item)).apply();
                    openNextPage("main", item);

                }
                break;

            default:
                super.handleCourseMessage(msg);
                break;
        }
    }

    /**
     * Set by the first openNextPage call; later calls from other paths, such as a repeated handler
     * message, then do nothing.
     */
    private boolean adStarted = false;

    private void loadAdBanner(String categoryId) {
        String courseId = "";
        // The default course is read from per-user prefs named after the uid; without one,
        // courseid is sent as an empty string.
        SharedPreferences sharedPreferences = getSharedPreferences("user_" + App.getAccount(context).getUid(), MODE_PRIVATE);
        String courseJson = sharedPreferences.getString("default_course", "");
        if (!"".equals(courseJson)) {
            HomeSelectCourse.CourseListBean courseListBean = new Gson().fromJson(courseJson,
                    HomeSelectCourse.CourseListBean.class);
            courseId = courseListBean.getId();
        }

        // Both transports send the same four form fields; only the gateway path skips the progress
        // dialog.
        if (App.useApiGateway) {
            ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/userInfo/getAdList");
            request.addParam("type", "openBanner", ParamPosition.BODY, false);
            request.addParam("market", App.market, ParamPosition.BODY, false);
            request.addParam("categoryid", categoryId, ParamPosition.BODY, false);
            request.addParam("courseid", courseId, ParamPosition.BODY, false);
            ApiClient.getInstance().send(request, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    dismissProgress();
                }

                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                    try {
                        // The body is read into a string before parsing; a read failure is printed
                        // and leaves adData unchanged.
                        String result = ApiClient.readBody(apiResponse, apiRequest);
                        handleAdResponse(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            HashMap<String, String> params = new HashMap<>(16);
            params.put("type", "openBanner");
            params.put("market", App.market);
            params.put("categoryid", categoryId);
            params.put("courseid", courseId);
            showProgress(false);
            HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/getAdList", params, response -> {
                handleAdResponse(response);
            }, error -> dismissProgress());
        }
    }

    private void handleAdResponse(String response) {
        dismissProgress();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            // optInt returns 0 when "errcode" is missing, so such an answer is parsed as banner
            // data too.
            if (0 == errcode) // 返回成功
            {
                // 解析广告数据
                adData = new Gson().fromJson(response, ADMData.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openNextPage(String act, HomeSelectCourse homeSelectCourse) {
        // Every route out of the splash passes through here, so this guard lets only the first
        // route start the advertisement screen.
        if (adStarted) return;
        adStarted = true;
        // The advertisement screen receives the target in "act" ("main", "login" or
        // "selectExamin") and opens that page itself after the banner.
        Intent intent = new Intent(context, AdvertisementOneActivity.class);
        intent.putExtra("act", act);
        if (homeSelectCourse != null) {
            intent.putExtra("homeSelectCourse", homeSelectCourse);
        }
        // 微课版不传开屏广告
        if (!MainActivity.isClassroomEdition()) {
            intent.putExtra("banner", adData);
        }
        startActivity(intent);
        finish();
    }

}
