/*
 * Focusable full-width drop-down listing exam categories by title. The row whose category id
 * equals the current one is drawn red and marked selected, the rest dark grey. Tapping a row
 * stores that category as the App-wide selection, closes the popup and asks MainActivity's static
 * myClassFragment to load that category's courses.
 */
package com.prisavan.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.BuyedCategory;

import java.util.List;

/**
 * 我的班级标题下拉的考试类型列表, 选中后切换为该考试并重新加载课程
 */
public class CategoryPopup extends PopupWindow {

    public CategoryPopup(final List<BuyedCategory.ListBean> categories, final BuyedCategory.ListBean current,
                         MainActivity activity) {
        // Width matches parent, height wraps content, and true makes the window focusable so
        // outside taps and back dismiss it.
        super(LayoutInflater.from(activity).inflate(R.layout.com_category_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);

        ListView listView = getContentView().findViewById(R.id.category_popup_list);
        listView.setAdapter(new ArrayAdapter<BuyedCategory.ListBean>(activity,
                R.layout.com_category_popup_item, R.id.category_item_title, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass writes the item's toString into the text view; the title replaces
                // it next.
                View view = super.getView(position, convertView, parent);
                TextView titleText = view.findViewById(R.id.category_item_title);
                BuyedCategory.ListBean item = getItem(position);
                titleText.setText(item.getTitle());
                // 当前考试类型高亮
                boolean selected = current != null && item.getCategoryId() != null
                        && item.getCategoryId().equals(current.getCategoryId());
                // A null current or null item id gives no highlight; both colours are set every
                // time because recycled rows keep the previous row's state.
                titleText.setSelected(selected);
                titleText.setTextColor(selected ? Color.RED : Color.DKGRAY);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categories directly because this list has no header rows.
                BuyedCategory.ListBean category = categories.get(position);
                App.getInstance().selectedCategory = category;
                dismiss();
                // Goes through the static field rather than the activity argument, which is not
                // kept after construction.
                MainActivity.myClassFragment.loadExamCourses(category.getCategoryId());
            }
        });
    }
}
