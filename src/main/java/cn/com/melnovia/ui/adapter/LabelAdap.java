/*
 * Backs a list of labels with one trailing load-more row. Each label row shows its name wrapped in
 * # marks, with the topic count in parentheses. It sits inside a card whose width and first-row
 * styling follow the same rules as the other list adapters. setLabels replaces the list and
 * addLabels appends to it, each refreshing through notifyDataSetChanged.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Label;

import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 *
 * @Description:标签Adap
 */
public abstract class LabelAdap extends BaseAdap {

    /**
     * 显示的标签
     */
    private ArrayList<Label> labels;

    /**
     * "更多..."监听器
     */
    private MoreView moreView;

    /**
     * 布局文件item边长
     */
    private int adjustWidth;

    public LabelAdap(ArrayList<Label> labels, MoreView moreView) {
        this.labels = labels;
        this.moreView = moreView;
        this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;

    }

    @Override
    public int getCount() {
        // Adds one load-more row when the check accepts the list, e.g. 4 labels give 5 rows;
        // otherwise 0 rows.
        return collectionIsNotBlank(labels) ? labels.size() + 1 : 0;

    }

    @Override
    public Object getItem(int position) {
        return collectionIsNotBlank(labels) && labels.size() != position ? labels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row, load-more included, reports id 0, so ids do not tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertent, ViewGroup parent) {
        View rtn;
        // 如果到了最后一个位置，则加载更多
        if (position == labels.size()) {
            rtn = moreView.moreView(adjustWidth, null);

        } else {
            // Reuses only a view that has the label text field; anything else, such as a load-more
            // row, is replaced.
            if (convertent == null || convertent.findViewById(R.id.i_label_item_tv_label) == null) {
                convertent = inflate(R.layout.i_lable_item);
            }
            final Label label = labels.get(position);
            // title 标题
            TextView labelTv = findTextViewById(R.id.i_label_item_tv_label, convertent);
            // E.g. a label "food" with 3 topics shows "#food# (3)".
            setText(labelTv, "#" + label.getLabel() + "# (" + label.getTopicCount() + ")");
            LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total, convertent);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only index 0 gets the first-item background and a 10-pixel top margin.
            if (position == 0) {
                totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
                lp.setMargins(0, 10, 0, 0);
            } else {
                totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
            }
            totalLl.setLayoutParams(lp);
            rtn = convertent;
        }
        return rtn;
    }

    public void addLabels(ArrayList<Label> labels) {
        // Appends to the list currently held, which must be non-null and mutable.
        this.labels.addAll(labels);
        notifyDataSetChanged();
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

}
