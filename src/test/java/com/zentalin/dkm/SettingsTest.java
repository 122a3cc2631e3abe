/*
 * Exercises the settings hub, the clock-in reminder screen and the feedback screen under
 * Robolectric, checking both the views and what the server records. After each change the reminder
 * tests read the server's list through reminds(), which renders each entry as time/valid joined by
 * spaces: check-in first, then check-out, then the extra rows. row waits for the list to lay out
 * enough children, and pickTime drives the shared wheel of the picker dialog opened by the last
 * click.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalin.dkm.activity.settings.AbountUsActivity;
import com.zentalin.dkm.activity.settings.ChangePwdActivity;
import com.zentalin.dkm.activity.settings.SettingActivity;
import com.zentalin.dkm.activity.settings.SigninSettingNewActivity;
import com.zentalin.dkm.activity.start.LoginActivity;
import com.zentalin.dkm.activity.team.FeedBackActivity;
import com.zentalin.dkm.entity.SigninRemindEntity;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Settings jobs: the settings hub (33), clock-in reminders (36), feedback (38). */
public class SettingsTest extends TestBase {

	@Test
	public void settingsOpensEachItemAndLogsOut() throws Exception {
		loginAs("13800000001");
		String userid = SharedPrefUtil.getCustomerId();
		// Login leaves a push registration id at the server for this user; logging out must remove
		// it, which the last assertion checks.
		assertTrue(server.registrationId(userid) != null);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The loop body is empty on purpose: each call removes one pending start, so started(s)
		// below sees only the screens the clicks open.
		while (shadowOf(s).getNextStartedActivity() != null) {
			// drop the screens login started
		}
		click(s, R.id.tv_signin_setting);
		assertEquals(SigninSettingNewActivity.class.getName(), started(s));
		click(s, R.id.tv_change_pwd);
		assertEquals(ChangePwdActivity.class.getName(), started(s));
		click(s, R.id.tv_about_us);
		assertEquals(AbountUsActivity.class.getName(), started(s));

		click(s, R.id.bt_cancle_login);
		// The left button of the confirm dialog keeps the user logged in and starts nothing; the
		// right one logs out, opens Login and finishes settings.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick());
		idle(500);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(SharedPrefUtil.getIsLogined());
		click(s, R.id.bt_cancle_login);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick());
		next(s, LoginActivity.class);
		assertFalse(SharedPrefUtil.getIsLogined());
		assertTrue(s.isFinishing());
		assertNull(server.registrationId(userid));
	}

	@Test
	public void managerChangesAddsAndDeletesReminders() throws Exception {
		loginAs("13800000002");
		final SigninSettingNewActivity a = Robolectric.buildActivity(SigninSettingNewActivity.class).setup().get();
		// The server supplies the defaults: check-in 09:00 and check-out 18:00, both enabled, with
		// the manager panel visible for this account.
		waitFor(() -> "09:00".equals(text(a, R.id.tv_reminds_time_check_in)));
		assertEquals("18:00", text(a, R.id.tv_reminds_time_check_out));
		assertTrue(((CheckBox) a.findViewById(R.id.tv_reminds_toggle_check_in)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_manager).getVisibility());

		// Picking 08:30 changes only the first entry; the check-out toggle then flips its valid
		// flag to 0 and keeps its time.
		click(a, R.id.tv_reminds_time_check_in);
		pickTime(8, 30);
		waitFor(() -> "08:30/1 18:00/1".equals(reminds()));
		assertEquals("08:30", text(a, R.id.tv_reminds_time_check_in));
		a.findViewById(R.id.tv_reminds_toggle_check_out).performClick();
		waitFor(() -> "08:30/1 18:00/0".equals(reminds()));

		// A new extra reminder starts at 12:00, enabled, and is added after the two fixed entries.
		click(a, R.id.tv_add);
		waitFor(() -> "08:30/1 18:00/0 12:00/1".equals(reminds()));
		View row = row(a, 0);
		assertEquals("12:00", ((TextView) row.findViewById(R.id.tv_reminds_time)).getText().toString());
		// Delete mode is entered only after the new row's add has been answered with an id other
		// than "0".
		waitForId(row);
		click(a, R.id.title_calendar_tv_right);
		// In delete mode the right title button reads cancel; removing the only extra row leaves
		// the list empty and hides that button.
		assertEquals("取消", text(a, R.id.title_calendar_tv_right));
		assertTrue(row(a, 0).findViewById(R.id.iv_reminds_del).performClick());
		waitFor(() -> "08:30/1 18:00/0".equals(reminds()));
		idle(200);
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_signin_reminds)).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.title_calendar_tv_right).getVisibility());

		// the service no longer knows the account: its refusal is shown and the loading dialog closes
		server.stop();
		server = StubServer.start(80);
		Robolectric.buildActivity(SigninSettingNewActivity.class).setup();
		waitForToast("用户不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reminderRules() throws Exception {
		loginAs("13800000003");
		String code = post("DkmLoginAction/getUserInfor", "id", SharedPrefUtil.getCustomerId()).getString("compnum");
		// Four extra reminders are created directly at the server, which fills the limit of four
		// before the screen loads; row(a, 3) waits until all four are laid out.
		for (int i = 0; i < 4; i++) {
			post("DkmSyspAction/syspSetSignRemind", "id", "0", "compid", SharedPrefUtil.getCompanyId(), "time", "12:00", "valid", "1");
		}
		final SigninSettingNewActivity a = Robolectric.buildActivity(SigninSettingNewActivity.class).setup().get();
		row(a, 3);

		// A row's time edit after a check-in edit goes to the row, not to check-in (gaps C.3 2).
		click(a, R.id.tv_reminds_time_check_in);
		pickTime(7, 0);
		// The list order is check-in, check-out, then extras, so a prefix checks the first three
		// entries while the other extras stay at 12:00.
		waitFor(() -> reminds().startsWith("07:00/1 18:00/1 12:00/1 "));
		assertTrue(row(a, 0).findViewById(R.id.tv_reminds_time).performClick());
		pickTime(13, 15);
		waitFor(() -> reminds().startsWith("07:00/1 18:00/1 13:15/1 "));
		assertEquals("07:00", text(a, R.id.tv_reminds_time_check_in));

		// At most 4 extra reminders: a fifth is refused and not sent.
		click(a, R.id.tv_add);
		assertEquals("抱歉，最多只能添加4个额外的打卡提醒", toast());
		idle(500);
		// The count stays at 6, the two fixed entries plus four extras, after the fifth add is
		// refused.
		assertEquals(6, reminds().split(" ").length);
		// Delete mode stops adding.
		click(a, R.id.title_calendar_tv_right);
		assertFalse(a.findViewById(R.id.tv_add).isClickable());
		click(a, R.id.title_calendar_tv_right);
		assertTrue(a.findViewById(R.id.tv_add).isClickable());

		// Switching off check-out and the row after it: a member then sees only the enabled ones.
		a.findViewById(R.id.tv_reminds_toggle_check_out).performClick();
		waitFor(() -> reminds().startsWith("07:00/1 18:00/0 "));
		row(a, 0).findViewById(R.id.tv_reminds_toggle).performClick();
		waitFor(() -> reminds().startsWith("07:00/1 18:00/0 13:15/0 "));

		String b = post("DkmLoginAction/register", "phone", "13800000004", "password", "123456").getString("userid");
		post("DkmCompAction/compUserJoinTeam", "userid", b, "code", code);
		post("DkmCompAction/compUserJoinTeamState", "userid", b, "type", "1");
		SharedPrefUtil.setLogined(false);
		loginAs("13800000004");
		final SigninSettingNewActivity m = Robolectric.buildActivity(SigninSettingNewActivity.class).setup().get();
		final ListView lv = (ListView) m.findViewById(R.id.lv_signin);
		// Child 0 of the member's list is not a reminder time, so collection below starts at index
		// 1.
		waitFor(() -> { idle(100); return lv.getChildCount() > 1; });
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_not_manager).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ll_manager).getVisibility());
		List<String> shown = new ArrayList<String>();
		for (int i = 1; i < lv.getChildCount(); i++) {
			shown.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_reminds_time)).getText().toString());
		}
		assertEquals("[07:00, 12:00, 12:00, 12:00]", shown.toString());
	}

	@Test
	public void feedbackIsRecordedAndEmptyRefused() throws Exception {
		loginAs("13800000005");
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Text made only of spaces counts as empty: a toast appears, nothing is recorded at the
		// server and the screen stays open.
		type(f, R.id.et_options, "   ");
		click(f, R.id.title_calendar_tv_right);
		assertEquals("请添加反馈内容~", toast());
		idle(500);
		assertTrue(server.feedbacks().isEmpty());
		assertFalse(f.isFinishing());

		type(f, R.id.et_options, "希望增加周报");
		click(f, R.id.title_calendar_tv_right);
		waitForToast("感谢您的反馈建议，我们已收到！");
		assertEquals("[希望增加周报]", server.feedbacks().toString());
		assertTrue(f.isFinishing());
	}

	private static String started(Activity a) {
		// Removes the next pending start and returns its class name; if nothing was started,
		// getComponent throws a NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Turns the time wheel of the open picker and presses OK. */
	private static void pickTime(int hour, int minute) {
		// DialogUtil.wheelMain is a static field, so setting it drives whichever picker is open;
		// the latest dialog supplies the OK button.
		Dialog d = ShadowDialog.getLatestDialog();
		DialogUtil.wheelMain.setHour(hour);
		DialogUtil.wheelMain.setMinute(minute);
		assertTrue(d.findViewById(R.id.dialog_btn_ok).performClick());
	}

	/** The i-th extra reminder row as laid out. */
	private static View row(Activity a, final int i) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.lv_signin_reminds);
		// Rows appear only after layout, so this idles in steps of 100 until there are more than i
		// children, then returns child i.
		waitFor(() -> { idle(100); return lv.getChildCount() > i; });
		return lv.getChildAt(i);
	}

	/** Waits until the row's new reminder got its id from the service. */
	private static void waitForId(final View row) throws Exception {
		// The time view's tag holds the row's reminder entity; the wait lasts while its id is
		// still "0".
		final SigninRemindEntity r = (SigninRemindEntity) row.findViewById(R.id.tv_reminds_time).getTag();
		waitFor(() -> !"0".equals(r.getId()));
	}

	/** The company's reminders at the service as "time/valid ...". */
	private static String reminds() throws Exception {
		// Each call asks the server afresh; an empty list gives an empty string.
		JSONArray ary = post("DkmSyspAction/syspGetSignRemind", "compid", SharedPrefUtil.getCompanyId()).getJSONArray("msg");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ary.length(); i++) {
			sb.append(i == 0 ? "" : " ").append(ary.getJSONObject(i).getString("time")).append('/').append(ary.getJSONObject(i).getString("valid"));
		}
		return sb.toString();
	}
}
