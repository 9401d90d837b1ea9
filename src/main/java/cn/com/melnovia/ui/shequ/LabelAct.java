/*
 * Lists labels fetched page by page from MicroblogAPI.userLabels and returns the tapped one to the
 * caller. onCreateAct requests the first page from seq 0. tsUserLabels appends the labels, keeps
 * the last seq as the next cursor and records whether more exist. While more exist, the adapter
 * adds one extra row, and drawing that row requests the next page. loadingMore keeps that to one
 * pending request. Tapping a label finishes with RESULT_OK and the label under the extra "lable".
 */
package cn.com.melnovia.ui.shequ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.ui.adapter.BaseAdap;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelAct extends BaseActivity {
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton LeftIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.labels_lv)
	private ListView lv;

	/**
	 * Null until the first successful response; getCount returns 0 then, so getItem and getView
	 * never touch it while null.
	 */
	private ArrayList<String> labels;

	private LabelAdap adapter;

	private boolean hasMore;

	/**
	 * Set when the extra row starts a request and cleared at the top of tsUserLabels, so one
	 * response allows the next request.
	 */
	private boolean loadingMore;

	/**
	 * Cursor for the next request: the seq of the last label received, 0 before any.
	 */
	private long fromSeq = 0;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.labels);
		onInitView();
		new MicroblogAPI(getContext()).userLabels(fromSeq, getPageSize(), this);
	}

	private void onInitView() {
		setText(titleTv, "选择标签");
		viewGone(R.id.i_title_bar_ib_right);
		LeftIb.setBackgroundResource(R.drawable.i_title_bt_return);
		adapter = new LabelAdap();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String label = (String) adapter.getItem(position);
				// getItem returns null for the extra loading row, so tapping it does nothing.
				if (label == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("lable", label);
				closeActForOldAndResult(intent, RESULT_OK);
			}
		});
	}

	@HttpMethod(TaskType.TS_USER_LABELS)
	protected void tsUserLabels(String date, int responseCode) {
		loadingMore = false;
		try {
			JSONObject jo = new JSONObject(date);
			hasMore = resultHasMore(jo);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				JSONArray dateJa = resultReturnDataArray(jo);
				if (labels == null) {
					labels = new ArrayList<String>();
				}
				for (int i = 0; i < dateJa.length(); i++) {
					JSONObject lablesJo = dateJa.getJSONObject(i);
					String label = lablesJo.getString("label");
					labels.add(label);
					fromSeq = lablesJo.getLong("seq");
				}
				adapter.notifyDataSetChanged();
			} else {
				return;
			}
		} catch (Exception e) {
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View v) {
		closeActForOld();
	}

	class LabelAdap extends BaseAdap {
		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public Activity getAdapActivity() {
			return getActivity();
		}

		@Override
		public int getCount() {
			// For example, 20 labels with hasMore gives 21 rows, and position 20 is the loading
			// row.
			return labels == null ? 0 : labels.size() + (hasMore ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position == labels.size() ? null : labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (position == labels.size()) {
				// Rows are inflated fresh each time and the recycled view is ignored. Showing this
				// row is what triggers the next page request.
				v = inflate(R.layout.more_progress);
				if (!loadingMore) {
					loadingMore = true;
					new MicroblogAPI(getContext()).userLabels(fromSeq, getPageSize(), LabelAct.this);
				}
			} else {
				v = inflate(R.layout.label_text);
				TextView labelTv = findTextViewById(R.id.label_text_tv, v);
				setText(labelTv, labels.get(position));
			}
			return v;
		}

	}
}
