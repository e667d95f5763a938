/*
 * Shows a user's live or on-demand viewing statistics for one course of an exam, chosen by the
 * isFromLivePage extra. On create it binds views, then requests the exam's courses. The first
 * course becomes courseId, and its arrival triggers both the header statistics request and the
 * first page of the record list. Replies reach handleResponse by request code (1824 courses, 1
 * header, 2 records), are parsed with Gson and posted to handleMessage, which updates the views.
 * Switching course, pull-to-refresh or returning with RESULT_OK resets currentPage to 1 and clears
 * the record adapter before requesting again.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FanliCategory.ExamListBean;
import com.prisavan.bean.FanliCategory.ExamListBean.CourseListBean;
import com.prisavan.bean.LiveHeadData;
import com.prisavan.bean.LiveOrVodListData;
import com.prisavan.bean.VodHeadData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import adapter.CourseTabAdapter;
import adapter.LiveOrVodRecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.live.DateFormatUtil;
import app.live.LoginGuard;
import app.live.LivePlayHelper;
import util.OnViewClickListener;

public class LiveOrVideoCountActivity extends BaseActivity implements
        XListView.OnXListViewListener {

    private RelativeLayout chooseCourseLayout;// 筛选视图布局
    private TextView titleText;// 标题
    private ListView courseListView;// 筛选的课程列表
    /**
     * Read once in onCreate before bindViews and requests are made, because every request sends
     * type live or vod from it and the header bean type is chosen by it.
     */
    private boolean isLive = false;// 是否是直播点播统计

    private TextView countNumText;// 观看视频/直播数
    private TextView videoTypeText;// 观看视频直播数顶部说明文字
    private TextView videoTypeCountTitle;// 视频直播总时长顶部说明文字
    private TextView videoTypeWatchCount;// 视频直播观看时长顶部说明文字
    private TextView allCountTime;// 直播or点播总时长
    private TextView alreadyWatchTime;// 直播or点播观看总时长
    private XListView haveDataList;// 直播or点播观看记录列表
    private RelativeLayout noDataLayout;// 无数据视图布局
    /**
     * 1-based and sent as pageindex; a failed page request steps it back so the next load-more
     * asks for the same page again.
     */
    private int currentPage = 1;// 当前页
    private int pageSize = 10;// 页面大小
    /**
     * Taken from pagecount in each list reply; it stays 0 until the first reply arrives, so
     * onLoadMore does nothing before then.
     */
    private int pageCount = 0;// 总页数
    /**
     * Set to the first course's id when the course list arrives and to the tapped course's item id
     * afterwards; sent as courseid with both statistics requests and passed on when a record is
     * opened.
     */
    private String courseId;// 当前课程id
    private LiveOrVodListData listData;// 当前用户观看数据Bean
    /**
     * Only read when the course tabs are first filled; later selections are held by
     * courseTabAdapter itself.
     */
    private int selectedTabIndex = 0;// 选中的Tab
    private LiveOrVodRecordAdapter recordAdapter = new LiveOrVodRecordAdapter(
            this);

    /**
     * Flipped on each title tap to choose between the pull-up and pull-down arrow and whether the
     * course list is shown.
     */
    private boolean tabExpanded = false;// 是否是展开的状态
    private CourseTabAdapter courseTabAdapter = new CourseTabAdapter(this);  // 科目Tab适配器
    private String examId = "";  // 科目考试id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_or_vod_count);
        App.addActivity(this);
        isLive = getIntent().getBooleanExtra("isFromLivePage", false);
        bindViews();
        // Courses must load first, since both statistics requests need the courseId taken from the
        // course list.
        loadExamId();
    }

    private void loadExamId() {
        examId = getIntent().getStringExtra("examid");
        // Only an empty examid skips the course request, leaving the screen without statistics.
        if (!"".equals(examId)) {
            loadCourses(this);
        }
    }

    public void loadCourses(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.getUser(context).getUid());
        // Request code 1824 routes the reply to the course branch of handleResponse.
        requestData(App.baseUrl + "/exam/findCourceByExamId", map, 1824);
    }

    @Override
    protected void handleResponse(JSONObject response, int requestCode) {
        Message msg;
        switch (requestCode) {
            case 1824:
                // Each array entry is mapped to a CourseListBean; the first one's id becomes
                // courseId before the list reaches the UI, so the first tab and the first requests
                // refer to the same course.
                JSONArray courseInfo = response.optJSONArray("courseList");
                List<ExamListBean.CourseListBean> courses = new ArrayList<>();

                for (int i = 0; i < courseInfo.length(); i++) {
                    ExamListBean.CourseListBean bean = new Gson().fromJson(courseInfo.optJSONObject(i)
                            .toString(), ExamListBean.CourseListBean.class);
                    if (i == 0) {
                        courseId = bean.getId();
                    }
                    courses.add(bean);
                }
                // The parsed list goes through the handler, so showCourseList runs from
                // handleMessage rather than from here.
                msg = new Message();
                msg.what = 1824;
                msg.obj = courses;
                handler.sendMessage(msg);
                break;

            case 1:// 获取头部统计信息
                msg = new Message();
                // The header is parsed into the live or vod bean type matching isLive, and
                // handleMessage casts it back by the same flag.
                if (isLive) {
                    msg.obj = new Gson().fromJson(response.toString(),
                            LiveHeadData.class);
                } else {
                    msg.obj = new Gson().fromJson(response.toString(),
                            VodHeadData.class);
                }
                msg.what = 1;
                handler.sendMessage(msg);
                break;
            case 2:// 获取当前用户（直播或点播）观看列表
                listData = new Gson().fromJson(response.toString(),
                        LiveOrVodListData.class);
                // pagecount arrives as a string; a value that is not a number makes
                // Integer.valueOf throw.
                pageCount = Integer.valueOf(listData.getPagecount());
                // Pages are appended to the adapter, so page 1 has to be preceded by clearData, as
                // the course switch, refresh and activity-result paths do.
                if (listData.getList().size() > 0) {
                    recordAdapter.addData(listData.getList());
                }
                // Loading more is turned off once the current page equals the page count; with
                // pageCount 3, fetching page 2 keeps it on and fetching page 3 turns it off.
                if (currentPage == pageCount) {
                    haveDataList.setPullLoadEnable(false);
                } else {
                    haveDataList.setPullLoadEnable(true);
                }
                // Message 2 chooses between the list and the empty layout; refreshListView then
                // ends any pull animation and sets a new refresh time.
                handler.sendEmptyMessage(2);
                refreshListView(true);
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1824: // 课程列表
                showCourseList((List<CourseListBean>) msg.obj);
                break;
            case 1:// 头部统计信息
                if (isLive) {
                    LiveHeadData liveHead = (LiveHeadData) msg.obj;
                    setStatistics(liveHead.getWatch_live_number(),
                            liveHead.getTotal_timelength(),
                            liveHead.getWatch_live_timelength());
                } else {
                    VodHeadData vodHead = (VodHeadData) msg.obj;
                    setStatistics(vodHead.getWatch_video_number(),
                            vodHead.getTotal_timelength(),
                            vodHead.getWatch_video_timelength());
                }
                break;
            case 2:// 直播或点播记录列表
                // Decided by everything the adapter holds, not by the last page, so an empty later
                // page leaves earlier records showing.
                if (recordAdapter.getCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    haveDataList.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    haveDataList.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 显示科目列表
     */
    private void showCourseList(List<CourseListBean> datas) {
        // An exam without courses has nothing to count or pick.
        if (datas.isEmpty()) {
            return;
        }
        // Fires the header and first-page requests for the courseId set in handleResponse.
        refreshData();
        titleText.setText(datas.get(0).getTitle());
        // Each title tap flips tabExpanded and swaps the arrow; setBounds is needed because
        // setCompoundDrawables draws the drawable with the bounds it already has.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabExpanded = !tabExpanded;
                if (!tabExpanded) {
                    Drawable dra = getResources().getDrawable(
                            R.mipmap.tab_icon_pulldown);
                    dra.setBounds(0, 0, dra.getMinimumWidth(),
                            dra.getMinimumHeight());
                    titleText.setCompoundDrawables(null, null, dra, null);
                    chooseCourseLayout.setVisibility(View.GONE);
                } else {
                    Drawable dra = getResources().getDrawable(
                            R.mipmap.tab_icon_pullup);
                    dra.setBounds(0, 0, dra.getMinimumWidth(),
                            dra.getMinimumHeight());
                    titleText.setCompoundDrawables(null, null, dra, null);
                    chooseCourseLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the layout around the list hides it and resets the arrow to pull-down.
        chooseCourseLayout.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                chooseCourseLayout.setVisibility(View.GONE);
                Drawable dra = getResources().getDrawable(
                        R.mipmap.tab_icon_pulldown);
                dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, dra, null);
            }
        });
        courseTabAdapter.setData(datas);
        courseTabAdapter.setSelectedPosition(selectedTabIndex);
        courseListView.setAdapter(courseTabAdapter);

        courseListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int index, long id) {
                        titleText.setText(courseTabAdapter.getCourse(index)
                                .getTitle());
                        Drawable dra = getResources().getDrawable(
                                R.mipmap.tab_icon_pulldown);
                        dra.setBounds(0, 0, dra.getMinimumWidth(),
                                dra.getMinimumHeight());
                        titleText.setCompoundDrawables(null, null, dra, null);

                        // Tapping the course already selected only closes the list; a different
                        // course resets to page 1, clears the records and refetches header and
                        // list for the new courseId.
                        if (courseTabAdapter.getSelectedPosition() != index) {
                            courseTabAdapter.setSelectedPosition(index);
                            courseTabAdapter.notifyDataSetChanged();
                            // The adapter's item id becomes the new courseId, turned into a string
                            // by concatenation.
                            courseId = courseTabAdapter.getItemId(index) + "";
                            currentPage = 1;
                            recordAdapter.clearData();
                            refreshData();
                        }
                        chooseCourseLayout.setVisibility(View.GONE);
                    }
                });

        haveDataList.setAdapter(recordAdapter);
        haveDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Live records open playback through LivePlayHelper with request code 5; vod
                // records open PlayHistoryVodCountActivity with request code 3, and
                // onActivityResult reloads on RESULT_OK from either.
                if (isLive) {
                    new LivePlayHelper((BaseActivity) context, recordAdapter.getRecord(i).getChannelnumber(),
                            recordAdapter.getRecord(i).getModule(), courseId, 5).retryRequest();
                } else {
                    Intent intent = new Intent(LiveOrVideoCountActivity.this, PlayHistoryVodCountActivity.class);
                    intent.putExtra("moduleID", recordAdapter.getRecord(i).getModule());
                    intent.putExtra("channelnumber", recordAdapter.getRecord(i).getChannelnumber());
                    intent.putExtra("courseID", courseId);
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    @Override
    protected void onError(int typeId) {
        switch (typeId) {
            case 1: // 头部统计信息
                // A failed header request shows zeros instead of leaving the header blank, and
                // formatTime receives "0" for both durations.
                setStatistics("0", "0", "0");
                break;
            case 2: // 观看记录列表
                // Undoes the increment made in onLoadMore; page 1 is never lowered below 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                refreshListView(false);
                // Re-evaluates the empty-layout visibility after a failed page, as a successful
                // reply would.
                handler.sendEmptyMessage(2);
                break;
        }
    }

    private void bindViews() {
        chooseCourseLayout = findViewById(R.id.choose_course);
        titleText = findViewById(R.id.tetle_tv);
        courseListView = findViewById(R.id.course_list);
        countNumText = findViewById(R.id.count_num_tv);
        videoTypeText = findViewById(R.id.video_type);
        // Header labels are fixed here from isLive, which is why onCreate reads the extra before
        // calling bindViews.
        videoTypeText.setText(isLive ? "观看直播数" : "观看视频数");
        videoTypeCountTitle = findViewById(R.id.video_type_count_title);
        videoTypeCountTitle.setText(isLive ? "直播总时长" : "视频总时长");
        videoTypeWatchCount = findViewById(R.id.video_type_watch_count);
        videoTypeWatchCount.setText(isLive ? "直播观看时长" : "视频观看时长");
        allCountTime = findViewById(R.id.all_count_time);
        alreadyWatchTime = findViewById(R.id.alerady_watch_time);
        noDataLayout = findViewById(R.id.no_data);

        haveDataList = findViewById(R.id.have_data);
        // Pull-load starts enabled and is then switched on each list reply by comparing
        // currentPage with pageCount.
        haveDataList.setPullLoadEnable(true);
        haveDataList.setPullRefreshEnable(true);
        haveDataList.setXListViewListener(this);
    }

    /**
     * The two requests are independent and may return in either order; both use the current
     * courseId, and the list also uses currentPage.
     */
    private void refreshData() {
        requestHeadData();// 头部统计信息
        requestRecordList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this reads as request 3 with OK or request 5 with OK,
        // matching the codes used when a record is opened.
        if (requestCode == 3 && resultCode == RESULT_OK
                || requestCode == 5 && resultCode == RESULT_OK) {
            currentPage = 1;
            recordAdapter.clearData();
            refreshData();
        }
    }

    private void requestHeadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("type", isLive ? "live" : "vod");
        params.put("courseid", courseId);
        // Code 1 routes the reply to the header branch; type tells the server whether to count
        // live or vod viewing.
        requestData("https://stats.example:8088/learning/getVod3Date", params, 1);
    }

    private void requestRecordList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("type", isLive ? "live" : "vod");
        params.put("courseid", courseId);
        // Page index and size together select the slice; with pageSize 10, page 2 asks for the
        // second ten records.
        params.put("pageindex", String.valueOf(currentPage));
        params.put("pagesize", String.valueOf(pageSize));

        requestData("https://stats.example:8088/learning/getVodOrliveRecord", params, 2);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the record list; the header statistics keep their last
        // values.
        currentPage = 1;
        recordAdapter.clearData();
        requestRecordList();
    }

    @Override
    public void onLoadMore() {
        // With pageCount 3, load-more fetches pages 2 and 3 and then requests nothing more; with
        // pageCount still 0 it never fires a request.
        if (currentPage < pageCount) {
            currentPage++;
            requestRecordList();
        }
    }


    /**
     * Both stop calls run on success and on failure; only a successful load passes a new refresh
     * time to the list.
     */
    private void refreshListView(boolean isStartBouncing) {
        haveDataList.stopRefresh();
        haveDataList.stopLoadMore();
        if (isStartBouncing) {
            haveDataList.setRefreshTime(DateFormatUtil
                    .format("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onFailure(int typeId) {
        // Handled exactly like onError, so a transport failure and an error reply leave the screen
        // in the same state.
        switch (typeId) {
            case 1:// 头部统计信息
                setStatistics("0", "0", "0");
                break;
            case 2:// 观看记录列表
                if (currentPage > 1) {
                    currentPage--;
                }
                refreshListView(false);
                handler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * 设置头部统计信息
     *
     * @param countNum   总数
     * @param countTime  总时长
     * @param watchCount 观看时长
     */
    private void setStatistics(String countNum, String countTime,
                               String watchCount) {
        // The count is shown as given, while both durations go through the record adapter's
        // formatTime.
        countNumText.setText(countNum);
        allCountTime.setText(recordAdapter.formatTime(countTime));
        alreadyWatchTime.setText(recordAdapter.formatTime(watchCount));
    }

    @Override
    public void checkLogin() {
        // After the base check, a user who is not logged in is sent to the login screen with the
        // request code given here.
        super.checkLogin();
        if (!LoginGuard.isLogin(this, true)) {
            LoginGuard.goLogin(this, 1426063360);
        }
    }
}
