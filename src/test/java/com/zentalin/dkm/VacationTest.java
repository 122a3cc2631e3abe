/*
 * Robolectric tests of the vacation screens, run against the service TestBase starts. Most tests
 * seed users, company membership, requests and decisions with post, log in with loginAs, open
 * VacationActivity through hub, and then read rows from the fragments' pull-to-refresh lists. The
 * hub has two halves, the user's own pages and the pages about subordinates; switchPages flips
 * between them, and loaded decides when the shown half is ready. The screens' loads run on
 * background threads, so every check of the screen waits first. The results are also checked at
 * the service through mine and pendingFor. The last test builds the two list adapters directly,
 * with no activity.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.activity.vacation.VacationActivity;
import com.zentalin.dkm.activity.vacation.VacationApprovalActivity;
import com.zentalin.dkm.adapter.ListUnderlingApprovalListAdapter;
import com.zentalin.dkm.adapter.ListUnderlingUnderApprovalAdapter;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.view.WheelView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Leave jobs 14-19: the vacation hub, making a request, my list, pending requests, deciding, month records. */
public class VacationTest extends TestBase {

	/**
	 * The ISO date string that the form's time fields and the service's stime and etime start
	 * with.
	 */
	private static final String TODAY = LocalDate.now().toString();

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the vacation hub and waits until its shown pages have loaded. */
	private static VacationActivity hub() throws Exception {
		// The fragment getter returns null until the activity has created the fragment, so it is
		// checked before loaded() uses it.
		final VacationActivity a = Robolectric.buildActivity(VacationActivity.class).setup().get();
		waitFor(() -> a.getMyVacationfragment() != null && loaded(a));
		return a;
	}

	/** The pages of the shown half are built (a hidden ViewPager builds none) and the loading dialog is gone. */
	private static boolean loaded(VacationActivity a) throws Exception {
		// The visible half decides which pair of fragments must be built.
		boolean mine = a.getMyVacationfragment().isVisible();
		Fragment one = mine ? a.getMyVacationfragment().getMakeVacationFragment() : a.getMyUndelingVacationfragment().getUnderApprovalFragment();
		Fragment two = mine ? a.getMyVacationfragment().getMyVacationListFragment() : a.getMyUndelingVacationfragment().getApprovalListFragment();
		// Ready means both pages of that half have views and DialogUtil's loading dialog is not
		// showing, which is when their loads have finished.
		return one != null && one.getView() != null && two.getView() != null && !loadingShown();
	}

	private static ListView list(Fragment f, int id) {
		// The PullToRefreshListView wraps the real ListView, whose adapter also counts the header
		// and footer views.
		return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
	}

	private static ListView myList(VacationActivity a) {
		return list(a.getMyVacationfragment().getMyVacationListFragment(), R.id.lv_my_vacation_list);
	}

	private static ListView pending(VacationActivity a) {
		return list(a.getMyUndelingVacationfragment().getUnderApprovalFragment(), R.id.lv_under_approval);
	}

	private static ListView monthList(VacationActivity a) {
		return list(a.getMyUndelingVacationfragment().getApprovalListFragment(), R.id.lv_approval_list);
	}

