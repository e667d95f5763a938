/*
 * Collects live or on-demand viewing records page by page. addData appends each loaded page,
 * clearData empties the list before a fresh load, and getView shows each record's title and
 * module. getRecord maps a click position from a list whose first row is a header, so that
 * position is one ahead of the adapter index.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.LiveOrVodListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播或点播观看记录列表
 */
public class LiveOrVodRecordAdapter extends BaseAdapter {

    private Context context;
    private List<LiveOrVodListData.ListBean> records = new ArrayList<>();

    public LiveOrVodRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * 追加一页记录
     */
    public void addData(List<LiveOrVodListData.ListBean> list) {
        // Pages are appended in arrival order with no duplicate check, so adding the same page
        // twice shows its records twice.
        records.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        records.clear();
        notifyDataSetChanged();
    }

    /**
     * 列表中点击位置的记录（XListView第0行是下拉头）
     */
    public LiveOrVodListData.ListBean getRecord(int position) {
        // Example: a click on list row 3 returns records.get(2); row 0 would give index -1 and
        // throw.
        return records.get(position - 1);
    }

    /**
     * 秒数格式化为 时:分:秒
     */
    public String formatTime(String seconds) {
        long total = Long.parseLong(seconds);
        // Example: "3725" gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so "01:02:05";
        // hours are not capped at 24.
        return String.format("%02d:%02d:%02d", total / 3600, total % 3600 / 60, total % 60);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_or_vod_record, parent, false);
        }
        LiveOrVodListData.ListBean record = records.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(record.getTitle());
        ((TextView) convertView.findViewById(R.id.record_module)).setText(record.getModule());
        return convertView;
    }
}
