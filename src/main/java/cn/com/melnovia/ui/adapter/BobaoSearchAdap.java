/*
 * Shows a list of Bobao entries followed by one extra row that the MoreView callback builds, and
 * every row uses a width computed once in the constructor. getCount adds that extra row only when
 * the list is non-empty. getItemId and getView recognise the extra row as position ==
 * itemList.size(). Data comes in through setBobaos, which replaces the list, or setBobaosMore,
 * which appends to it, and both refresh the view.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class BobaoSearchAdap extends BaseAdap {

	private OnClick onClick;
	private ArrayList<Bobao> itemList;
	private int adjustWidth;
	private MoreView more;
	private int adjustHight;

	public BobaoSearchAdap(OnClick onClick, MoreView more) {
		super();
		this.onClick = onClick;
		// Row width is the screen width minus 20, taken once here and used for every Bobao row and
		// for the more row.
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// 额外一项用于显示"更多"
		return CollectionUtils.isNotBlank(itemList) ? itemList.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	// Bobao数据对象的Id
	public long getItemId(int position) {
		// The more row has no Bobao and reports -1. For example, with 3 items, positions 0 to 2
		// return their ids and position 3 returns -1.
		return position == itemList.size() ? -1 : itemList.get(position).getId();
	}

	@Override
	// 负责向Adapter构造的item添加数据
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = inflate(R.layout.i_bobao_list_item);

		if (position == itemList.size()) {
			// for the last row item display more view
			itemView = more.moreView(adjustWidth, null);
		} else {
			LinearLayout totalLl = findLinearLayoutById(R.id.i_bobao_list_item_ll_total, itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first row gets the first-item background and a top margin of 10. Every
			// later row gets the other background and no margin.
			if (position == 0) {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			} else {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);

			Bobao bobao = itemList.get(position);
			ImageView imageIv = findImageViewById(R.id.i_bobao_list_item_iv_image, itemView);
			setImageView(imageIv, bobao.getImageUrl(), R.drawable.i_default_image);

			TextView titleTv = findTextViewById(R.id.i_bobao_list_item_tv_title, itemView);
			setText(titleTv, bobao.getTitle());

			TextView readCountTv = findTextViewById(R.id.i_bobao_list_item_tv_read_count, itemView);
			setText(readCountTv, Integer.valueOf(bobao.getReadCount()));

			TextView infoTv = findTextViewById(R.id.i_bobao_list_item_tv_info, itemView);
			setText(infoTv, bobao.getInfo());
		}

		return itemView;
	}

	// 将传入数据更新到列表中
	public void setBobaos(ArrayList<Bobao> bobaos) {
		itemList = bobaos;
		notifyDataSetChanged();
	}

	// 将传入数据添加到列表中
	public void setBobaosMore(ArrayList<Bobao> bobaos) {
		// Appending needs itemList to have been set by setBobaos first, because addAll runs on it.
		// A null or empty batch adds nothing but still refreshes the list.
		if (CollectionUtils.isNotBlank(bobaos)) {
			itemList.addAll(bobaos);
		}
		notifyDataSetChanged();
	}
}
