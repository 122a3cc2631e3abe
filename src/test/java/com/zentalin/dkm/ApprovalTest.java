/*
 * Exercises the attendance review screens: the calendar, the per-person approval list, the map
 * view and the month report mail, all under Robolectric against the stub server. team() builds the
 * shared state through direct posts: a manager logged in on the device, and a colleague who has
 * joined that manager's company and has a start date, a photo and two signs today. The helpers
 * read what the screens draw rather than their data. rows flattens each list row's visible text
 * views, label and roundButton find shown texts, and tapDay and marked reach into the Caldroid
 * grids and background map. Screens are chained by next, and back replays a finished screen's
 * result into the screen that started it.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;
import com.zentalin.dkm.activity.approval.ApprovalActivity;
import com.zentalin.dkm.activity.approval.ApprovalListActivity;
import com.zentalin.dkm.activity.approval.CalendarActivity;
import com.zentalin.dkm.adapter.ListUnderlingStatesAdapter;
import com.zentalin.dkm.entity.MyUnderlingSignsStateEntity;
import com.zentalin.dkm.util.SharedPrefUtil;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 10-13: the attendance calendar, the month report, reviewing a person's days in the list and on the map. */
public class ApprovalTest extends TestBase {

	/**
	 * The manager's number is the one logged in on the device; mate is set only by team(), to the
	 * user id that registering the colleague returns.
	 */
	private static final String BOSS = "13800000001", MATE = "13800000002";
	private String mate;

