/*
 * Serves as the app's main screen: it builds a bottom tab bar from the learner's exam category and
 * puts one content fragment per tab into a single frame. The category comes from the launching
 * intent, from JSON saved under "App_category", or from a server request, and each online path
 * ends in initMainTabs. That method picks the bar items, sets the current course and shows the
 * starting tab. Tab changes go through showFragment, which maps a tab number to a fragment and
 * also honours the static App.pendingTab, so a tab can be requested before this screen resumes.
 * Static fields on App and on this class carry the selected tab, pending requests, the ad flag and
 * the offline flag across lifecycle callbacks.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MainBarList;
import com.prisavan.bean.PushParam;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.FreeCollarFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveFragment;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.CustomToast;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import adapter.MainBarAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.live.AppShutdown;
import app.live.CollectionUtil;
import app.live.HttpUtil;
import app.live.IpUtil;
import app.live.LogUtil;
import app.live.PushRouter;
import dialog.AdDialog;
import push.PushManager;

/**
 * The OnClickListener covers only the two fixed bar layouts found in initViews; the RecyclerView
 * bar reports its clicks through MainBarAdapter's ItemClickListener instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    public static int reservedValue;
    public static int reservedExtra;

    /**
     * Screen size in pixels and dp, static so other screens can read it; each value stays 0 until
     * onCreate has run once.
     */
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static int screenDensityDpi;
    public static float screenDensity;
    public static int screenWidthDp;
    public static int screenHeightDp;

    /**
     * Assigned only on the online path of onCreate, so it stays null in offline mode.
     */
    public SharedPreferences defaultPrefs;
    /**
     * Per-user preference file named "user_" plus the uid, where the JSON of the stored default
     * course lives.
     */
    private SharedPreferences userPrefs;
    private FrameLayout mainContentFrame;
    private LinearLayout homeBarLayout, myBarLayout,selectedBarLayout;
    private ImageView selectedBarIcon;
    private TextView selectedBarTitle;

    public MainBarAdapter mainBarAdapter;
    private RecyclerView mainBarRecycler;



    public static boolean tabsEnabled = true;
    public static boolean autoLoginEnabled = true;

    /**
     * onResume 后为 true，onDestroy 时重置为 false
     */
    public static boolean resumed;
    private MyFragment myFragment;
    private MineFragment mineFragment;
    private FeaturedCourseFragment featuredCourseFragment;
    private FeaturedCourseOneFragment featuredCourseOneFragment;
    public HomeFragment homeFragment;
    public ModuleHomeFragment1 moduleHomeFragment;
    public LiveFragment liveFragment;
    public FreeCollarFragment freeCollarFragment;
    /**
     * Banner view shown only when the activity starts in offline mode; as a static field it refers
     * to the view of the instance that ran initViews most recently.
     */
    public static LinearLayout offlineLayout;
    public HomeSelectCourse homeSelectCourse;
    private List<HomeSelectCourse.CourseListBean> courseList;
    public HomeSelectCourse.CourseListBean selectedCourse;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the gap on the
     * first press exceed 2000 ms, so that press always shows the hint.
     */
    private long lastBackPressTime = 0;
    public static ClassFragment classFragment;
    public static MyClassFragment myClassFragment;

    private int defaultTab = Integer.MIN_VALUE;
    private boolean offlineMode = false;
    public int currentTab;

    /**
     * Bar items, each with an icon, a title and a numeric type kept as a string; the parsed type
     * is the tab number passed to showFragment. The list is replaced by setHomeSelectCourse and by
     * the template switch in initMainTabs, or cleared and refilled from a server response.
     */
    private List<MainBarList> mainBarList = new ArrayList<>();
    /**
     * Stores the category but takes its server tab list only when that list is non-empty; with a
     * null category or an empty list the current bar items are kept. The bar itself is not rebuilt
     * here.
     */
    public void setHomeSelectCourse(HomeSelectCourse homeSelectCourse) {
        this.homeSelectCourse = homeSelectCourse;
        if (homeSelectCourse != null && !homeSelectCourse.isEmptyBarList()) {
            mainBarList = homeSelectCourse.getAppTabbarList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags analytics with the current user's uid before any view is shown.
        GrowingIO.getInstance().setUserId(App.getUser(context).getUid());
        setContentView(R.layout.com_main_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
        screenDensityDpi = dm.densityDpi;
        screenDensity = dm.density;
        // dp is pixels divided by density, truncated by the cast: 1080 px at density 3.0 gives 360
        // dp, and 1080 px at 2.75 gives 392 (392.7 cut down).
        screenWidthDp = (int) (screenWidthPx / screenDensity);
        screenHeightDp = (int) (screenHeightPx / screenDensity);
        userPrefs = getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Restores the stored default course. When nothing is stored the empty string is parsed
        // and Gson returns null, so selectedCourse may be null until initMainTabs sets it.
        selectedCourse = gson.fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);

        Intent intent = getIntent();
        // Tab number from the "tag" extra, 2 when absent; the tab actually shown comes from the
        // offline branch or from initMainTabs.
        currentTab = intent.getIntExtra("tag", 2);
        offlineMode = intent.getBooleanExtra("offlineTag", false);
        // Published on App as well; showFragment reads the local copy to decide whether to
        // highlight the fixed bar layouts.
        App.offline = offlineMode;
        // An offline start makes no network request and builds no server tab bar: it reuses the
        // category App holds and opens tab 6 at once.
        if (offlineMode) {
            // 离线模式：显示离线提示并进入"我的"页面
            initViews();
            offlineLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(offlineLayout, View.VISIBLE);
            homeSelectCourse = App.getInstance().homeSelectCourse;
            showFragment(6);
        } else {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // 通过intent得到之前的额外信息
            homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");

            // initViews has to run before initMainTabs, because setupMainBar attaches its adapter
            // to mainBarRecycler, which is found here.
            initViews();
            App.getInstance().onMainCreate();
            if (App.deferredInit) {
                App.getInstance().runDeferredInit();
            }

            App.getInstance().setMainActivity(this);

            // Any missing piece (no category, no courses, or no server tab list) starts a fresh
            // load; otherwise the tabs are built straight from the intent data, with tag 1 meaning
            // the first bar item.
            if (homeSelectCourse == null || CollectionUtil.isEmpty(homeSelectCourse.getCourseList()) || homeSelectCourse.isEmptyBarList()) {
                loadInterestCourse(1);
            } else {
                initMainTabs(1);
            }
            if (isClassroomEdition()) {
                App.showAdOnStart = false;
            }
            // The ad's category comes from the intent's category or, failing that, from the saved
            // "App_category" JSON; a null, empty or "{}" stored value means no ad is requested.
            if (App.showAdOnStart) {
                if (homeSelectCourse != null) {
                    loadAd(homeSelectCourse.getCategoryId() + "");
                } else {
                    String category = defaultPrefs.getString("App_category", null);
                    if (!"{}".equals(category) && !TextUtils.isEmpty(category)) {
                        HomeSelectCourse homeSelectCourse = new Gson().fromJson(category, HomeSelectCourse.class);
                        loadAd(homeSelectCourse.getCategoryId() + "");
                    }
                }
            }
        }

    }

    @Instrumented
    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        // showtag defaults to 1, meaning the first bar item; a pending 9528 request in App
        // overrides whatever the intent asked for.
        int showTag = intent.getIntExtra("showtag", 1);
        homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
        if (App.pendingTab == 9528) {
            showTag = 9528;
        }
        // Unlike onCreate, this check does not look at the tab list, so an intent category that
        // has courses but no tabs goes straight to initMainTabs.
        if (homeSelectCourse != null && !CollectionUtil.isEmpty(homeSelectCourse.getCourseList())) {
            initMainTabs(showTag);
        } else {
            loadInterestCourse(showTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before App's own teardown hooks run, so static readers stop treating the screen
        // as active.
        resumed = false;
        App.getInstance().onMainDestroy();
        App.getInstance().releaseResources();
    }

    /**
     * Gets the user's exam category, then builds the tabs with showTag. A test on the literal
     * "1230" picks between asking the server and reading the saved "App_category" JSON, which is
     * fetched through SelectSubjectActivity when none is saved.
     */
    public void loadInterestCourse(final int showTag) {
        if ("1230".contains(",")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.getUser(context).getSessionid());
            params.put("uid", App.getUser(context).getUid());
            params.put("market", App.market);
            // Each callback calls dismissLoading first, so the spinner also closes on a network
            // error or on unparsable JSON.
            showLoading(false);
            HttpUtil.request(context, requestTag, App.baseUrl + "/exam/findUserInterestCourse", params, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        // A non-zero errcode leaves homeSelectCourse unchanged, and the only
                        // visible effect is the closed spinner.
                        if (errcode == 0) {
                            JSONObject object = jsonObject.optJSONObject("interestExam");
                            Gson gson = new Gson();
                            homeSelectCourse = gson.fromJson(object.toString(), HomeSelectCourse.class);
                            homeSelectCourse.setIsShowUnit(jsonObject.optInt("isShowUnit"));
                            // When present, appTabbarList refills the bar items in place. Each
                            // element is turned back into a string for Gson, and the list is
                            // handed to the category so that the default branch of initMainTabs
                            // reads the same items.
                            JSONArray list = jsonObject.optJSONArray("appTabbarList");
                            if (list != null) {
                                mainBarList.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    MainBarList tempMainBar = gson.fromJson(list.opt(i).toString(), MainBarList.class);
                                    mainBarList.add(tempMainBar);
                                }
                                homeSelectCourse.setAppTabbarList(mainBarList);
                            }
                            // isFind is true only when the category id, as a string, equals one
                            // entry of the comma-separated list. For example, category 1230
                            // matches "1230", but category 12 does not, because the test is
                            // equality and not a prefix match.
                            boolean isFind = false;
                            if ("1230".contains(",")) {
                                String interestCourse = String.valueOf(homeSelectCourse.getCategoryId());
                                String baseCourse = "1230";
                                String[] baseCourses = baseCourse.split(",");
                                for (String course : baseCourses) {
                                    if (course.equals(interestCourse)) {
                                        isFind = true;
                                        break;
                                    }
                                }
                            }
                            // An unlisted category sends the user to choose an exam and no tabs
                            // are built; a listed one builds them through a Runnable posted to
                            // handler, not with a direct call.
                            if (!isFind && "1230".contains(",")) {
                                Intent intent = new Intent(context, SelectExaminActivity.class);
                                if ("com.bkquestionbank".equals("com.cloudquestionbank_bankrecruit")) {
                                    intent = new Intent(context, SelectExaminTwoActivity.class);
                                }
                                startActivity(intent);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initMainTabs(showTag);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    showToast(R.string.network_error);

                }
            });
        } else {
            // Without a server call, the saved JSON is the category. When none is saved,
            // requestCategory gets this activity's handler, and its handleMessage case 1824 saves
            // a category and builds the tabs.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String category = preferences.getString("App_category", null);
            if (TextUtils.isEmpty(category)) {
                SelectSubjectActivity.requestCategory(context, handler, "1230");
            } else {
                homeSelectCourse = new Gson().fromJson(category, HomeSelectCourse.class);
                initMainTabs(showTag);
            }
        }
    }

    /**
     * Checks whether the category offers a class module; onResume calls it while App.pendingTab is
     * 9527. The response is used only when errcode is 0 and an "isShow" field exists; otherwise
     * nothing changes apart from the spinner.
     */
    public void loadClassTabbar(final String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        showLoading(false);
        HttpUtil.request(context, requestTag, App.baseUrl + "/exam/findClassTabbar", params, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0 && jsonObject.has("isShow")) {
                        String isShow = jsonObject.optString("isShow");
                        // With isShow "1", a course held in App.checkedCourse is wrapped in a
                        // one-item list and passed to SelectSubjectActivity, then cleared so it is
                        // used once; with no checked course the pending tab request is dropped.
                        if (isShow.equals("1")) {
                            List<HomeSelectCourse.CourseListBean> checkedCourseList = new ArrayList<>();
                            if (App.checkedCourse != null) {
                                checkedCourseList.add(App.checkedCourse);
                                SelectSubjectActivity.startWithCourses(context, checkedCourseList, categoryId, 0, -2);
                                App.checkedCourse = null;
                            } else {
                                App.pendingTab = -1;
                            }
                        } else {
                            // Any other isShow value shows a notice that the module is missing and
                            // offers support chat. pendingTab is reset right after the dialog is
                            // shown, without waiting for a button press.
                            showConfirmDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onClick(int which, View view) {
                                    // Chat opens only when a network is available; the uid serves
                                    // as both SDK token and chat id, and the nickname and username
                                    // fill the visitor profile.
                                    if (IpUtil.isNetworkAvailable(MainActivity.this)) {
                                        final String userId = App.getUser(context).getUid();
                                        Map<String, String> info = new HashMap<>();
                                        info.put("sdk_token", userId);
                                        info.put("nick_name", App.getUser(context).getNickname());
                                        info.put("cellphone", App.getUser(context).getUsername());
                                        info.put("description", "用户");
                                        UdeskConfig.Builder builder = new UdeskConfig.Builder();
                                        builder.setdefaultUserInfo(info);
                                        UdeskSDKManager.getInstance().entryChat(context, builder.build(), userId);
                                    } else {
                                        dismissLoading();
                                        showToast(R.string.network_error);
                                    }
                                }
                            }, "我知道了", new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onClick(int which, View view) {
                                    dismissLoading();
                                }
                            });
                            App.pendingTab = -1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * Rebuilds the bar from the current mainBarList with tag marked as selected, and creates a new
     * adapter on every call. The span count equals the item count, so all items sit in one row;
     * initMainTabs calls this only when the list is non-empty. A null list shows an error toast
     * and leaves the old bar in place.
     */
    public void setupMainBar(int tag) {
        if (mainBarList == null) {
            showToast(R.string.unknown_error);
            return;
        }
        // setup RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(this, mainBarList.size());
        mainBarRecycler.setLayoutManager(layoutManager);
        mainBarAdapter = new MainBarAdapter(tag, context, mainBarList,resolveTemplateId());
        mainBarRecycler.setAdapter(mainBarAdapter);

        mainBarAdapter.setItemClickListener(new MainBarAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView) {
                // The clicked item's type decides the tab. When the adapter asks for a refresh,
                // the first click redraws the whole bar; clicking the tab already held in
                // App.selectedTab changes nothing else.
                int itemPosition = mainBarRecycler.getChildAdapterPosition(itemView);
                if (mainBarAdapter.isRefreshNeeded()) {
                    mainBarAdapter.setRefreshNeeded(false);
                    mainBarAdapter.notifyDataSetChanged();
                               }
                if (App.selectedTab!=Integer.valueOf(mainBarList.get(itemPosition).getType())) {
                    mainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(itemPosition).getType()));
                    showFragment(Integer.valueOf(mainBarList.get(itemPosition).getType()));
                }
            }

            @Override
            public void onScrollToTop(View itemView) {
                // 将当前页面中的ScrollView滚动到顶部
                MyScrollView homeSV = getSupportFragmentManager().findFragmentById(R.id.main_content_fl).getView().findViewById(R.id.home_scrollview);
                homeSV.fullScroll(View.FOCUS_UP);
            }
        });
    }

    public MainBarAdapter getMainBarAdapter() {
        return mainBarAdapter;
    }
    /**
     * Final step of each online load path: it picks the bar items, resolves the starting tab,
     * records the category and current course on App, shows the tab and then routes any stored
     * push. When there are no courses it only opens exam selection.
     */
    private void initMainTabs(int showtag) {
        if (homeSelectCourse == null || CollectionUtil.isEmpty(homeSelectCourse.getCourseList())) {
            LogUtil.error("VolleyHttpUtil","-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            startActivity(new Intent(context, SelectExaminActivity.class));
        } else {
            // The outer switch tests a fixed name, so its first two cases apply only when that
            // name is one of them; otherwise the template id picks the items. With the name used
            // here, resolveTemplateId returns 3, so the four fixed items 发现, 学习, 热卖 and 我的 (types
            // 1, 15, 4, 6) replace any server list.
            switch ("com.cloudquestionbank_bankrecruit") {
                case "cn.bkw_fire_control":
                case "com.prisavan_abuildingtfw":
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_homebar_selector, "学习", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "精选", 4));
                    mainBarList.add(new MainBarList(R.drawable.main_mybar_selector, "我的", 6));
                    break;
                default:
                    switch (resolveTemplateId()) {
                        case 3:
                            mainBarList.clear();
                            mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
                            break;
                        case 4:
                            mainBarList.clear();
                            mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                            mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
                            break;
                        default:
                            mainBarList = homeSelectCourse.getAppTabbarList();
                            break;
                    }
                    break;
            }
            if (mainBarList.size() > 0) {
                // Tag 1 becomes the first item's type, which is 1 (发现) in the four-item bar.
                if (showtag == 1) {
                    showtag = Integer.parseInt(mainBarList.get(0).getType());
                } else {
                    // 要显示的页面不在底部栏中时，改为显示第一个页面
                    boolean notInBar = false;
                    // notInBar ends true unless some item matches, and the last-index assignment only
                    // restates that. A 9528 tag survives only if a bar item has that type.
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (showtag != Integer.parseInt(mainBarList.get(i).getType())) {
                            notInBar = true;
                        } else {
                            notInBar = false;
                            break;
                        }
                        if (i == mainBarList.size() - 1) {
                            notInBar = true;
                        }
                    }
                    // A tag missing from the bar falls back to the first item: tag 7 against types
                    // 1, 15, 4, 6 matches none and becomes 1.
                    if (notInBar) {
                        showtag = Integer.parseInt(mainBarList.get(0).getType());
                    }
                }
                setupMainBar(showtag);
            } else {
                showToast(R.string.unknown_error);
            }
            // Keeping the category on App is what lets a later offline start read it in onCreate.
            App.getInstance().homeSelectCourse = homeSelectCourse;
            courseList = homeSelectCourse.getCourseList();
            // The first course is the default. This is settled before showFragment below, because
            // tab 1 puts selectedCourse into the home fragment's arguments.
            selectedCourse = App.getInstance().currentCourse = courseList.get(0);
            String defaultCourse = context.getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE).getString("default_course", null);
            if (!TextUtils.isEmpty(defaultCourse)) {//已设置默认课程
                // A stored default course replaces the first one only if its id is still in this
                // category's list, so a course saved under another category is ignored. The stored
                // bean is used, not the matching list entry, and a 9528 request keeps the first
                // course.
                if (showtag != 9528) {
                    HomeSelectCourse.CourseListBean selectCourseListBean = new Gson().fromJson(defaultCourse, HomeSelectCourse.CourseListBean.class);
                    for (HomeSelectCourse.CourseListBean listBean : homeSelectCourse.getCourseList()) {
                        if (listBean.getId().equals(selectCourseListBean.getId())) {
                            App.getInstance().currentCourse = selectCourseListBean;
                            selectedCourse = selectCourseListBean;
                            break;
                        }
                    }
                }
            }
            // Tags without a case, such as 3 or 19, show tab 1, and 9528 shows tab 5; showFragment
            // can still replace this choice with App.pendingTab.
            switch (showtag) {
                case 1:
                    showFragment(1);
                    break;
                case 2:
                    showFragment(2);
                    break;
                case 4:
                    showFragment(4);
                    break;
                case 5:
                    showFragment(5);
                    break;
                case 6:
                    showFragment(6);
                    break;
                case 7:
                    showFragment(7);
                    break;
                case 8:
                    showFragment(8);
                    break;
                case 9:
                    showFragment(9);
                    break;
                case 15:
                    showFragment(15);
                    break;
                case 9528:
                    showFragment(5);
                    break;
                default:
                    showFragment(1);
                    break;
            }
            // Stored push parameters are routed last, after the tab transaction has been
            // committed.
            PushParam pushParam = PushManager.getInstance().getPushParam(context);
            if (pushParam != null) {
                PushRouter.getInstance().routePush(context,pushParam);
            }
        }
    }

    /**
     * Message 1824 carries the fetched category. It is saved under "App_category" in the default
     * prefs, where the next start reads it, and the tabs are built starting at the first item. A
     * null obj is ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                    initMainTabs(1);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Requests the modal banner for a category and adds a course id when one is known; the course
     * falls back to App's current course when selectedCourse or its id is missing.
     */
    private void loadAd(String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "modalBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        if (selectedCourse == null || selectedCourse.getId() == null) {
            if (App.getInstance().currentCourse != null) {
                selectedCourse = App.getInstance().currentCourse;
            }
        }
        if (selectedCourse != null) {
            if (selectedCourse.getId() != null) {
                params.put("courseid", selectedCourse.getId());
            }
        }
        showLoading(false);
        HttpUtil.request(context, requestTag, App.baseUrl + "/userInfo/getAdList", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        // The whole response, not a nested object, is mapped onto ADMData; a
                        // non-zero errcode shows no ad.
                        ADMData data = new Gson().fromJson(response, ADMData.class);
                        if (data != null) {
                            showAdDialog(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // Errors go to the base class's onRequestFailed instead of the network-error toast
                // used by the other requests.
                onRequestFailed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // App.pendingTab holds a tab request made while this screen was hidden. Here 9527 starts
        // the class check and stays set, since the check's response is what may reset it. 9528 is
        // left for showFragment, which maps it to tab 5, and any other value is shown now.
        if (App.pendingTab != -1) {
            if (App.pendingTab == 9527) {
                if (App.pendingClass != null && App.pendingClass.getCategoryId() != null) {
                    loadClassTabbar(App.pendingClass.getCategoryId());
                }
            } else if (App.pendingTab == 9528) {
                return;
            } else {
                // showFragment also reads pendingTab, rebuilds the bar with it and resets it, so
                // the reset on the next line finds it already at -1.
                showFragment(App.pendingTab);
                App.pendingTab = -1;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the two fixed bar layouts get this activity as their click listener, and offlineLayout
     * is written to the static field.
     */
    private void initViews() {
        mainBarRecycler = findViewById(R.id.mainbar_rv);
        mainContentFrame = findViewById(R.id.main_content_fl);
        offlineLayout = findViewById(R.id.offline_ll);
        homeBarLayout = findViewById(R.id.main_homebar_ll);
        myBarLayout = findViewById(R.id.main_mybar_ll);
        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }

    /**
     * Puts a new fragment for the tab number into the content frame and records the number in
     * App.selectedTab. A pending App.pendingTab overrides index (9528 becomes 5); after the commit
     * the bar is rebuilt with the pending value and the request is cleared. An unknown number
     * commits an empty transaction and leaves selectedTab unchanged.
     */
    public void showFragment(int index) {

        if (App.pendingTab != -1) {
            index = App.pendingTab;
        }
        if (App.pendingTab == 9528) {
            index = 5;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 1:
                App.selectedTab = 1;
                // Special editions always use HomeFragmentTwo for tab 1, and the break inside that
                // branch skips the offline highlight further down.
                if (isSpecialEdition()) {
                    HomeFragmentTwo fragmentTwo = new HomeFragmentTwo();
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, fragmentTwo, transaction.replace(R.id.main_content_fl, fragmentTwo));
                    break;
                } else {
                    // Only HomeFragment and ModuleHomeFragment1 get the selected course; the
                    // fragments for templates 3 and 4 are created without arguments.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("courseListBean", selectedCourse);
                    if (resolveTemplateId()==1) {
                        moduleHomeFragment = new ModuleHomeFragment1();
                        moduleHomeFragment.setArguments(bundle);
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, moduleHomeFragment, transaction.replace(R.id.main_content_fl, moduleHomeFragment));
                    } else if (resolveTemplateId()==3) {
                        FindFragment fragment = new FindFragment();
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, fragment, transaction.replace(R.id.main_content_fl, fragment));
                    } else if (resolveTemplateId()==4){
                        HomeFragmentTwo fragmentTwo = new HomeFragmentTwo();
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, fragmentTwo, transaction.replace(R.id.main_content_fl, fragmentTwo));
                    } else {
                        homeFragment = new HomeFragment();
                        homeFragment.setArguments(bundle);
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, homeFragment, transaction.replace(R.id.main_content_fl, homeFragment));
                    }
                }
                if (offlineMode)
                    selectBarItem(R.id.main_homebar_ll, R.id.main_homebar_iv, R.id.main_homebar_tv);
                break;
            case 2:
                App.selectedTab = 2;
                classFragment = new ClassFragment();
                Bundle bundles = new Bundle();
                // isClass is forwarded from the launching intent, 0 when absent.
                bundles.putInt("isClass",getIntent().getIntExtra("isClass",0));
                classFragment.setArguments(bundles);
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, classFragment, transaction.replace(R.id.main_content_fl, classFragment));
                break;
            case 3:
                App.selectedTab = 3;
                freeCollarFragment = new FreeCollarFragment();
                featuredCourseFragment = new FeaturedCourseFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFreeBar", true);
                freeCollarFragment.setArguments(bundle);
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, freeCollarFragment, transaction.replace(R.id.main_content_fl, freeCollarFragment));
                break;
            case 4:
                App.selectedTab = 4;
                Bundle args = new Bundle();
                args.putBoolean("isFreeBar", false);
                // A pending course id is passed once, then reset to -1 so a later visit to this
                // tab opens without it; only the template 1 fragment and the default fragment
                // receive these args.
                if (App.pendingCourseId != -1) {
                    args.putInt("courseId", App.pendingCourseId);
                    App.pendingCourseId = -1;
                }
                if (resolveTemplateId()==1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(args);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseOneFragment, transaction.replace(R.id.main_content_fl, featuredCourseOneFragment));
                } else if (resolveTemplateId()==3) {
                    FeaturedCourseTowFragment towFragment = new FeaturedCourseTowFragment();
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, towFragment, transaction.replace(R.id.main_content_fl, towFragment));
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(args);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredCourseFragment, transaction.replace(R.id.main_content_fl, featuredCourseFragment));
                }
                break;
            case 5:
                App.selectedTab = 5;
                myClassFragment = new MyClassFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myClassFragment, transaction.replace(R.id.main_content_fl, myClassFragment));
                break;
            case 6:
                App.selectedTab = 6;
                // As with tab 1, the special-edition branch breaks out before the offline
                // highlight.
                if (isSpecialEdition()) {
                    MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myBKTKFragment, transaction.replace(R.id.main_content_fl, myBKTKFragment));
                    break;
                } else {
                    if (resolveTemplateId()==1) {
                        mineFragment = new MineFragment();
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, mineFragment, transaction.replace(R.id.main_content_fl, mineFragment));
                    } else if (resolveTemplateId()==3) {
                        MTowMineFragment towMineFragment = new MTowMineFragment();
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, towMineFragment, transaction.replace(R.id.main_content_fl, towMineFragment));
                    } else if (resolveTemplateId()==4){
                        MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myBKTKFragment, transaction.replace(R.id.main_content_fl, myBKTKFragment));
                    } else {
                        myFragment = new MyFragment();
                        VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myFragment, transaction.replace(R.id.main_content_fl, myFragment));
                    }
                }
                if (offlineMode)
                    selectBarItem(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
                break;
            case 7:
                App.selectedTab = 7;
                LiveFragment liveFragment = new LiveFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, liveFragment, transaction.replace(R.id.main_content_fl, liveFragment));
                break;
            case 8:
                App.selectedTab = 8;
                MyQuestionsFragment myQuestionsFragment = MyQuestionsFragment
                        .newInstance(false);
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myQuestionsFragment, transaction.replace(R.id.main_content_fl, myQuestionsFragment));
                break;
            case 9:
                App.selectedTab = 9;
                PublicClassFragment publicClassFragment = new PublicClassFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, publicClassFragment, transaction.replace(R.id.main_content_fl, publicClassFragment));
                break;
            case 19:
                App.selectedTab = 19;
                QuestionBankFragment questionBankFragment = new QuestionBankFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, questionBankFragment, transaction.replace(R.id.main_content_fl, questionBankFragment));
                break;
            case 15:
                App.selectedTab = 15;
                StudyFragment studyFragment = new StudyFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, studyFragment, transaction.replace(R.id.main_content_fl, studyFragment));
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the change go through even after the activity state has
        // been saved, as when a network callback arrives while paused; such a change can be lost
        // if the state is restored.
        transaction.commitAllowingStateLoss();
        if (App.pendingTab != -1) {
            setupMainBar(App.pendingTab);
            App.pendingTab = -1;
        }
    }

    /**
     * Moves the selected state from the previously highlighted layout, icon and title to the three
     * views with the given ids; on the first call there is nothing to clear. showFragment calls
     * this only in offline mode.
     */
    public void selectBarItem(int layoutId, int iconId, int textId) {
        if (selectedBarLayout!=null) {
            selectedBarLayout.setSelected(false);
        }
        if (selectedBarIcon!=null) {
            selectedBarIcon.setSelected(false);
        }
        if (selectedBarTitle!=null) {
            selectedBarTitle.setSelected(false);
        }
        selectedBarLayout = findViewById(layoutId);
        selectedBarIcon = findViewById(iconId);
        selectedBarTitle = findViewById(textId);
        selectedBarLayout.setSelected(true);
        selectedBarIcon.setSelected(true);
        selectedBarTitle.setSelected(true);

    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.main_homebar_ll:
                showFragment(1);
                break;
            case R.id.main_mybar_ll:
                showFragment(6);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 10000 ms shows the hint and records the
        // time; a press at 11500 ms (gap 1500) exits, while one at 12500 ms (gap 2500) shows the
        // hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            CustomToast toast = CustomToast.create(getApplicationContext(), "再按一次退出程序", CustomToast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //退出app
            PushManager.getInstance().onAppExit(context);
            super.onBackPressed();
            VodSite.release();
            App.exitApp();
            AppShutdown.execute();
        }

    }

    @Override
    public void onPostCreateHook() {
        super.onPostCreateHook();
    }

    /**
     * 展示广告
     */
    private void showAdDialog(ADMData data) {
        // Only the first ad entry is shown. An empty list leaves App.showAdOnStart set, so a later
        // onCreate can request the ad again.
        if (data.getList().size() > 0) {
            AdDialog adDialog = new AdDialog(this,
                    data.getList().get(0).getImg(),
                    data.getList().get(0).getLink(),
                    data.getList().get(0).getTitle());
            adDialog.show();
            VdsAgent.showDialog(adDialog);
            App.showAdOnStart = false;
        }
    }

    /**
     * Each edition check switches on the fixed name in pName and returns true when it matches a
     * listed case. With the name given here, this check and isTfwEdition return false,
     * isSpecialEdition returns false and isCloudEdition returns true.
     */
    public static boolean isClassroomEdition(){
        String pName = "com.cloudquestionbank_bankrecruit";
        switch (pName){
            case "com.bkclassroom":
                return true;
            default:
                return false;
        }
    }
    /**
     * 判断是否是特殊版本
     */
    public static boolean isSpecialEdition() {
        // Special editions get HomeFragmentTwo and MyBKTKFragment in showFragment and template 4
        // in resolveTemplateId.
        String pName = "com.cloudquestionbank_bankrecruit";
        switch (pName) {
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_cpa":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_securities":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_account_sub":
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断是否是cloudquestionbank版本
     */
    public static boolean isCloudEdition() {
        // Cloud editions get template 3 in resolveTemplateId unless the special check matched
        // first.
        String pName = "com.cloudquestionbank_bankrecruit";
        switch (pName) {
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_registaccountant":
                return true;
            default:
                return false;
        }
    }

    public static boolean isTfwEdition() {
        String pName = "com.cloudquestionbank_bankrecruit";
        switch (pName) {
            case "com.cqwgquestionbank_firetfw":
            case "com.prisavan_registaccountanttfw":
            case "com.prisavan_abuildingtfw":
                return true;
            default:
                return false;
        }
    }

    public static boolean isUnsupported() {
        return false;
    }

    /**
     * Builds a full-width, centred, untitled dialog with a transparent frame from
     * layout_notification_msg. Back and outside touches do not close it, so it closes through its
     * close icon or its go button, whose listeners receive this activity and the dialog.
     */
    public void showNotificationDialog() {
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // requestWindowFeature has to come before setContentView, which runs further down;
            // calling it after content is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate( R.layout.layout_notification_msg, null);
        dialogView.findViewById(R.id.close_iv).setOnClickListener(new CloseDialogListener(this, dialog));
        View goView = dialogView.findViewById(R.id.btn_go);
        // Marked selected so the button shows its selected-state appearance from the start.
        goView.setSelected(true);
        goView.setOnClickListener(new GoToSettingsListener(this, dialog));
        dialog.setContentView(dialogView);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Closes the prompt and reports the close to PushManager.
     */
    final void dismissAndRemindLater(Dialog dialog, View view) {
        dialog.dismiss();

        PushManager.getInstance().onNotificationPromptClosed(context);
    }

    /**
     * Dismisses the prompt and opens the system page for this app's notifications, using the
     * extras that each API level reads, as set below; the page is started as a new task.
     */
    final void openNotificationSettings(Dialog dialog, View view) {
        dialog.dismiss();

        Intent intent = new Intent();
// 根据版本跳转新版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On API 21 to 25 the same action reads the "app_package" and "app_uid" extras instead
            // of EXTRA_APP_PACKAGE.
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else { // 其他低版本
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent); // 根据意图跳转到指定页面
    }

    /**
     * 针对于判断通知权限是否开启的方法
     */
    public boolean areNotificationsEnabled(Context context) {
        // Starts as false, so any exception from the check is reported as notifications off.
        boolean isOpened = false;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            isOpened = manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * More than a getter: with no category it creates an empty one with template 0, so
     * homeSelectCourse is non-null afterwards; otherwise it overwrites the template with 4 for
     * special or 3 for cloud editions. The server's template id is kept only when neither edition
     * matches. Example: a null category returns 0, and with the fixed name here a loaded category
     * returns 3.
     */
    public int resolveTemplateId(){
        if (homeSelectCourse==null) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        } else if(isSpecialEdition()){
            homeSelectCourse.setTemplateId(4);
        } else if(isCloudEdition()){
            homeSelectCourse.setTemplateId(3);
        }
        return homeSelectCourse.getTemplateId();
    }

}
