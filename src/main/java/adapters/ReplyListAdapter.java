/*
 * Lays out a question's conversation as three kinds of rows. Message rows are used for questions
 * and teacher replies, rating rows for any entry whose starRank is above zero, and one extra
 * status row follows the last entry once the question is closed or finished. setData replaces the
 * entries and appends an optional trailing item, while addReplies and setEvaluation append
 * entries. The closed and finished flags decide whether the status row is counted. getView picks a
 * layout by row type, so a recycled view is only reused for a row of the same type.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.TiWenStar;

import app.live.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问详情的对话列表：提问/追问（workerid 为 "-1"）、老师回复、评价行，
 * 提问关闭或结束时最后一行显示状态。
 */
public class ReplyListAdapter extends BaseAdapter {

    public interface OnImageClickListener {
        void onImageClick(View view, QuestionDetailsList item);
    }

    /**
     * The three type values must stay within 0 to 2, since getViewTypeCount returns 3 and ListView
     * uses the types as indexes.
     */
    private static final int TYPE_MESSAGE = 0;     // 提问或回复
    private static final int TYPE_RATING = 1;      // 评价（starRank > 0）
    private static final int TYPE_STATUS = 2;      // 关闭/结束提示

    private final List<QuestionDetailsList> list = new ArrayList<>();
    /**
     * Shared by every rating row, so all rating rows show the same selected labels.
     */
    private List<TiWenStar> ranks;                 // 评价标签，显示选中的
    private boolean finished;                      // 提问已结束
    private boolean closed;                        // 提问已关闭
    private OnImageClickListener imageClickListener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setData(List<QuestionDetailsList> details, boolean finished) {
        setData(details, finished, null, null);
    }

    /**
     * @param item  投诉或评价行，接在列表最后（可为 null）
     * @param ranks 评价行的标签（可为 null）
     */
    public void setData(List<QuestionDetailsList> details, boolean finished,
                        QuestionDetailsList item, List<TiWenStar> ranks) {
        list.clear();
        if (details != null) list.addAll(details);
        // item goes after all details, so a complaint or rating row lands at the end.
        if (item != null) list.add(item);
        this.ranks = ranks;
        // Only finished is replaced here; closed keeps whatever onQuestionClosed set.
        this.finished = finished;
        notifyDataSetChanged();
    }

    public void addReply(QuestionDetailsList reply) {
        addReplies(reply);
    }

    public void addReplies(QuestionDetailsList... replies) {
        for (QuestionDetailsList reply : replies) {
            // Null entries are skipped; a call with none still refreshes.
            if (reply != null) list.add(reply);
        }
        notifyDataSetChanged();
    }

    public void onQuestionClosed() {
        closed = true;
        notifyDataSetChanged();
    }

    public void onQuestionFinished() {
        finished = true;
        notifyDataSetChanged();
    }

    /**
     * 评价成功后在列表最后加上评价行
     */
    public void setEvaluation(int rating, List<TiWenStar> items, String comment) {
        QuestionDetailsList item = new QuestionDetailsList();
        // A rating above zero is what makes getItemViewType treat this entry as a rating row; with
        // 0 it would show as a message.
        item.setStarRank(rating);
        item.setReply_content(comment);
        item.setAddtime(DateFormatUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        list.add(item);
        ranks = items;
        // Setting finished adds the status row after the new rating row.
        finished = true;
        notifyDataSetChanged();
    }

    private boolean hasStatus() {
        return closed || finished;
    }

    @Override
    public int getCount() {
        // Example: 4 entries with closed or finished set give 5 rows, and the last one is the
        // status row.
        return list.size() + (hasStatus() ? 1 : 0);
    }

    @Override
    public QuestionDetailsList getItem(int position) {
        // Returns null for the status row, which has no entry behind it.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= list.size()) return TYPE_STATUS;
        return list.get(position).getStarRank() > 0 ? TYPE_RATING : TYPE_MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                // The status row is a bare TextView made in code; ListView only passes back a
                // recycled view of the same type, so the cast holds.
                TextView status = convertView != null ? (TextView) convertView : new TextView(context);
                status.setPadding(0, 20, 0, 20);
                status.setGravity(android.view.Gravity.CENTER);
                status.setTextColor(0xFF999999);
                // closed wins when both flags are set.
                status.setText(closed ? "提问已关闭" : "本次提问已结束");
                return status;
            case TYPE_RATING:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_rating, parent, false);
                }
                bindRating(convertView, list.get(position));
                return convertView;
            default:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_msg, parent, false);
                }
                bindMessage(convertView, list.get(position));
                return convertView;
        }
    }

    private void bindRating(View view, QuestionDetailsList item) {
        ((TextView) view.findViewById(R.id.rating_time)).setText(item.getAddtime());
        ((RatingBar) view.findViewById(R.id.rating_stars)).setRating(item.getStarRank());
        StringBuilder tags = new StringBuilder();
        // Joins the labels the user selected with two spaces. Example: selected "A" and "B" give
        // "A  B", and with none selected the label line is hidden.
        if (ranks != null) {
            for (TiWenStar star : ranks) {
                if (!star.isSelected()) continue;
                if (tags.length() > 0) tags.append("  ");
                tags.append(star.getEvaluate());
            }
        }
        TextView tagsText = view.findViewById(R.id.rating_tags);
        tagsText.setText(tags);
        tagsText.setVisibility(tags.length() > 0 ? View.VISIBLE : View.GONE);
        TextView commentText = view.findViewById(R.id.rating_comment);
        commentText.setText(item.getReply_content());
        commentText.setVisibility(TextUtils.isEmpty(item.getReply_content()) ? View.GONE : View.VISIBLE);
    }

    private void bindMessage(View view, final QuestionDetailsList item) {
        // A workerid of "-1" marks the asker's own entry, which shows the user name on a light
        // blue background; any other value shows the teacher's name on white.
        boolean mine = "-1".equals(item.getWorkerid());
        ((TextView) view.findViewById(R.id.reply_name)).setText(mine ? item.getUsername() : item.getWorkername());
        ((TextView) view.findViewById(R.id.reply_time)).setText(item.getAddtime());
        TextView content = view.findViewById(R.id.reply_content);
        content.setText(item.getReply_content());
        content.setBackgroundColor(mine ? 0xFFD6EBFF : Color.WHITE);

        LinearLayout images = view.findViewById(R.id.reply_images);
        // A recycled row may still hold images from another entry, so they are removed before any
        // are added.
        images.removeAllViews();
        if (item.isEmptyReplyAttachment()) return;
        // Converts 64 dp to pixels; example: at density 2.0 each image is 128 by 128 pixels.
        int size = (int) (64 * view.getResources().getDisplayMetrics().density);
        for (String url : item.getPicUrls()) {
            NetworkImageView image = new NetworkImageView(view.getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setDefaultImageResId(R.mipmap.default_error);
            image.setErrorImageResId(R.mipmap.default_error);
            image.setImageUrl(url, App.imageLoader);
            // The click hands back the whole entry, not the single URL, and does nothing until a
            // listener is set.
            image.setOnClickListener(v -> {
                if (imageClickListener != null) imageClickListener.onImageClick(v, item);
            });
            images.addView(image);
        }
    }
}
