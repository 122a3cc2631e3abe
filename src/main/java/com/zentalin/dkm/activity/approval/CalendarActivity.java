/*
 * Attendance calendar screen: a Caldroid month grid with markers for each day, above a list of
 * subordinates' sign states for the selected day. Each month change clears the stored day states
 * and requests the month's states. showMarkersForcalendar fills unUsualDates from that answer and
 * paints the markers. The day list for the selected date is then fetched and put into the adapter
 * by setStateShow. Selecting a date queues it in selecDates, repaints the old and new selection
 * through setMarkerForDate, and fetches that day unless it lies in the future. The field date is
 * the shared selected day: list clicks, onActivityResult and both requests all read it.
 */
package com.zentalin.dkm.activity.approval;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListUnderlingStatesAdapter;
import com.zentalin.dkm.entity.MyUnderlingSignsStateEntity;
import com.zentalin.dkm.entity.StateForDateEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CalendarActivity.java
 * @Description: 考情查询日历控件
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The message code h receives once the worker thread has looked up the today view.
	 */
	private static final int GET_TVTODAY_OK = 0X05;

	private CaldroidFragment caldroidFragment;
	/**
	 * The selected day. It starts at today's midnight, is replaced by each tapped date, and keeps
	 * its day of month when the month changes.
	 */
	private Date date;

	/**
	 * setMarkerForDate removes the head of this queue once two dates are held. The head is
	 * therefore always the previously highlighted date, whose normal look must be restored.
	 */
	private LinkedList<Date> selecDates = new LinkedList<Date>(); // 记录选中的日期

	// 分别标记，0：未签收/签退；1：异常；3:未签收/签退及异常标记

	private HashMap<Date, Integer> unUsualDates = new HashMap<Date, Integer>();

	private ListView lvUnderlingStates;

	private ListUnderlingStatesAdapter adapter;

	/**
	 * The same list instance is handed to the adapter in setViews.
	 */
	private List<MyUnderlingSignsStateEntity> data = new ArrayList<MyUnderlingSignsStateEntity>();

	/**
	 * The first onChangeMonth fetches the day list for date as it stands. Later calls first move
	 * date into the new month.
	 */
	private boolean isFirstChanggeMonth = true; // 第一次切换月份，标志

	private TextView tvSelectDate; // 日历隐藏后，selectdState在它里面显示

	private ImageButton ibCalendarFlag;

	private LinearLayout llCalendar;

	private TextView mTxtData;

	/**
	 * Month as Caldroid reports it in onChangeMonth, where it is 1-based. emailSignInMonthReport
	 * builds the report month from this field and mYear.
	 */
	int mMonth;

	int mYear;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and can touch
	 * views. It ignores msg.what: any message attaches the today listener if the view has been
	 * found.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (tvToday != null) {

				tvToday.setOnClickListener(CalendarActivity.this);
			}
		};

	};

	/**
	 * Written from the worker thread in getTvToday. It stays null until then, or for good if the
	 * view did not exist yet.
	 */
	protected TextView tvToday;
	/**
	 * Toggled by the arrow button in onClick.
	 */
	private boolean iscalendarVisible = true;

	/**
	 * Every callback is empty, so an instance of this class reacts to no animation event.
	 */
	class MyAnimatorListener implements Animator.AnimatorListener{

		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator arg0) {


		}

		@Override
		public void onAnimationStart(Animator arg0) {


		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		// Clears hours, minutes, seconds and milliseconds so the starting date names today as a day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		date = cal.getTime();

		findViews();
		setViews();
	}

	private void findViews() {

		// This activity is passed as the title bar's click listener. onClick handles
		// R.id.title_calendar_tv_right by sending the report.
		TitleUtils.setTitleBarForCalendar(this, getResources().getString(R.string.title_attendance_calendar), getString(R.string.title_attendance_report),CalendarActivity.this);
		caldroidFragment = new CaldroidFragment();

		// Runs before the fragment is committed and while unUsualDates is still empty, so today
		// gets the plain "ok" today background and red text.
		setTodayStyle();
		// commit only schedules the transaction, so the fragment's own views, such as the today
		// button, exist only some time later.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_calendar_fragment, caldroidFragment).commit();
		mTxtData = caldroidFragment.getMonthTitleTextView();

		// The today view is not available yet, so it is looked up one second later on another
		// thread.
		getTvToday();
		caldroidFragment.setCaldroidListener(new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				// The new date goes to the tail. setMarkerForDate then pops the old head and
				// restores its look.
				selecDates.addLast(date);

				// Updated before marking and fetching, because both of them read the shared field.
				CalendarActivity.this.date = date;

				setMarkerForDate(date);

				// 未来的日期不请求数据
				if (date.getTime() <= new Date().getTime()) {
					// 批量请求数据
					DialogUtil.showLoadingDialog(CalendarActivity.this);
					// The loading dialog shown above is closed by this request's success or
					// failure callback.
					getStateListForDate(CalendarActivity.this.date);
				} else {
					// A future day has no data, so the list is emptied rather than left showing
					// the previous day.
					adapter.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(CalendarActivity.this, "超过今天", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onChangeMonth(int month, int year) {

				mMonth = month;
				mYear = year;

				super.onChangeMonth(month, year);

				// Markers for the old month are dropped here. The month request below refills the
				// map when it answers.
				unUsualDates.clear();

				// 请求数据,显示异常标记
				getMothStateList(StringUtil.parseIntToDate(year, month));

				// On the first call, date is still today from onCreate, so it is fetched without
				// moving it.
				if (isFirstChanggeMonth) {
					// 批量请求当前日期的数据

					getStateListForDate(CalendarActivity.this.date);
					isFirstChanggeMonth = false;
				} else {
					// 重新替换选择的日期
					Calendar cal = Calendar.getInstance();
					cal.setTime(CalendarActivity.this.date);
					// Caldroid months are 1-based here, hence month - 1. For example, 2015-03-18
					// moved to month 4 of 2015 becomes 2015-04-18, keeping the day; adding the
					// months keeps 2015-03-31 in April as 2015-04-30.
					cal.add(Calendar.MONTH, (year - cal.get(Calendar.YEAR)) * 12 + month - 1 - cal.get(Calendar.MONTH));
					// The moved date is queued but not repainted here. It is highlighted when the
					// month answer arrives, through showMarkersForcalendar or the empty-month
					// branch.
					CalendarActivity.this.date = cal.getTime();
					selecDates.add(CalendarActivity.this.date);

					// 批量请求数据
					getStateListForDate(CalendarActivity.this.date);

				}

			}

		});
		lvUnderlingStates = (ListView) findViewById(R.id.lv_my_underling_signs);

		tvSelectDate = (TextView) findViewById(R.id.tv_calendar_select_date);

		ibCalendarFlag = (ImageButton) findViewById(R.id.ib_calendar_view_flag);
		ibCalendarFlag.setOnClickListener(this);

		llCalendar = (LinearLayout) findViewById(R.id.ll_calendar);

	}

	/**
	 * Waits one second on a worker thread so the fragment has time to build its views, then looks
	 * up the today view. It posts to h so that the listener is set on the UI thread. If the view
	 * is still missing, findViewById gives null and no listener is attached.
	 */
	private void getTvToday() {
		new Thread() {
			@Override
			public void run() {

				SystemClock.sleep(1000);
				tvToday = (TextView) findViewById(R.id.calendar_tv_today);

				// Message.obtain with h as target makes sendToTarget deliver the message to
				// h.handleMessage.
				Message msg = Message.obtain(h, GET_TVTODAY_OK);
				msg.sendToTarget();
			};
		}.start();
	}

	private void setViews() {

		adapter = new ListUnderlingStatesAdapter(this, data);
		lvUnderlingStates.setAdapter(adapter);
		lvUnderlingStates.setFocusable(true);
		lvUnderlingStates.setFocusableInTouchMode(true);

		lvUnderlingStates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				Bundle bundle = new Bundle();
				// position indexes the adapter's current data, which setStateShow has ordered with
				// the current user first.
				bundle.putString("INTENT_KEY_CALENDAR_USERID", adapter.getData().get( position).getId());
				bundle.putString("INTENT_KEY_CALENDAR_PHOTO", adapter.getData().get( position).getPhoto());
				// Passes the selected day. The result comes back in onActivityResult under
				// REQUEST_CODE_OF_GOTO_APPROVAL_VIEW.
				bundle.putSerializable("INTENT_KEY_CALENDAR_DATE", date);
				bundle.putSerializable("INTENT_KEY_CALENDAR_NAME", adapter.getData().get( position).getName());
				ActivityUtil.startActivityForResult(CalendarActivity.this, ApprovalListActivity.class, bundle, ConstUtil.REQUEST_CODE_OF_GOTO_APPROVAL_VIEW);
			}
		});

	}

	/** 标注日期 */
	private void setMarkerForDate(Date date) {

		if (caldroidFragment != null) {

			// With two or more queued dates, the oldest is the previous selection. It gets back
			// the today style, its stored state marker, or white if no state is stored.
			if (selecDates.size() >= 2) {
				Date oldDate = selecDates.removeFirst();
				if (isToday(oldDate)) {
					setTodayStyle();
				} else if (unUsualDates.containsKey(oldDate)) {

					// This lookup needs the exact Date key stored by showMarkersForcalendar. It
					// does not use the day-string comparison of contantsDate.
					switch (unUsualDates.get(oldDate)) {
					case StateForDateEntity.STATE_CODE_ONLY_UNSEEN:
						setBackgroundResourceForDate(R.drawable.shape_calendar_state0, oldDate);
						break;
					case StateForDateEntity.STATE_CODE_ONLY_UNNORMAl:
						setBackgroundResourceForDate(R.drawable.shape_calendar_unnormal, oldDate);

						break;
					case StateForDateEntity.STATE_CODE_BOTH:
						setBackgroundResourceForDate(R.drawable.shape_calendar_unnormal_and_state0, oldDate);
						break;
					}

				} else {
					setBackgroundResourceForDate(R.color.white, oldDate);

				}

			}

			// contantsDate matches by formatted day, so a date with any time of day finds its
			// stored state.
			if (contantsDate(date)) {
				switch (getValue(date)) {
				case StateForDateEntity.STATE_CODE_ONLY_UNSEEN:
					setBackgroundResourceForDate(R.drawable.shape_calendar_target_day_unseen, date);
					break;
				case StateForDateEntity.STATE_CODE_ONLY_UNNORMAl:
					setBackgroundResourceForDate(R.drawable.shape_calendar_target_day_unnormal, date);
					break;
				case StateForDateEntity.STATE_CODE_BOTH:
					setBackgroundResourceForDate(R.drawable.shape_calendar_target_day_both, date);
					break;
				}

			} else {
				// A selected day with no stored state gets the plain "ok" target background.
				setBackgroundResourceForDate(R.drawable.shape_calendar_target_day_ok, date);

				// The queue is empty only when a month answer repaints date before any date was
				// selected. In that case today keeps its today style.
				if (isToday(date) && selecDates.size() == 0) {
					setTodayStyle();
				}
			}
			caldroidFragment.refreshView();
		}

	}

	/**
	 * Scans every entry and compares the dates as strings from StringUtil.formatDateToString, so
	 * the time of day is ignored. Each call is linear in the month's stored entries.
	 */
	private boolean contantsDate(Date date) {

		Set<Map.Entry<Date, Integer>> set = unUsualDates.entrySet();

		Iterator<Map.Entry<Date, Integer>> iterator = set.iterator();
		while (iterator.hasNext()) {

			Map.Entry<Date, Integer> entry = iterator.next();

			if (StringUtil.formatDateToString(entry.getKey()).equals(StringUtil.formatDateToString(date))) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Uses the same scan as contantsDate. It returns 0 when no day matches, so callers consult it
	 * only after contantsDate is true.
	 */
	private int getValue(Date date) {

		Set<Map.Entry<Date, Integer>> set = unUsualDates.entrySet();

		Iterator<Map.Entry<Date, Integer>> iterator = set.iterator();
		while (iterator.hasNext()) {

			Map.Entry<Date, Integer> entry = iterator.next();

			if (StringUtil.formatDateToString(entry.getKey()).equals(StringUtil.formatDateToString(date))) {
				return entry.getValue();
			}

		}
		return 0;
	}

	/** 设置“今天”的样式 */
	private void setTodayStyle() {
		// This holds the current time of day, so the state lookups below depend on the day-string
		// match in contantsDate and getValue.
		Date date = new Date();

		if (contantsDate(date)) {
			switch (getValue(date)) {
			case StateForDateEntity.STATE_CODE_ONLY_UNSEEN:
				setBackgroundResourceForDate(R.drawable.shape_calendar_today_unseen, date);
				break;
			case StateForDateEntity.STATE_CODE_ONLY_UNNORMAl:
				setBackgroundResourceForDate(R.drawable.shape_calendar_today_unnormal, date);

				break;
			case StateForDateEntity.STATE_CODE_BOTH:
				setBackgroundResourceForDate(R.drawable.shape_calendar_today_both, date);
				break;
			}
		} else {
			setBackgroundResourceForDate(R.drawable.shape_calendar_today_ok, date);
		}

		// Today's text turns red whatever its state.
		caldroidFragment.setTextColorForDate(R.color.title_red, date);

		caldroidFragment.refreshView();

	}

	/**
	 * 判断是否今天
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isToday(Date date) {

		// Compares yyyy-MM-dd strings, so any time on today's date counts as today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String now = sdf.format(new Date());

		String today = sdf.format(date);

		return now.equals(today);
	}

	/** 回到今天 */
	private void seekToToday() {
		if (caldroidFragment != null) {
			caldroidFragment.moveToDate(new Date());
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void getMothStateList(Date date) {
		DialogUtil.cancleLoadingDialog();
		DialogUtil.showLoadingDialog(this);
		// The month is sent as yyyy-MM, for example a date in April 2015 becomes 2015-04.
		HttpUtil.getMonthStateList(SharedPrefUtil.getCustomerId(), new SimpleDateFormat("yyyy-MM").format(date), SharedPrefUtil.getCompanyId(), SharedPrefUtil.getManagerStr(),
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						DialogUtil.cancleLoadingDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {

						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil.parseToJsonObj(arg2);
							if (JsonUtil.isSuccess(obj)) {

								JSONArray ary = obj.getJSONArray("msg");

								// A month with no states paints no markers and only highlights the
								// selected date.
								if (ary.length() == 0) {
									setMarkerForDate(CalendarActivity.this.date);

								} else {

									Gson gson = new Gson();
									List<StateForDateEntity> statesList = gson.fromJson(ary.toString(),
											new TypeToken<List<StateForDateEntity>>() {
											}.getType());

									showMarkersForcalendar(statesList);
								}
							} else {
								JsonUtil.toastWrongMsg(CalendarActivity.this, obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 逐步为每一天更改标志
	 */
	private void showMarkersForcalendar(List<StateForDateEntity> statesList) {

		// Turns each day's state into a marker and a stored code. For example, state "0" with
		// attres "p_att_res_00" gives STATE_CODE_ONLY_UNSEEN. State "0" with any other attres
		// gives STATE_CODE_BOTH. Any state other than "0" with another attres gives
		// STATE_CODE_ONLY_UNNORMAl.
		for (int i = 0; i < statesList.size(); i++) {

			StateForDateEntity state = statesList.get(i);

			String stateStr = state.getState();

			// This parsed Date becomes the map key, and setMarkerForDate's restore step looks it
			// up exactly.
			Date currentDate = StringUtil.parseStringToDate(state.getDate());

			boolean isNotBeSeen = "0".equalsIgnoreCase(stateStr);

			// Only the two listed attres values count as usual. A null attres is unusual too,
			// because equalsIgnoreCase(null) is false.
			boolean isUnUsual = !("p_att_res_00".equalsIgnoreCase(state.getAttres()) || "p_att_res_01".equalsIgnoreCase(state.getAttres()));

			// Stays -1 when the day is both signed and usual. Such a day gets no marker and is not
			// stored, so it is drawn like a day without an entry.
			int result = StateForDateEntity.STATE_CODE_OK;
			if (isNotBeSeen && isUnUsual) {

				result = StateForDateEntity.STATE_CODE_BOTH;
				setMarkerForDate(currentDate, R.drawable.shape_calendar_unnormal_and_state0);
			}
			if (isNotBeSeen && !isUnUsual) {
				result = StateForDateEntity.STATE_CODE_ONLY_UNSEEN;
				setMarkerForDate(currentDate, R.drawable.shape_calendar_state0);
			}

			if (!isNotBeSeen && isUnUsual) {
				result = StateForDateEntity.STATE_CODE_ONLY_UNNORMAl;
				setMarkerForDate(currentDate, R.drawable.shape_calendar_unnormal);

			}
			if (result != StateForDateEntity.STATE_CODE_OK) {
				unUsualDates.put(currentDate, result);
			}

		}

		// Runs after the plain markers so the selection highlight and the today style are painted
		// over them, not the other way round.
		setMarkerForDate(this.date);
		setTodayStyle();

	}

	/**
	 * Paints a single day. Unlike the one-argument overload, it leaves selecDates alone.
	 */
	private void setMarkerForDate(Date currentDate, int colorId) {
		if (caldroidFragment != null) {
			setBackgroundResourceForDate(colorId, currentDate);
			caldroidFragment.refreshView();
		}
	}

	private void getStateListForDate(Date date) {
		// The day is sent in the form StringUtil.formatDateToString produces, the same form the
		// day-matching helpers compare.
		HttpUtil.getStateListForDate(SharedPrefUtil.getCustomerId(), StringUtil.formatDateToString(date), SharedPrefUtil.getCompanyId(), SharedPrefUtil.getManagerStr(),
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						DialogUtil.cancleLoadingDialog();

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil.parseToJsonObj(arg2);
							JSONArray ary = obj.optJSONArray("msg");
							if (JsonUtil.isSuccess(obj)) {
								// An empty day clears the list so no earlier day's rows remain.
								if (ary.length() > 0) {

									Gson gson = new Gson();
									List<MyUnderlingSignsStateEntity> underlingSigns = gson.fromJson(ary.toString(),
											new TypeToken<List<MyUnderlingSignsStateEntity>>() {
											}.getType());
									setStateShow(underlingSigns);

								} else {
									adapter.clear();
									adapter.notifyDataSetChanged();

								}
							} else {
								JsonUtil.toastWrongMsg(CalendarActivity.this, obj);
							}

						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 设置数据
	 */
	private void setStateShow(List<MyUnderlingSignsStateEntity> underlingSigns) {
		// Moves the current user's entry to the front. For example, ids [A, me, B] become [me, A,
		// B]. Only the first match is moved, and the order is unchanged if there is none.
		adapter.clear();
		MyUnderlingSignsStateEntity myState = null;
		int myPos = 0;
		for (int i = 0; i < underlingSigns.size(); i++) {
			MyUnderlingSignsStateEntity state = underlingSigns.get(i);
			if (SharedPrefUtil.getCustomerId().equals(state.getId())) {
				myState = state;
				myPos = i;
				break;
			}
		}
		if (myState != null) {
			underlingSigns.remove(myPos);
			underlingSigns.add(0, myState);
		}
		adapter.add(underlingSigns);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ib_calendar_view_flag:

			// Hiding the grid shows the selected day as text in its place, so the date stays
			// visible.
			if (iscalendarVisible) {
				llCalendar.setVisibility(View.GONE);
				tvSelectDate.setVisibility(View.VISIBLE);
				tvSelectDate.setText(StringUtil.formatDateToString(date));
				ibCalendarFlag.setImageResource(R.drawable.calendar_bottom_arrow);
				iscalendarVisible = false;
			} else {
				llCalendar.setPivotX(0);
				llCalendar.setVisibility(View.VISIBLE);
				tvSelectDate.setVisibility(View.GONE);
				ibCalendarFlag.setImageResource(R.drawable.calendar_top_arrow);
				iscalendarVisible = true;

			}

			break;

		case R.id.calendar_tv_today:

			seekToToday();

			break;
		 case R.id.title_calendar_tv_right:
             emailSignInMonthReport();
			 break;

		}

	}
    String mdata ;
	// 考情报告发邮件
	private void emailSignInMonthReport() {
		// Pads a one-digit month. For example, 2015 and 4 give "2015-4", which is 6 characters and
		// becomes "2015-04". A two-digit month such as "2015-11" already has 7 characters and is
		// kept. The values come from the last onChangeMonth.
		mdata = mYear + "-" + mMonth;
		if(mdata.length()<7)
		{
			mdata= mdata.split("-")[0] +"-0"+mdata.substring(mdata.length()-1,mdata.length());
		}
		DialogUtil.dialog2(CalendarActivity.this,"提交提示","确定发送考情报告?","取消","确定",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button only closes the dialog. Any other button closes it and sends the
				// report.
				if(R.id.dialog_btn_left == v.getId())
				{
					DialogUtil.cancleDialog2();
				}else
				{
					DialogUtil.cancleDialog2();
					DialogUtil.showLoadingDialog(CalendarActivity.this);
					HttpUtil.emailSignInMonthReport(SharedPrefUtil.getCustomerId(), SharedPrefUtil.getCompanyId(), mdata, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers, String s) {
							DialogUtil.cancleLoadingDialog();
							JSONObject obj = JsonUtil.parseToJsonObj(s);
							try {
								// Both outcomes show the server's message through toastWrongMsg.
								if(JsonUtil.isSuccess(obj))
								{
									JsonUtil.toastWrongMsg(CalendarActivity.this,obj);
								}else
								{
									JsonUtil.toastWrongMsg(CalendarActivity.this,obj);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							DialogUtil.cancleLoadingDialog();
						}
					});
				}
			}
		});

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result refetches. The markers are cleared first so the month answer rebuilds
        // unUsualDates from scratch.
        if(ConstUtil.REQUEST_CODE_OF_GOTO_APPROVAL_VIEW == requestCode && RESULT_OK == resultCode)
        {
			unUsualDates.clear();
			getMothStateList(date);
            getStateListForDate(date);
        }
    }

	private void setBackgroundResourceForDate(int resId, Date date) {
		// Also used with R.color.white. getDrawable on a color resource gives a ColorDrawable.
		caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(resId), date);
	}
}