	/** The data rows of a pull-to-refresh list, drawn as the list draws them. */
	private static List<View> rows(ListView lv) {
		List<View> out = new ArrayList<View>();
		// Only data rows are read, e.g. 1 header and 1 footer with a count of 3 gives the single
		// row at position 1. Each row is newly built from the adapter with no view to reuse, so
		// its texts show what the adapter binds.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(lv.getAdapter().getView(i, null, lv));
		}
		return out;
	}

	/** Pulls the fragment's list to refresh and waits until the pull has ended. */
	private static void pull(Fragment f, int id) throws Exception {
		final PullToRefreshListView p = (PullToRefreshListView) f.getView().findViewById(id);
		// setRefreshing starts a refresh as a user's pull would; the fragment's code ends it, and
		// the wait watches for that.
		p.setRefreshing();
		waitFor(() -> !p.isRefreshing());
	}

	/** Opens the date-time wheel dialog from the field, turns the hour wheel if hour >= 0, and clicks OK. */
	private static void pick(View field, int hour) {
		// getLatestDialog is the wheel dialog that the click on the field just opened.
		assertTrue(field.performClick());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// A negative hour leaves the wheels as the dialog set them; the tests read back 09:00 for
		// the start field and 18:00 for the end field.
		if (hour >= 0) {
			((WheelView) d.findViewById(R.id.hour)).setCurrentItem(hour);
		}
		assertTrue(d.findViewById(R.id.dialog_btn_ok).performClick());
		// OK must close the dialog after writing the chosen time into the field.
		assertFalse(d.isShowing());
	}

	/** Registers a member and has the boss accept him into the boss's company; returns his user id. */
	private static String member(JSONObject boss, String phone) throws Exception {
		// The register answer carries the new userid. Joining uses the boss's dptnum as the code,
		// and the state call with type "1" accepts the member.
		String id = post("DkmLoginAction/register", "phone", phone, "password", "123456").getString("userid");
		post("DkmCompAction/compUserJoinTeam", "userid", id, "code", boss.getString("dptnum"));
		post("DkmCompAction/compUserJoinTeamState", "userid", id, "type", "1");
		return id;
	}

	private static String request(String userid, String type, String hour, String note) throws Exception {
		// The service takes date and time joined by '#'; every request made here runs from 09:00
		// to 13:00 today.
		return post("DkmAttendanceAction/attVatApplication", "userid", userid, "stime", TODAY + "#09:00", "etime",
				TODAY + "#13:00", "type", type, "hour", hour, "note", note).getString("vatid");
	}

	private static JSONArray mine(String userid) throws Exception {
		// The user's own requests, read from the answer's msg array.
		return post("DkmAttendanceAction/attGetVatMyApprList", "userid", userid).getJSONArray("msg");
	}

	private static JSONArray pendingFor(String userid) throws Exception {
		// compid and manager are sent empty.
		return post("DkmAttendanceAction/attGetVatApprList", "userid", userid, "compid", "", "manager", "").getJSONArray("msg");
	}

	private static void switchPages(final VacationActivity a) throws Exception {
		// The title's right-hand text flips halves; idle runs the fragment change before loaded()
		// is polled.
		click(a, R.id.title_calendar_tv_right);
		idle(100);
		waitFor(() -> loaded(a));
	}

	private static String right(VacationActivity a) {
		// The label names the other half, so it changes on every flip.
		return text(a.getWindow().getDecorView(), R.id.title_calendar_tv_right);
	}

	private static boolean loadingShown() throws Exception {
		// DialogUtil's loadingDialog is private and static; it is null until a loading dialog has
		// first been shown.
		Field f = DialogUtil.class.getDeclaredField("loadingDialog");
		f.setAccessible(true);
		Dialog d = (Dialog) f.get(null);
		return d != null && d.isShowing();
	}

	@Test
	public void hubAsksWhoIsManagerAndTitleTogglesThePages() throws Exception {
		loginAs("13700000001");
		// Set to "0" first, so that reading "1" afterwards shows the hub asked the service and
		// stored its answer.
		SharedPrefUtil.setManagerStr("0");
		VacationActivity a = hub();
		assertEquals("1", SharedPrefUtil.getManagerStr());
		assertEquals("休假", text(a.getWindow().getDecorView(), R.id.title_calendar_tv__title));
		assertEquals("下属休假", right(a));
		assertTrue(a.getMyVacationfragment().isVisible());
		assertFalse(a.getMyUndelingVacationfragment().isVisible());
		switchPages(a);
		assertEquals("我要请假", right(a));
		assertFalse(a.getMyVacationfragment().isVisible());
		assertTrue(a.getMyUndelingVacationfragment().isVisible());
		// the pending page's own button goes back to making a request
		a.getMyUndelingVacationfragment().getUnderApprovalFragment().getView().findViewById(R.id.bt_i_want_vacation).performClick();
		// Lets the page change posted by the button run before the check.
		idle(300);
		assertTrue(a.getMyVacationfragment().isVisible());
		assertEquals("下属休假", right(a));

		// a new request to approve (push flag) opens the manager's pages first, once
		SharedPrefUtil.setIsHaveVacationToApproval(true);
		// With the flag set, the hub opens the subordinates' half first and clears the flag, so
		// the next hub opens the user's own half again.
		VacationActivity b = hub();
		assertTrue(b.getMyUndelingVacationfragment().isVisible());
		assertFalse(SharedPrefUtil.getIsHaveVacationToApproval());
		switchPages(b);
		assertTrue(b.getMyVacationfragment().isVisible());
		assertEquals("下属休假", right(b));
	}

	@Test
	public void makeRequestWithTheWheelDialogGoesToMyListAndPending() throws Exception {
		loginAs("13700000011");
		VacationActivity a = hub();
		View form = a.getMyVacationfragment().getMakeVacationFragment().getView();
		((TextView) form.findViewById(R.id.et_vacation_days)).setText("8");
		// The sick-leave button, stored as p_vattype_01 and shown as the row label checked below.
		form.findViewById(R.id.radio_bingjia).performClick();
		// A negative hour keeps the dialog's default times, read back on the next lines.
		pick(form.findViewById(R.id.tv_start_time), -1);
		pick(form.findViewById(R.id.tv_end_time), -1);
		assertEquals(TODAY + " 09:00", text(form, R.id.tv_start_time));
		assertEquals(TODAY + " 18:00", text(form, R.id.tv_end_time));
		((TextView) form.findViewById(R.id.et_vacation_reason)).setText("感冒");
		// Submitting only sends the request; the success toast appears once the service has
		// answered.
		assertTrue(form.findViewById(R.id.tv_make_vacation_submit).performClick());
		waitForToast("休假提交成功，等待审批");

		JSONArray kept = mine(SharedPrefUtil.getCustomerId());
		assertEquals(1, kept.length());
		JSONObject v = kept.getJSONObject(0);
		// All stored fields are joined with spaces so one assert compares them; state "0" marks a
		// request not yet decided.
		assertEquals("p_vattype_01 " + TODAY + " 09:00 " + TODAY + " 18:00 8 感冒 0", v.getString("type") + " "
				+ v.getString("stime") + " " + v.getString("etime") + " " + v.getString("hour") + " " + v.getString("note") + " " + v.getString("state"));

		// the form is cleared and the list page shows the new request
		assertEquals("", text(form, R.id.et_vacation_days) + text(form, R.id.tv_start_time) + text(form, R.id.tv_end_time) + text(form, R.id.et_vacation_reason));
		// After success the form empties its fields, resets the type to radio_shijia and moves to
		// the list page, the second button of radioGroup1.
		assertTrue(((RadioButton) form.findViewById(R.id.radio_shijia)).isChecked());
		assertTrue(((RadioButton) ((RadioGroup) a.getMyVacationfragment().getView().findViewById(R.id.radioGroup1)).getChildAt(1)).isChecked());
		List<View> r = rows(myList(a));
		assertEquals(1, r.size());
		// The list has one footer view besides its data rows.
		assertEquals(1, myList(a).getFooterViewsCount());
		assertEquals("【病假】", text(r.get(0), R.id.tv_myvacation_type));
		// The list draws the date with slashes in place of the hyphens.
		assertEquals(TODAY.replace("-", "/") + " 09:00", text(r.get(0), R.id.tv_myvacation_stime));
		// a manager decides his own requests: it is pending for him too
		switchPages(a);
		r = rows(pending(a));
		assertEquals(1, r.size());
		assertEquals(1, pending(a).getFooterViewsCount());
		assertEquals("共8小时", text(r.get(0), R.id.tv_under_approval_hours));
	}

	@Test
	public void requestChecksStopTheRequest() throws Exception {
		loginAs("13700000021");
		VacationActivity a = hub();
		View form = a.getMyVacationfragment().getMakeVacationFragment().getView();
		View submit = form.findViewById(R.id.tv_make_vacation_submit);
		assertTrue(submit.performClick());
		// Each click stops at the first check that fails, in this order: length, start time, end
		// time, end after start.
		assertEquals("请输入请假时长", toast());
		((TextView) form.findViewById(R.id.et_vacation_days)).setText("4");
		assertTrue(submit.performClick());
		assertEquals("请选择开始时间", toast());
		pick(form.findViewById(R.id.tv_start_time), -1);
		assertTrue(submit.performClick());
		assertEquals("请选择结束时间", toast());
		// an end equal to the start is not after it
		pick(form.findViewById(R.id.tv_end_time), 9);
		assertEquals(text(form, R.id.tv_start_time), text(form, R.id.tv_end_time));
		assertTrue(submit.performClick());
		assertEquals("结束时间必须晚于开始时间", toast());
		// Gives any stray request time to end before the service is asked; nothing was stored, and
		// the form keeps what was typed.
		idle(1000);
		assertEquals(0, mine(SharedPrefUtil.getCustomerId()).length());
		assertEquals("4", text(form, R.id.et_vacation_days));
	}

	@Test
	public void myListShowsPendingAndDecidedRequests() throws Exception {
		JSONObject boss = post("DkmLoginAction/register", "phone", "13700000031", "password", "123456");
		String me = member(boss, "13700000032");
		String first = request(me, "p_vattype_02", "4", "回家");
		request(me, "p_vattype_00", "2", "办事");
		// State "2" is a rejection, here made with a note.
		post("DkmAttendanceAction/attVatApprove", "userid", boss.getString("userid"), "vatid", first, "state", "2", "note", "人手不足");
		// The list is newest first, so index 1 is the first request, the one that was rejected.
		String apptime = mine(me).getJSONObject(1).getString("apptime");

		loginAs("13700000032");
		VacationActivity a = hub();
		List<View> r = rows(myList(a));
		assertEquals(2, r.size());
		// newest first: the pending one has no approver line
		assertEquals("【事假】", text(r.get(0), R.id.tv_myvacation_type));
		// The row of a request not yet decided has no approver view at all.
		assertNull(r.get(0).findViewById(R.id.tv_mycation_aprovaler));
		assertEquals("【年假】 4 回家 13700000031 审批 " + apptime.replace("-", "/") + " 人手不足", text(r.get(1), R.id.tv_myvacation_type)
				+ " " + text(r.get(1), R.id.tv_myvacation_hours) + " " + text(r.get(1), R.id.tv_myvacation_note) + " "
				+ text(r.get(1), R.id.tv_mycation_aprovaler) + " " + text(r.get(1), R.id.tv_mycation_apptime) + " " + text(r.get(1), R.id.tv_mycation_appnote));
		// getCreatedFromResId tells which drawable the icon holds; a rejection shows ic_not_agree.
		assertEquals(R.drawable.ic_not_agree, shadowOf(((ImageView) r.get(1).findViewById(R.id.ic_myvaction_appstate)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void managerAgreesToAMembersRequestAndItMovesToTheMonthRecords() throws Exception {
		JSONObject boss = post("DkmLoginAction/register", "phone", "13700000041", "password", "123456");
		String me = member(boss, "13700000042");
		String vatid = request(me, "p_vattype_02", "4", "回家");

		loginAs("13700000041");
		VacationActivity a = hub();
		switchPages(a);
		ListView lv = pending(a);
		List<View> r = rows(lv);
		assertEquals(1, r.size());
		assertEquals("13700000042", text(r.get(0), R.id.tv_under_approval_name));
		assertEquals("【年假】", text(r.get(0), R.id.tv_under_approval_type));
		View month = a.getMyUndelingVacationfragment().getApprovalListFragment().getView();
		DateTimeFormatter label = DateTimeFormatter.ofPattern("yyyy年MM月");
		assertEquals(YearMonth.now().format(label), text(month, R.id.tv_vacation_approval_month));
		assertEquals(0, rows(monthList(a)).size());

		// The list position counts the header views, so the first data row sits at
		// getHeaderViewsCount().
		lv.performItemClick(r.get(0), lv.getHeaderViewsCount(), 0);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(VacationApprovalActivity.class.getName(), started.intent.getComponent().getClassName());
		// The hub waits for a result under request code 6; receiveResult below hands it the
		// decision screen's result, and the hub then updates its lists.
		assertEquals(6, started.requestCode);
		final VacationApprovalActivity d = Robolectric.buildActivity(VacationApprovalActivity.class, started.intent).setup().get();
		assertEquals("共4小时", text(d.getWindow().getDecorView(), R.id.tv_vacation_approval_hours));
		type(d, R.id.et_vacation_approval_my_options, "注意安全");
		click(d, R.id.rb_agree);
		// Choosing agree opens a confirm dialog, and its right button sends the decision.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick());
		waitForToast("审批成功");
		// Only a decision the service accepts finishes the screen.
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());

		// it leaves the pending list for the month records, and the requester's list shows the decision
		assertEquals(0, rows(lv).size());
		// a tap on the empty list's footer is no request to open
		lv.performItemClick(null, lv.getCount() - 1, -1);
		assertEquals(1, rows(monthList(a)).size());
		assertEquals(1, monthList(a).getFooterViewsCount());
		JSONObject v = mine(me).getJSONObject(0);
		assertEquals(vatid + " 1 13700000041 注意安全", v.getString("vatid") + " " + v.getString("state") + " "
				+ v.getString("appuser") + " " + v.getString("appnote"));
		// The service no longer lists the request as pending for the boss.
		assertEquals(0, pendingFor(boss.getString("userid")).length());

		// the month records as the service keeps them, drawn after the screen has laid out: none last month, this one this month
		idle(100);
		// Going back one month changes the label and reloads the records; the wait for the loading
		// dialog covers that load.
		assertTrue(month.findViewById(R.id.iv_approval_list_pre_month).performClick());
		assertEquals(YearMonth.now().minusMonths(1).format(label), text(month, R.id.tv_vacation_approval_month));
		waitFor(() -> !loadingShown());
		assertEquals(0, rows(monthList(a)).size());
		assertTrue(month.findViewById(R.id.iv_approval_list_next_month).performClick());
		waitFor(() -> !loadingShown());
		r = rows(monthList(a));
		assertEquals(1, r.size());
		assertEquals("13700000041 审批 注意安全 【年假】", text(r.get(0), R.id.tv_vacation_approvaled_approvaler) + " "
				+ text(r.get(0), R.id.tv_vacation_approvaled_options) + " " + text(r.get(0), R.id.tv_vacation_approval_type));
	}

	@Test
	public void onlyTheCompanysManagersAndTheSuperiorDecide() throws Exception {
		JSONObject boss = post("DkmLoginAction/register", "phone", "13700000061", "password", "123456");
		String bossId = boss.getString("userid");
		String sup = member(boss, "13700000062");
		String a1 = member(boss, "13700000063");
		String b1 = member(boss, "13700000064");
		// Type "2" with the superior's id as note makes sup the superior of a1 only, as the
		// pending lists below show.
		post("DkmCompAction/compStfsInforSet", "userid", a1, "type", "2", "note", sup);
		String va = request(a1, "p_vattype_00", "2", "");
		String vb = request(b1, "p_vattype_00", "2", "");
		String outsider = post("DkmLoginAction/register", "phone", "13700000065", "password", "123456").getString("userid");

		// who sees which pending requests
		assertEquals(va, pendingFor(sup).getJSONObject(0).getString("vatid"));
		assertEquals(1, pendingFor(sup).length());
		assertEquals(0, pendingFor(b1).length());
		assertEquals(0, pendingFor(outsider).length());
		// The boss sees the requests of all members.
		assertEquals(2, pendingFor(bossId).length());
		// who may decide
		assertEquals("您无权审批该申请", post("DkmAttendanceAction/attVatApprove", "userid", b1, "vatid", vb, "state", "1", "note", "").getString("msg"));
		assertEquals("您无权审批该申请", post("DkmAttendanceAction/attVatApprove", "userid", outsider, "vatid", va, "state", "1", "note", "").getString("msg"));
		// A superior may decide only the requests of his own subordinates.
		assertEquals("您无权审批该申请", post("DkmAttendanceAction/attVatApprove", "userid", sup, "vatid", vb, "state", "1", "note", "").getString("msg"));

		// the boss opens the pending list, then the superior rejects first
		loginAs("13700000061");
		VacationActivity a = hub();
		switchPages(a);
		ListView lv = pending(a);
		assertEquals(2, rows(lv).size());
		// res "1" is success; the superior decides before the boss, who already has the list open.
		assertEquals("1", post("DkmAttendanceAction/attVatApprove", "userid", sup, "vatid", va, "state", "2", "note", "").getString("res"));
		// Newest first, so data row 1, shifted by the header count, is a1's request.
		lv.performItemClick(rows(lv).get(1), lv.getHeaderViewsCount() + 1, 1);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		VacationApprovalActivity d = Robolectric.buildActivity(VacationApprovalActivity.class, started.intent).setup().get();
		click(d, R.id.rb_agree);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick());
		waitForToast("该申请已审批");
		// On a request that has already been decided the service refuses; the toast says so and
		// the screen stays open.
		assertFalse(d.isFinishing());
		JSONObject v = mine(a1).getJSONObject(0);
		// The superior's rejection stands; the boss's later agree changed nothing.
		assertEquals("2 13700000062", v.getString("state") + " " + v.getString("appuser"));
	}

	@Test
	public void failedLoadsEndTheirWaitAndSaySo() throws Exception {
		// an account the service does not know: the manager check's refusal shows and its dialog closes
		Robolectric.buildActivity(VacationActivity.class).setup();
		waitForToast("用户不存在");
		assertFalse(loadingShown());

		// the service gone: the pulls end, and my list, first built now, closes its dialog
		loginAs("13700000071");
		// The flag makes the hub open the subordinates' half, so the user's own list page is not
		// built yet.
		SharedPrefUtil.setIsHaveVacationToApproval(true);
		VacationActivity a = hub();
		server.stop();
		// With the server stopped the refresh request fails, yet the pull must still end.
		pull(a.getMyUndelingVacationfragment().getUnderApprovalFragment(), R.id.lv_under_approval);
		switchPages(a);
		// Building the list page now starts its load, which fails with this toast; switchPages
		// returning shows its loading dialog closed.
		assertEquals("服务器异常,请稍后再试", toast());
		pull(a.getMyVacationfragment().getMyVacationListFragment(), R.id.lv_my_vacation_list);
	}

	@Test
	public void rowsWithoutPhotoOrApproverShowOnlyTheirOwn() {
		// Entities built directly, with no service and no activity.
		VacationEntity decided = new VacationEntity(), open = new VacationEntity();
		for (VacationEntity v : Arrays.asList(decided, open)) {
			v.setStime(TODAY + " 09:00");
			v.setEtime(TODAY + " 13:00");
		}
		decided.setPhoto("");
		decided.setAppuser("13700000041");
		decided.setApptime(TODAY + " 10:00");
		decided.setAppnote("注意安全");
		// a member without a photo whose request has no approver yet, drawn in the row the decided one used
		Context c = RuntimeEnvironment.getApplication();
		ListUnderlingApprovalListAdapter month = new ListUnderlingApprovalListAdapter(c, Arrays.asList(decided, open));
		// With no view to reuse, the adapter builds a new row.
		View row = month.getView(0, null, null);
		assertEquals("13700000041 审批", text(row, R.id.tv_vacation_approvaled_approvaler));
		// Passing the decided row back makes the adapter reuse it, so it must empty the approver,
		// time and note fields for a request not yet decided.
		row = month.getView(1, row, null);
		assertEquals("", text(row, R.id.tv_vacation_approvaled_approvaler) + text(row, R.id.tv_vacation_approvaled_time)
				+ text(row, R.id.tv_vacation_approvaled_options));
		// The open entity has no photo set, and the adapter then shows ic_no_photo.
		row = new ListUnderlingUnderApprovalAdapter(c, Arrays.asList(open)).getView(0, null, null);
		assertEquals(R.drawable.ic_no_photo, shadowOf(((ImageView) row.findViewById(R.id.iv_under_approvla_photo)).getDrawable()).getCreatedFromResId());
	}
}
