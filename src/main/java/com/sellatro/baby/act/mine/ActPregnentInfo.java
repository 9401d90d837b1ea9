/*
 * Lets the user set a due date in one of two ways and hands it back to the calling screen. Three
 * panels, switched by llShow, hold wheel pickers: a year/month/day set for the last period, a
 * wheel of cycle lengths, and a year/month/day set for the due date itself. Each panel's wheels
 * are built the first time its click handler runs, guarded by an isInit flag. The last-period and
 * cycle wheels both write last period plus about 280 days into dateTv, while the due-date wheels
 * write their own date there, so whichever changed last decides its text. clickSave returns that
 * text only if it parses as yyyy-MM-dd.
 */
package com.sellatro.baby.act.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.compenent.wheelview.ArrayWheelAdapter;
import cn.com.melnovia.compenent.wheelview.OnWheelChangedListener;
import cn.com.melnovia.compenent.wheelview.WheelView;
import cn.com.melnovia.utils.DateUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.core.utils.DateUtilsNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActPregnentInfo extends BaseActivity {

	@InjectView(R.id.lastTv)
	private TextView lastTv;
	@InjectView(R.id.typeTv)
	private TextView typeTv;
	@InjectView(R.id.dateTv)
	private TextView dateTv;

	@InjectView(R.id.lastLl)
	private LinearLayout lastLl;
	@InjectView(R.id.rangeLl)
	private LinearLayout rangeLl;
	@InjectView(R.id.dateLl)
	private LinearLayout dateLl;

	@InjectView(R.id.yearLastWv)
	private WheelView yearLastWv;
	@InjectView(R.id.monthLastWv)
	private WheelView monthLastWv;
	@InjectView(R.id.dayLastWv)
	private WheelView dayLastWv;
	@InjectView(R.id.typeWv)
	private WheelView typeWv;

	@InjectView(R.id.yearDateWv)
	private WheelView yearDateWv;
	@InjectView(R.id.monthDateWv)
	private WheelView monthDateWv;
	@InjectView(R.id.dayDateWv)
	private WheelView dayDateWv;

	/**
	 * Set once a panel's wheels are built, so later clicks only switch panels; isInitType also
	 * tells setLastTv whether the cycle wheel can be read.
	 */
	private boolean isInitLast;
	private boolean isInitType;
	private boolean isInitDate;

	/**
	 * Number of rows each wheel shows at once.
	 */
	private int visibleItems = 5;

	/**
	 * An index into the last-period year array, not a year, so that array needs at least 30
	 * entries for yearArray[initYearItem] below; initMonthItem and initDayItem are zero-based
	 * indices that are replaced with today's month and day when a date panel is built.
	 */
	private int initYearItem = 18 + 11;
	private int initMonthItem = 5;
	private int initDayItem = 15 - 1;

	/**
	 * Selected wheel indices, kept so the listeners can clamp the day when the month or year
	 * changes; the Date copies below do the same for the due-date wheels.
	 */
	private int currentYearItem = initYearItem;
	private int currentMonthItem = initMonthItem;
	private int currentDayItem = initDayItem;

	/**
	 * Index 50 into the due-date year array, which therefore needs at least 51 entries.
	 */
	private int initYearDateItem = 20 + 30;
	private int currentYearDateItem = initYearDateItem;
	private int currentMonthDateItem = initMonthItem;
	private int currentDayDateItem = initDayItem;

	/**
	 * Panels in the order llShow indexes them: 0 last period, 1 cycle, 2 due date.
	 */
	private LinearLayout[] lls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_pregnent_info);

		lls = new LinearLayout[] { lastLl, rangeLl, dateLl };

	}

	public void clickBack(View v) {
		closeAct();
	}

	public void clickLast(View v) {

		// Wheels are built only on the first click; later clicks just reveal the panel.
		if (!isInitLast) {
			isInitLast = !isInitLast;

			initWheelLast();
		}
		llShow(0);
	}

	private void initWheelLast() {
		// Month is Calendar's zero-based month and the day item is the day of month minus one,
		// e.g. the 15th becomes item 14.
		Calendar c = Calendar.getInstance();
		initMonthItem = c.get(Calendar.MONTH);
		initDayItem = c.get(Calendar.DAY_OF_MONTH) - 1;

		yearLastWv.setVisibleItems(visibleItems);
		monthLastWv.setVisibleItems(visibleItems);
		dayLastWv.setVisibleItems(visibleItems);
		String[] yearArray = DateUtilsNew.getYearArray();
		yearLastWv.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		// Attached before the first setCurrentItem, while the month and day wheels have no adapter
		// yet; a setLastTv run at that point reads empty text, fails to parse and leaves dateTv
		// untouched.
		yearLastWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A year change rebuilds the day list only while month item 1 is selected; for any
				// other month the list is left as it is.
				if (currentMonthItem == 1) {
					String nowYear = getWvItem(yearLastWv);
					String[] dayArray = DateUtilsNew.getDayArray(nowYear, currentMonthItem);
					dayLastWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					// Clamp the kept day to the new list, e.g. item 30 in a 29-entry list becomes
					// item 28.
					if (currentDayItem >= dayArray.length) {
						currentDayItem = dayArray.length - 1;
					}
					dayLastWv.setCurrentItem(currentDayItem);
				}
				currentYearItem = newValue;
				setLastTv();
			}
		});
		yearLastWv.setCurrentItem(initYearItem);
		monthLastWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getMonthArray()));
		monthLastWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String nowYear = getWvItem(yearLastWv);
				// The day list is rebuilt on every month change, from the year now shown and the
				// new month index.
				String[] dayArray = DateUtilsNew.getDayArray(nowYear, newValue);
				dayLastWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayItem >= dayArray.length) {
					currentDayItem = dayArray.length - 1;
				}
				dayLastWv.setCurrentItem(currentDayItem);
				currentMonthItem = newValue;

				setLastTv();
			}
		});
		monthLastWv.setCurrentItem(initMonthItem);
		// Initial day list for the preset year and today's month, set before the day listener is
		// attached.
		dayLastWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getDayArray(yearArray[initYearItem], initMonthItem)));
		dayLastWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayItem = newValue;
				setLastTv();
			}
		});
		dayLastWv.setCurrentItem(initDayItem);
	}

	/**
	 * Shows the last-period date and fills dateTv with that date plus an offset. The offset is 280
	 * days (40 weeks) until the cycle wheel exists, and 280 days shifted by the cycle's difference
	 * from 28 days (cycle = item + 20) after that. Parse
	 * failures, such as an empty wheel, are swallowed and leave dateTv unchanged.
	 */
	private void setLastTv() {
		setText(lastTv, getYmd());
		int days = 40 * 7;
		try {
			if (isInitType) {
				// E.g. cycle item 12 means 32 days, giving 280 + 4 = 284 days.
				days = 40 * 7 + (typeWv.getCurrentItem() + 20 - 28);
			}
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the minus one on the month text; adding to
			// DAY_OF_YEAR rolls over into later months and years.
			cal.set(Integer.parseInt(getWvItem(yearLastWv)),
					Integer.parseInt(getWvItem(monthLastWv)) - 1,
					Integer.parseInt(getWvItem(dayLastWv)));
			cal.add(Calendar.DAY_OF_YEAR, days);
			Date da = cal.getTime();// 获得时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(da);
			dateTv.setText(date);
		} catch (Exception e) {

		}
	}

	private String getYmd() {
		return getWvItem(yearLastWv) + "-" + getWvItem(monthLastWv) + "-"
				+ getWvItem(dayLastWv);
	}

	/**
	 * Returns the current row's text, or an empty string if reading it throws (such as with no
	 * adapter), so callers must cope with empty text.
	 */
	private String getWvItem(WheelView wv) {
		String result = "";
		try {
			result = wv.getAdapter().getItem(wv.getCurrentItem());
		} catch (Exception e) {

		}

		return result;

	}

	/**
	 * Unlike clickLast, the panel is shown before its wheel is built.
	 */
	public void clickRange(View v) {
		llShow(1);

		if (!isInitType) {
			isInitType = isInitType ? false : true;

			initWheelType();
		}
	}

	private void initWheelType() {
		typeWv.setVisibleItems(visibleItems);
		// Row k stands for a cycle of k + 20 days, 20 to 45 in all; the + 20 in setLastTv and in
		// the listener below rely on this offset.
		String[] typeArray = new String[26];
		for (int i = 20; i < (26 + 20); i++) {
			typeArray[i - 20] = i + "天";
		}
		typeWv.setAdapter(new ArrayWheelAdapter<String>(typeArray));
		typeWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Repeats setLastTv's date sum but leaves lastTv alone; if the last-period wheels
				// hold no parsable values the sum is skipped and dateTv keeps its text.
				typeTv.setText(getWvItem(typeWv));

				try {
					// For example, the default item 8 gives 280 + (8 + 20 - 28) = 280 days.
					int days = 40 * 7 + (typeWv.getCurrentItem() + 20 - 28);

					Calendar cal = Calendar.getInstance();
					cal.set(Integer.parseInt(getWvItem(yearLastWv)),
							Integer.parseInt(getWvItem(monthLastWv)) - 1,
							Integer.parseInt(getWvItem(dayLastWv)));
					cal.add(Calendar.DAY_OF_YEAR, days);
					Date da = cal.getTime();// 获得时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String date = sdf.format(da);
					dateTv.setText(date);
				} catch (Exception e) {

				}

			}
		});
		// Row 8, a 28-day cycle, is the default.
		typeWv.setCurrentItem(8);
	}

	public void clickDate(View v) {
		llShow(2);

		if (!isInitDate) {
			isInitDate = !isInitDate;

			initWheelDate();
		}
	}

	private void initWheelDate() {
		Calendar c = Calendar.getInstance();
		initMonthItem = c.get(Calendar.MONTH);
		initDayItem = c.get(Calendar.DAY_OF_MONTH) - 1;

		yearDateWv.setVisibleItems(visibleItems);
		monthDateWv.setVisibleItems(visibleItems);
		dayDateWv.setVisibleItems(visibleItems);
		// A different year list from the last-period wheels, so the same index can mean a
		// different year.
		String[] yearArray = DateUtils.getEdcYearArray();
		yearDateWv.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		yearDateWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same month-item-1 rebuild and clamp as the last-period year wheel, using the
				// due-date wheels' own state.
				if (currentMonthDateItem == 1) {
					String nowYear = getWvItem(yearDateWv);
					String[] dayArray = DateUtilsNew.getDayArray(nowYear,
							currentMonthDateItem);
					dayDateWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					if (currentDayDateItem >= dayArray.length) {
						currentDayDateItem = dayArray.length - 1;
					}
					dayDateWv.setCurrentItem(currentDayDateItem);
				}
				currentYearDateItem = newValue;
				setDateTv();
			}
		});
		yearDateWv.setCurrentItem(initYearDateItem);
		monthDateWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getMonthArray()));
		monthDateWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String nowYear = getWvItem(yearDateWv);
				String[] dayArray = DateUtilsNew.getDayArray(nowYear, newValue);
				dayDateWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayDateItem >= dayArray.length) {
					currentDayDateItem = dayArray.length - 1;
				}
				dayDateWv.setCurrentItem(currentDayDateItem);
				currentMonthDateItem = newValue;

				setDateTv();
			}
		});
		monthDateWv.setCurrentItem(initMonthItem);
		dayDateWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getDayArray(yearArray[initYearDateItem], initMonthItem)));
		dayDateWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayDateItem = newValue;
				setDateTv();
			}
		});
		dayDateWv.setCurrentItem(initDayItem);
	}

	/**
	 * Overwrites any computed date in dateTv with the picked due date, joined as year-month-day
	 * from the raw wheel texts.
	 */
	protected void setDateTv() {
		setText(dateTv, getYmd1());
	}

	private String getYmd1() {
		return getWvItem(yearDateWv) + "-" + getWvItem(monthDateWv) + "-"
				+ getWvItem(dayDateWv);
	}

	/**
	 * Shows only panel i and hides the rest; an i outside 0 to 2 hides all three.
	 */
	private void llShow(int i) {
		for (int j = 0; j < lls.length; j++) {
			LinearLayout ll = lls[j];
			this.logInfo("i:" + i);
			this.logInfo("j:" + j);
			this.viewVisible(ll, i == j);
		}
	}

	/**
	 * Empty or unparsable dateTv text shows a toast and keeps the screen open; otherwise the text
	 * goes back as the edc_ymd extra with an OK result.
	 */
	public void clickSave(View v) {
		String ymd = dateTv.getText().toString();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.parse(ymd);
		} catch (ParseException e) {
			toast("还没有选择预产期");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("edc_ymd", ymd);
		closeActForResultOk(intent);
	}

	/**
	 * Hides all three panels; the init flags stay set, so reopening a panel does not rebuild its
	 * wheels.
	 */
	public void clickShadow(View v) {
		for (int j = 0; j < lls.length; j++) {
			LinearLayout ll = lls[j];
			this.viewGone(ll);
		}
	}

}
