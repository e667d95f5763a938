/*
 * Subject-selection page with static helpers that other pages call without an instance.
 * loadHomeCourse posts the market and an exam id, then sends the parsed HomeSelectCourse, or null,
 * to a Handler as message 1824. startWithCourses opens this page with a course list, the category
 * id, the selected index and a source tag as Intent extras.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.live.HttpUtil;

/**
 * 选择科目
 */
public class SelectSubjectActivity extends BaseActivity {

    /**
     * 加载考试下的课程列表，结果(HomeSelectCourse，失败时为null)以消息1824发给handler
     */
    public static void loadHomeCourse(Context context, final Handler handler, final String examId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("examId", examId);
        HttpUtil.post(context, "SelectSubjectActivity", App.baseUrl + "/exam/findCourceByExamId", params, response -> {
            HomeSelectCourse homeSelectCourse = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    // Gson reads the whole reply, so courseList and the other fields are taken
                    // from the top level of the JSON.
                    homeSelectCourse = new Gson().fromJson(response, HomeSelectCourse.class);
                    // The category id comes from the requested examId, not from the reply; for
                    // example "12" becomes 12.
                    homeSelectCourse.setCategoryId(Integer.parseInt(examId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent for every parsed reply; obj stays null when errcode is nonzero or the text is
            // not JSON, so the handler must check for null just as on network failure.
            Message.obtain(handler, 1824, homeSelectCourse).sendToTarget();
        }, error -> Message.obtain(handler, 1824, null).sendToTarget());
    }

    /**
     * 同loadHomeCourse
     */
    public static void requestCategory(Context context, Handler handler, String examId) {
        loadHomeCourse(context, handler, examId);
    }

    /**
     * 打开选科页面，带上课程列表和考试id
     */
    public static void startWithCourses(Context context, List<HomeSelectCourse.CourseListBean> courses,
                                        String categoryId, int selectedIndex, int fromTag) {
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        // Copied into an ArrayList because putExtra needs a Serializable and List itself is not
        // one; later changes to the caller's list do not reach the copy.
        intent.putExtra("courseList", (Serializable) new ArrayList<>(courses));
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("selectedIndex", selectedIndex);
        intent.putExtra("fromTag", fromTag);
        context.startActivity(intent);
    }
}
