/*
 * Backs a grid of Focus icons, with one cell per entry in the list passed to setFocusList.
 * setFocusList replaces that list and refreshes the grid, and getCount is 0 while the list is null
 * or empty.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melnovia.model.Focus;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 *'更多'视图GridView项适配类
 */
public abstract class MoreGridviewAdap extends BaseAdap {

	// 条目列表对象
	private ArrayList<Focus> focusList;

	/*
	 * 构造方法
	 */
	public MoreGridviewAdap() {
	}

	@Override
	// 设置GridView项列表数目
	public int getCount() {
		return CollectionUtils.isNotBlank(focusList) ? focusList.size() : 0;
	}

	@Override
	// 根据一个位置得到与之关联的数据对象
	public Object getItem(int position) {
		return position == focusList.size() ? null : focusList.get(position);
	}

	@Override
    // 返回位置作为Id
    public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
    }

	@Override
	// 负责向Adapter构造的item添加数据
	// 为每一个GridView项设置一个图像文件用于在更多视图中显示
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Each cell is inflated anew, ignoring convertView. It shows the Focus icon URL, with the
		// default avatar as the placeholder.
		View itemView = inflate(R.layout.i_gengduo_gridview_item);
		Focus focus = focusList.get( position );

		ImageView imageIv = findImageViewById( R.id.i_gengduo_iv, itemView );
		setImageView( imageIv, focus.getIcon(), R.drawable.i_default_avatar );
		return itemView;
    }
	
	// 注入数据到条目列表对象中
	public void setFocusList( ArrayList<Focus> focusList ) {
		this.focusList = focusList;
		notifyDataSetChanged();
	}

}
