/*
 * Shows photo thumbnails, one row per AreaContent, each loading its small image URL with
 * i_photo_default as fallback; setContentList replaces the data and triggers a redraw.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class UserPicBlogAdap extends BaseAdap {
	private ArrayList<AreaContent> areaContentlists;

	@Override
	public int getCount() {
		// No footer row here: the count equals the list size, or 0 when CollectionUtils.isNotBlank
		// rejects the list.
		return CollectionUtils.isNotBlank(areaContentlists) ? areaContentlists.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int positon) {
		return  areaContentlists.get(positon).getId();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Each call inflates a new photo layout rather than reusing convertView.
		convertView = inflate(R.layout.i_user_info_photo_list);
			final AreaContent areaContent = areaContentlists.get(position);
			ImageView smallImg = findImageViewById(
					R.id.i_user_info_photo_iv, convertView);
			final String smallImgurl = areaContent.getSmallImgurl();
			setImageView(smallImg, areaContent.getSmallImgurl(),
					R.drawable.i_photo_default);
		return convertView;
	}

	// 默认加载
	public void setContentList(ArrayList<AreaContent> areaContentlists) {
		// Stores the caller's list reference and redraws; there is no append path in this adapter.
		this.areaContentlists = areaContentlists;
		notifyDataSetChanged();
	}

}
