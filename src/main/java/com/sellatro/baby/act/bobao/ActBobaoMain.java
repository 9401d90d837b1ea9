/*
 * Shows a news feed screen with a picture carousel, a row of category tabs, a paged list of
 * articles and a load-more footer, all inside one HeadListView. Startup fetches the category list
 * first. Its callback builds cats (a fixed first tab with id -1, the server categories, then a
 * fixed search tab with id -2), and only then wires the list and calls onRefresh. Every request
 * goes through BroadAPI with getHttpCallBack, and replies return by task type to the @HttpMethod
 * methods, which fill bobaos or lunbos, fall back to a cache on failure and notify the adapters.
 * newIndex picks the category that feeds the list, fromSeq carries the paging position between
 * requests, and the tab row is drawn both as list row 1 and as the categeryLl bar.
 */
package com.sellatro.baby.act.bobao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.model.Lunbo;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActSearch;
import com.sellatro.baby.bean.BobaoCat;
import com.sellatro.baby.bean.ReturnArray;
import cn.com.melnovia.compenent.HeadListView;
import com.sellatro.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActBobaoMain extends ActMainPage implements HeadListView.OnRefreshListener {

	@InjectView(R.id.hlv)
	private HeadListView hlv;

	// 首页列表数据
	private ArrayList<Bobao> bobaos;

	/**
	 * Carousel entries; null until the first carousel reply, and its size sets both the pager's
	 * page count and the number of dots.
	 */
	private ArrayList<Lunbo> lunbos;

	/**
	 * Set from each article reply; the footer only fires a next-page request while this is true.
	 */
	private boolean hasMore;

	/**
	 * Seq of the last article held, sent as the paging start; -1 before the first refresh and 0
	 * after a refresh or tab switch, and both count as a first page in getBobaoHttp.
	 */
	private long fromSeq = -1;

	private BobaoAdap adapter;

	@InjectView(R.id.progressRl)
	private RelativeLayout progressRl;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_bobao_main);

		// This dialog is dismissed in tsBobaoCatList, after the category reply has been handled.
		dialog = getAlertDialog();
		// List setup waits for this reply, because initView and onRefresh index into cats.
		new BroadAPI(getContext()).getCatList(getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_BOBAO_CAT_LIST)
	protected void tsBobaoCatList(String json, int code) {

		try {
			JSONObject jo = new JSONObject(json);

			JSONArray ja = this.backReturnDataArray(jo);

			// The fixed tabs give the layout the rest of the class relies on: index 0 is the
			// latest feed and the last index is search, whatever the server sends.
			cats = new ArrayList<BobaoCat>();
			BobaoCat cat = new BobaoCat();
			cat.setCatName("最新");
			cat.setId(-1);
			cats.add(cat);
			for (int i = 0; i < ja.length(); i++) {

				BobaoCat catItem = JsonUtils.jsonObjectToBean(BobaoCat.class,
						ja.getJSONObject(i));
				cats.add(catItem);
			}
			BobaoCat searchCat = new BobaoCat();
			searchCat.setCatName("搜索");
			searchCat.setId(-2);
			cats.add(searchCat);
		} catch (Exception e) {
			// On a parse failure cats may be partly built or still null; initView runs anyway and
			// hides every tab that has no category.
			logThrowable(e);
		}

		initView();
		dialogCancel(dialog);
	}

	@InjectView(R.id.oneTv)
	private TextView oneTv;
	@InjectView(R.id.twoTv)
	private TextView twoTv;
	@InjectView(R.id.threeTv)
	private TextView threeTv;
	@InjectView(R.id.fourTv)
	private TextView fourTv;
	@InjectView(R.id.fiveTv)
	private TextView fiveTv;
	@InjectView(R.id.sixTv)
	private TextView sixTv;
	@InjectView(R.id.sevenTv)
	private TextView sevenTv;

	private void initView() {

		// ibs are the seven tabs of the categeryLl bar; a tab past the category count throws on
		// cats.get and is hidden, so with five entries in cats the sixth and seventh tabs are
		// gone.
		ibs = new TextView[] { oneTv, twoTv, threeTv, fourTv, fiveTv, sixTv,
				sevenTv };
		for (int i = 0; i < ibs.length; i++) {
			TextView tv = ibs[i];
			try {
				BobaoCat bobaoCat = cats.get(i);
				viewShow(tv);
				tv.setText(bobaoCat.getCatName());
				if (i == newIndex) {
					tv.setBackgroundResource(R.drawable.bg_bobao_categery_press);
				} else {
					tv.setBackgroundColor(getResources().getColor(
							R.color.transparent));
				}
				setClick(tv);
			} catch (Exception e) {
				viewGone(tv);
			}
		}

		// Footer builder, called from getView each time the last row is drawn; loadingMore blocks
		// a second request while one is pending, and getBobaoHttp clears it.
		moreView = new MoreView() {

			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));

				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);

				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!loadingMore) {
					loadingMore = true;
					// The next page is chosen by newIndex the same way as in onRefresh, with
					// fromSeq now the seq of the last article held.
					if (newIndex == 0) {
						// 最新
						new BroadAPI(getContext()).getBobao(fromSeq,
								getPageSize(), getHttpCallBack());
					} else if (newIndex == cats.size() - 1) {
						// 专题内容
						new BroadAPI(getContext()).getSubList(fromSeq,
								getPageSize(), getHttpCallBack());
					} else {
						BobaoCat bobaoCat = cats.get(newIndex);
						long id = bobaoCat.getId();
						// Only positive ids are requested; the fixed tabs carry -1 and -2.
						if (id > 0) {
							// 其他分类
							new BroadAPI(getContext()).getCatCnList(id,
									fromSeq, getPageSize(), getHttpCallBack());
						}
					}
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}

				return moreView;
			}
		};

		adapter = new BobaoAdap();
		hlv.setAdapter(adapter);
		hlv.setonRefreshListener(this);

		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// id comes from getItemId, which gives -1 for the carousel, tab row and footer, so
				// only article rows open a screen; the last tab index routes to the topic screen,
				// any other to the article detail.
				if (newIndex == cats.size() - 1) {
					// 专题内容

					if (id > 0) {
						Intent intent = new Intent(getContext(),
								ActZhuanTi.class);
						intent.putExtra("subId", id);
						openActForNew(intent);
					}

				} else {
					// 其他分类内容
					if (id > 0) {
						Intent intent = new Intent(getContext(),
								ActBobaoDetail.class);
						intent.putExtra("id", id);
						intent.putExtra("is_bobao", true);
						openActForNew(intent);
					}

				}

			}
		});
		hlv.setOnMyScrollListener(new HeadListView.MyScollCallBack() {

			@Override
			public void callBack(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Rows 0 and 1 are the carousel and the in-list tab row; once the first visible
				// index reaches 2 that row is off screen and the floating categeryLl bar takes its
				// place.
				if (firstVisibleItem <= 1) {
					viewGone(categeryLl);
				} else if (firstVisibleItem >= 2) {
					viewShow(categeryLl);
				}
			}
		});
		// First load of carousel and articles, now that the adapter exists.
		onRefresh();
	}

	private void getBobao() {
		new BroadAPI(getContext()).getBobao(fromSeq, getPageSize(),
				getHttpCallBack());
	}

	@Override
	public void onRefresh() {
		// Zero marks the coming reply as a first page, so getBobaoHttp replaces the list instead
		// of appending.
		fromSeq = 0;
		// Cleared so the footer may request the next page after this refresh.
		loadingMore = false;
		// 获取轮播图
		new BroadAPI(getContext()).getLunbo(getHttpCallBack());

		// 最新内容
		if (newIndex == 0) {
			new BroadAPI(getContext()).getBobao(fromSeq, getPageSize(),
					getHttpCallBack());
		} else if (newIndex == cats.size() - 1) {
			// 专题内容
			new BroadAPI(getContext()).getSubList(fromSeq, getPageSize(),
					getHttpCallBack());
		} else {
			// 其他分类
			BobaoCat bobaoCat = cats.get(newIndex);
			long id = bobaoCat.getId();
			if (id > 0) {
				new BroadAPI(getContext()).getCatCnList(id, fromSeq,
						getPageSize(), getHttpCallBack());
			}
		}

	}

	@HttpMethod({ TaskType.TS_GET_BOBAO, TaskType.TS_GET_JINGHUA, TaskType.TS_GET_CAT_CN_LIST })
	protected void getBobaoHttp(String json, int code) {
		// Cleared first, whether the reply succeeded or not, so the footer can ask again.
		loadingMore = false;
		ReturnArray<Bobao> ra = getReturnArray(Bobao.class, json);
		if (raOk(ra)) {
			ArrayList<Bobao> bobaos = ra.getReturnArray();

			// fromSeq still holds the value this request was sent with, so zero or less means a
			// first page, which replaces and caches the list; a later page is appended.
			if (fromSeq <= 0) {
				this.bobaos = bobaos;
				cacheObjByMd5Name(bobaos, "bobaos");
			} else {
				this.bobaos.addAll(bobaos);
			}
		} else {
			// Only a failed first page falls back to the cache; a failed later page leaves the
			// list as it is.
			if (fromSeq <= 0) {
				// 获取缓存数据
				this.bobaos = getCacheArrayByMd5Name(Bobao.class, "bobaos");
			}
		}
		this.hasMore = ra.isHasMore();
		// bobaos here is the field, so fromSeq becomes the seq of the last article in the whole
		// list; e.g. if the list ends with seq 120, the next page request starts from 120.
		if (bobaos != null && bobaos.size() > 0)
			fromSeq = bobaos.get(bobaos.size() - 1).getSeq();

		adapter.notifyDataSetChanged();

		// 控制进度条显示
		viewGone(progressRl);

		hlv.onRefreshComplete();
	}

	@HttpMethod(TaskType.TS_GET_LUNBO)
	protected void getLunboHttp(String json, int code) {
		ReturnArray<Lunbo> ra = getReturnArray(Lunbo.class, json);
		if (raOk(ra)) {
			lunbos = ra.getReturnArray();
			cacheObjByMd5Name(lunbos, "lunbos");
		} else {
			lunbos = getCacheArrayByMd5Name(Lunbo.class, "lunbos");
		}
		// imageAdapter exists only after row 0 has built the pager.
		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();
		// Redrawing row 0 lets getView set up the carousel if it was skipped while lunbos was
		// empty.
		adapter.notifyDataSetChanged();
	}

	private MoreView moreView;

	/**
	 * True from a footer-triggered request until getBobaoHttp handles a reply; onRefresh also
	 * clears it.
	 */
	private boolean loadingMore;

	/**
	 * Row layout: 0 is the carousel, 1 the tab row, 2 through size+1 the articles, and the last
	 * row the footer.
	 */
	class BobaoAdap extends BaseAdap {
		private View lunboView;
		private boolean isLunbo;

		@Override
		public int getCount() {
			// E.g. 10 articles give 13 rows, articles at 2 to 11 and the footer at 12; with no
			// articles there are still three rows.
			return (bobaos == null ? 0 : bobaos.size()) + 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			long id = -1;
			try {
				// position - 2 maps rows to articles; for the carousel, tab row and footer the
				// lookup throws and -1 is returned.
				Bobao bobao = bobaos.get(position - 2);
				id = bobao.getId();
			} catch (Exception e) {
				logThrowable(e);
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (position == getCount() - 1) {
				// Building the footer view also fires the next-page request when hasMore is true
				// and no next-page request is still pending.
				return moreView.moreView(0, null);
			}

			if (position == 0) {
				// 列表 轮播效果

				if (lunboView == null) {
					// Kept across calls so the pager, dots and timer thread are built once.
					lunboView = inflate(R.layout.a_act_bobao_main_lunbos);
				}
				// isLunbo stays false while lunbos is empty, so a later call after carousel data
				// arrives does the setup; once true, later carousel replies reach the pager only
				// through imageAdapter.notifyDataSetChanged.
				if (!isLunbo) {
					RelativeLayout lunboRl = findRelativeLayoutById(
							R.id.lunboRl, lunboView);
					if (lunbos != null && lunbos.size() > 0) {
						isLunbo = true;
						viewShow(lunboRl);
					} else {
						isLunbo = false;
						viewGone(lunboRl);
						return lunboView;
					}

					LinearLayout lunboLl = (LinearLayout) lunboView
							.findViewById(R.id.lunboLl);
					final ViewPager viewPager = new ViewPager(getContext());
					// Pager size comes from scaling a 640 by 270 design through
					// designWidthToAdaptiveWidth.
					LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
							designWidthToAdaptiveWidth(640),
							designWidthToAdaptiveWidth(270));
					lunboLl.addView(viewPager, ivLp);

					imageAdapter = new ImageAdapter();

					viewPager.setAdapter(imageAdapter);

					final LinearLayout pointLl = (LinearLayout) lunboView
							.findViewById(R.id.pointLl);
					pointLl.removeAllViews();
					// One dot per entry, with only the first filled at the start.
					for (int i = 0; i < lunbos.size(); i++) {
						View inflate = inflate(R.layout.a_dot);
						ImageView dotIv = findImageViewById(R.id.dot_iv_dot,
								inflate);
						dotIv.setBackgroundResource(i == 0 ? R.drawable.dot_full
								: R.drawable.dot_empty);
						ImageView nullIv = findImageViewById(R.id.dot_iv_null,
								inflate);
						viewVisible(nullIv, i != 0);
						pointLl.addView(inflate);
					}
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Fills the dot whose index matches the selected page and empties the
							// rest.
							for (int i = 0; i < pointLl.getChildCount(); i++) {
								ImageView iv = findImageViewById(
										R.id.dot_iv_dot, pointLl.getChildAt(i));
								iv.setBackgroundResource(i == position ? R.drawable.dot_full
										: R.drawable.dot_empty);
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

					// Created on the thread running getView; the timer thread only posts page
					// indexes here, carried in msg.what.
					final Handler handler = new Handler() {
						// 当有消息发送出来的时候就执行Handler的这个方法
						public void handleMessage(Message msg) {
							// 处理UI
							viewPager.setCurrentItem(msg.what);
							super.handleMessage(msg);
						}
					};

					lunboThread = new Thread(new Runnable() {
						@Override
						public void run() {
							while (true) {
								try {
									// Every five seconds moves to the next page, wrapping past the
									// last back to 0; e.g. with 3 entries the pages go 0, 1, 2, 0.
									Thread.sleep(5000);
									int currentItem = viewPager
											.getCurrentItem();
									currentItem = currentItem + 1;
									if (currentItem > lunbos.size() - 1) {
										currentItem = 0;// 重新开始
									}

									handler.sendEmptyMessage(currentItem);

								} catch (InterruptedException e) {
									e.printStackTrace();
									// An interrupt, sent from onDestroy, ends the loop and the
									// thread.
									return;
								}

							}
						}
					});
					lunboThread.start();

				}
				return lunboView;
			} else if (position == 1) {
				// 类别列表
				if (convertView == null
						|| convertView.findViewById(R.id.oneTv) == null) {
					convertView = inflate(R.layout.a_act_bobao_main_cat);
				}

				// tvs is refreshed on every bind, so clickTv highlights the tabs currently on
				// screen.
				tvs = new TextView[] {
						findTextViewById(R.id.oneTv, convertView),
						findTextViewById(R.id.twoTv, convertView),
						findTextViewById(R.id.threeTv, convertView),
						findTextViewById(R.id.fourTv, convertView),
						findTextViewById(R.id.fiveTv, convertView),
						findTextViewById(R.id.sixTv, convertView),
						findTextViewById(R.id.sevenTv, convertView) };

				for (int i = 0; i < tvs.length; i++) {
					TextView tv = tvs[i];
					try {
						BobaoCat bobaoCat = cats.get(i);
						viewShow(tv);
						tv.setText(bobaoCat.getCatName());
						if (i == newIndex) {
							tv.setBackgroundResource(R.drawable.bg_bobao_categery_press);
						} else {
							tv.setBackgroundColor(getResources().getColor(
									R.color.transparent));
						}
						setClick(tv);
					} catch (Exception e) {
						viewGone(tv);
					}
				}

			} else {
				// Checking for titleTv keeps a recycled tab row or carousel view from being used
				// as an article row.
				if (convertView == null
						|| convertView.findViewById(R.id.titleTv) == null) {
					convertView = inflate(R.layout.a_act_bobao_main_list_item);

					vh = new ViewHandler();
					convertView.setTag(vh);
					vh.imageIv = findImageViewById(R.id.imageIv, convertView);
					vh.titleTv = findTextViewById(R.id.titleTv, convertView);
					vh.typeTv = findTextViewById(R.id.typeTv, convertView);
					vh.contentTv = findTextViewById(R.id.contentTv, convertView);
					vh.readCountTv = findTextViewById(R.id.readCountTv,
							convertView);
				} else {
					vh = (ViewHandler) convertView.getTag();
				}
				Bobao bobao = bobaos.get(position - 2);

				setImageViewBg(vh.imageIv, bobao.getImageUrl(),
						R.drawable.default_avatar);
				setText(vh.titleTv, bobao.getTitle());

				String info = bobao.getInfo();
				// Info of 23 or more chars shows its first 22 plus an ellipsis; e.g. 30 chars
				// become 22 and the ellipsis, while 22 chars show whole.
				if (info.length() >= 23) {
					info = info.substring(0, 22) + "···";
				}
				setText(vh.contentTv, info);

				setText(vh.readCountTv, "阅读：" + bobao.getReadCount());

				String typeText = bobao.getTagText();
				if (StringUtils.isNotBlank(typeText)) {
					viewShow(vh.typeTv);
					setText(vh.typeTv, typeText);
					try {
						String typeColor = bobao.getTagColor();
						// Tag color is an "r,g,b" string of decimal parts, e.g. "255,0,0" gives
						// red; a malformed value is skipped and the background is left unchanged.
						String[] split = typeColor.split(",");
						int color = Color.rgb(Integer.parseInt(split[0]),
								Integer.parseInt(split[1]),
								Integer.parseInt(split[2]));
						vh.typeTv.setBackgroundColor(color);
					} catch (Exception e) {
					}

				} else {
					viewGone(vh.typeTv);
				}

			}

			return convertView;

		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public Activity getAdapActivity() {
			return getActivity();
		}

		private class ViewHandler {
			public TextView typeTv;

			public ImageView imageIv;

			public TextView titleTv;

			public TextView contentTv;

			public TextView readCountTv;

		}

		/**
		 * Holder of the article row being bound, reassigned on every article bind.
		 */
		private ViewHandler vh;
	}

	private ImageAdapter imageAdapter;

	private Thread lunboThread;

	/**
	 * Pager over lunbos, inflating one page per entry when the pager asks for it.
	 */
	public class ImageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return lunbos == null ? 0 : lunbos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View inflate = inflate(R.layout.a_act_bobao_main_lunbo);
			ImageView lunboIv = findImageViewById(R.id.lunboIv, inflate);
			final Lunbo lunbo = lunbos.get(position);
			setImageViewBg(lunboIv, lunbo.getImageUrl());

			lunboIv.setOnClickListener(new View.OnClickListener() {

				// Prefix a carousel link must start with to open an article.
				private final String URL_EX = "http://portal.example/portal/broad/info.do?id=";

				@Override
				public void onClick(View v) {
					String hrefUrl = lunbo.getHrefUrl();
					// The article id is read as the part of hrefUrl after the URL_EX prefix;
					// links without that prefix or without a numeric id are ignored.
					long id = -1;
					try {
						if (hrefUrl.startsWith(URL_EX))
							id = Long.valueOf(hrefUrl.substring(URL_EX.length()));
					} catch (Exception e) {
						logThrowable(e);
					}
					if (id > 0) {
						// 跳转到详情
						Intent intent = new Intent(getContext(),
								ActBobaoDetail.class);
						intent.putExtra("id", id);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						openAct(intent);
					}
				}
			});
			// The position tag lets destroyItem find this page again to remove it.
			inflate.setTag(position);
			container.addView(inflate);
			return inflate;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}

	/**
	 * Tab list built in tsBobaoCatList; index 0 is the latest feed and the last index is search.
	 */
	private ArrayList<BobaoCat> cats;

	/**
	 * Each tab click passes the tab's index in cats to clickTv.
	 */
	@ClickMethod(R.id.oneTv)
	protected void clickOne(View v) {
		clickTv(0);
	}

	@ClickMethod(R.id.twoTv)
	protected void clickTwo(View v) {
		clickTv(1);
	}

	@ClickMethod(R.id.threeTv)
	protected void clickThree(View v) {
		clickTv(2);
	}

	@ClickMethod(R.id.fourTv)
	protected void clickFour(View v) {
		clickTv(3);
	}

	@ClickMethod(R.id.fiveTv)
	protected void clickFive(View v) {
		clickTv(4);
	}

	@ClickMethod(R.id.sixTv)
	protected void clickSix(View v) {
		clickTv(5);
	}

	@ClickMethod(R.id.sevenTv)
	protected void clickSeven(View v) {
		clickTv(6);
	}

	@InjectView(R.id.categeryLl)
	private LinearLayout categeryLl;

	/**
	 * Tabs of the floating categeryLl bar, filled in initView.
	 */
	private TextView[] ibs;

	/**
	 * Tabs of list row 1, reset on each bind of that row; null until that row is first drawn.
	 */
	private TextView[] tvs;

	private AlertDialog dialog;

	/**
	 * The last index opens search and leaves the current tab selected.
	 */
	private void clickTv(int index) {
		if (index == cats.size() - 1) {
			// 搜索
			openAct(ActSearch.class);
			return;
		}

		// Clicking the tab that is already selected does nothing.
		if (newIndex != index) {
			for (int i = 0; i < cats.size(); i++) {
				try {

					// An index past either array, or tvs still null before row 1 is drawn, throws
					// here and that tab's highlight is skipped.
					TextView ibTv = ibs[i];
					TextView tsTv = tvs[i];
					if (i == index) {
						ibTv.setBackgroundResource(R.drawable.bg_bobao_categery_press);
						tsTv.setBackgroundResource(R.drawable.bg_bobao_categery_press);
					} else {
						ibTv.setBackgroundColor(getResources().getColor(
								R.color.transparent));
						tsTv.setBackgroundColor(getResources().getColor(
								R.color.transparent));
					}
				} catch (Exception e) {
				}
			}
			newIndex = index;
			// The new tab starts from its first page, so getBobaoHttp replaces the list instead of
			// appending.
			fromSeq = 0;
			if (index == 0) {
				// 最新
				new BroadAPI(getContext()).getBobao(fromSeq, getPageSize(),
						getHttpCallBack());
			} else if (index == cats.size() - 1) {
				// 搜索
				openAct(ActSearch.class);
			} else {
				// 其他分类
				BobaoCat bobaoCat = cats.get(index);
				long id = bobaoCat.getId();
				if (id > 0) {
					new BroadAPI(getContext()).getCatCnList(id, fromSeq,
							getPageSize(), getHttpCallBack());
				}
			}

		}
	}

	// 默认最新
	private int newIndex = 0;

	@Override
	public void onDestroy() {
		// Interrupting the timer thread wakes it from its sleep and ends it.
		if (lunboThread != null)
			lunboThread.interrupt();
		super.onDestroy();
	}

}
