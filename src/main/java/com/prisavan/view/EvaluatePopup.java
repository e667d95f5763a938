/*
 * Wraps a focusable PopupWindow for rating an answered question. Changing the star bar rebuilds a
 * row of checkboxes from TAGS for that star band, each bound to a TiWenStar whose selected flag
 * follows its box. Submit joins the selected tags with "|" and sends them with the whole-number
 * star rank, trimmed comment and the question's orderid to /study/addjudge. On errcode 0 it calls
 * the EvaluateListener and dismisses; other replies show errmsg, unparsable replies an
 * unknown-error toast, and network failures the shared network error.
 */
package com.prisavan.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.TiWenStar;

import app.live.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问评价窗口：星级、该星级的标签、评论，提交到 /study/addjudge。
 * 包着一个 PopupWindow，只有 showAtLocation(View, ...) 一个重载，
 * 调用方传 findViewById(...) 时不会与 showAtLocation(IBinder, ...) 冲突
 */
public class EvaluatePopup {

    public interface EvaluateListener {
        void onEvaluated(float rating, List<TiWenStar> items, String comment);
    }

    // 标签按星级分组，与提问详情页解析 judge 用的文字一致
    private static final String[][] TAGS = {
        {"答非所问", "逻辑混乱", "回答延迟", "态度不好"},      // 1-2 星
        {"讲解一般", "逻辑还行", "回答一般", "态度一般"},      // 3 星
        {"回答及时", "讲解清晰", "解题专业", "态度很好"}};     // 4-5 星

    private final PopupWindow window;
    private final MyQuestions.ListBean question;
    private final Activity activity;
    private final RatingBar starsBar;
    private final LinearLayout tagsLayout;
    private final EditText commentEdit;
    /**
     * Replaced, not cleared, on each star change, so a list already passed to onEvaluated keeps
     * its contents if the stars change later.
     */
    private List<TiWenStar> items = new ArrayList<>();
    private EvaluateListener evaluateListener;

    public EvaluatePopup(MyQuestions.ListBean question, Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_evaluate, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.question = question;
        this.activity = activity;
        starsBar = view.findViewById(R.id.evaluate_stars);
        tagsLayout = view.findViewById(R.id.evaluate_tags);
        commentEdit = view.findViewById(R.id.evaluate_comment);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        // The rating is truncated to int, so 3.5 stars counts as rank 3.
        starsBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> showTags((int) rating));
        view.findViewById(R.id.evaluate_submit).setOnClickListener(v -> submit());
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void setEvaluateListener(EvaluateListener listener) {
        this.evaluateListener = listener;
    }

    /**
     * 星级改变时换成该星级的标签，未选中
     */
    private void showTags(int rank) {
        items = new ArrayList<>();
        tagsLayout.removeAllViews();
        // A rating of 0 leaves no tags, so submitting then sends an empty judge.
        if (rank <= 0) return;
        // Bands: 1 and 2 use TAGS[0], exactly 3 uses TAGS[1], 4 and above use TAGS[2]; rank 4
        // gives the third row.
        String[] tags = rank <= 2 ? TAGS[0] : rank == 3 ? TAGS[1] : TAGS[2];
        for (String tag : tags) {
            final TiWenStar star = new TiWenStar(tag, false);
            items.add(star);
            CheckBox box = new CheckBox(activity);
            box.setText(tag);
            // Each lambda captures its own TiWenStar, so toggling a box updates only that item.
            box.setOnCheckedChangeListener((button, checked) -> star.setSelected(checked));
            // Width 0 with weight 1 splits the row equally among the boxes.
            tagsLayout.addView(box, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void submit() {
        final float rating = starsBar.getRating();
        StringBuilder judge = new StringBuilder();
        for (TiWenStar star : items) {
            if (!star.isSelected()) continue;
            // Separator only between entries: at rank 1, ticking the first and third boxes gives
            // "答非所问|回答延迟".
            if (judge.length() > 0) judge.append("|");
            judge.append(star.getEvaluate());
        }
        final String comment = commentEdit.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        // Session id and uid come from the current user held by App.
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("uid", App.getUser(activity).getUid());
        params.put("orderid", question.getOrderid());
        // Sends the same truncated rank the tag band was chosen by.
        params.put("starrank", String.valueOf((int) rating));
        params.put("judge", judge.toString());
        params.put("content", comment);
        HttpUtil.post(activity, "EvaluatePopup", App.baseUrl + "/study/addjudge", params, reply -> {
            JSONObject json;
            try {
                json = new JSONObject(reply);
            } catch (JSONException e) {
                CustomToast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // A reply without errcode counts as failure through the -1 default.
            if (json.optInt("errcode", -1) == 0) {
                // The listener gets every item, unselected ones included, so it must check
                // isSelected itself.
                if (evaluateListener != null) evaluateListener.onEvaluated(rating, items, comment);
                // Only success dismisses; on failure the popup stays open for another try.
                window.dismiss();
            } else {
                CustomToast.makeText(activity, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
            }
        }, error -> BaseActivity.showNetworkError(activity));
    }
}
