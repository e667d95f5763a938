/*
 * Shows one question's conversation and lets the asker follow up, close, confirm, complain about
 * or rate it. The question arrives in the intent. loadConversation posts a request. handleResponse
 * flattens the question, its follow-ups and the replies into details, adds any complaint, then
 * signals the handler so handleMessage passes everything to ReplyListAdapter. Close and confirm
 * both go through showCloseConfirm, which sets the shared closing flag that the type-259 response
 * reads later. The evaluation popup dims the window with fadeOut and restores it with fadeIn.
 * Image taps open a full-screen pager dialog that is built lazily.
 */
package com.prisavan.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.QuestionComplain;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.QuestionDetailsTitle;
import com.prisavan.bean.TiWenStar;
import com.prisavan.view.CustomToast;
import com.prisavan.view.EvaluatePopup;
import com.google.gson.Gson;

import adapters.ReplyListAdapter;

import app.live.DateFormatUtil;
import app.live.ImageSaver;
import app.live.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问详情
 */
public class MyQuestionsDetailsActivity extends BaseActivity implements View.OnClickListener
    , EvaluatePopup.EvaluateListener {

    /**
     * Read from the "questions" intent extra. When it is null, initViews returns before any view,
     * adapter or popup is created.
     */
    private MyQuestions.ListBean question;
    private LinearLayout replyLayout;
    private ImageView backImage;
    private TextView sureDoneText, goOnText, closeText, commentText;
    /**
     * Created in initViews. Showing it is paired with fadeOut, and its dismiss listener runs
     * fadeIn to restore the window alpha.
     */
    private EvaluatePopup popup;                // 评价窗口

    private ListView listView;
    private ReplyListAdapter adapter;

    /**
     * Rebuilt by parseTitleList on each load: the asker's question and follow-up entries come
     * first, then the replies. buildUserReply and buildComplainReply search it for the first asker
     * entry.
     */
    private ArrayList<QuestionDetailsList> details;
    /**
     * Set by showCloseConfirm before the state request is sent and read when the type-259 response
     * arrives, so it picks between the close path and the confirm path.
     */
    private boolean closing;                    // 是否关闭

    // 图片放大查看 Dialog
    private Dialog imageDialog;
    /**
     * Exists only after showImageDialog has run; it is always created together with imageDialog.
     */
    private ImagePagerAdapter imagePagerAdapter;

    private final Integer animDuration = 300;
    private ValueAnimator fadeIn, fadeOut;
    private int resultCode = 0;                 // 活动结果码标识

    private QuestionComplain complain = null;
    /**
     * Switched to true in states 3, 4 and 5 and handed to adapter.setData. Nothing in this class
     * sets it back to false.
     */
    private boolean finished;

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 260:       // 获取问题详情信息成功
                // Extra rating or complaint rows are added only when a complaint object was parsed
                // and it reports a star rank.
                if (complain != null && !complain.isEmptyStarRank()) {
                    QuestionDetailsList item;
                    List<TiWenStar> ranks = null;
                    if (complain.isEvaluated()) {
                        // An evaluated question is treated as fully closed (state 5), which hides
                        // the reply bar.
                        updateButtonsForState(5);
                        item = createStarRankItem(
                            complain.getStarrank(), complain.getComplainttime());
                        // Null when the stored judge text is empty or the rank is not positive;
                        // the adapter then gets no tag list.
                        ranks = buildStarOptions(complain.getStarrank(), complain.getJudge());
                    } else {
                        item = buildComplainReply(
                            complain.getComplainttime(), complain.getContent());
                        // A complaint without an evaluation is shown as an asker row carrying
                        // close state 2 for the adapter to render.
                        item.setCloseState(2);
                    }
                    adapter.setData(details, finished, item, ranks);
                } else {
                    adapter.setData(details, finished);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    private List<TiWenStar> buildStarOptions(int starRank, String judge) {
        // Ranks 1–2, 3 and 4–5 each get their own four fixed tag labels. A rank above 5 falls to
        // default and returns an empty list rather than null.
        if (TextUtils.isEmpty(judge) || starRank <= 0) return null;
        List<TiWenStar> ranks = new ArrayList<>();
        // The bar is escaped because split takes a regex; judge holds the chosen labels separated
        // by "|".
        String[] tags = judge.split("\\|");
        switch (starRank) {
            case 1:
            case 2:
                ranks.add(new TiWenStar("答非所问", false));
                ranks.add(new TiWenStar("逻辑混乱", false));
                ranks.add(new TiWenStar("回答延迟", false));
                ranks.add(new TiWenStar("态度不好", false));
                break;
            case 3:
                ranks.add(new TiWenStar("讲解一般", false));
                ranks.add(new TiWenStar("逻辑还行", false));
                ranks.add(new TiWenStar("回答一般", false));
                ranks.add(new TiWenStar("态度一般", false));
                break;
            case 5:
            case 4:
                ranks.add(new TiWenStar("回答及时", false));
                ranks.add(new TiWenStar("讲解清晰", false));
                ranks.add(new TiWenStar("解题专业", false));
                ranks.add(new TiWenStar("态度很好", false));
                break;
            default:
                break;
        }
        // A tag is marked selected when its label appears among the split pieces. For example,
        // rank 4 with judge "回答及时|态度很好" selects the first and fourth of the four options and
        // leaves the other two unselected.
        for (int i = 0; i < ranks.size(); i++) {
            for (int j = 0; j < tags.length; j++) {
                if (tags[j].equals(ranks.get(i).getEvaluate())) {
                    ranks.get(i).setSelected(true);
                    break;
                }
            }
        }
        return ranks;
    }

    /**
     * A bare row holding only the rating and the time of the complaint record, which the adapter
     * receives as the extra item.
     */
    private QuestionDetailsList createStarRankItem(int starRank, String addtime) {
        QuestionDetailsList item = new QuestionDetailsList();
        item.setStarRank(starRank);
        item.setAddtime(addtime);
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_my_questions_details);
        if (getIntent() != null) {
            // A missing extra leaves question null, which initViews reports with an error toast.
            question = (MyQuestions.ListBean) getIntent().getSerializableExtra("questions");
        }
        initViews();
        // This runs after initViews. That is fine because the popup's dismiss listener reads
        // fadeIn only when it fires.
        initAnimators();
    }

    private void initAnimators() {
        // Both animators run for animDuration (300 ms) between full opacity and 0.6, feeding each
        // frame into setWindowAlpha.
        fadeOut = ValueAnimator.ofFloat(1.0f, 0.6f);
        fadeOut.setDuration(animDuration);
        fadeOut.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            setWindowAlpha(alpha);
        });

        fadeIn = ValueAnimator.ofFloat(0.6f, 1.0f);
        fadeIn.setDuration(animDuration);
        fadeIn.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            setWindowAlpha(alpha);
        });
    }

    /**
     * Changes the alpha of the whole activity window, so the content behind the evaluation popup
     * fades while it is open.
     */
    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private void initViews() {
        // Without a question none of the fields below are assigned, so later handlers that touch
        // them depend on this early exit.
        if (question == null) {
            LogUtil.error(tag, "MyQuestionsDetailsActivity 提问详情页参数错误 ------- questions is null---------");
            showToast(R.string.unknown_error);
            return;
        }
        sureDoneText = findViewById(R.id.question_details_sure_done);
        closeText = findViewById(R.id.close_question);
        backImage = findViewById(R.id.title_bar_back_img);
        replyLayout = findViewById(R.id.question_details_relayout);
        goOnText = findViewById(R.id.question_details_go_on);
        commentText = findViewById(R.id.question_comment);
        // The state comes as a string. A non-numeric value throws NumberFormatException here, and
        // an unknown number only shows an error toast.
        updateButtonsForState(Integer.parseInt(question.getState()));

        adapter = new ReplyListAdapter();
        listView = findViewById(R.id.question_details_lv);
        listView.setAdapter(adapter);

        popup = new EvaluatePopup(question, this);
        // The evaluation popup is shown only alongside fadeOut, so each dismissal brings the alpha
        // back to 1.0.
        popup.setOnDismissListener(() -> fadeIn.start());
        popup.setEvaluateListener(this);

        sureDoneText.setOnClickListener(this);
        goOnText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        commentText.setOnClickListener(this);
        // Must come after the adapter is created, since it registers on it.
        setImageClickListener();

        // Fired last, once every view and listener exists. The reply comes back through
        // handleResponse with type 260.
        loadConversation(question.getOrderid());
    }

    /**
     * 根据当前状态更新按钮的显示状态
     * @param state 当前提问状态
     */
    private void updateButtonsForState(int state) {
        // State 0 or 1 (unanswered) allows close or follow-up. State 2 (answered) allows confirm
        // or follow-up. States 3 and 4 (done) allow only the rating button. State 5 hides the
        // whole reply bar.
        switch (state) {
            case 0:          // 待解答
            case 1:
                closeText.setVisibility(View.VISIBLE);
                goOnText.setVisibility(View.VISIBLE);
                sureDoneText.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
                break;
            case 2:          // 已解答
                sureDoneText.setVisibility(View.VISIBLE);
                goOnText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
                break;
            case 3:
            case 4:         // 已完成
                commentText.setVisibility(View.VISIBLE);
                sureDoneText.setVisibility(View.GONE);
                goOnText.setVisibility(View.GONE);
                closeText.setVisibility(View.GONE);
                // Any finished state marks the conversation as finished for the adapter from now
                // on.
                if (!finished) finished = true;
                break;
            case 5:
                // Only the reply bar is hidden here; the individual buttons keep whatever
                // visibility they had before.
                replyLayout.setVisibility(View.GONE);
                if (!finished) finished = true;
                break;
            default:
                showToast(getString(R.string.unknown_error));
                break;
        }
    }

    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // The toast is shown through the handler. Null or empty messages are silently dropped.
            handler.post(() -> {
                CustomToast toast = CustomToast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            });
        }
    }

    private void setImageClickListener() {
        adapter.setOnImageClickListener((view, item) -> {
            // The dialog may already exist if parsing found an attachment; otherwise it is built
            // on the first tap.
            if (imageDialog == null) {
                showImageDialog();
            }
            // Fresh image views are created for every tap. Because getItemPosition returns
            // POSITION_NONE, the pager rebuilds all pages rather than reusing the old ones.
            imagePagerAdapter.setImages(createImageViews(item.getPicUrls()));
            imageDialog.show();
        });
    }

    /**
     * 创建图片有关控件
     */
    private List<NetworkImageView> createImageViews(String[] pics) {
        List<NetworkImageView> views = new ArrayList<>();
        // One view per URL, each loaded through the shared App.imageLoader and falling back to the
        // default error image if loading fails.
        for (String pic : pics) {
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setImageUrl(pic, App.imageLoader);

            imageView.setErrorImageResId(R.mipmap.default_error);
            views.add(imageView);
        }
        return views;
    }

    /**
     * 关闭问题或者确认已完成
     */
    private void modifyConversationState(String orderId, String state) {
        // Sends the stored session and uid with the order id. The state is "1" to confirm
        // completion or "0" to close, and the reply is routed back as type 259.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("orderid", orderId);
        params.put("state", state);
        postRequest(App.baseUrl + "/study/modifyConversationState", params, 259);
    }

    /**
     * 加载提问详情
     */
    private void loadConversation(String orderId) {
        // Same credential pair as the state request; the reply is routed as type 260.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("orderid", orderId);
        postRequest(App.baseUrl + "/study/getConversation", params, 260);
    }

    @Override
    protected void handleResponse(String reply, int type, Object arg) throws Exception {
        // Any JSON parsing error propagates to the caller. Unknown types are parsed here first,
        // then passed to the superclass.
        JSONObject jsonObject = new JSONObject(reply);
        switch (type) {
            case 260:           // 获取问题详情信息
                JSONArray jsonArray = jsonObject.optJSONArray("title");
                // The question entries are required. Without them only a toast appears and no
                // message is sent, so the list stays unfilled.
                if (jsonArray == null || jsonArray.length() <= 0) {
                    showToast(getString(R.string.unknown_error));
                    return;
                }
                parseTitleList(jsonArray);
                jsonArray = jsonObject.optJSONArray("list");
                // With no replies yet, a placeholder teacher reply stamped with the time of the
                // last asker entry is appended.
                if (jsonArray != null && jsonArray.length() > 0) {
                    parseDetailList(jsonArray);
                } else if (details != null && details.size() > 0) {
                    details.add(createAutoReply(details.get(details.size() - 1).getAddtime()));
                }

                // The complaint is kept in a field so that handleMessage can decide between a
                // rating row and a complaint row.
                if (jsonObject.has("complaint")) {
                    JSONObject complaint = jsonObject.optJSONObject("complaint");
                    if (complaint != null) {
                        parseComplaint(complaint);
                    }
                }
                // The adapter update happens in handleMessage, after details and complain are both
                // ready.
                handler.sendEmptyMessage(260);
                break;
            case 259:      // 修改问题状态（关闭问题/确认完成）
                // Both closing and confirming report RESULT_OK to the caller.
                setResult(RESULT_OK);
                // Closing hides the reply bar. Confirming switches to the done state and
                // immediately opens the dimmed evaluation popup.
                if (closing) {
                    replyLayout.setVisibility(View.GONE);
                    adapter.onQuestionClosed();
                } else {
                    adapter.onQuestionFinished();
                    updateButtonsForState(4);
                    popup.showAtLocation(findViewById(R.id.my_question_details_containers),
                        Gravity.BOTTOM, 0, 0);
                    fadeOut.start();
                }
                break;
            default:
                super.handleResponse(reply, type, arg);
                break;
        }
    }

    @NonNull
    private QuestionDetailsList createAutoReply(String prevAddTime) {
        QuestionDetailsList detailsList = new QuestionDetailsList();
        detailsList.setWorkerid("0");
        detailsList.setWorkername("答疑老师");
        detailsList.setReply_content("您的问题已收到，会尽快为您解答，请您耐心等待，谢谢！");
        detailsList.setAddtime(prevAddTime);
        return detailsList;
    }

    /**
     * 解析问题信息
     * @param jsonArray 问题及追问列表
     */
    private void parseTitleList(JSONArray jsonArray) {
        // Replaces any earlier list, so each load starts from scratch.
        details = new ArrayList<QuestionDetailsList>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            QuestionDetailsTitle title = new Gson().fromJson(
                jsonObject.toString(), QuestionDetailsTitle.class);
            // Entries that Gson cannot turn into an object are skipped.
            if (title == null) continue;
            QuestionDetailsList detailsList = new QuestionDetailsList();
            // "-1" tags rows written by the asker; buildUserReply and buildComplainReply look for
            // this value.
            detailsList.setWorkerid("-1");
            detailsList.setUserid(title.getUserid());
            detailsList.setUsername(title.getUsername());
            detailsList.setReply_content(title.getProblem_description());
            detailsList.setReply_attachment(title.getProblem_attachment());
            detailsList.setAddtime(title.getAddtime());

            // The image viewer dialog is built lazily, once, the first time an entry with
            // attachments is parsed, or at the first tap on an image of an entry that did not build it.
            if (!detailsList.isEmptyReplyAttachment() && imageDialog == null) {
                showImageDialog();
            }

            details.add(detailsList);
            // Follow-ups are placed right after their question entry and inherit that entry's user
            // id and name.
            JSONArray array = jsonObject.optJSONArray("addDetailsLists");
            if (array != null && array.length() > 0) {
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.optJSONObject(j);
                    if (obj == null) continue;
                    detailsList = new QuestionDetailsList();
                    detailsList.setWorkerid("-1");
                    detailsList.setUserid(title.getUserid());
                    detailsList.setUsername(title.getUsername());
                    // optString returns an empty string for a missing key, so a follow-up may end
                    // up with empty fields.
                    detailsList.setAddtime(obj.optString("addDetailsTime"));
                    detailsList.setReply_attachment(obj.optString("problemAttachment"));
                    detailsList.setReply_content(obj.optString("addDetails"));
                    details.add(detailsList);
                }
            }
        }
    }

    /**
     * 解析所有问题详情信息列表
     * @param jsonArray 回复列表
     */
    private void parseDetailList(JSONArray jsonArray) {
        // Replies are only appended after parseTitleList has created the list.
        if (details == null) return;
        // The time of the last asker entry, whether the final question or its last follow-up,
        // taken before any reply is added.
        String prevAddTime = details.get(details.size() - 1).getAddtime();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Each reply object maps directly onto QuestionDetailsList through Gson.
            QuestionDetailsList detailsList = new Gson().fromJson(
                jsonObject.toString(), QuestionDetailsList.class);
            if (!detailsList.isEmptyReplyAttachment() && imageDialog == null) {
                // 创建dialog
                showImageDialog();
            }
            details.add(detailsList);
        }
        // The times are compared as strings. If the last asker entry sorts after the last reply,
        // the newest message is unanswered, so a placeholder reply with the asker's time is
        // appended.
        if (prevAddTime.compareTo(details.get(details.size() - 1).getAddtime()) > 0) {
            details.add(createAutoReply(prevAddTime));
        }
    }

    private void parseComplaint(JSONObject jsonObject) {
        complain = new Gson().fromJson(jsonObject.toString(), QuestionComplain.class);
    }

    private void showImageDialog() {
        // Built at most once, since every caller checks that imageDialog is null. It also creates
        // the pager adapter that later taps fill.
        imageDialog = new Dialog(context);
        View imgView = LayoutInflater.from(context).inflate(R.layout.layout_full_img_details, null);
        Window window = imageDialog.getWindow();
        if (window != null) {
            // Older systems use plain fullscreen; newer ones make the status and navigation bars
            // translucent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // 设置全屏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // 沉浸式状态栏 和 底部虚拟按键
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.setGravity(Gravity.CENTER);
            // Requested before setContentView at the end of this method, which this window feature
            // requires.
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog fills the screen so the pager can show images edge to edge.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        ViewPager viewPager = imgView.findViewById(R.id.viewpager);
        imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        imageDialog.setContentView(imgView);
    }

    /**
     * Pages the NetworkImageViews supplied by the tap handler. Each page itself is the key object,
     * and views are not reused across data changes.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<NetworkImageView> images;

        public void setImages(List<NetworkImageView> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero pages until setImages has been called.
            return images != null && images.size() > 0 ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself, so identity comparison is enough here.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // The page is the prebuilt view at that index, so position must be below
            // images.size().
            final NetworkImageView netWorkImageView = images.get(position);
            // A tap on an image closes the viewer.
            netWorkImageView.setOnClickListener(this::dismissImageDialog);
            netWorkImageView.setOnLongClickListener(v -> {
                // A long press asks for confirmation before saving the currently shown image to
                // storage.
                showAlertDialog(null, "是否保存当前图片？", "确定", (which, button) -> {
                    Drawable drawable = netWorkImageView.getDrawable();
                    // Nothing to save while the image is still loading.
                    if (!(drawable instanceof BitmapDrawable)) {
                        return;
                    }
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The file name joins the current time with the 1-based page number, so the
                    // first page ends in "_1.jpg".
                    ImageSaver.saveBitmap(context, bitmap,
                        DateFormatUtil.getCurrentTime("yyyyMMddHHmmss") + "_" + (position + 1) + ".jpg");
                    showToast("保存成功~");
                }, "取消", null);
                return true;
            });
            // The view is removed from the container before being added, so a view already in the
            // pager is not added twice.
            if (container.getParent() != null) {
                container.removeView(netWorkImageView);
            }
            container.addView(netWorkImageView);
            return netWorkImageView;
        }

        final void dismissImageDialog(View view) {
            if (imageDialog != null) imageDialog.dismiss();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE on every call makes notifyDataSetChanged discard and rebuild
            // every page.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK ends this screen with RESULT_OK. Request code 2 is the
        // follow-up started by the go-on button.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 2 && data != null) {
                String addTime = data.getStringExtra("addTime");
                QuestionDetailsList reply = buildUserReply(
                    data.getStringExtra("content"), addTime, data.getStringExtra("attachment"));
                // The new follow-up and a placeholder reply share one time stamp and are added to
                // the adapter without reloading.
                adapter.addReplies(reply, createAutoReply(addTime));
            }
        } else if (1 == resultCode) {       // 投诉
            // A result code of 1 on request 1 reports a complaint: the complaint row is appended
            // and the reply bar is hidden through state 5.
            if (requestCode == 1) {
                setResult(1);
                if (adapter != null && data != null) {
                    adapter.addReply(buildComplainReply(data.getStringExtra("complainTime"),
                        data.getStringExtra("complainContent")));
                    updateButtonsForState(5);
                }
            }
        }
    }

    private QuestionDetailsList buildUserReply(String content, String addTime, String attachment) {
        // Copies identity fields from the first asker row ("-1"). Returns null if details has no
        // such row.
        for (QuestionDetailsList entry : details) {
            if (!"-1".equals(entry.getWorkerid())) continue;
            QuestionDetailsList newReply = new QuestionDetailsList();
            newReply.setWorkerid(entry.getWorkerid());
            newReply.setWorkername(entry.getWorkername());
            newReply.setUserid(entry.getUserid());
            newReply.setUsername(entry.getUsername());
            newReply.setReply_attachment(attachment);
            newReply.setReply_content(content);
            newReply.setAddtime(addTime);
            return newReply;
        }
        return null;
    }

    /**
     * Same lookup as buildUserReply, but with no attachment and the complaint text prefixed with a
     * marker.
     */
    private QuestionDetailsList buildComplainReply(String addTime, String content) {
        for (QuestionDetailsList entry : details) {
            if (!"-1".equals(entry.getWorkerid())) continue;
            QuestionDetailsList newReply = new QuestionDetailsList();
            newReply.setWorkerid(entry.getWorkerid());
            newReply.setWorkername(entry.getWorkername());
            newReply.setUserid(entry.getUserid());
            newReply.setUsername(entry.getUsername());
            newReply.setReply_content("【投诉成功】" + content);
            newReply.setAddtime(addTime);
            return newReply;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_img:
                onBackPressed();
                break;
            case R.id.question_details_go_on:
                // Request code 2; onActivityResult adds the submitted follow-up locally.
                startActivityForResult(new Intent(context, SubmitQuestionsActivity.class)
                    .putExtra("questionId", question.getOrderid())
                    .putExtra("courseid", question.getCourseid())
                    .putExtra("categoryid", question.getCategoryid()), 2);
                break;
            case R.id.question_details_sure_done: // 确认完成
                // "1" means confirm completion; "0" below means close.
                showCloseConfirm("1");
                break;
            case R.id.close_question:
                showCloseConfirm("0");
                break;
            case R.id.question_comment:
                // The popup or animators are missing only when initViews exited early.
                if (popup == null || fadeOut == null) {
                    showToast(R.string.unknown_error);
                } else {
                    popup.showAtLocation(
                        findViewById(R.id.my_question_details_containers),
                        Gravity.BOTTOM, 0, 0);
                    fadeOut.start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (resultCode == 1) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Sets closing before the dialog opens, so the later type-259 response knows which action was
     * confirmed.
     */
    private void showCloseConfirm(String state) {
        final Dialog dialog = new Dialog(context);
        // Cannot be dismissed by a back press or an outside touch; only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View cancelView = LayoutInflater.from(context).inflate(R.layout.popup_view_tiwen, null);
        Window window = dialog.getWindow();
        TextView tishiyu = cancelView.findViewById(R.id.tishiyu);
        TextView title = cancelView.findViewById(R.id.title_tv);
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 设置window背景
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        if ("1".equals(state)) {
            closing = false;
            title.setText("确认完成");
            tishiyu.setText("确认完成后，将结束此提问");
        } else {
            closing = true;
            title.setText("关闭提问");
            tishiyu.setText("此次提问还没为您解答！确定要关闭问题吗？");
        }
        cancelView.findViewById(R.id.btn_confirm)
            .setOnClickListener(v -> onConfirmDone(dialog, state, v));
        cancelView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.setContentView(cancelView);
        dialog.show();
    }

    final void onConfirmDone(Dialog dialog, String state, View v) {
        dialog.dismiss();
        modifyConversationState(question.getOrderid(), state);
    }

    static final void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onEvaluated(float rating, List<TiWenStar> items, String comment) {
        // Rating finishes the conversation; the float rating is truncated, so 4.5 is stored as 4.
        updateButtonsForState(5);
        if (adapter != null) {
            adapter.setEvaluation((int) rating, items, comment);
        }
    }
}
