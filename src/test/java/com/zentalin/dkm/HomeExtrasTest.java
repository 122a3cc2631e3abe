/*
 * Drives the two home screens, the about screen and the push receiver under Robolectric against
 * the `server` field. The tests check how the guide bar moves through its stages, the version
 * dialog with its download and hand-off to the installer, the share dialog's parameters, and where
 * push broadcasts take the user. Each test logs in first, then builds activities, clicks or
 * broadcasts, and polls with waitFor until the asynchronous result shows in views, preferences or
 * the server. `started` removes the start it checks from the queue, so a later call only sees
 * starts that came after it.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentalin.dkm.activity.settings.AbountUsActivity;
import com.zentalin.dkm.activity.start.LoginActivity;
import com.zentalin.dkm.activity.start.LogoActivity;
import com.zentalin.dkm.activity.team.TeamJoinTeamActivity;
import com.zentalin.dkm.activity.team.TeamMainActivity;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.team.UserInfoActivity;
import com.zentalin.dkm.activity.vacation.VacationActivity;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 9, 35, 39, 40, 42, 44: the guide bar, version check and update, share, push messages. */
public class HomeExtrasTest extends TestBase {

	/**
	 * Casts the view to TextView and reads its text as a String; a missing id gives a null view
	 * and so a NullPointerException at getText.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the activity to start the screen for a result, and checks the request code. */
	private static IntentForResult started(final Activity from, final Class<?> cls, int requestCode) throws Exception {
		// Both checks are needed because the head of the start queue may belong to another screen;
		// an unrelated start at the head keeps this condition false, since nothing here removes
		// it.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null
				&& cls.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		// Taking the start removes it from the shadow's queue, so a second call for the same class
		// waits for a new start.
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	/** A push as the JPush service broadcasts it. */
	private static void push(String action, String type) {
		Intent i = new Intent(action);
		// The extra is JSON with one jpushtype field, for example type "102" gives
		// {"jpushtype":"102"}; the intent goes to every receiver in the application registered for
		// the action.
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"jpushtype\":\"" + type + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		idle(100);
	}

	@Test
	public void guideBarOnListHomeJoinsAnotherTeamAndReloads() throws Exception {
		// The first account's reply supplies dptnum, typed below as the join code, and cname,
		// expected later as the home title.
		JSONObject boss = post("DkmLoginAction/register", "phone", "13900000001", "password", "123456");
		loginAs("13900000002");
		final MainListActivity home = Robolectric.buildActivity(MainListActivity.class).setup().get();
		// The guide text arrives asynchronously, so the test waits on the second link before
		// checking the first link and the middle text.
		waitFor(() -> "加入其他团队".equals(text(home, R.id.tv_two_special)));
		assertEquals("邀请同事", text(home, R.id.tv_one_special));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_mid_text).getVisibility());

		click(home, R.id.tv_two_special);
		// The list home asks for the join screen with request code 14, while MainActivity below
		// uses 15 for the same screen.
		IntentForResult join = started(home, TeamJoinTeamActivity.class, 14);
		TeamJoinTeamActivity j = Robolectric.buildActivity(TeamJoinTeamActivity.class, join.intent).setup().get();
		type(j, R.id.et_code, boss.getString("dptnum"));
		click(j, R.id.title_calendar_tv_right);
		waitFor(() -> j.isFinishing());
		// The join screen's result is handed to the home by hand through the shadow; after it the
		// title shows the company name and the guide moves on to setting a name.
		shadowOf(home).receiveResult(join.intent, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		assertEquals(boss.getString("cname"), text(home, R.id.title_main_tv__title));
		waitFor(() -> "设置姓名".equals(text(home, R.id.tv_one_special)));
		assertEquals(View.GONE, home.findViewById(R.id.tv_two_special).getVisibility());
		// With only one link left, the whole bar is the tap target and opens the profile screen
		// with request code 10.
		click(home, R.id.ll_fresh_guide);
		started(home, UserInfoActivity.class, 10);
	}

