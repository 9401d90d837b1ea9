/*
 * Abstract list adapter that shows each label as a row with "#label#" text and its topic count,
 * followed by one extra trailing row built by the MoreView callback. Whenever the list is
 * non-blank the count is its size plus one, so position == size is always that trailing row. Rows
 * must be rebuilt in full on each bind because recycled views keep the visibility they had before.
 */
package com.sellatro.baby.adap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Label;
import cn.com.melnovia.ui.adapter.BaseAdap;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class AdapLabel extends BaseAdap {

	private ArrayList<Label> labels;
	private int adjustWidth;
	private MoreView moreView;

	public AdapLabel(ArrayList<Label> labels, MoreView moreView) {
		this.labels = labels;
		this.moreView = moreView;
		// Width handed to the trailing row: the screen width less 20, so a 720-wide screen gives
		// 700.
		adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
	}

	@Override
	public int getCount() {
		return collectionIsNotBlank(labels) ? labels.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {

		// At the trailing position there is no label, so null is returned; with 5 labels, position
		// 5 yields null.
		return collectionIsNotBlank(labels) && labels.size() != position ? labels
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == labels.size()) {
			convertView = moreView.moreView(adjustWidth, null);
		} else {

			// A recycled view is reused only if it holds lableTv, so a view first built by
			// moreView is replaced rather than bound as a label row.
			if (convertView == null
					|| convertView.findViewById(R.id.lableTv) == null) {
				convertView = inflate(R.layout.a_act_lable_item);
			}
			Label label = labels.get(position);
			TextView lableTv = findTextViewById(R.id.lableTv, convertView);
			setText(lableTv, "#" + label.getLabel() + "#");
			TextView countTv = findTextViewById(R.id.countTv, convertView);
			setText(countTv, label.getTopicCount());
			LinearLayout marginTopLl = findLinearLayoutById(R.id.marginTopLl,
					convertView);
			viewVisible(marginTopLl, position == 0);
			RelativeLayout bottomRl = findRelativeLayoutById(R.id.bottomRl,
					convertView);
			// getCount() - 2 is the last real label: with 5 labels the count is 6, so only
			// position 4 shows bottomRl.
			viewVisible(bottomRl, position == getCount() - 2);
			RelativeLayout topRl = findRelativeLayoutById(R.id.topRl,
					convertView);
			viewVisible(topRl, position == 0);
		}
		return convertView;
	}

	public void addLabels(ArrayList<Label> labels) {
		// Appends in place to the current list, which may be the caller's own list if setLabels
		// passed it in.
		this.labels.addAll(labels);
		notifyDataSetChanged();
	}

	public void setLabels(ArrayList<Label> labels) {
		this.labels = labels;
		notifyDataSetChanged();
	}
}
