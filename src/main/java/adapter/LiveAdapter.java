/*
 * Shows the class page's live sessions as a plain list. The list handed to the constructor is kept
 * by reference, and each row shows only that session's course name.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.LiveListData;

import java.util.List;

/**
 * 我的班级页面的直播列表
 */
public class LiveAdapter extends BaseAdapter {

    private Context context;
    private List<LiveListData.VipListBean> list;

    public LiveAdapter(Context context, List<LiveListData.VipListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not session ids.
        return position;
    }

    public LiveListData.VipListBean getLiveItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_live_list_item, parent, false);
        }
        // Rows are recycled, so the title is set again on every call.
        TextView titleText = convertView.findViewById(R.id.live_item_title);
        titleText.setText(getLiveItem(position).getCourseName());
        return convertView;
    }
}
