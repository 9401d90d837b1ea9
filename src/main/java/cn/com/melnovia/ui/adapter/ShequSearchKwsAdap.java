/*
 * Shows search keywords, one text row each, from the list given to setKws; getCount is 0 while
 * that list is null or empty.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class ShequSearchKwsAdap extends BaseAdap {

	
	private ArrayList kwsList;

	public ShequSearchKwsAdap() {
		super();
	}

	@Override
	public int getCount() {
		return CollectionUtils.isNotBlank(kwsList) ? kwsList.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return kwsList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// A recycled view is reused only if it holds the keyword text view; otherwise a fresh row
		// is inflated.
		if (convertView == null
				|| convertView.findViewById(R.id.i_shequ_search_area_id_tv) == null) {
			convertView = inflate(R.layout.i_shequ_search_area_id);
		}

		// The untyped list is cast item by item, so every element must be a String.
		String kws = (String) kwsList.get(position);
		TextView shequnameTv = findTextViewById(R.id.i_shequ_search_area_id_tv,
				convertView);
		setText(shequnameTv, kws);

		return convertView;
	}

	public void setKws(ArrayList kws) {
		this.kwsList = kws;
		notifyDataSetChanged();
	}

}
