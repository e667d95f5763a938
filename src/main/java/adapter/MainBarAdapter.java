/*
 * Drives the home screen's bottom bar in a RecyclerView. Each entry's type string is parsed as an
 * int and compared with selectedType to mark the selected entry, and clicks are routed to an
 * ItemClickListener. setSelectedType redraws all entries, so only the new type's entry ends up
 * selected. refreshNeeded is only a flag that callers set and read; this class never acts on it.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.MainBarList;

import java.util.List;

/**
 * 首页底部栏，每个条目一个图标和标题，当前页面的条目为选中状态
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.ViewHolder> {

    private Context context;
    private List<MainBarList> bars;
    /**
     * 选中条目的type
     */
    private int selectedType;
    private boolean refreshNeeded = false;
    private ItemClickListener itemClickListener;

    /**
     * @param tag        选中条目的type
     * @param templateId 页面模板，底部栏各模板样式相同
     */
    public MainBarAdapter(int tag, Context context, List<MainBarList> bars, int templateId) {
        // tag is the type of the entry shown as selected at start.
        this.selectedType = tag;
        this.context = context;
        this.bars = bars;
    }

    public interface ItemClickListener {
        void onItemClick(View itemView);

        /**
         * 再次点击已选中的首页条目
         */
        void onScrollToTop(View itemView);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        // A full refresh re-runs onBindViewHolder for every entry, which clears the old selection.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the entry is looked up by the
                // holder's current position rather than the one it was created at.
                int type = Integer.parseInt(bars.get(holder.getAdapterPosition()).getType());
                // Only a tap on type 1 while it is already selected scrolls to the top. Example:
                // with selectedType 1, tapping type 1 calls onScrollToTop, while tapping type 1
                // with selectedType 3, or type 2 with selectedType 2, calls onItemClick.
                if (type == 1 && type == selectedType) {
                    itemClickListener.onScrollToTop(v);
                } else {
                    itemClickListener.onItemClick(v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MainBarList bar = bars.get(position);
        holder.iconView.setImageResource(bar.getIconRes());
        holder.titleView.setText(bar.getTitle());
        // The selected flag is set on the item's root view and recomputed on every bind, so a
        // recycled view drops any stale selection.
        holder.itemView.setSelected(Integer.parseInt(bar.getType()) == selectedType);
    }

    @Override
    public int getItemCount() {
        return bars == null ? 0 : bars.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.main_bar_icon_iv);
            titleView = itemView.findViewById(R.id.main_bar_title_tv);
        }
    }
}
