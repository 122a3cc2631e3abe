/*
 * Robolectric tests of the team screens. They mix taps on the UI with direct post calls to the
 * service, both to set up colleagues, departments and join requests and to check the stored state
 * afterwards. A parent screen and a child it starts for result are chained with open and result.
 * open drains the start record. result waits for the child to finish and hands its result code and
 * intent back, which makes the parent reload. colleague and dept read the logged-in user's company
 * code and id, so they must run after loginAs. The 1600dp-high configuration leaves room for every
 * row to be laid out, which shown and row rely on, because they only see child views.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalin.dkm.activity.team.TeamInviteFriendsActivity;
import com.zentalin.dkm.activity.team.TeamJoinTeamActivity;
import com.zentalin.dkm.activity.team.TeamMainActivity;
import com.zentalin.dkm.activity.team.TeamMainEditActivity;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.team.TeamManagerDepartmentSelectActivity;
import com.zentalin.dkm.activity.team.TeamManagerSuperiorSelectActivity;
import com.zentalin.dkm.activity.team.TeamMemberInfoActivity;
import com.zentalin.dkm.activity.team.TeamSubDepartmentActivity;
import com.zentalin.dkm.activity.team.UserInfoActivity;
import com.zentalin.dkm.adapter.CopyOfListTeamMangerMemberListAdapter;
import com.zentalin.dkm.adapter.ListTeamMangerSuperiorSelectAdapter;
import com.zentalin.dkm.entity.MemberEntity;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Team jobs 20-32: members by department, manager actions, departments, joining, inviting, profiles. */
@Config(qualifiers = "h1600dp")
public class TeamTest extends TestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Texts of the shown views with this id in the list's rows, top to bottom. */
	private static List<String> shown(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// Only laid-out children are read, and hidden views are skipped. This is how rows with a
		// hidden group header stay out of the tv_group_name lists.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** The row of the list that shows the text, once the list shows it. */
	private static View row(final ListView lv, final String text) throws Exception {
		// A one-slot array lets the lambda record the row. If several rows match, the last child
		// wins.
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (has(lv.getChildAt(i), text)) {
					found[0] = lv.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static boolean has(View v, String text) {
		// Searches depth-first and matches only a shown TextView with exactly this text, so hidden
		// stale text in a recycled row never matches.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void tap(View row, int id) {
		// performClick returns true only when a click listener is set. The assertion therefore
		// also proves the button is active.
		assertTrue(row.findViewById(id).performClick());
	}

	/** next(), dropping the start from the for-result list as well. */
	private static <T extends Activity> T open(final Activity from, Class<T> cls) throws Exception {
		// Waiting on peek consumes nothing until the start exists. Draining the for-result record
		// keeps later shadow queries from returning this start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		shadowOf(from).getNextStartedActivityForResult();
		return next(from, cls);
	}

	/** Hands the closed screen's result back to the screen that started it. */
	private static void result(Activity to, final Activity from) throws Exception {
		// Waiting for finish makes the child's result code and intent final. The child's own
		// launch intent tells the parent which request is being answered.
		waitFor(() -> from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void answer(boolean yes) {
		// The right button means yes and the left means no, on whichever dialog opened last.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(yes ? R.id.dialog_btn_right : R.id.dialog_btn_left).performClick());
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The user's profile at the service. */
	private static JSONObject profile(String userid) throws Exception {
		return post("DkmCompAction/compGetStfsInfor", "userid", userid).getJSONArray("msg").getJSONObject(0);
	}

	/** A colleague with a name asks to join the team with the code; the manager agrees unless pending. */
	private static String colleague(String phone, String name, boolean pending) throws Exception {
		// Registers, stores a name with an empty photo, then joins using the logged-in user's
		// company code with its spaces removed. Approval with type "1" is skipped when pending, so
		// the request stays open.
		String id = post("DkmLoginAction/register", "phone", phone, "password", "123456").getString("userid");
		post("DkmCompAction/compUpdStfsInfor", "userid", id, "name", name, "email", "a@example.com", "photo", "");
		post("DkmCompAction/compUserJoinTeam", "userid", id, "code", SharedPrefUtil.getCompCode().replace(" ", ""));
		if (!pending) {
			post("DkmCompAction/compUserJoinTeamState", "userid", id, "type", "1");
		}
		return id;
	}

	/** Adds a department under the parent ("0" = top level) and gives its id. */
	private static String dept(String name, String pid) throws Exception {
		String comp = SharedPrefUtil.getCompanyId();
		// The name goes straight into the JSON text, so test names must not contain quotes.
		post("DkmCompAction/compSetDept", "compid", comp, "cont", "[{\"name\":\"" + name + "\",\"pid\":\"" + pid + "\",\"type\":\"1\"}]");
		JSONArray all = post("DkmCompAction/compGetAllDeptListSet", "compid", comp).getJSONArray("msg");
		// Returns the id of the first department with this name, so names must be unique within a
		// test. An absent name makes getJSONObject throw once i passes the end.
		for (int i = 0; ; i++) {
			if (all.getJSONObject(i).getString("name").equals(name)) {
				return all.getJSONObject(i).getString("id");
			}
		}
	}

	private static JSONObject info(String userid) throws Exception {
		return post("DkmLoginAction/getUserInfor", "id", userid);
	}

	private static TeamManagerActivity team(String title) throws Exception {
		final TeamManagerActivity m = Robolectric.buildActivity(TeamManagerActivity.class).setup().get();
		// The title holds the team name with the member count in brackets. Waiting for the exact
		// text also confirms the member list has loaded.
		waitFor(() -> title.equals(text(m, R.id.tv_team_manager_team)));
		return m;
	}

	@Test
	public void membersAreListedByDepartmentWithCountsAndCode() throws Exception {
		loginAs("13700000001");
		// 华东 is created under 销售, so the grouping below shows that members count only under their
		// own department, not under its parent.
		String sales = dept("销售", "0"), east = dept("华东", sales);
		for (String[] c : new String[][] {{"13700000002", "李雷", sales}, {"13700000003", "韩梅", sales}, {"13700000004", "小明", east}}) {
			// The department id is passed as note with type "1" to place each colleague in a
			// department.
			post("DkmCompAction/compStfsInforSet", "userid", colleague(c[0], c[1], false), "type", "1", "note", c[2]);
		}
		TeamManagerActivity m = team("我的团队(4)");
		assertEquals("团队邀请码:" + SharedPrefUtil.getCompCode(), text(m, R.id.tv_team_code));
		ListView lv = (ListView) m.findViewById(R.id.lv_team_members);
		row(lv, "小明 - 13700000004");
		// Four members: the manager is unassigned (1), two are in 销售 (2) and one in 华东 (1). The
		// manager's own row is labelled 我.
		assertEquals(Arrays.asList("未分配部门(1)", "销售(2)", "华东(1)"), shown(lv, R.id.tv_group_name));
		assertEquals(Arrays.asList("我 - 13700000001", "李雷 - 13700000002", "韩梅 - 13700000003", "小明 - 13700000004"),
				shown(lv, R.id.tv_member_name_and_mobile));
	}

	@Test
	public void managerAcceptsAndRejectsJoinRequests() throws Exception {
		loginAs("13700000011");
		// Both requests stay pending, yet the title below already counts them: 3 members.
		String lei = colleague("13700000012", "李雷", true), mei = colleague("13700000013", "韩梅", true);
		TeamManagerActivity m = team("我的团队(3)");
		ListView lv = (ListView) m.findViewById(R.id.lv_team_members);
		View r = row(lv, "李雷 - 13700000012");
		tap(r, R.id.fl_info);
		// Tapping a pending member's info opens the set02 panel, which holds the accept and reject
		// buttons.
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_team_manager_members_set02).getVisibility());
		tap(r, R.id.Btn_member_ok);
		assertEquals("是否同意？", dialogText(R.id.dialog_title));
		answer(true);
		// An accepted member's valid field becomes "0".
		waitFor(() -> "0".equals(info(lei).getString("valid")));
		tap(row(lv, "韩梅 - 13700000013"), R.id.Btn_member_no);
		answer(true);
		// Rejecting takes the count from 3 to 2 and removes the company from that user's record.
		waitFor(() -> "我的团队(2)".equals(text(m, R.id.tv_team_manager_team)));
		assertFalse(SharedPrefUtil.getCompanyId().equals(info(mei).getString("compid")));
	}

	@Test
	public void managerSetsAMembersDepartmentAndSuperior() throws Exception {
		loginAs("13700000021");
		dept("华东", dept("销售", "0"));
		String lei = colleague("13700000022", "李雷", false);
		TeamManagerActivity m = team("我的团队(2)");
		ListView lv = (ListView) m.findViewById(R.id.lv_team_members);
		tap(row(lv, "李雷 - 13700000022"), R.id.bt_member_allot_dpt);
		TeamManagerDepartmentSelectActivity d = open(m, TeamManagerDepartmentSelectActivity.class);
		ListView dl = (ListView) d.findViewById(R.id.lv_team_allot_dpts);
		row(dl, "华东");
		click(d, R.id.title_calendar_tv_right);
		// Saving with nothing picked is refused with a toast, and the screen stays open.
		assertEquals("未选择部门", toast());
		// Row 1 of the department list is picked; the next lines confirm the member ended up in
		// 华东.
		shadowOf(dl).performItemClick(1);
		click(d, R.id.title_calendar_tv_right);
		waitForToast("设置成功");
		result(m, d);
		row(lv, "华东(1)");
		assertEquals("华东", profile(lei).getString("dptname"));

		View r = row(lv, "李雷 - 13700000022");
		assertEquals("暂无", ((TextView) r.findViewById(R.id.tv_superior)).getText().toString());
		tap(r, R.id.bt_member_allot_superior);
		TeamManagerSuperiorSelectActivity s = open(m, TeamManagerSuperiorSelectActivity.class);
		ListView sl = (ListView) s.findViewById(R.id.lv_team_members_for_spoerior);
		row(sl, "我 - 13700000021");
		// The superior list offers only the manager, since the member being set does not appear in
		// it.
		assertEquals(1, sl.getAdapter().getCount());
		click(s, R.id.title_calendar_tv_right);
		assertEquals("未选择上级", toast());
		shadowOf(sl).performItemClick(0);
		click(s, R.id.title_calendar_tv_right);
		result(m, s);
		// The row shows the superior's phone number, and the service stores the same value as
		// levelname.
		waitFor(() -> ((TextView) row(lv, "李雷 - 13700000022").findViewById(R.id.tv_superior)).getText().toString().equals("13700000021"));
		assertEquals("13700000021", profile(lei).getString("levelname"));
	}

	@Test
	public void managerMakesAndUnmakesManagerThenDeletesMember() throws Exception {
		loginAs("13700000041");
		final String lei = colleague("13700000042", "李雷", false);
		TeamManagerActivity m = team("我的团队(2)");
		ListView lv = (ListView) m.findViewById(R.id.lv_team_members);
		final View r = row(lv, "李雷 - 13700000042");
		tap(r, R.id.bt_member_set_be_manager);
		assertEquals("设置管理员", dialogText(R.id.dialog_title));
		answer(true);
		// Making someone a manager sets their manager field to "1". The second tap then offers to
		// cancel it and sets the field back to "0".
		waitFor(() -> "1".equals(info(lei).getString("manager")));
		waitForToast("操作成功");
		// The row is rebound after the change, so it is found again rather than reusing the
		// earlier view reference.
		waitFor(() -> row(lv, "李雷 - 13700000042").findViewById(R.id.tv_member_is_manager).isShown());
		tap(row(lv, "李雷 - 13700000042"), R.id.bt_member_set_be_manager);
		assertEquals("取消管理员", dialogText(R.id.dialog_title));
		answer(true);
		waitFor(() -> "0".equals(info(lei).getString("manager")));

		tap(row(lv, "李雷 - 13700000042"), R.id.bt_member_delete);
		assertEquals("确定删除成员李雷?", dialogText(R.id.dialog_content));
		answer(true);
		waitFor(() -> !shown(lv, R.id.tv_member_name_and_mobile).contains("李雷 - 13700000042"));
		// Deleting a member removes the company from their record, just as rejecting a request
		// does.
		assertFalse(SharedPrefUtil.getCompanyId().equals(info(lei).getString("compid")));
	}

	@Test
	public void memberOpensAColleaguesInfoAndDials() throws Exception {
		loginAs("13700000051");
		post("DkmCompAction/compUpdStfsInfor", "userid", SharedPrefUtil.getCustomerId(), "name", "王总", "email", "wang@example.com", "photo", "");
		colleague("13700000052", "李雷", false);
		// Cleared preferences make the second login start without the first user's stored data.
		prefs().edit().clear().commit();
		loginAs("13700000052");
		TeamManagerActivity m = team("我的团队(2)");
		View r = row((ListView) m.findViewById(R.id.lv_team_members), "王总 - 13700000051");
		tap(r, R.id.fl_info);
		// A non-manager's tap on info shows no manager panel and opens the colleague's profile
		// instead.
		assertFalse(r.findViewById(R.id.ll_team_manager_members_set).isShown());
		final TeamMemberInfoActivity info = open(m, TeamMemberInfoActivity.class);
		waitFor(() -> "王总".equals(text(info, R.id.tv_user_name)));
		assertEquals("13700000051", text(info, R.id.tv_phone));
		assertEquals("wang@example.com", text(info, R.id.tv_email));
		// No superior and no department were set, so the profile shows the placeholder texts for
		// both.
		assertEquals("暂无", text(info, R.id.tv_superior));
		assertEquals("未分配部门", text(info, R.id.tv_dpt_name));
		click(info, R.id.iv_call);
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Calling opens the dialer with the colleague's number as a tel: URI, not a direct call.
		assertEquals("tel:13700000051", dial.getDataString());
	}

	@Test
	public void managerRenamesTheCompanyAndTheTeamTitleFollows() throws Exception {
		loginAs("13700000061");
		TeamManagerActivity m = team("我的团队(1)");
		click(m, R.id.tv_team_manager_team);
		TeamMainActivity main = open(m, TeamMainActivity.class);
		click(main, R.id.et_group_name);
		// Focusing the name field shows iv_clear_input. After the name is typed, tapping that icon
		// saves it and the success toast appears.
		assertTrue(main.findViewById(R.id.iv_clear_input).isShown());
		type(main, R.id.et_group_name, "星辰科技有限公司");
		click(main, R.id.iv_clear_input);
		waitForToast("公司名称修改成功");
		assertEquals("星辰科技有限公司", info(SharedPrefUtil.getCustomerId()).getString("compname"));
		main.onBackPressed();
		result(m, main);
		// Returning the result makes the team screen reload, and its title then shows the new
		// company name with the count.
		waitFor(() -> "星辰科技有限公司(1)".equals(text(m, R.id.tv_team_manager_team)));
	}

	/**
	 * Runs the step and lets the rows redraw while the edit screen's 100 ms timer (it keeps the
	 * text watcher off) is held, as a device redraws well within it; then lets the timer end.
	 */
	private static void quiet(Runnable step) throws Exception {
		synchronized (ShadowPausedSystemClock.class) {
			step.run();
			idle(100);
		}
		// The sleep happens after the lock is released, on the real clock, so the held timer can
		// finish before the next step.
		Thread.sleep(200);
	}

	@Test
	public void managerBrowsesAndEditsDepartments() throws Exception {
		loginAs("13700000071");
		dept("华东", dept("销售", "0"));
		dept("研发", "0");
		TeamManagerActivity m = team("我的团队(1)");
		click(m, R.id.tv_team_manager_team);
		final TeamMainActivity main = open(m, TeamMainActivity.class);
		ListView lv = (ListView) main.findViewById(R.id.lv_dpts);
		row(lv, "研发");
		// Only the two top-level departments are counted; 华东 appears only after opening 销售.
		assertEquals("部门(2)", text(main, R.id.tv_group_number));
		shadowOf(lv).performItemClick(0);
		TeamSubDepartmentActivity sub = open(main, TeamSubDepartmentActivity.class);
		row((ListView) sub.findViewById(R.id.lv_dpts), "华东");
		assertEquals("销售", text(sub, R.id.title_calendar_tv__title));

		// unchanged: back closes at once; changed: back asks first
		click(main, R.id.title_calendar_tv_right);
		TeamMainEditActivity edit = open(main, TeamMainEditActivity.class);
		final ListView el = (ListView) edit.findViewById(R.id.swm_listview);
		waitFor(() -> shown(el, R.id.et_department_name).size() == 2);
		// Nothing was edited, so back closes the screen without asking.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		click(main, R.id.title_calendar_tv_right);
		final TeamMainEditActivity e = open(main, TeamMainEditActivity.class);
		final ListView list = (ListView) e.findViewById(R.id.swm_listview);
		waitFor(() -> shown(list, R.id.et_department_name).equals(Arrays.asList("销售", "研发")));
		quiet(() -> click(e, R.id.bt_team_edit_add_department));
		// the rows were bound again, each name field keeping one watcher
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.et_department_name), "mListeners")).size());
		((TextView) list.getChildAt(2).findViewById(R.id.et_department_name)).setText("市场");
		((TextView) list.getChildAt(1).findViewById(R.id.et_department_name)).setText("研究院");
		e.onBackPressed();
		assertEquals("确定放弃修改吗?", dialogText(R.id.dialog_content));
		answer(false);
		assertFalse(e.isFinishing());
		// Deleting row 0 (销售) takes a choice from the alert's item list and then a yes on the
		// confirm dialog.
		tap(list.getChildAt(0), R.id.iv_edit_team_delete);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		quiet(() -> answer(true));
		assertEquals(Arrays.asList("研究院", "市场"), shown(list, R.id.et_department_name));
		click(e, R.id.title_tema_edit_tv_right);
		waitForToast("编辑成功");
		result(main, e);
		row(lv, "市场");
		assertEquals(Arrays.asList("研究院", "市场"), shown(lv, R.id.tv_dpt_name));
		// 3 counts every department the service returns for the company, including ones not shown
		// at the top level.
		assertEquals(3, post("DkmCompAction/compGetAllDeptListSet", "compid", SharedPrefUtil.getCompanyId()).getJSONArray("msg").length());
	}

	@Test
	public void userJoinsAnotherTeamByCodeAndWaitsForTheManager() throws Exception {
		// The other team's owner is registered through the service only. Its dptnum serves as the
		// join code and its compid is checked after joining.
		JSONObject boss = post("DkmLoginAction/register", "phone", "13700000081", "password", "123456");
		loginAs("13700000082");
		TeamManagerActivity m = team("我的团队(1)");
		click(m, R.id.title_calendar_tv_right);
		final TeamJoinTeamActivity j = open(m, TeamJoinTeamActivity.class);
		type(j, R.id.et_code, boss.getString("dptnum"));
		click(j, R.id.title_calendar_tv_right);
		result(m, j);
		assertEquals(boss.getString("compid"), SharedPrefUtil.getCompanyId());
		assertEquals("0", SharedPrefUtil.getManagerStr());
		// After joining, the user belongs to the new company at once, but is not a manager and has
		// valid "1" until approved, in contrast to "0" after approval.
		assertEquals("1", info(SharedPrefUtil.getCustomerId()).getString("valid"));
		waitFor(() -> m.findViewById(R.id.tv_team_toast).isShown());
		assertEquals("您的加入申请正在等待管理员审核，审核通过后即可查看团队成员", text(m, R.id.tv_team_toast));
		// A pending member sees the waiting notice, and the team title cannot be tapped.
		assertFalse(m.findViewById(R.id.tv_team_manager_team).isClickable());
	}

	/** Phones of the team's members at the service. */
	private static List<String> phones() throws Exception {
		JSONArray ms = post("DkmCompAction/compGetAllStfsList213", "compid", SharedPrefUtil.getCompanyId(), "userid",
				SharedPrefUtil.getCustomerId()).getJSONArray("msg");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ms.length(); i++) {
			out.add(ms.getJSONObject(i).getString("phone"));
		}
		return out;
	}

	@Test
	public void managerInvitesByNameAndPhoneAndFromContacts() throws Exception {
		// Phone is registered as the contacts provider, so the contact list and search below read
		// their rows from it.
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		loginAs("13700000091");
		TeamManagerActivity m = team("我的团队(1)");
		click(m, R.id.rl_invite_friends);
		final TeamInviteFriendsActivity a = open(m, TeamInviteFriendsActivity.class);
		type(a, R.id.et_invite_input_name_01, "李雷");
		type(a, R.id.et_invite_input_mobile_01, "13700000092");
		// Row 2 has a name but no phone; the toast counts only two invitations, from rows 1 and 3.
		type(a, R.id.et_invite_input_name_02, "韩梅");
		type(a, R.id.et_invite_input_name_03, "小明");
		type(a, R.id.et_invite_input_mobile_03, "13700000093");
		click(a, R.id.bt_create_accounts);
		waitForToast("已邀请2位同事，已以短信的方式通知了对方");
		assertEquals(Arrays.asList("13700000091", "13700000092", "13700000093"), phones());

		a.findViewById(R.id.rb_invite_from_contacts).performClick();
		final ListView lv = (ListView) a.findViewById(R.id.lv_contacters);
		row(lv, "13800000031");
		type(a, R.id.et_search_key, "王");
		waitFor(() -> shown(lv, R.id.tv_contact_name).equals(Arrays.asList("王强")));
		shadowOf(lv).performItemClick(0);
		click(a, R.id.bt_create_accounts);
		waitForToast("已邀请1位同事，已以短信的方式通知了对方");
		// Only the contact left after filtering joins the team; the number seen before filtering
		// does not.
		assertTrue(phones().contains("13800000032"));
		assertFalse(phones().contains("13800000031"));
	}

	@Test
	public void userEditsOwnNameEmailAndPhoto() throws Exception {
		loginAs("13700000101");
		final UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// With no name stored yet, the name field first shows the user's phone number.
		waitFor(() -> "13700000101".equals(text(u, R.id.et_user_name)));
		type(u, R.id.et_user_name, "王芳");
		type(u, R.id.et_email, "wf@example.com");
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		// picked, a field of the base class, is set to a real JPEG in the cache dir before the
		// gallery flow starts.
		picked = new File(u.getCacheDir(), "me.jpg").getAbsolutePath();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(picked));
		click(u, R.id.iv_user_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_top).performClick();
		Intent gallery = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(u).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		click(u, R.id.title_calendar_tv_right);
		waitFor(() -> u.isFinishing());
		// A finished save returns result code 17 to whichever screen started the profile.
		assertEquals(17, shadowOf(u).getResultCode());
		assertEquals("王芳", SharedPrefUtil.getUserName());
		assertTrue(SharedPrefUtil.getPhotoUrl(), SharedPrefUtil.getPhotoUrl().startsWith("http://www.clockin-app.example/upload/"));
		JSONObject me = profile(SharedPrefUtil.getCustomerId());
		assertEquals("王芳 wf@example.com " + SharedPrefUtil.getPhotoUrl(), me.getString("name") + " " + me.getString("email") + " " + me.getString("photo"));
	}

	@Test
	public void joinInviteAndProfileChecksRefuseBadInput() throws Exception {
		loginAs("13700000111");
		post("DkmCompAction/compUpdStfsInfor", "userid", SharedPrefUtil.getCustomerId(), "name", "张三", "email", "z@example.com", "photo", "");
		TeamJoinTeamActivity j = Robolectric.buildActivity(TeamJoinTeamActivity.class).setup().get();
		// Each case gives a code and the toast it must raise: empty, seven digits, a non-digit,
		// and eight digits that match no team.
		for (String[] c : new String[][] {{"", "邀请码不能为空"}, {"1234567", "邀请码必须为8位数字"}, {"1234567a", "邀请码必须为8位数字"},
				{"00000000", "邀请码不正确，请核对后重新输入"}}) {
			type(j, R.id.et_code, c[0]);
			click(j, R.id.title_calendar_tv_right);
			waitForToast(c[1]);
		}

		TeamInviteFriendsActivity a = Robolectric.buildActivity(TeamInviteFriendsActivity.class).setup().get();
		type(a, R.id.et_invite_input_mobile_02, "13700000112");
		click(a, R.id.bt_create_accounts);
		// Row 2 has a phone but no name, which is refused even though rows 1 and 3 are empty.
		assertEquals("姓名和手机号码都不能为空", toast());
		type(a, R.id.et_invite_input_name_01, "李雷");
		type(a, R.id.et_invite_input_mobile_01, "1370000011");
		click(a, R.id.bt_create_accounts);
		assertEquals("请输入正确的11位手机号码", toast());
		a.findViewById(R.id.rb_invite_from_contacts).performClick();
		click(a, R.id.bt_create_accounts);
		assertEquals("未选择联系人", toast());

		final UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> "张三".equals(text(u, R.id.et_user_name)));
		// A five-character name is refused for being over four characters. An email without @
		// fails the format check.
		for (String[] c : new String[][] {{"", "z@example.com", "用户名不能为空"}, {"欧阳小明明", "z@example.com", "用户名不能超过4位"},
				{"张三", "", "邮箱不能为空"}, {"张三", "z.example.com", "邮箱格式不正确"}}) {
			type(u, R.id.et_user_name, c[0]);
			type(u, R.id.et_email, c[1]);
			click(u, R.id.title_calendar_tv_right);
			assertEquals(c[2], toast());
		}
		u.onBackPressed();
		// Back with unsaved edits asks first, and answering no keeps the screen open for the final
		// valid save.
		answer(false);
		type(u, R.id.et_email, "z@example.com");
		click(u, R.id.title_calendar_tv_right);
		assertTrue(u.isFinishing());
	}

	@Test
	public void onlyAManagerRenamesEditsAndAnswersRequests() throws Exception {
		loginAs("13700000121");
		String comp = SharedPrefUtil.getCompanyId();
		dept("销售", "0");
		TeamManagerActivity m = team("我的团队(1)");
		click(m, R.id.tv_team_manager_team);
		TeamMainActivity main = open(m, TeamMainActivity.class);
		click(main, R.id.et_group_name);
		type(main, R.id.et_group_name, " ");
		click(main, R.id.iv_clear_input);
		assertEquals("公司名称不能为空", toast());
		// The blank name is refused, so the service keeps the default company name.
		assertEquals("我的团队", info(SharedPrefUtil.getCustomerId()).getString("compname"));

		String lei = colleague("13700000122", "李雷", false);
		colleague("13700000123", "韩梅", true);
		prefs().edit().clear().commit();
		loginAs("13700000122");
		// The joined colleague logs in to the same company, with the id colleague returned.
		assertEquals(lei + " " + comp, SharedPrefUtil.getCustomerId() + " " + SharedPrefUtil.getCompanyId());
		m = team("我的团队(3)");
		View r = row((ListView) m.findViewById(R.id.lv_team_members), "韩梅 - 13700000123");
		r.findViewById(R.id.fl_info).performClick();
		assertFalse(r.findViewById(R.id.ll_team_manager_members_set02).isShown());
		// a row last bound to a joined colleague now shows the pending one, who has no photo: a tap opens nothing
		List<MemberEntity> ms = new ArrayList<MemberEntity>();
		for (int i = 0; i < m.adapter.getCount(); i++) {
			ms.add((MemberEntity) m.adapter.getItem(i));
		}
		// Adapter index 0 is the manager and index 2 is the pending member, whose photo is cleared
		// next.
		assertEquals("13700000121 13700000123", ms.get(0).getPhone() + " " + ms.get(2).getPhone());
		ms.get(2).setPhoto(null);
		ListView lv = (ListView) m.findViewById(R.id.lv_team_members);
		for (BaseAdapter a : new BaseAdapter[] {m.adapter, new CopyOfListTeamMangerMemberListAdapter(m, ms, m, "0")}) {
			// The row is first built for index 0 and then reused as the recycled view for index 2.
			// Tapping info there must start nothing, in both member adapters.
			a.getView(2, a.getView(0, null, lv), lv).findViewById(R.id.fl_info).performClick();
		}
		assertNull(shadowOf(m).getNextStartedActivity());
		// Building a superior-select row for a member with a null photo must not throw.
		new ListTeamMangerSuperiorSelectAdapter(m, ms).getView(2, null, lv);
		click(m, R.id.tv_team_manager_team);
		main = open(m, TeamMainActivity.class);
		// A non-manager gets no edit action. The title's right text is empty, and it has no click
		// listener.
		assertEquals("", text(main, R.id.title_calendar_tv_right));
		assertFalse(main.findViewById(R.id.title_calendar_tv_right).performClick());
		assertFalse(main.findViewById(R.id.et_group_name).isFocusable());
		main.findViewById(R.id.et_group_name).performClick();
		assertFalse(main.findViewById(R.id.iv_clear_input).isShown());
		lv = (ListView) main.findViewById(R.id.lv_dpts);
		row(lv, "销售");
		shadowOf(lv).performItemClick(0);
		TeamSubDepartmentActivity sub = open(main, TeamSubDepartmentActivity.class);
		assertFalse(sub.findViewById(R.id.title_calendar_tv_right).performClick());
	}

	/** The edit screen of a department the service no longer has, and the team screen of an account it no longer knows. */
	@Test
	public void teamScreensStayUsableWhenTheServiceRefusesTheirLoad() throws Exception {
		loginAs("13700000131");
		// 999999 is a department id the service does not have, so loading the edit screen fails.
		Intent gone = new Intent().putExtra("pid", "999999").putExtra("dptname", "销售");
		TeamMainEditActivity e = Robolectric.buildActivity(TeamMainEditActivity.class, gone).setup().get();
		// The loading dialog must close even though the load failed, and back then finishes at
		// once because nothing was edited.
		waitFor(() -> dialogWith(R.id.dialog) == null);
		e.onBackPressed();
		assertTrue(e.isFinishing());

		// Customer id "0" makes the team screen's load fail with the user-not-found toast, and the
		// loading dialog must still close.
		SharedPrefUtil.setCustomerId("0");
		Robolectric.buildActivity(TeamManagerActivity.class).setup();
		waitForToast("用户不存在");
		assertNull(dialogWith(R.id.dialog));
	}
}
