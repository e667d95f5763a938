/*
 * Backs the list of course tabs on the statistics screen. setData swaps in a whole new course list
 * and refreshes it, and getView shows each title, colouring the row at selectedPosition blue and
 * every other row dark grey. The selected index is held only as a number, so replacing the list
 * does not move it.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FanliCategory.ExamListBean.CourseListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计页的科目筛选列表，选中的科目高亮
 */
public class CourseTabAdapter extends BaseAdapter {

    private Context context;
    private List<CourseListBean> courses = new ArrayList<>();
    /**
     * Starts at 0, so the first course is highlighted until a caller picks another.
     */
    private int selectedPosition = 0;// 选中的科目

    public CourseTabAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CourseListBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the colours change on the next getView pass, such as after
        // setData or another notify.
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public CourseListBean getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    /**
     * 科目id
     */
    @Override
    public long getItemId(int position) {
        // Parses the course id text as a long, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(courses.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_tab, parent, false);
        }
        TextView name = convertView.findViewById(R.id.course_tab_name);
        name.setText(courses.get(position).getTitle());
        name.setTextColor(position == selectedPosition ? Color.parseColor("#3F8EF0") : Color.parseColor("#333333"));
        return convertView;
    }
}
