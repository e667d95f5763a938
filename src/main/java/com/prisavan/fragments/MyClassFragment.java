/*
 * Drives the class home screen: it loads the courses of the current exam category as tabs, asks
 * the server whether the user may study the chosen course, then either shows a banner with a buy,
 * restudy, unfreeze or sign action or fills in study statistics, learning analysis and a short
 * live list. Control runs initCourseData, loadExamCourses, refreshTabs and onTabSelected,
 * requestCheckPower, the 38184 case of onResponse, updateCourseStatus, loadCoursePage, then
 * bindCourseData and requestLiveList. currentCategory and currentCourse are mirrored into App's
 * selected fields, and the ids stored by requestCheckPower are reused by status handling and the
 * banner button. onClick opens the matching screens once a course is known and any required
 * agreement is signed.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.DailyPracticeAct;
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.LivePreviewAct;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.PerformanceReportAct;
import com.prisavan.activities.QuizActivity;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.TestBaseManagementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoLearningActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.CourseData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveListData;
import com.prisavan.bean.Report;
import com.prisavan.view.CategoryPopup;
import com.prisavan.view.MyListView;
import com.prisavan.view.RedPointTextView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;

import adapter.LiveAdapter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.live.DateFormatUtil;
import app.live.HttpUtil;
import app.live.IpUtil;
import app.live.LivePlayHelper;
import app.live.LogUtil;

/**
 * 我的班级主页
 */
public class MyClassFragment extends BaseFragmentNew implements View.OnClickListener {