	@Test
	public void guideTypesOpenTheirScreensUntil99() throws Exception {
		loginAs("13900000011");
		// Team data is changed directly at the server, then a RESULT_OK goes back to whichever
		// screen the bar last opened; the stages run invite, edit team, manage team, set name,
		// upload photo, then hidden.
		String me = SharedPrefUtil.getCustomerId();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "邀请同事".equals(text(home, R.id.tv_one_special)));
		// two links: each opens its own screen, the bar itself does nothing
		assertFalse(home.findViewById(R.id.ll_fresh_guide).isClickable());
		click(home, R.id.tv_one_special);
		started(home, TeamManagerActivity.class, 11);
		click(home, R.id.tv_two_special);
		IntentForResult r = started(home, TeamJoinTeamActivity.class, 15);

		// a colleague joins: type 1, no departments yet
		JSONObject mate = post("DkmLoginAction/register", "phone", "13900000012", "password", "123456");
		// Spaces are stripped from the stored company code before it is sent as the join code.
		post("DkmCompAction/compUserJoinTeam", "userid", mate.getString("userid"), "code", SharedPrefUtil.getCompCode().replace(" ", ""));
		post("DkmCompAction/compUserJoinTeamState", "userid", mate.getString("userid"), "type", "1");
		shadowOf(home).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> "编辑团队".equals(text(home, R.id.tv_one_special)));
		assertEquals(View.GONE, home.findViewById(R.id.tv_two_special).getVisibility());
		click(home, R.id.ll_fresh_guide);
		r = started(home, TeamMainActivity.class, 21);

		// a department: type 2, the colleague has no superior
		post("DkmCompAction/compSetDept", "compid", SharedPrefUtil.getCompanyId(), "cont", "[{\"name\":\"销售\",\"pid\":\"0\",\"type\":\"1\"}]");
		shadowOf(home).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> "管理团队".equals(text(home, R.id.tv_one_special)));
		click(home, R.id.ll_fresh_guide);
		r = started(home, TeamManagerActivity.class, 11);

		// superior set: type 3, own name
		post("DkmCompAction/compStfsInforSet", "userid", mate.getString("userid"), "type", "2", "note", me);
		shadowOf(home).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> "设置姓名".equals(text(home, R.id.tv_one_special)));
		click(home, R.id.ll_fresh_guide);
		r = started(home, UserInfoActivity.class, 10);

		// name set: type 4, own photo
		post("DkmCompAction/compUpdStfsInfor", "userid", me, "name", "张三", "email", "z@example.com", "photo", "");
		shadowOf(home).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> "上传头像".equals(text(home, R.id.tv_one_special)));
		click(home, R.id.ll_fresh_guide);
		r = started(home, UserInfoActivity.class, 10);

		// photo set: 99, the bar goes for good
		post("DkmCompAction/compUpdStfsInfor", "userid", me, "name", "张三", "email", "z@example.com", "photo", "http://www.clockin-app.example/upload/x.jpg");
		shadowOf(home).receiveResult(r.intent, Activity.RESULT_OK, null);
		// After the photo is set the bar hides and the preference is false, and a freshly built
		// list home also starts with the bar hidden.
		waitFor(() -> home.findViewById(R.id.rl_main_subtitle).getVisibility() == View.GONE);
		assertFalse(SharedPrefUtil.getIsShowSubtitle());
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.rl_main_subtitle).getVisibility());
	}

	/**
	 * The installed package always carries the fixed signature; the archive at apkFile gets
	 * archiveSigner, so passing the same value makes a matching pair and any other value a
	 * mismatch.
	 */
	private static void installedAndArchiveSigned(String archiveSigner) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Signature mine = new Signature("0a1b2c3d");
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {mine};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {new Signature(archiveSigner)};
		shadowOf(pm).setPackageArchiveInfo(apkFile().getAbsolutePath(), archive);
	}

	/**
	 * The install intent must point at this path in the public Downloads directory, as the update
	 * tests assert.
	 */
	private static File apkFile() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dkm.apk");
	}

	@Test
	public void newVersionOnHomeOncePerRunDownloadsAndInstalls() throws Exception {
		// Offers version 1.1 with size "0.06", which the dialog shows as "0.06Mb", and a change
		// note.
		server.setVersion("1.1", "0.06", "修复打卡定位问题");
		installedAndArchiveSigned("0a1b2c3d");
		loginAs("13900000021");
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> dialogWith(R.id.tv_new_version) != null);
		Dialog d = dialogWith(R.id.tv_new_version);
		assertEquals("1.1", ((TextView) d.findViewById(R.id.tv_new_version)).getText().toString());
		assertEquals("0.06Mb", ((TextView) d.findViewById(R.id.tv_apk_size)).getText().toString());
		assertEquals("修复打卡定位问题", ((TextView) d.findViewById(R.id.tv_apk_content)).getText().toString());

		// the list home of the same run does not ask again
		d.findViewById(R.id.updatre_version_cancle).performClick();
		// Building the list home after a cancel in the same run shows no dialog within 1500 ms of
		// idling.
		Robolectric.buildActivity(MainListActivity.class).setup();
		idle(1500);
		assertNull(dialogWith(R.id.tv_new_version));

		// after exit the next run asks again; update downloads with progress and hands the APK to the installer
		home.onBackPressed();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> dialogWith(R.id.tv_new_version) != null);
		d = dialogWith(R.id.tv_new_version);
		final TextView percent = (TextView) d.findViewById(R.id.tv_percent);
		final ProgressBar pb = (ProgressBar) d.findViewById(R.id.pb_download);
		// Pressing update shows the progress bar and a cancel-download button at once; once the
		// install intent appears, the text reads 100%, the bar's max equals the file's byte size
		// and the dialog is closed.
		d.findViewById(R.id.updatre_version_ok).performClick();
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.updatre_version_cancel_download).getVisibility());
		// A one-element array lets the lambda keep the intent it found, because captured locals
		// must be effectively final.
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(again).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apkFile().getAbsolutePath(), install[0].getData().getPath());
		assertEquals("100%", percent.getText().toString());
		assertEquals(pb.getMax(), pb.getProgress());
		assertEquals(pb.getMax(), Files.size(apkFile().toPath()));
		assertFalse(d.isShowing());
	}

	/** About us: check, then update from the dialog and wait until the download has been handled. */
	private static Dialog updateFromAbout(AbountUsActivity about) throws Exception {
		// The dialog closing is the signal that the download was handled, whether it failed, was
		// rejected or was passed on for install.
		click(about, R.id.tv_check_version);
		waitFor(() -> dialogWith(R.id.tv_new_version) != null);
		final Dialog d = dialogWith(R.id.tv_new_version);
		d.findViewById(R.id.updatre_version_ok).performClick();
		waitFor(() -> !d.isShowing());
		return d;
	}

	@Test
	public void aboutUsChecksOnDemandAndInstallsNoBadDownload() throws Exception {
		loginAs("13900000031");
		AbountUsActivity about = Robolectric.buildActivity(AbountUsActivity.class).setup().get();
		assertEquals("1.0", text(about, R.id.tv_version));
		// With no newer version set at the server, the check reports the current one as latest and
		// opens no dialog.
		click(about, R.id.tv_check_version);
		waitForToast("当前已经最新版本");
		assertNull(dialogWith(R.id.tv_new_version));

		// the download cannot be written: no crash, nothing to install
		server.setVersion("2.0", "0.06", "新增请假提醒");
		installedAndArchiveSigned("ffee");
		// A directory at the APK path makes the file impossible to write; mkdirs must return true,
		// so the path may not exist beforehand.
		assertTrue(new File(apkFile(), "blocked").mkdirs());
		// The returned dialog still shows the offered version, and no activity was started from
		// the about screen.
		Dialog d = updateFromAbout(about);
		assertEquals("2.0", ((TextView) d.findViewById(R.id.tv_new_version)).getText().toString());
		assertNull(shadowOf(about).getNextStartedActivity());

		// written, but signed by someone else: removed, not installed
		new File(apkFile(), "blocked").delete();
		apkFile().delete();
		updateFromAbout(about);
		assertNull(shadowOf(about).getNextStartedActivity());
		assertFalse(apkFile().exists());
	}

	@Test
	public void shareButtonsGoThroughShareUtil() throws Exception {
		loginAs("13900000041");
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Picking a platform closes the share dialog and leaves the request readable through that
		// platform's getLastShareParams.
		click(map, R.id.ib_main_share);
		dialogWith(R.id.tv_share_wechat).findViewById(R.id.tv_share_wechat).performClick();
		assertNull(dialogWith(R.id.tv_share_wechat));
		Platform.ShareParams sp = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
		assertEquals(Platform.SHARE_WEBPAGE, sp.getShareType());
		assertEquals("移动考勤APP“打卡么”", sp.getTitle());
		assertEquals("http://www.clockin-app.example/app/", sp.getUrl());
		assertNotNull(sp.getImageData());
		click(map, R.id.ib_main_share);
		dialogWith(R.id.tv_share_wechat).findViewById(R.id.tv_share_wechatmoments).performClick();
		assertEquals("别忘了告诉我，你身后的风景！", ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams().getText());

		// The list home shares to QQ as an image with a title URL and an image URL, not as a
		// webpage with image data.
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
		click(list, R.id.ib_main_share);
		dialogWith(R.id.tv_share_qq).findViewById(R.id.tv_share_qq).performClick();
		sp = ShareSDK.getPlatform(QQ.NAME).getLastShareParams();
		assertEquals(Platform.SHARE_IMAGE, sp.getShareType());
		assertEquals("http://www.clockin-app.example/app/", sp.getTitleUrl());
		assertNotNull(sp.getImageUrl());
	}

	@Test
	public void loginElsewhereLogsOutNowOrAtNextLaunch() throws Exception {
		loginAs("13900000051");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Type 200 as a custom message finishes the open home, clears the login flag and shows the
		// toast at once.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "200");
		assertTrue(home.isFinishing());
		assertFalse(SharedPrefUtil.getIsLogined());
		assertEquals("您的账号在其他设备登录！", toast());

		// no screen open: the next launch tells it and goes to Login
		BaseApplication.activityStack.clear();
		SharedPrefUtil.setLogined(true);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "200");
		assertFalse(SharedPrefUtil.getIsLogined());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals("您的账号在另外设备登录！", toast());
		next(logo, LoginActivity.class);
	}

	@Test
	public void vacationPushSetsRedDotOnBothHomes() throws Exception {
		loginAs("13900000061");
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
		assertEquals(View.GONE, map.findViewById(R.id.iv_have_vacation).getVisibility());
		// Type 103 leaves the dot hidden; 102 sets the preference, and both homes, already open,
		// show the dot without being rebuilt.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "103");
		assertEquals(View.GONE, map.findViewById(R.id.iv_have_vacation).getVisibility());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "102");
		assertTrue(SharedPrefUtil.getIsHaveVacationToApproval());
		assertEquals(View.VISIBLE, map.findViewById(R.id.iv_have_vacation).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_have_vacation).getVisibility());
	}

	/** Opens a push notification and follows the restart: LogoActivity, then the home screen. */
	private static Activity openPush(String type, Class<? extends Activity> home) throws Exception {
		// An opened notification starts LogoActivity with the launcher category from the
		// application; building it with that intent and following next reaches the expected home.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, type);
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		return next(logo, home);
	}

	@Test
	public void openedPushesLandOnTheirScreens() throws Exception {
		loginAs("13900000071");
		// A location is set first, and type 101 then ends on the map home with the sign-in dialog.
		setLocation(31.2304, 121.4737);
		openPush("101", MainActivity.class);
		waitFor(() -> dialogWith(R.id.dialog_bt_sign_in) != null);

		// Type 102 goes on to the vacation screen, which settles at one item and clears the
		// red-dot preference.
		Activity home = openPush("102", MainActivity.class);
		VacationActivity vacation = next(home, VacationActivity.class);
		waitFor(() -> vacation.getNum() == 1);
		assertFalse(SharedPrefUtil.getIsHaveVacationToApproval());

		// With the open-main-type preference false the list home is used; type 103 then shows page
		// 1 of the vacation pager with a count of 0, and the application's my-vacation code is 0.
		SharedPrefUtil.setOpenMainType(false);
		home = openPush("103", MainListActivity.class);
		final VacationActivity mine = next(home, VacationActivity.class);
		waitFor(() -> mine.getMyVacationfragment() != null && mine.getMyVacationfragment().getView() != null);
		assertEquals(0, mine.getNum());
		assertEquals(1, ((ViewPager) mine.findViewById(R.id.vp_my_vacation)).getCurrentItem());
		assertEquals(0, BaseApplication.getInstance().getMyVacationCode());

		home = openPush("104", MainListActivity.class);
		// Type 104 opens the team manager with request code 11, the same code the guide bar uses.
		started(home, TeamManagerActivity.class, 11);
	}
}