	/** The manager logs in; a colleague who joined on the first of last month signs twice today. */
	private void team() throws Exception {
		loginAs(BOSS);
		mate = post("DkmLoginAction/register", "phone", MATE, "password", "123456").getString("userid");
		// The stored company code has a space between its two groups, and it is sent with that
		// space removed.
		post("DkmCompAction/compUserJoinTeam", "userid", mate, "code", SharedPrefUtil.getCompCode().replace(" ", ""));
		post("DkmCompAction/compUserJoinTeamState", "userid", mate, "type", "1");
		// A start on the first of last month gives the calendar all of last month's days to mark
		// for the colleague.
		server.setStart(mate, YearMonth.now().minusMonths(1).atDay(1));
		// a photo the image loader reads from the app's own resources
		post("DkmCompAction/compUpdStfsInfor", "userid", mate, "name", "李四", "email", "ls@example.com", "photo", "drawable://" + R.drawable.ic_share_pic);
		// Two signs today at different coordinates: the list shows them newest first, and the map
		// draws two markers joined by a line.
		post("DkmAttendanceAction/attSign", "userid", mate, "addr", "公司", "lat", "31.20", "loca", "121.40", "note", "到", "photo", "");
		post("DkmAttendanceAction/attSign", "userid", mate, "addr", "客户", "lat", "31.25", "loca", "121.45", "note", "", "photo", "");
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		// A caller only receives a result from a screen that has finished, so that is asserted
		// before the result code and intent are delivered.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row of the list as the screen draws it: the row's text views joined. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Header and footer rows, such as those a pull-to-refresh list wraps around its data,
			// report a negative view type, so only data rows are kept.
			if (a.getItemViewType(i) >= 0) {
				// Passing no recycled view makes the adapter build each row afresh; trim drops the
				// space that texts appends after the last text.
				out.add(texts(a.getView(i, null, lv)).trim());
			}
		}
		return out;
	}

	private static String texts(View v) {
		// A hidden view, and everything under it, counts as empty, so a row reads only what a user
		// would see.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Each text is followed by one space, so a row whose texts are a date and a place
			// reads "date place ", and tests match on those single-space joins.
			return ((TextView) v).getText() + " ";
		}
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	/** The shown text view that reads exactly the text, or null. */
	private static View label(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the query, ignoring case, so
		// exact equality and visibility are checked afterwards.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	private static boolean shown(Activity a, String text) {
		return label(a, text) != null;
	}

	/** The round approval button of the screen (a frame holding its label). */
	private static View roundButton(Activity a, String text) {
		assertNotNull(text, label(a, text));
		// The label is a text view inside the frame that takes the clicks, so the frame, its
		// parent, is returned.
		return (View) label(a, text).getParent();
	}

	/** Opens the round button's menu and picks a result. */
	private static void approve(Activity a, String result) {
		assertTrue(roundButton(a, "审批").isClickable());
		roundButton(a, "审批").performClick();
		// A second of idle time lets the menu of results appear before its button is looked up.
		idle(1000);
		roundButton(a, result).performClick();
	}

	private static CaldroidFragment caldroid(CalendarActivity cal) {
		return (CaldroidFragment) cal.getSupportFragmentManager().findFragmentById(R.id.ll_calendar_fragment);
	}

	/** The calendar's key for the day. */
	private static DateTime key(LocalDate day) {
		// Caldroid keys its maps by date4j DateTime, so the day is built as midnight at full
		// precision to equal the calendar's own keys.
		return new DateTime(day + " 00:00:00.000000000");
	}

	/** Taps the day in the month the calendar shows. */
	private static void tapDay(CalendarActivity cal, LocalDate day) {
		CaldroidFragment f = caldroid(cal);
		// Caldroid holds several month grids for paging, and each grid also shows days of the
		// neighbouring months. The cell at index 15, in the third row, always lies in the grid's
		// own month, so it tells which grid is the shown month.
		for (DateGridFragment g : f.getFragments()) {
			int pos = g.getGridAdapter().getDatetimeList().indexOf(key(day));
			if (g.getGridAdapter().getDatetimeList().get(15).getMonth() == f.getMonth() && pos >= 0) {
				// The grid's item click listener is called directly, as a tap on that cell would
				// call it, with the position also used as the id.
				g.getOnItemClickListener().onItemClick(g.getGridView(), null, pos, pos);
				return;
			}
		}
		// The day was not found in the grid of the shown month.
		throw new AssertionError(day);
	}

	/** Whether the calendar shows the day on the background drawable. */
	private static boolean marked(CalendarActivity cal, LocalDate day, int res) {
		Drawable d = caldroid(cal).getBackgroundForDateTimeMap().get(key(day));
		Drawable r = cal.getResources().getDrawable(res);
		// Drawables loaded from the same resource share a constant state, so comparing the states
		// tells which background the calendar set; a day with no background never counts as
		// marked.
		return d != null && d.getConstantState() == r.getConstantState();
	}

	/** The calendar's list of people, once it holds n rows. */
	private static ListView people(CalendarActivity cal, int n) throws Exception {
		final ListView lv = (ListView) cal.findViewById(R.id.lv_my_underling_signs);
		// The list is filled from the server after the screen opens, so callers give the row count
		// to wait for.
		waitFor(() -> lv.getAdapter().getCount() == n);
		return lv;
	}

	private static ListView signs(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_signs)).getRefreshableView();
	}

	/** Taps the approval list's title and returns the people it offers. */
	private static ListView picker(ApprovalListActivity list) throws Exception {
		click(list, R.id.title_tv_title);
		// The picker dialog fills in asynchronously, and the wait ends once the latest dialog
		// holds the list view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview_LV) != null);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview_LV);
	}

	private CalendarActivity calendar() throws Exception {
		// The calendar is reached through the home screen's right title icon, as a user would open
		// it.
		MainListActivity home = Robolectric.buildActivity(MainListActivity.class).setup().get();
		click(home, R.id.title_main_iv_right);
		return next(home, CalendarActivity.class);
	}

	@Test
	public void calendarMarksTheMonthListsThePeopleAndMovesByMonth() throws Exception {
		team();
		YearMonth last = YearMonth.now().minusMonths(1);
		List<LocalDate> workdays = new ArrayList<LocalDate>();
		LocalDate weekend = null;
		for (LocalDate d = last.atDay(1); d.getMonth() == last.getMonth(); d = d.plusDays(1)) {
			// getValue is 1 for Monday through 7 for Sunday, so values below 6 are workdays; the
			// first Saturday or Sunday is kept as the weekend sample.
			if (d.getDayOfWeek().getValue() < 6) {
				workdays.add(d);
			} else if (weekend == null) {
				weekend = d;
			}
		}
		// The first workday gets p_att_res_02, which is the result the late approval stores, and
		// the second gets p_att_res_00; the third stays unreviewed.
		post("DkmAttendanceAction/attResApproval", "userid", mate, "date", workdays.get(0).toString(), "res", "p_att_res_02");
		post("DkmAttendanceAction/attResApproval", "userid", mate, "date", workdays.get(1).toString(), "res", "p_att_res_00");

		final CalendarActivity cal = calendar();
		final ListView people = people(cal, 2);
		assertEquals("我", rows(people).get(0).split(" ")[0]);
		// The row count in brackets is the colleague's two signs from today.
		assertEquals("李四 (2条)", rows(people).get(1));

		// last month: the colleague's reviewed and unreviewed days
		click(cal, R.id.calendar_left_arrow);
		waitFor(() -> caldroid(cal).getMonth() == last.getMonthValue() && marked(cal, workdays.get(0), R.drawable.shape_calendar_unnormal));
		// The unreviewed workday and the weekend each get their own background, while the day
		// given p_att_res_00 gets none.
		assertTrue(marked(cal, workdays.get(2), R.drawable.shape_calendar_unnormal_and_state0));
		assertTrue(marked(cal, weekend, R.drawable.shape_calendar_state0));
		assertFalse(caldroid(cal).getBackgroundForDateTimeMap().containsKey(key(workdays.get(1))));
		waitFor(() -> people.getAdapter().getCount() == 1);

		// the picked day's list: the late day shows its result
		tapDay(cal, workdays.get(0));
		waitFor(() -> rows(people).size() == 1 && rows(people).get(0).endsWith("迟到"));

		// folded, the calendar gives way to the picked date
		click(cal, R.id.ib_calendar_view_flag);
		// Folding hides the grid and shows the picked date as text in its place.
		assertEquals(View.GONE, cal.findViewById(R.id.ll_calendar).getVisibility());
		assertEquals(workdays.get(0).toString(), text(cal, R.id.tv_calendar_select_date));
		click(cal, R.id.ib_calendar_view_flag);
		assertEquals(View.VISIBLE, cal.findViewById(R.id.ll_calendar).getVisibility());

		// a reviewed, usual day is highlighted when picked
		tapDay(cal, workdays.get(1));
		assertTrue(marked(cal, workdays.get(1), R.drawable.shape_calendar_target_day_ok));

		// a picked 31st, moved to a shorter month, becomes that month's last day
		YearMonth longer = last;
		// Finds the latest month, no later than last month, that has 31 days and is followed by a
		// shorter month; from July, for example, it steps back to May, because August also has 31
		// days and June has 30.
		while (longer.lengthOfMonth() < 31 || longer.plusMonths(1).lengthOfMonth() == 31) {
			longer = longer.minusMonths(1);
		}
		// Steps the calendar back one month at a time, waiting for each move before the next
		// click.
		for (YearMonth m = last.minusMonths(1); !m.isBefore(longer); m = m.minusMonths(1)) {
			final int month = m.getMonthValue();
			click(cal, R.id.calendar_left_arrow);
			waitFor(() -> caldroid(cal).getMonth() == month);
		}
		tapDay(cal, longer.atEndOfMonth());
		click(cal, R.id.calendar_right_arrow);
		final int shorter = longer.plusMonths(1).getMonthValue();
		waitFor(() -> caldroid(cal).getMonth() == shorter);
		click(cal, R.id.ib_calendar_view_flag);
		// Moving right from a picked 31st lands on the shorter month's last day, which the folded
		// view reports.
		assertEquals(longer.plusMonths(1).atEndOfMonth().toString(), text(cal, R.id.tv_calendar_select_date));
		click(cal, R.id.ib_calendar_view_flag);

		// a person without a photo is drawn with the placeholder
		View nobody = new ListUnderlingStatesAdapter(cal, Arrays.asList(new MyUnderlingSignsStateEntity())).getView(0, null, people);
		assertEquals(R.drawable.ic_no_photo, shadowOf(((ImageView) nobody.findViewById(R.id.iv_calendar_user_photo)).getDrawable()).getCreatedFromResId());

		// "today" goes back to this month. The screen looks the label up one second after it starts,
		// but Robolectric's SystemClock.sleep returns at once, before the calendar has views: look again.
		Method lookUp = CalendarActivity.class.getDeclaredMethod("getTvToday");
		// getTvToday is private, so it is run again through reflection.
		lookUp.setAccessible(true);
		lookUp.invoke(cal);
		final View today = cal.findViewById(R.id.calendar_tv_today);
		// The label gets its click listener only once the lookup has found it.
		waitFor(() -> today.hasOnClickListeners());
		today.performClick();
		waitFor(() -> caldroid(cal).getMonth() == YearMonth.now().getMonthValue());
	}

	@Test
	public void monthReportMailsTheShownMonth() throws Exception {
		team();
		final CalendarActivity cal = calendar();
		people(cal, 2);
		click(cal, R.id.title_calendar_tv_right);
		// The report button first asks for confirmation, and its right button sends.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		waitForToast("请先在个人信息中填写邮箱");
		// With no email on the manager's record, nothing is mailed.
		assertTrue(server.mails().isEmpty());

		post("DkmCompAction/compUpdStfsInfor", "userid", SharedPrefUtil.getCustomerId(), "name", "王五", "email", "ww@example.com", "photo", "");
		YearMonth last = YearMonth.now().minusMonths(1);
		// The report covers the month the calendar shows, so it is moved back to last month first.
		click(cal, R.id.calendar_left_arrow);
		waitFor(() -> caldroid(cal).getMonth() == last.getMonthValue());
		click(cal, R.id.title_calendar_tv_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		waitForToast("考勤报告已发送至ww@example.com");
		assertEquals(1, server.mails().size());
		String mail = server.mails().get(0);
		assertTrue(mail, mail.contains("To: ww@example.com\n"));
		// The subject carries the month as YearMonth prints it, for example 2024-05; the
		// colleague's line counts no signs, because both signs fall in the current month.
		assertTrue(mail, mail.contains(" " + last + " 考勤报告\n"));
		assertTrue(mail, mail.contains("李四(" + MATE + "): 打卡0次"));
	}

	@Test
	public void approvalListShowsOnesDaysStepsByDayPicksAnotherAndApproves() throws Exception {
		team();
		final CalendarActivity cal = calendar();
		final ListView people = people(cal, 2);
		// Row 1 is the colleague, so the list opens on that person's days.
		people.performItemClick(null, 1, 1);
		final ApprovalListActivity list = next(cal, ApprovalListActivity.class);
		assertEquals("李四的考勤", text(list, R.id.title_tv_title));
		final ListView signs = signs(list);
		final LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
		waitFor(() -> rows(signs).size() == 4);
		// Today's two signs come newest first: the later sign at the second place is above the
		// earlier one, which carries a note.
		assertTrue(rows(signs).get(0), rows(signs).get(0).startsWith(today.toString() + " ") && rows(signs).get(0).endsWith(" 客户"));
		assertTrue(rows(signs).get(1), rows(signs).get(1).endsWith(" 公司 备注： 到"));
		// Days without signs still get a row, which reads that the day has no record.
		assertTrue(rows(signs).get(2), rows(signs).get(2).startsWith(yesterday.toString() + " ") && rows(signs).get(2).endsWith("当天没有打卡记录"));
		assertTrue(roundButton(list, "审批").isClickable());

		// a day back and forth; not past today
		click(list, R.id.iv_approval_pre_date);
		waitFor(() -> rows(signs).get(0).startsWith(yesterday.toString()));
		assertEquals(yesterday.getDayOfMonth(), Integer.parseInt(text(list, R.id.tv_approval_day)));
		click(list, R.id.iv_approval_next_date);
		waitFor(() -> rows(signs).get(0).startsWith(today.toString()));
		click(list, R.id.iv_approval_next_date);
		assertEquals("已经是今天了", toast());

		// late: the day is stored reviewed, the button and the rows show it
		approve(list, "迟到");
		waitFor(() -> shown(list, "迟到") && !roundButton(list, "迟到").isClickable());
		// Read back from the server: today's first row now has state 1 and result p_att_res_02.
		JSONObject row = post("DkmAttendanceAction/attGetThreeDateSignList", "userid", mate, "date", today.toString(), "num", "1").getJSONArray("msg").getJSONObject(0);
		assertEquals("1 p_att_res_02", row.getString("state") + " " + row.getString("attres"));
		assertTrue(rows(signs).get(0), rows(signs).get(0).contains(" 迟到 2 "));

		// another person from the title: one's own days, approved as normal, reach the home history
		ListView pick = picker(list);
		// The picker lists each person with a sign count and any result; the manager has no signs
		// today.
		assertEquals("[我 (0条), 李四 (2条) 迟到]", rows(pick).toString());
		pick.performItemClick(null, 0, 0);
		// Picking oneself makes the title use the manager's phone number rather than a name.
		assertEquals(BOSS + "考勤审批", text(list, R.id.title_tv_title));
		waitFor(() -> rows(signs).size() == 1 && shown(list, "审批"));
		approve(list, "正常");
		waitFor(() -> shown(list, "正常") && !roundButton(list, "正常").isClickable());
		MainListActivity home = Robolectric.buildActivity(MainListActivity.class).setup().get();
		final ListView history = signs(home);
		waitFor(() -> rows(history).size() > 0);
		// The manager's approved day then leads the home screen's history with its result.
		assertTrue(rows(history).get(0), rows(history).get(0).startsWith(today.toString() + " ") && rows(history).get(0).contains(" 正常 "));

		// back on the calendar the day's list is reloaded
		click(list, R.id.title_iv_left);
		// back delivers the list's result, and the calendar reloads the day's people.
		back(list, cal);
		waitFor(() -> rows(people).get(1).endsWith("迟到"));
	}

	@Test
	public void mapViewShowsTheDaysMarkersStepsByDayApprovesAndHandsTheDayBack() throws Exception {
		team();
		setLocation(31.2, 121.4);
		final CalendarActivity cal = calendar();
		final ListView people = people(cal, 2);
		people.performItemClick(null, 0, 0);
		final ApprovalListActivity list = next(cal, ApprovalListActivity.class);
		assertEquals("我的考勤", text(list, R.id.title_tv_title));
		final ListView signs = signs(list);
		waitFor(() -> rows(signs).size() == 1);
		// Switches from one's own days to the colleague's, whose four rows confirm the switch.
		picker(list).performItemClick(null, 1, 1);
		waitFor(() -> rows(signs).size() == 4);

		// the picked colleague's day on the map: two markers with the colleague's photo, joined by a line
		click(list, R.id.ib_change_view_type);
		final ApprovalActivity map = next(list, ApprovalActivity.class);
		final BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Three overlays: a marker for each of today's signs and the line joining them.
		waitFor(() -> baidu.getOverlays().size() == 3);
		assertEquals("李四的考勤", text(map, R.id.title_tv_title));
		List<Overlay> marks = baidu.getOverlays();
		View icon = ((Marker) marks.get(1)).getIcon().getView();
		assertEquals("2", ((TextView) icon.findViewById(R.id.tv_marker_index)).getText().toString());
		Drawable noPhoto = map.getResources().getDrawable(R.drawable.ic_no_photo);
		// The marker icon carries the sign's index and the colleague's photo, which is a drawable
		// resource and so differs from the placeholder.
		assertTrue(noPhoto.getConstantState() != ((ImageView) icon.findViewById(R.id.iv_user_photo)).getDrawable().getConstantState());
		assertEquals(2, ((Polyline) marks.get(2)).getPoints().size());
		baidu.performMarkerClick((Marker) marks.get(1));
		// The info window for the second sign shows its place and, having no note and no photo,
		// the texts that stand in for them.
		assertTrue(texts(baidu.getShownInfoWindow().getView()).endsWith(" 客户 无备注 暂无图片 "));
		assertTrue(roundButton(map, "审批").isClickable());
		click(map, R.id.iv_approval_next_date);
		assertEquals("已经是今天了", toast());

		// the day before has no signs: the map is cleared; absent, approved on the map
		LocalDate yesterday = LocalDate.now().minusDays(1);
		click(map, R.id.iv_approval_pre_date);
		waitFor(() -> baidu.getOverlays().isEmpty() && shown(map, "审批"));
		assertEquals(yesterday.getDayOfMonth(), Integer.parseInt(text(map, R.id.tv_approval_day)));
		// The menu choice and the state shown afterwards read differently, and the server stores
		// p_att_res_05 for that day.
		approve(map, "旷工");
		waitFor(() -> shown(map, "缺勤"));
		assertEquals("p_att_res_05", post("DkmAttendanceAction/attGetDateSignList", "userid", mate, "date", yesterday.toString()).getJSONArray("msg").getJSONObject(0).getString("attres"));
		click(map, R.id.iv_approval_next_date);
		// Moving forward draws today's overlays again and moving back clears them, so each change
		// of day redraws the map from scratch.
		waitFor(() -> baidu.getOverlays().size() == 3);
		click(map, R.id.iv_approval_pre_date);
		waitFor(() -> baidu.getOverlays().isEmpty());

		// back in the list, the day the map showed
		click(map, R.id.ib_change_view_type);
		back(map, list);
		// The list returns showing the day the map had reached, not the day it was on before.
		waitFor(() -> rows(signs).get(0).startsWith(yesterday.toString() + " "));
		assertEquals(yesterday.getDayOfMonth(), Integer.parseInt(text(list, R.id.tv_approval_day)));
		assertTrue(shown(list, "缺勤"));
	}

	@Test
	public void mapViewNeedsNoFixNorPhotoAndShowsARefusedCheck() throws Exception {
		team();
		post("DkmCompAction/compUpdStfsInfor", "userid", mate, "name", "李四", "email", "ls@example.com", "photo", "http://www.clockin-app.example/upload/gone.jpg");
		// The extras open the map directly on the colleague's day today, with a photo that cannot
		// be loaded.
		Intent day = new Intent().putExtra("INTENT_KEY_CALENDAR_USERID", mate).putExtra("INTENT_KEY_CALENDAR_PHOTO", "http://www.clockin-app.example/upload/gone.jpg")
				.putExtra("INTENT_KEY_CALENDAR_DATE", new Date()).putExtra("INTENT_KEY_CALENDAR_NAME", "李四");
		final ApprovalActivity map = Robolectric.buildActivity(ApprovalActivity.class, day).setup().get();
		final BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// the photo can't be loaded and there is no location fix: the day's markers come, the camera is on its first sign
		waitFor(() -> baidu.getOverlays().size() == 3 && baidu.getLastMapStatusUpdate() != null);
		// Without a location fix, the camera centres on the first sign's latitude of 31.20.
		assertEquals(31.20, baidu.getLastMapStatusUpdate().getTarget().latitude, 1e-9);

		// the service no longer knows the account: its refusal is shown and the loading dialog closes
		server.stop();
		// A fresh stub server on the same port holds no accounts, so the logged-in user is unknown
		// to it.
		server = StubServer.start(80);
		Robolectric.buildActivity(ApprovalActivity.class, day).setup();
		waitForToast("用户不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void onlyAManagerApprovesAnothersDayAndFutureDaysAreRefused() throws Exception {
		team();
		// The colleague is now the one logged in, so the calendar lists only that person's own
		// row.
		loginAs(MATE);
		final CalendarActivity cal = calendar();
		final ListView people = people(cal, 1);
		assertEquals("[我 (2条)]", rows(people).toString());

		// one's own unreviewed day: shown as not yet seen, no approving
		people.performItemClick(null, 0, 0);
		final ApprovalListActivity list = next(cal, ApprovalListActivity.class);
		waitFor(() -> shown(list, "未查看"));
		// One's own unreviewed day is shown as not yet seen, and the round button cannot be
		// clicked.
		assertFalse(roundButton(list, "未查看").isClickable());

		// a future day: refused, its list empty
		click(cal, R.id.calendar_right_arrow);
		waitFor(() -> caldroid(cal).getMonth() == YearMonth.now().plusMonths(1).getMonthValue());
		tapDay(cal, YearMonth.now().plusMonths(1).atDay(1));
		// Tapping a future day shows a refusal toast and leaves the people list empty.
		assertEquals("超过今天", toast());
		assertEquals(0, people.getAdapter().getCount());
		// The server refuses an approval for tomorrow on its own as well.
		assertEquals("不能审批今天以后的考勤", post("DkmAttendanceAction/attResApproval", "userid", mate, "date", LocalDate.now().plusDays(1).toString(), "res", "p_att_res_00").getString("msg"));
	}
}
