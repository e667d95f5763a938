/*
 * ListView with a pull-down header and a load-more footer, driven by onTouchEvent. Dragging down
 * at the top grows the header by the drag divided by OFFSET_RADIO; releasing at pullDistance or
 * more starts a refresh that holds the header open until stopRefresh, otherwise the header
 * collapses. Dragging up at the last row accumulates pullUpDistance, and releasing at pullDistance
 * or more, or tapping the footer, starts a load that runs until stopLoadMore. Each start sets its
 * busy flag first, so a second trigger is ignored while the listener's work is pending.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 可下拉刷新、上拉加载更多的ListView。
 * 顶部是下拉头（松开后回调onRefresh，显示上次刷新时间），底部是加载更多的尾部（点击或在底部上拉回调onLoadMore）。
 */
public class XListView extends ListView {

    /**
     * A 90 px finger drag grows the header by 50 px (90 / 1.8).
     */
    private static final float OFFSET_RADIO = 1.8f; // 拉动距离与头部高度的比例
    /**
     * One threshold serves both header height and upward drag; converted to pixels in
     * initWithContext.
     */
    private static final int PULL_DISTANCE_DP = 60;  // 触发刷新/加载更多的距离

    private View headerView;         // 下拉头
    private TextView headerHintText;  // 下拉头提示文字
    private TextView headerTimeText;  // 上次刷新时间
    private View footerView;         // 加载更多尾部
    private TextView footerHintText;  // 尾部提示文字

    private OnXListViewListener listener;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;
    private boolean footerAdded = false;

    /**
     * -1 means no position recorded; onTouchEvent reseeds it on seeing -1 and resets it on every
     * release.
     */
    private float lastY = -1;
    private float pullUpDistance = 0;  // 在底部上拉的距离
    /**
     * Pixels, 60dp times density truncated to int, e.g. 180 at density 3.
     */
    private int pullDistance;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = inflater.inflate(R.layout.xlistview_header, this, false);
        headerHintText = headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTimeText = headerView.findViewById(R.id.xlistview_header_time);
        // The header starts collapsed at height 0; setHeaderHeight creates params if the inflated
        // view has none.
        setHeaderHeight(0);
        // Added as not selectable, so taps on the header produce no item click.
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerHintText = footerView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer stays hidden until setPullLoadEnable(true).
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 尾部只加一次，且要在setAdapter之前
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 开启或关闭下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Collapses an open header; a refresh already running still needs stopRefresh to clear
            // its flag.
            setHeaderHeight(0);
        }
    }

    /**
     * 开启或关闭加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            footerView.setVisibility(View.GONE);
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears any pending load state and resets the footer text.
            pullLoading = false;
            footerHintText.setText("查看更多");
            footerView.setVisibility(View.VISIBLE);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 停止刷新，收起下拉头
     */
    public void stopRefresh() {
        // Does nothing when not refreshing, so it can be called after every request.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderHeight(0);
            headerHintText.setText("下拉刷新");
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerHintText.setText("查看更多");
        }
    }

    /**
     * 设置上次刷新时间
     */
    public void setRefreshTime(String time) {
        headerTimeText.setText(time);
    }

    public void setXListViewListener(OnXListViewListener l) {
        listener = l;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        }
        // Negative heights from an upward drag clamp to 0.
        lp.height = Math.max(height, 0);
        headerView.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void startRefresh() {
        pullRefreshing = true;
        // Holds the header at exactly pullDistance while refreshing, however far it was pulled.
        setHeaderHeight(pullDistance);
        headerHintText.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards both the footer tap and the release path against a second load.
        if (pullLoading) {
            return;
        }
        pullLoading = true;
        footerHintText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ACTION_DOWN never reached here, the first move seeds lastY so its delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, upward moves stay in this branch and shrink it, because
                // the header height is positive.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉出下拉头
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerHintText.setText(getHeaderHeight() >= pullDistance ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to the first row while the header grows.
                    setSelection(0);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && deltaY < 0) {
                    // 在底部上拉
                    pullUpDistance -= deltaY;
                    footerHintText.setText(pullUpDistance >= pullDistance ? "松开载入更多" : "查看更多");
                }
                break;
            default:
                // Every action other than down and move counts as a release, including up and
                // cancel.
                lastY = -1;
                // An open header decides the release, refreshing at the threshold and collapsing
                // below it; the footer pull is checked only when no header is open.
                if (!pullRefreshing && getHeaderHeight() > 0) {
                    if (enablePullRefresh && getHeaderHeight() >= pullDistance) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (enablePullLoad && !pullLoading && pullUpDistance >= pullDistance) {
                    startLoadMore();
                }
                // Cleared on every release so one drag never carries into the next gesture.
                pullUpDistance = 0;
                break;
        }
        // The event still reaches ListView so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface OnXListViewListener {
        /**
         * Called on the UI thread when a refresh starts; call stopRefresh when the work finishes.
         */
        void onRefresh();

        /**
         * Called after a footer tap or an upward release; call stopLoadMore when the work
         * finishes.
         */
        void onLoadMore();
    }
}