    private LinearLayout dailyPracticeLayout, signInLayout, correctRateLayout;
    private LinearLayout studyVideoLayout, studyLiveLayout, doExerciseLayout;
    private LinearLayout livePreviewLayout;
    private MyListView liveListView;
    private LiveAdapter liveAdapter;
    /**
     * noBuyClassLayout appears when the user has no purchased categories, networkLayout is the
     * offline overlay toggled by setNetworkAvailable, and liveLayout doubles as the live list's
     * empty view.
     */
    private RelativeLayout liveLayout, noBuyClassLayout, networkLayout, dailyPracticeContainer;
    /**
     * noBuyCourseLayout is the banner shown whenever the course cannot be studied;
     * updateCourseStatus sets its button label and text.
     */
    private RelativeLayout signInContainer, videoStudyContainer, brushQuesContainer, noBuyCourseLayout;
    private TextView liveCountText, liveTimeText, vodCountText, vodTimeText,
            brushNumText, oddDaysText, studyHistoryText, correctRateCountText, correctRateText,
            myQuestText;
    public TextView titleText;
    private Button analysisButton;
    private TextView buyClassText, buyCourseText, refreshNetworkText, courseText;
    private View rootView;
    private LinearLayout myQuestLayout;
    private RelativeLayout quizContainer;
    /**
     * Views that can show a red point; bindCourseData shows it unless the server marks the
     * matching item as done.
     */
    private RedPointTextView livePreviewText, dailyPracticeText, signInText;
    /**
     * Purchased categories from the category-list responses; the title popup returns early while
     * this is null.
     */
    private BuyedCategory buyedCategory;
    private LiveListData liveListData;
    private MainActivity activity;
    /**
     * Per-user preferences; the key default_exam holds the last category as Gson JSON, or is
     * absent.
     */
    private SharedPreferences preferences;
    private TabLayout tabLayout;
    private LinearLayout tabContainer;
    private VpSwipeRefreshLayout swipeRefresh;
    /**
     * courseId and categoryId are written by requestCheckPower and read after its reply;
     * courseState, restudyId and cxState are filled from that reply.
     */
    private String courseId, categoryId, courseState, restudyId, cxState, validityState;
    /**
     * examTitle comes from the course-list reply; examId is the category last passed to
     * loadExamCourses and is checked before binding live data.
     */
    private String examTitle = "", examId;
    /**
     * Written by updateCourseStatus and read only by the goto_buycourse click.
     */
    private int actionType = 0; //0 代表走购买流程 , 1 代表申请重学  2 代表申请解冻  3 签署
    /**
     * Time of the last status message, used to throttle messages and banner texts to one per two
     * seconds.
     */
    private long lastToastTime;
    /**
     * Lets a pull-to-refresh re-check permission once per course-list load; refreshData clears it
     * and the loadExamCourses reply sets it again.
     */
    private boolean firstLoad = true;
    /**
     * Set from the class page data; while true, every click except the title opens the agreement
     * screen instead.
     */
    private boolean needsSignAgreement = false;
    public RelativeLayout titleBar;
    /**
     * Category the screen shows, kept in step with App.getInstance().selectedCategory; it can be
     * null until a tab is selected or a reply sets it.
     */
    public BuyedCategory.ListBean currentCategory;
    /**
     * Course of the selected tab, mirrored into App.getInstance().selectedCourse; most click
     * targets do nothing while it is null.
     */
    private HomeSelectCourse.CourseListBean currentCourse;
    /**
     * Starts empty and is replaced on each successful course-list reply; tab positions index into
     * it.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * Latest learning-analysis result; bindCourseData reads its accuracy only if this arrived
     * first.
     */
    private Report report;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_myclass_fragment_layout, null);
        // The cast means this fragment must be hosted by MainActivity, otherwise a
        // ClassCastException is thrown here.
        activity = (MainActivity) getActivity();
        // The preference file is named per user id, so each account keeps its own default exam.
        preferences = activity.getSharedPreferences("user_" + App.getUserInfo(activity).getUid(), Context.MODE_PRIVATE);
        // findViews must run before setListeners and initCourseData, since both use the views it
        // looks up.
        findViews();
        setListeners();
        initCourseData();
        // Records an analytics event each time the view is created.
        GrowingIO.getInstance().track("myClass_open");
        return rootView;
    }

    /**
     * 课程数据初始化
     */
    private void initCourseData() {
        // A target category set on App wins; the category list is fetched only to update the
        // no-class banner, while the courses load for the target.
        if (App.targetCategory != null) {
            requestCategoryList();
            loadExamCourses(App.targetCategory.getCategoryId());
            // Assigned after the request starts; while App.targetCategory is still set, the
            // course-list reply replaces it with a fresh bean anyway.
            currentCategory = App.targetCategory;
        } else {
            // App里面全局category不存在时, 以银行考试作为默认值
            loadExamCourses("1230");
            // currentCategory may stay null on this path; onTabSelected creates it when the course
            // tabs are built.
            App.getInstance().selectedCategory = new BuyedCategory.ListBean();
            App.getInstance().selectedCategory.setCategoryId("1230");
            App.getInstance().selectedCategory.setTitle("全国银行招聘考试");
        }
    }

    /**
     * 初始化布局控件
     */
    private void findViews() {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleText = rootView.findViewById(R.id.title_bar_name);
        courseText = rootView.findViewById(R.id.course_text);
        tabLayout = rootView.findViewById(R.id.home_tablayout);
        tabContainer = rootView.findViewById(R.id.tablinear);

        liveListView = rootView.findViewById(R.id.class_listview_live);
        liveLayout = rootView.findViewById(R.id.relayout_live);
        liveCountText = rootView.findViewById(R.id.live_count_tv);
        liveTimeText = rootView.findViewById(R.id.class_live_time);
        vodCountText = rootView.findViewById(R.id.vod_count_tv);
        vodTimeText = rootView.findViewById(R.id.class_tv_time);
        studyHistoryText = rootView.findViewById(R.id.go_shuatinum);
        brushNumText = rootView.findViewById(R.id.class_brush_num);

        livePreviewLayout = rootView.findViewById(R.id.linear_live_preview);
        livePreviewText = rootView.findViewById(R.id.live_preview_text);
        dailyPracticeLayout = rootView.findViewById(R.id.linear_a_daily_practice);
        signInLayout = rootView.findViewById(R.id.sign_in_text);
        // Chooses between the compact (_ejzj) and standard ids for the red-point labels that
        // bindCourseData and the sign-in click update.
        if ("cn.manufacturing_cost".equals("com.cloudquestionbank_bankrecruit")) {
            dailyPracticeText = rootView.findViewById(R.id.a_daily_practice_text_ejzj);
            signInText = rootView.findViewById(R.id.sign_in_text_ejzj);
        } else {
            dailyPracticeText = rootView.findViewById(R.id.a_daily_practice_text);
            signInText = rootView.findViewById(R.id.daily_clock_text);
        }
        studyLiveLayout = rootView.findViewById(R.id.class_study_live);
        studyVideoLayout = rootView.findViewById(R.id.class_study_video);
        doExerciseLayout = rootView.findViewById(R.id.class_study_do_exercise);
        oddDaysText = rootView.findViewById(R.id.odd_days);
        analysisButton = rootView.findViewById(R.id.class_student_analysis);

        noBuyClassLayout = rootView.findViewById(R.id.no_buy_class_rl);
        noBuyCourseLayout = rootView.findViewById(R.id.no_buy_course_rl);
        buyClassText = rootView.findViewById(R.id.goto_buyclass);
        buyCourseText = rootView.findViewById(R.id.goto_buycourse);
        networkLayout = rootView.findViewById(R.id.rl_network);
        refreshNetworkText = rootView.findViewById(R.id.no_network_refresh);

        // The _ejzj containers form a second layout of the same entries; updateViewVisibility
        // shows either them or the standard rows.
        dailyPracticeContainer = rootView.findViewById(R.id.a_daily_practice_container_ejzj);
        signInContainer = rootView.findViewById(R.id.sign_in_container_ejzj);
        videoStudyContainer = rootView.findViewById(R.id.video_study_container_ejzj);
        brushQuesContainer = rootView.findViewById(R.id.brush_ques_container_ejzj);
        correctRateLayout = rootView.findViewById(R.id.correctRate_linear);
        correctRateCountText = rootView.findViewById(R.id.correctRate_count_tv);
        correctRateText = rootView.findViewById(R.id.class_correctRate_scale);

        myQuestText = rootView.findViewById(R.id.myQuest_tv);
        myQuestLayout = rootView.findViewById(R.id.myQuest_linear);
        quizContainer = rootView.findViewById(R.id.Q_A_container_ejzj);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // A pull-to-refresh only re-checks permission; it does not reload the course list.
        swipeRefresh.setOnRefreshListener(() -> refreshData());
    }

    /**
     * 加载刷新数据
     */
    private void refreshData () {
        // The work is deferred by one second, and the spinner stops whether or not a request was
        // sent.
        swipeRefresh.postDelayed(() -> {
            // Example: after a course list loads, the first pull sends requestCheckPower and
            // clears firstLoad; later pulls only stop the spinner until the next list reply sets
            // it again.
            if (firstLoad) {
                firstLoad = false;
                // Uses App's selected course and category, which onTabSelected and loadExamCourses
                // keep current.
                if (App.getInstance().selectedCourse != null && App.getInstance().selectedCategory != null) {
                    requestCheckPower(App.getInstance().selectedCourse.getId() , App.getInstance().selectedCategory.getCategoryId());
                }
            }

            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    /**
     * 配置控件显示隐藏
     */
    private void updateViewVisibility(String categoryIdParam) {
        // Two exclusive layouts: the first branch sets examId to 1230, hides the live, daily
        // practice, sign-in, video and exercise rows and shows the compact containers, correct
        // rate and question block; the second branch does the reverse.
        if ("1246".equals("1230") ||
                ("1244".equals("1230") && "cn.manufacturing_cost".equals("com.cloudquestionbank_bankrecruit"))) {
            examId = "1230";
            rootView.findViewById(R.id.live_linear).setVisibility(View.GONE);
            studyLiveLayout.setVisibility(View.GONE);
            livePreviewLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.GONE);
            liveListView.setVisibility(View.GONE);
            liveLayout.setVisibility(View.GONE);
            dailyPracticeLayout.setVisibility(View.GONE);
            signInLayout.setVisibility(View.GONE);
            studyVideoLayout.setVisibility(View.GONE);
            doExerciseLayout.setVisibility(View.GONE);
            correctRateLayout.setVisibility(View.VISIBLE);

            dailyPracticeContainer.setVisibility(View.VISIBLE);
            signInContainer.setVisibility(View.VISIBLE);
            videoStudyContainer.setVisibility(View.VISIBLE);
            brushQuesContainer.setVisibility(View.VISIBLE);
            myQuestText.setVisibility(View.VISIBLE);
            myQuestLayout.setVisibility(View.VISIBLE);
        } else {
            correctRateLayout.setVisibility(View.GONE);

            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            videoStudyContainer.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.GONE);
            myQuestText.setVisibility(View.GONE);
            myQuestLayout.setVisibility(View.GONE);

            studyLiveLayout.setVisibility(View.VISIBLE);
            livePreviewLayout.setVisibility(View.VISIBLE);
            liveListView.setVisibility(View.VISIBLE);
            liveLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_linear).setVisibility(View.VISIBLE);
            dailyPracticeLayout.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.VISIBLE);
            studyVideoLayout.setVisibility(View.VISIBLE);
            doExerciseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控件注册监听
     */
    private void setListeners() {
        // Every entry point routes to onClick, which dispatches on the view id.
        dailyPracticeLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        studyVideoLayout.setOnClickListener(this);
        doExerciseLayout.setOnClickListener(this);
        liveCountText.setOnClickListener(this);
        vodCountText.setOnClickListener(this);
        studyHistoryText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        buyClassText.setOnClickListener(this);
        buyCourseText.setOnClickListener(this);
        refreshNetworkText.setOnClickListener(this);
        livePreviewLayout.setOnClickListener(this);
        studyLiveLayout.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        dailyPracticeContainer.setOnClickListener(this);
        signInContainer.setOnClickListener(this);
        videoStudyContainer.setOnClickListener(this);
        brushQuesContainer.setOnClickListener(this);
        correctRateCountText.setOnClickListener(this);
        quizContainer.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position indexes courseList, so the tabs must be built from that same list,
                // as refreshTabs does.
                int position = tab.getPosition();
                selectedTab = position;
                // Updates both the local and the App-wide selected course in one assignment.
                currentCourse = App.getInstance().selectedCourse = courseList.get(position);
                if (currentCategory == null) {
                    currentCategory = new BuyedCategory.ListBean();
                }
                // The permission check for a tab always uses category 1230.
                currentCategory.setCategoryId("1230");
                // Each tab selection, including those refreshTabs triggers, sends a permission
                // check.
                requestCheckPower(courseList.get(position).getId(true), currentCategory.getCategoryId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Position of the last selected tab, set by onTabSelected.
     */
    public int selectedTab = 0;

    /**
     * 刷新tab
     */
    public void refreshTabs() {
        // Returns quietly if called before findViews has run.
        if (tabLayout == null) {
            return;
        }
        // The tab strip is hidden when there are no courses, for example after an empty
        // course-list reply.
        if (null == courseList || courseList.size() < 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }
        int index = 0;
        if (courseList != null && courseList.size() > 0) {
            // Tabs are rebuilt from scratch; adding the first tab to the emptied layout selects it
            // and fires onTabSelected for position 0, so a preselected index above 0 makes
            // onTabSelected run twice.
            tabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                // App.targetCourseTitle is consumed on its first match, so only one preselection
                // happens. Example: titles A, B, C with target B give index 1 and clear the
                // target.
                if (App.targetCourseTitle != null && !App.targetCourseTitle.isEmpty() && App.targetCourseTitle.equals(courseList.get(i).getTitle(true))) {
                    App.targetCourseTitle = null;
                    index = i;
                }
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle(true)));
            }
            //应用于激活指定tab
            tabLayout.getTabAt(index).select();
            //设置tab间距
            setTabIndicatorPadding(tabLayout, 10, 10);
        }
    }

    /**
     * 设置各 tab 的左右外边距
     */
    public void setTabIndicatorPadding(TabLayout tabLayout, int leftDip, int rightDip) {

        // Reaches TabLayout's declared field mTabStrip by reflection, expecting it to hold the tab
        // views in a LinearLayout, so each tab view can be given margins.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dips become pixels using the system display metrics. Example: 10 dip at density 2.0
        // gives 20 px and at 3.0 gives 30 px; the int cast drops any fraction.
        int left = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is 13 raw pixels, not dips, so it looks smaller on denser screens.
            child.setPadding(13, 0, 13, 0);
            // Weight 1 with wrap-content width lets the tabs share spare width while keeping the
            // margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 设置无网络布局显示
     * @param available true : 隐藏; false : 显示;
     */
    private void setNetworkAvailable(boolean available) {
        if (available) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Signing comes first: while an agreement is pending, any click except the title opens the
        // agreement screen for the current course, or does nothing if no course is selected.
        if (needsSignAgreement && R.id.title_bar_name != v.getId()) {
            Intent signIntent = new Intent(activity, SignAgreementAct.class);
            if (currentCourse == null) {
                return;
            }
            signIntent.putExtra("courseID", currentCourse.getId());
            startActivity(signIntent);
            return;
        }

        // Lets the cases below read the category id without a null check.
        if (currentCategory == null) {
            currentCategory = new BuyedCategory.ListBean();
        }

        // Before a course is loaded, or when the exam has none, only the entries that need no course respond.
        switch (v.getId()) {
            case R.id.go_shuatinum:
            case R.id.goto_buyclass:
            case R.id.goto_buycourse:
            case R.id.no_network_refresh:
            case R.id.live_count_tv:
            case R.id.title_bar_name:
            case R.id.vod_count_tv:
                break;
            default:
                if (currentCourse == null) {
                    return;
                }
        }

        Intent intent = null;
        switch (v.getId()) {
            case R.id.Q_A_container_ejzj:
                //问答入口
                intent = new Intent(activity, QuizActivity.class);
                intent.putExtra("courseid", currentCourse.getId());
                intent.putExtra("CategoryId", currentCategory.getCategoryId());
                startActivity(intent);
                break;
            case R.id.linear_a_daily_practice:
            case R.id.a_daily_practice_container_ejzj:
                //每日一练
                intent = new Intent(activity, DailyPracticeAct.class);
                intent.putExtra("courseid", currentCourse.getId());
                startActivity(intent);
                break;
            case R.id.class_study_do_exercise:
            case R.id.brush_ques_container_ejzj:
                //做题入口
                if (currentCourse.getId() == null || currentCourse.getId().isEmpty()) {
                    showToast("参数错误,请联系客服");
                    return;
                }
                intent = new Intent(activity, TestBaseManagementActivity.class);
                intent.putExtra("courseid", currentCourse.getId());
                startActivity(intent);
                break;
            case R.id.class_student_analysis:
                //学习分析
                intent = new Intent(activity, PerformanceReportAct.class);
                intent.putExtra("courseid", currentCourse.getId());
                intent.putExtra("CategoryId", currentCategory.getCategoryId());
                // The button label becomes the analysis screen's title; the correct-rate entry
                // below passes its own label the same way.
                intent.putExtra("titlename", analysisButton.getText());
                startActivity(intent);
                break;
            case R.id.class_study_live:
                //直播入口
                intent = new Intent(activity, LiveLearningActivity.class);
                intent.putExtra("categoryId", currentCategory.getCategoryId());
                intent.putExtra("courseid", currentCourse.getId());
                startActivity(intent);
                break;
            case R.id.class_study_video:
            case R.id.video_study_container_ejzj:
                //视频学习入口
                intent = new Intent(activity, VideoLearningActivity.class);
                // Video learning receives the whole course object in a bundle rather than only its
                // id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", currentCourse);
                bundle.putString("categoryId", currentCategory.getCategoryId());
                intent.putExtra("myCourseBundle", bundle);
                startActivity(intent);
                break;
            case R.id.correctRate_count_tv:
                //正确率
                intent = new Intent(activity, PerformanceReportAct.class);
                intent.putExtra("courseid", currentCourse.getId());
                intent.putExtra("CategoryId", currentCategory.getCategoryId());
                intent.putExtra("titlename", correctRateCountText.getText());
                startActivity(intent);
                break;
            case R.id.go_shuatinum:
                //学习记录
                intent = new Intent(activity, StudyHistoryActivity.class);
                startActivity(intent);
                break;

            case R.id.goto_buyclass:
                //去购买班级
                intent = new Intent(activity, VIPCoursesActivity.class);
                intent.putExtra("CateID", currentCategory.getCategoryId());
                startActivity(intent);
                break;

            case R.id.goto_buycourse:
                //去购买科目
                if ( actionType == 0 ) {
                    intent = new Intent(activity, VIPCoursesActivity.class);
                    intent.putExtra("CateID", currentCategory.getCategoryId());
                    startActivity(intent);
                } else if ( actionType == 1 ) {
                    // Restudy path; courseId and restudyId come from the last permission check and
                    // its reply.
                    if (validityState == null || validityState.isEmpty()) {
                        if ("1230" != null) {
                            if ("1230".equals("1210") || "1230".equals("1016") || "1230".equals("1162")) {
                                requestFasterRelearn(courseId);
                                return;
                            }
                            // The course title falls back to the category title when it is null or
                            // empty.
                            String title = "";
                            if (currentCourse.getTitle() != null && !currentCourse.getTitle().isEmpty()) {
                                title = currentCourse.getTitle();
                            } else {
                                title = currentCategory.getTitle();
                            }
                            Intent restudyIntent = new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                                    .putExtra("courseId", courseId)
                                    .putExtra("coursetype", "")
                                    .putExtra("coursename", title)
                                    .putExtra("validity", "")
                                    .putExtra("id", restudyId)
                                    .putExtra("CategoryID", "1230");
                            startActivity(restudyIntent);
                        }
                    } else if ("1".equals(validityState)) {
                        String title = "";
                        if (currentCourse.getTitle() != null && !currentCourse.getTitle().isEmpty()) {
                            title = currentCourse.getTitle();
                        } else {
                            title = currentCategory.getTitle();
                        }
                        Intent restudyIntent = new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("coursetype", "")
                                .putExtra("coursename", title)
                                .putExtra("validity", "")
                                .putExtra("id", restudyId)
                                .putExtra("CategoryID", categoryId);
                        startActivity(restudyIntent);
                    } else {
                        // Otherwise the quick relearn request is sent; its 38194 reply re-checks
                        // permission.
                        requestFasterRelearn(courseId);
                    }
                } else if ( actionType == 2 ) {
                    // Unfreezing is handled in the VIP course list, opened with state 3.
                    startActivity(new Intent(getActivity(), MyVIPCourseActivity.class).putExtra("state", "3"));
                } else if (actionType == 3) {
                    // Signing uses the courseId stored by requestCheckPower, whereas the gate at
                    // the top of onClick uses currentCourse.
                    Intent signIntent = new Intent(context, SignAgreementAct.class);
                    signIntent.putExtra("courseID", courseId);
                    context.startActivity(signIntent);
                }
                break;
            case R.id.no_network_refresh:
                //重新请求课程的数据
                initCourseData();
                break;

            case R.id.linear_live_preview:
                //直播预告
                intent = new Intent(activity, LivePreviewAct.class);
                intent.putExtra("courseid", currentCourse.getId());
                startActivity(intent);
                break;

            case R.id.live_count_tv:
                //直播数据
                Intent liveDataIntent = new Intent(activity, LiveOrVideoCountActivity.class);
                liveDataIntent.putExtra("examid", currentCategory.getCategoryId());
                // The live and on-demand count entries open the same screen; only this flag makes
                // it show live data.
                liveDataIntent.putExtra("isFromLivePage", true);
                startActivity(liveDataIntent);
                break;

            case R.id.sign_in_container_ejzj:
            case R.id.sign_in_text:
                //每日签到
                signInText.setShow(false);
                intent = new Intent(activity, SignInActivity.class);
                intent.putExtra("categoryId", currentCategory.getCategoryId());
                intent.putExtra("courseid", currentCourse.getId());
                startActivity(intent);
                break;

            case R.id.title_bar_name:
                //考试类型切换
                showCategoryPopup();
                break;

            case R.id.vod_count_tv:
                //点播数据
                Intent vodDataIntent = new Intent(activity, LiveOrVideoCountActivity.class);
                vodDataIntent.putExtra("examid", currentCategory.getCategoryId());
                startActivity(vodDataIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 创建切换考试类型的popup操作框
     */
    private void showCategoryPopup() {
        // Returns without feedback until a category-list reply has filled buyedCategory.
        if (buyedCategory == null || buyedCategory.getList() == null) {
            return;
        }

        CategoryPopup popup = new CategoryPopup(buyedCategory.getList(), currentCategory, activity);
        popup.showAsDropDown(titleBar);
        // The arrow points up while the popup is open and back down when it is dismissed.
        setTitleArrow(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitleArrow(false);
            }
        });
    }

    /**
     * 设置标题箭头
     * @param isUp true:朝上; false:朝下
     */
    public void setTitleArrow (boolean isUp) {
        if (isUp) {
            Drawable arrowUp = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            // Bounds must be set first, because setCompoundDrawables draws the drawable with
            // whatever bounds it already has.
            arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, arrowUp, null);
        } else {
            Drawable arrowDown = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, arrowDown, null);
        }
    }

    /**
     * 请求学习分析数据
     * @param courseParamId 课程Id
     */
    private void requestLearningAnalysis(String courseParamId) {
        String url = "";

        // Picks one of two fixed analysis hosts depending on whether App.baseUrl contains yufa.
        if (App.baseUrl.contains("yufa")) {
            url = "https://yufa.analysis.example:8088/learning/getLearningAnalysis";
        } else {
            url = "https://pe.analysis.example:8088/learning/getLearningAnalysis";
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("courseid", courseParamId);
        // The analysed period is the last seven days, built by getDateRange.
        map.put("begintime", getDateRange(true));
        map.put("endtime", getDateRange(false));

        map.put("ip", IpUtil.getIpAddress());
        map.put("from", "androidapp");
        // Task code 4369 routes the reply to the case that stores report.
        postRequest(url, map, 4369);
    }

    /**
     * 获取默认的end time与begin time
     */
    private String getDateRange(boolean isBeginTime) {
        String dateTime = "";
        // A new SimpleDateFormat is made on each call and uses the device's default time zone and
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date endDate = new Date();
        if (isBeginTime) {
            //以周为计时单位
            Calendar c = Calendar.getInstance();
            // Going six days back and counting today spans seven calendar days: begin is that
            // earlier day at 00:00:01 and end is today at 23:59:59.
            c.add(Calendar.DATE, -6);
            dateTime = format.format(c.getTime()) + " 00:00:01";
        } else {
            dateTime = format.format(endDate) + " 23:59:59";
        }
        return dateTime;
    }

    @Override
    protected void onResponse(JSONObject obj, int taskcode) throws Exception {
        // Each task code matches one postRequest call: 10086 category list, 785 live list, 38184
        // permission check, 38194 quick relearn and 4369 learning analysis.
        switch (taskcode) {
            case 777:
                //已购考试类型列表
                setNetworkAvailable(true);
                dismissLoading();
                // A successful reply replaces buyedCategory; on an error code the previous list is
                // kept and used.
                if (obj.optInt("errcode") == 0) {
                    buyedCategory = new Gson().fromJson(obj.toString(), BuyedCategory.class);
                }
                if (buyedCategory == null) {
                    break;
                }

                if (buyedCategory.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                } else {
                    noBuyClassLayout.setVisibility(View.GONE);
                    // A saved default_exam wins over the first purchased category; the value is
                    // Gson JSON written by loadExamCourses, and the fallback 0 means nothing has
                    // been saved.
                    if ("0".equals(preferences.getString("default_exam", "0"))) {
                        currentCategory = App.getInstance().selectedCategory = buyedCategory.getList().get(0);
                    } else {
                        String jsonString = preferences.getString("default_exam", "0");
                        currentCategory = App.getInstance().selectedCategory = new Gson().fromJson(jsonString, BuyedCategory.ListBean.class);
                    }
                    // Loading the chosen category's courses continues the usual path towards the
                    // permission check.
                    loadExamCourses(currentCategory.getCategoryId());

                    handler.post(() -> titleText.setText(currentCategory.getTitle()));
                }
                break;

            case 10086:
                //已购考试类型列表
                setNetworkAvailable(true);
                dismissLoading();
                if (obj.optInt("errcode") == 0) {
                    buyedCategory = new Gson().fromJson(obj.toString(), BuyedCategory.class);
                }
                if (buyedCategory == null) {
                    break;
                }

                if (buyedCategory.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                } else {
                    noBuyClassLayout.setVisibility(View.GONE);
                }
                break;

            case 785:
                //获取直播数据
                dismissLoading();
                if (obj.optInt("errcode") == 0) {
                    liveListData = new Gson().fromJson(obj.toString(), LiveListData.class);
                    // With the fixed strings compared here, the list is bound unless examId is
                    // 1246.
                    if (!"1246".equals(examId) &&
                            (!"1244".equals(examId) || !"cn.manufacturing_cost".equals("com.cloudquestionbank_bankrecruit"))) {
                        bindLiveList(liveListData);
                    }
                }
                break;

            case 38184:
                //查询权限
                setNetworkAvailable(true);
                dismissLoading();
                if (obj.optInt("errcode") == 0) {
                    if (obj.has("state")) {
                        // A state field triggers updateCourseStatus; without one the previous
                        // banner stays.
                        courseState = obj.optString("state");
                        updateCourseStatus();
                    }

                    if (obj.has("id")) {
                        restudyId = obj.optString("id");
                    }

                    if (obj.has("CXMark")) {
                        cxState = obj.optString("CXMark");
                    }

                    // Both keys feed cxState, so CXState overrides CXMark when both are present.
                    if (obj.has("CXState")) {
                        cxState = obj.optString("CXState");
                    }
                }
                break;

            case 38194:
                //快速申请重学
                dismissLoading();
                if (obj.optInt("errcode") == 0) {
                    showToast(obj.optString("errmsg"));
                    // On success, permission is re-checked for the first course in the list with
                    // category 1230, so the banner updates without a manual refresh.
                    requestCheckPower(courseList.get(0).getId(true), "1230");
                } else {
                    showToast(obj.optString("errmsg"));
                }
                break;

            case 4369:
                //请求学习分析数据
                report = new Gson().fromJson(obj.toString(), Report.class);
                break;

            default:
                break;
        }
    }

    /**
     * 更新课程状态
     */
    private void updateCourseStatus() {
        // A missing state shows a message at most once every two seconds and leaves the banner and
        // actionType unchanged.
        if (courseState == null || courseState.isEmpty()) {
            if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
                showMessage("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
            return;
        }

        // Each state sets actionType for the banner button, its label and the banner text. The
        // texts share the two-second throttle: state 4 at 0 ms sets the expired text, then state 5
        // at 1500 ms changes the button to unfreeze but leaves the expired text.
        switch (courseState) {
            case "0":
                //未购买
                actionType = 0;
                courseText.setText("你还未购买此课程哦~");
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                buyCourseText.setText("去选课");
                break;

            case "1":
                //未签署
                actionType = 3;
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                buyCourseText.setText("立即签署");
                if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("您还未签署相关协议，请签署后再来学习~");
                }
                break;

            case "2":
                //可正常学习
                noBuyCourseLayout.setVisibility(View.GONE);
                // Only the studyable state loads course data, using the ids stored by the last
                // requestCheckPower.
                loadCoursePage(courseId, categoryId);
                break;

            case "3":
                //已失效
                actionType = 0;
                buyCourseText.setText("去选课");
                if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程失效，请购买后重新进入~");
                }
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                break;

            case "4":
                //已过期
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                actionType = 1;

                buyCourseText.setText("申请重学");
                if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程已过期，申请重学通过后方可继续学习~");
                }
                break;

            case "5":
                //已冻结
                noBuyCourseLayout.setVisibility(View.VISIBLE);

                actionType = 2;
                buyCourseText.setText("申请解冻");
                if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程已冻结，解除冻结后方可继续学习~");
                }
                break;

            default:
                if (System.currentTimeMillis() - lastToastTime > 2 * 1000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("未知异常，详情请咨询您的私人学习顾问~");
                }
                break;
        }
    }

    @Override
    protected void onRequestDone(int taskcode) {
        // Every finished request hides the loading indicator, whatever its task code.
        dismissLoading();
    }

    @Override
    protected void onRequestFailed(int taskcode) {
        super.onRequestFailed(taskcode);
        // Only a failed request shows the offline overlay; a server error just hides the loading
        // indicator.
        setNetworkAvailable(false);
        dismissLoading();
    }

    @Override
    protected void onRequestError(int taskcode, int status, String msg) {
        super.onRequestError(taskcode, status, msg);
        dismissLoading();
    }

    /**
     * 绑定直播数据
     * @param listData 直播数据
     */
    private void bindLiveList(LiveListData listData) {
        // A new adapter is built on each bind, and the list shows liveLayout when it has no rows.
        liveAdapter = new LiveAdapter(context, listData.getVip_list());
        liveListView.setAdapter(liveAdapter);
        liveListView.setEmptyView(liveLayout);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row starts playback through LivePlayHelper with that row's channel
                // number, type, course id and course name.
                new LivePlayHelper((BaseActivity) getActivity(), liveAdapter.getLiveItem(position).getChannelNumber(), liveAdapter.getLiveItem(position).getType(),
                        liveAdapter.getLiveItem(position).getCourseId(), liveAdapter.getLiveItem(position).getCourseName()).retryRequest();
            }
        });
    }

    /**
     * 请求已购考试类型列表
     */
    public void requestCategoryList() {
        // Asks for all purchased categories (showAll 1); the reply arrives as task 10086, which
        // only updates the no-class banner.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("market", App.market);
        map.put("showAll", "1");
        showLoading(false);
        postRequest(App.baseUrl + "/class/getMyCategoryList", map, 10086, false, false);
    }

    /**
     * 查询课程学习权限
     */
    public void requestCheckPower(String courseId, String categoryId) {
        // The ids are stored before sending, because the reply handler and the banner actions read
        // them later; a newer call overwrites them even while an earlier reply is pending.
        this.courseId = courseId;
        this.categoryId = categoryId;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("courseid", courseId);
        map.put("categoryId", categoryId);
        showLoading(false);
        postRequest(App.baseUrl + "/myStudyCenter/checkUserPower", map, 38184, false, false);
    }

    /**
     * 快速申请重学
     */
    public void requestFasterRelearn(String courseId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("courseid", courseId);
        showLoading(false);
        // The reply arrives as task 38194.
        postRequest(App.baseUrl + "/myStudyCenter/fasterRelearn", map, 38194, false, false);
    }

    /**
     * 加载课程主页数据
     */
    public void loadCoursePage(String courseIdParam, String categoryIdParam) {
        if ("10".equals(categoryIdParam) && "1698".equals(courseIdParam)) {
            doExerciseLayout.setVisibility(View.INVISIBLE);
        } else {
            doExerciseLayout.setVisibility(View.VISIBLE);
        }
        // Swaps the compact exercise container and the standard exercise row by category, the same
        // way updateViewVisibility does.
        if ("1246".equals(categoryIdParam) ||
                ("1244".equals(categoryIdParam) && "cn.manufacturing_cost".equals("com.cloudquestionbank_bankrecruit"))) {
            doExerciseLayout.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.VISIBLE);
        } else {
            brushQuesContainer.setVisibility(View.GONE);
            doExerciseLayout.setVisibility(View.VISIBLE);
        }
        // Learning analysis is requested in parallel, so whichever reply comes first decides
        // whether this bind shows accuracy.
        requestLearningAnalysis(courseIdParam);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("market", App.market);
        map.put("categoryId", categoryIdParam);
        map.put("courseId", courseIdParam);
        showLoading(false);
        // Class page data uses HttpUtil with its own callbacks instead of onResponse.
        HttpUtil.request(context, requestTag, App.baseUrl + "/class/getClassPageData", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    if (obj.optInt("errcode") == 0) {
                        CourseData courseData = new Gson().fromJson(obj.toString(),
                                CourseData.class);
                        if (courseData != null) {
                            bindCourseData(courseData, categoryIdParam);
                        }
                        // The agreement flag is read after binding, and it gates every later click
                        // in onClick.
                        if ("1".equals(courseData.getIsSignAgreetment())) {
                            needsSignAgreement = true;
                        } else {
                            needsSignAgreement = false;
                        }
                        // The live list is requested only after a successful class page load, and
                        // always for category 1230.
                        requestLiveList("1230");
                    } else {
                        // 返回错误信息
                        LogUtil.info("VolleyHttpUtil", obj.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures show a network error message but do not show the offline overlay.
                BaseActivity.showNetworkError(context);
            }
        });
    }

    /**
     * 请求当前考试下的课程列表
     */
    public void loadExamCourses(String categoryIdParam) {
        // examId is set before the request, so the live-list check uses the category being loaded.
        examId = categoryIdParam;
        updateViewVisibility(categoryIdParam);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("examId", categoryIdParam);
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("type", "2");
        HttpUtil.request(context, requestTag, App.baseUrl + "/exam/findCourceByExamId", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                JSONObject obj;
                try {
                    // Each reply allows one more permission re-check from pull-to-refresh.
                    firstLoad = true;
                    obj = new JSONObject(response);
                    int errcode = obj.optInt("errcode");
                    if (errcode == 0) {
                        // The list is reset first, so an empty reply leaves no stale tabs.
                        courseList = new ArrayList<>();
                        HomeSelectCourse course = new Gson().fromJson(obj.toString(), HomeSelectCourse.class);
                        examTitle = course.getExamTitle();
                        handler.post(() -> titleText.setText(examTitle));
                        // A pending target category is used only once: a bean built from this
                        // reply and the target's vipCourseId replaces it, then the target is
                        // cleared.
                        if (App.targetCategory != null) {
                            BuyedCategory.ListBean bean = new BuyedCategory.ListBean();
                            bean.setCategoryId(categoryIdParam);
                            bean.setTitle(examTitle);
                            bean.setVipCourseId(App.targetCategory.getVipCourseId());
                            App.getInstance().selectedCategory = bean;
                            currentCategory = bean;
                            App.targetCategory = null;
                        }
                        // After the list loads, the title loses its arrow and click listener, so
                        // the category popup can no longer be opened from it.
                        titleText.setCompoundDrawables(null, null, null, null);
                        titleText.setOnClickListener(null);
                        // An empty course list shows the no-course banner and hides the tabs, and
                        // no permission check follows.
                        if (obj.getJSONArray("courseList").length() == 0) {
                            noBuyCourseLayout.setVisibility(View.VISIBLE);
                            refreshTabs();
                        } else {
                            noBuyCourseLayout.setVisibility(View.GONE);
                            courseList = course.getCourseList();
                            refreshTabs();
                            if (activity != null) {
                                // The main bar type defaults to 1 and is taken from the first tab
                                // bar entry when that parses as an integer; the bar is set up only
                                // when the reply has tab bar entries.
                                int type = 1;
                                if (!course.isEmptyBarList()) {
                                    try {
                                        type = Integer.parseInt(course.getAppTabbarList().get(0).getType());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.setHomeSelectCourse(course);
                                    activity.setupMainBar(type);
                                }
                            }
                            // With a vipCourseId the matching course is chosen; if none matches,
                            // currentCourse keeps what the tab selection in refreshTabs set.
                            if (!App.getInstance().selectedCategory.isEmptyVipCourseId()) {
                                // VipCourseId在courseList中存在时, currentCourse为其对应的课程
                                for (int i = 0; i < courseList.size(); i++) {
                                    if (App.getInstance().selectedCategory.getVipCourseId().equals(courseList.get(i).getId())) {
                                        currentCourse = App.getInstance().selectedCourse = courseList.get(i);
                                        break;
                                    }
                                }
                            } else {
                                // 默认currentCourse为当前考试类型下第一门课程
                                currentCourse = App.getInstance().selectedCourse = courseList.get(0);
                            }

                            // On the path from initCourseData without a target, currentCategory is
                            // first created by onTabSelected during refreshTabs, so refreshTabs
                            // has to run before this line.
                            currentCategory.setHomeCourseList(courseList);

                            // Saves the category as JSON under default_exam, the key the
                            // category-list handler reads back.
                            preferences.edit().putString("default_exam", new Gson().toJson(currentCategory)).apply();
                            // The permission check for the chosen course leads on to
                            // updateCourseStatus.
                            requestCheckPower(currentCourse.getId(), categoryIdParam);
                        }
                    } else {
                        // 接口报错信息
                        LogUtil.info("VolleyHttpUtil", obj.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.showNetworkError(context);
            }
        });
    }

    /**
     * 请求直播列表数据
     */
    public void requestLiveList(String categoryIdParam) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("categoryid", categoryIdParam);
        // currentCourse must be set; this runs only after a class page load, which follows a
        // course selection.
        map.put("courseid", currentCourse.getId());
        map.put("State", "3");
        // A page size of 2 keeps the home list to two entries.
        map.put("pagesize", "2");
        postRequest(App.baseUrl + "/live/getlivelist", map, 785, false, false);
    }

    /**
     * 将数据绑定到界面上
     */
    @SuppressLint("SetTextI18n")
    private void bindCourseData(CourseData courseData, String categoryIdParam) {
        if (report != null) {
            // getAccuracy must hold text that parses as a double, since Double.parseDouble throws
            // otherwise.
            String num = DateFormatUtil
                    .formatDecimal(Double.parseDouble(report.getAccuracy().getAccuracy())) + "%";
            correctRateText.setText(num);
        }
        // Counts and durations come straight from the class page data; the durations are seconds
        // turned into text by formatDuration.
        brushNumText.setText(courseData.getShuatiCount() + "道题");
        liveTimeText.setText(formatDuration(courseData.getLiveTimeLength()));
        vodTimeText.setText(formatDuration(courseData.getVodTimeLength()));
        oddDaysText.setText(courseData.getExamDay());
        // isBuy 0 shows the no-course banner; the same check repeats below with the same result.
        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }

        // 1246、1244 考试需要进行特殊处理
        if ("1246".equals(categoryIdParam) ||
                ("1244".equals(categoryIdParam) && "cn.manufacturing_cost".equals("com.cloudquestionbank_bankrecruit"))) {
            // Compact layout: live preview is hidden, and the daily practice and sign-in
            // containers follow their show flags, where only 0 hides.
            livePreviewLayout.setVisibility(View.GONE);
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeContainer.setVisibility(View.GONE);
            } else {
                dailyPracticeContainer.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInContainer.setVisibility(View.GONE);
            } else {
                signInContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Standard layout: the compact containers stay hidden, and each row is hidden only
            // when its flag is exactly 0, so a missing flag shows it.
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            if ("0".equals(courseData.getIsShowLiveYx())) {
                livePreviewLayout.setVisibility(View.GONE);
            } else {
                livePreviewLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeLayout.setVisibility(View.GONE);
            } else {
                dailyPracticeLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInLayout.setVisibility(View.GONE);
            } else {
                signInLayout.setVisibility(View.VISIBLE);
            }
        }
        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }

        // Red points: a flag of 1 hides the point, and any other value, including null, shows it.
        if ("1".equals(courseData.getIsStudyLiveYx())) {
            livePreviewText.setShow(false);
        } else {
            livePreviewText.setShow(true);
        }
        if ("1".equals(courseData.getIsStudyDayExam())) {
            dailyPracticeText.setShow(false);
        } else {
            dailyPracticeText.setShow(true);
        }
        if ("1".equals(courseData.getIsSignIn())) {
            signInText.setShow(false);
        } else {
            signInText.setShow(true);
        }
    }

    /**
     * 将时间(秒)转为时分秒格式
     */
    public String formatDuration(String timeLength) {
        // Splits seconds into the largest units needed. Example: 45 gives 45秒, 125 gives 2分5秒, and
        // 3725 is 62 minutes 5 seconds, so 1时2分5秒.
        String time = "";
        int minutes = 0, seconds = 0;
        // timeLength must be a decimal integer string; Integer.valueOf throws
        // NumberFormatException otherwise, including for null.
        int totalSeconds = Integer.valueOf(timeLength);
        if (totalSeconds / 60 < 1) {
            time = totalSeconds + "秒";
        } else {
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
            if (minutes / 60 < 1) {
                time = minutes + "分" + seconds + "秒";
            } else {
                int hours = minutes / 60;
                minutes = minutes % 60;
                time = hours + "时" + minutes + "分" + seconds + "秒";
            }
        }
        return time;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen re-checks permission once a course and category are known, so
        // signing, restudy or unfreezing done on other screens updates the banner.
        if (currentCourse != null && currentCategory != null) {
            requestCheckPower(currentCourse.getId(), currentCategory.getCategoryId());
        }
    }
}
