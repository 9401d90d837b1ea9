/*
 * Lets the user pick a label from a list or type one, and returns it as the "lable" extra of an OK
 * result. With a positive "area_id" extra it requests recommended labels from the server;
 * otherwise it fills in six built-in labels. The list, the click handler and the adapter all share
 * the labels field.
 */
package com.sellatro.baby.act.shequ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**标签选择
 * */
public class ActLabels extends BaseActivity {

	@InjectView(R.id.lv)
	private ListView lv;
	@InjectView(R.id.labelEt)
	private EditText labelEt;
	
	private LabelAdap adap;
	/**
	 * Null until the built-in list or a server reply fills it; getCount turns null into an empty
	 * list.
	 */
	private ArrayList<String> labels;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_labels);
		adap = new LabelAdap();
		lv.setAdapter(adap);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Reads labels by position because the adapter returns no items or ids; any
					// exception is logged and the screen stays open.
					String label = labels.get(position);
					Intent intent = new Intent();
					intent.putExtra("lable", label);
					closeActForResultOk(intent);
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
		// A missing extra gives -1, so only a positive id sends the request.
		long areaId = getIntent().getLongExtra("area_id", -1);
		if (areaId > 0) {
			new MicroblogAPI(getContext()).getRecommendedLabelList(areaId, getHttpCallBack());
		} else {
			labels = new ArrayList<String>();
			labels.add("教你败货");
			labels.add("搞笑");
			labels.add("我要上播报");
			labels.add("亲子秀");
			labels.add("报喜");
			labels.add("败货开箱");
			adap.notifyDataSetChanged();
		}
	}
	
	@HttpMethod(TaskType.TS_GET_WRITE_SHEQU_LABLES)
	protected void tsGetWriteShequLabels(String str, int responseCode) {
		try {
			JSONObject jo = new JSONObject(str);
			JSONArray ja = resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)) {
				labels = new ArrayList<String>();
				for(int i=0;i<ja.length();i++) {
					String label = ja.getString(i);
					labels.add(label);
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		adap.notifyDataSetChanged();
	}
	
	public void clickBack(View view) {
		closeAct();
	}
	
	public void clickComplete(View view) {
		String label = labelEt.getText().toString();
		// An empty entry only shows a toast; otherwise the text is returned exactly as typed,
		// under the same "lable" key as a list pick.
		if (StringUtils.isEmpty(label)) {
			toast("还没输入标签");
		} else {
			Intent intent = new Intent();
			intent.putExtra("lable", label);
			closeActForResultOk(intent);
		}
	}
	
	private class LabelAdap extends BaseAdap {

		@Override
		public Activity getAdapActivity() {
			return ActLabels.this.getActivity();
		}

		@Override
		public Context getContext() {
			return ActLabels.this.getApplicationContext();
		}

		@Override
		public int getCount() {
			return labels == null ? 0 : labels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String label = labels.get(position);
			// A new row is inflated on every call; convertView is not reused.
			View ll = inflate(R.layout.a_act_search_kws_kws);
			TextView titleTv = findTextViewById(R.id.titleTv, ll);
			setText(titleTv, label);
			return ll;
		}
	}
}
