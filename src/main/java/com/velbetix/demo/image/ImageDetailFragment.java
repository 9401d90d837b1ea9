/*
 * A page that shows one picture. newInstance stores the url in the arguments, onCreate reads it
 * back, onCreateView finds the image and progress views, and onActivityCreated starts the load.
 * ImageLoader may return a drawable at once or deliver it later through its callback, and either
 * way it goes through show, which hides the progress view.
 */
package com.velbetix.demo.image;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melnovia.http.net.Image;
import cn.com.melnovia.http.net.ImageLoader;

import com.sellatro.baby.R;

/**
 * One page of ImagePagerActivity: shows the picture at its url (layout image_detail_fragment,
 * the picture in "image", a progress view "loading" shown until it has loaded).
 */
public class ImageDetailFragment extends Fragment {

	private String url;
	private ImageView imageView;
	private View loading;

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, for instance when the fragment is made without newInstance, url stays
		// null and no load is started.
		url = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		loading = v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no url there is nothing to wait for, so only the progress view is hidden.
		if (url == null) {
			loading.setVisibility(View.GONE);
			return;
		}
		Drawable d = new ImageLoader().loadDrawable(getActivity(), new Image(url),
				new ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						show(imageDrawable);
					}
				});
		// A non-null return is shown at once; a null one leaves showing to the callback.
		if (d != null) {
			show(d);
		}
	}

	private void show(Drawable d) {
		loading.setVisibility(View.GONE);
		// A null drawable still hides the progress view but leaves the image as it was.
		if (d != null) {
			imageView.setImageDrawable(d);
		}
	}
}
