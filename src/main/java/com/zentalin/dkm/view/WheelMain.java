/*
 * Drives five WheelViews found by id in a given layout to pick a date and time. initDateTimePicker
 * fills them with NumericWheelAdapters preset to the current time and, in date mode, hooks the
 * year and month wheels so the day wheel is rebuilt with that month's length; getYMD reads the
 * indices back as text. setStartYear takes effect only if called before initDateTimePicker, which
 * builds the year wheel.
 */
package com.zentalin.dkm.view;

import android.content.Context;
import android.view.View;

import com.zentalin.dkm.R;

import java.util.Calendar;

/**
 * 日期时间选择: 年月日时分五个滚轮
 */
public class WheelMain {

	/** 年份滚轮从起始年往后的年数 */
	private static final int YEAR_COUNT = 10;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private int startYear;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.minute);
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	/**
	 * 初始化选择器, 默认选中当前时间
	 * @param type 1 日期和时间, 2 只有时间
	 */
	public void initDateTimePicker(Context context, int type) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (startYear == 0) {
			startYear = year;
		}

		if (type == 1) {
			wv_year.setVisibility(View.VISIBLE);
			wv_month.setVisibility(View.VISIBLE);
			wv_day.setVisibility(View.VISIBLE);
			// 年
			wv_year.setAdapter(new NumericWheelAdapter(startYear, startYear + YEAR_COUNT, "%d年"));
			wv_year.setCyclic(false);
			// setCyclic(false) runs first so an out-of-range index is clamped, not wrapped: a
			// startYear after the current year shows startYear, and one more than YEAR_COUNT years
			// earlier shows the last year.
			wv_year.setCurrentItem(year - startYear);
			// 月
			wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d月"));
			wv_month.setCyclic(true);
			// Calendar.MONTH is 0-based like the wheel index: March is 2, which is the third
			// label, 03月.
			wv_month.setCurrentItem(month);
			// 日, 天数随年月变化
			wv_day.setCyclic(true);
			// The day adapter must exist before setCurrentItem, which ignores calls while the
			// wheel has no adapter.
			updateDays();
			wv_day.setCurrentItem(day - 1);
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays();
				}
			};
			// Listeners are added after the initial setCurrentItem calls, so the setup itself does
			// not trigger extra updateDays calls.
			wv_year.addChangingListener(listener);
			wv_month.addChangingListener(listener);
		} else {
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
		// 时
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d时"));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);
		// 分
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d分"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);
	}

	/** 按选中的年月设置当月天数 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, startYear + wv_year.getCurrentItem());
		calendar.set(Calendar.MONTH, wv_month.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// February of a leap year gives 29, so the labels run 01日 to 29日; setAdapter moves a
		// selected 31st to the last day.
		wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d日"));
	}

	public void setHour(int hour) {
		wv_hours.setCurrentItem(hour);
	}

	public void setMinute(int minute) {
		wv_mins.setCurrentItem(minute);
	}

	/**
	 * @return 选中的日期时间, 格式 yyyy-MM-dd HH:mm
	 */
	public String getYMD() {
		// Indices are 0-based, so one is added to month and day: month index 0 and day index 4
		// give -01-05. In time-only mode the hidden wheels keep index 0, so the date part reads
		// startYear-01-01.
		return (startYear + wv_year.getCurrentItem()) + "-" + pad(wv_month.getCurrentItem() + 1) + "-"
				+ pad(wv_day.getCurrentItem() + 1) + " " + getHour() + ":" + getMinute();
	}

	/** @return 选中的小时, 两位 HH */
	public String getHour() {
		return pad(wv_hours.getCurrentItem());
	}

	/** @return 选中的分钟, 两位 mm */
	public String getMinute() {
		return pad(wv_mins.getCurrentItem());
	}

	private String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
