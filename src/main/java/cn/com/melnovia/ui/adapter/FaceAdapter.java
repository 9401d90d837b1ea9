/*
 * Backs a grid of face images, where each cell shows the drawable resource whose ID sits at the
 * same index in the list given to the constructor. getCount is fixed at 56, so that list must hold
 * at least 56 IDs for getItem and getView to succeed.
 */
package cn.com.melnovia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.melnovia.manager.ContextManager;

import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 * 表情GridView项适配类
 */
public class FaceAdapter extends BaseAdapter {

    // GridView项内容资源ID列表对象
	ArrayList<Integer> resIDs;

	/*
	 * 构造方法
	 */
	public FaceAdapter(Context c , ArrayList<Integer> arrayResIDs) {
		resIDs = arrayResIDs;
	}

    @Override
    public int getCount() {
        return 56;
    }

    @Override
    public Object getItem(int position) {
		return resIDs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

	@Override
	// 负责向Adapter构造的item添加数据
	// 为每一个GridView项设置一个图像
	public View getView( int position , View convertView , ViewGroup parent ) {
        View v = convertView;
        // 复用已有的GridView项视图，否则重新加载布局
        if (v == null || v.findViewById(R.id.i_face_iv) == null) {
            // The layout is inflated with the context held by ContextManager rather than the
            // Context passed to the constructor, and with no parent.
            v = LayoutInflater.from(ContextManager.getInstance().getContext()).inflate(R.layout.i_face,null);
        }
        ImageView imface = (ImageView) v.findViewById(R.id.i_face_iv);
        // 为GridView项中的ImageView设置图片资源
        imface.setImageResource(resIDs.get(position));
        return v;
    }

}
