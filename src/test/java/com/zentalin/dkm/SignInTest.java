/*
 * Robolectric tests that drive the two home screens, the map one and the list one, through
 * clocking in, paging the sign history, switching between homes, exiting and the sliding menu,
 * then check both the views and the data left behind. The helpers reach into views: markers keeps
 * only the Marker overlays of the map, and rows unwraps the pull-to-refresh list's adapter to
 * reach the sign rows. openSignIn feeds signWithNoteAndPhoto, which needs a media provider
 * registered and a JPEG at ActivityUtil.tempPicPath before the camera result is delivered. Tests
 * set a location before clocking in, because the sign-in dialog does not open while the address is
 * unknown.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.activity.settings.SettingActivity;
import com.zentalin.dkm.activity.start.LogoActivity;
import com.zentalin.dkm.activity.team.FeedBackActivity;
import com.zentalin.dkm.activity.team.TeamInviteFriendsActivity;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.team.UserInfoActivity;
import com.zentalin.dkm.adapter.ListSignsAdapter;
import com.zentalin.dkm.entity.SignInEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7, 8, 41, 43: clocking in on the map and list homes, switching them, the sliding menu, exit. */
public class SignInTest extends TestBase {

	/**
	 * Every map check goes through this. A layout without R.id.bmapView gives a
	 * NullPointerException here rather than a failed assertion.
	 */
	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Keeps the order getOverlays returns, so index 0 is the first marker added. The first test
	 * relies on this: that marker's sign has num "1".
	 */
	private static List<Marker> markers(Activity a) {
		List<Marker> l = new ArrayList<Marker>();
		for (Overlay o : map(a).getOverlays()) {
			if (o instanceof Marker) {
				l.add((Marker) o);
			}
		}
		return l;
	}

	/**
	 * Reads text from any view, such as a map info window, which is not found through an Activity.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the clock-in button and waits for the sign-in dialog. */
	private static Dialog openSignIn(Activity home) throws Exception {
		click(home, R.id.iv_main_sign_in);
		// dialogWith is called again after the wait because the waitFor condition only yields a
		// boolean, not the dialog.
		waitFor(() -> dialogWith(R.id.dialog_bt_sign_in) != null);
		return dialogWith(R.id.dialog_bt_sign_in);
	}

	/** Adds a note, takes a photo with the camera and sends the sign. */
	private static void signWithNoteAndPhoto(Activity home, String note) throws Exception {
		// The camera flow writes to MediaStore, so Phone must be registered under that authority
		// before the picture is taken.
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		Dialog d = openSignIn(home);
		((EditText) d.findViewById(R.id.dialog_et_notes)).setText(note);
		assertTrue(d.findViewById(R.id.dialog_iv_pic).performClick());
		// The picture tap must start an activity for result. Taking it off the shadow's queue here
		// gives the intent to answer on the next lines.
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The file must exist at ActivityUtil.tempPicPath before RESULT_OK arrives, since the sign
		// uploads whatever is at that path.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(ActivityUtil.tempPicPath));
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(d.findViewById(R.id.dialog_bt_sign_in).performClick());
		waitForToast("您已打卡成功");
	}

	private static ListSignsAdapter rows(Activity list) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_signs)).getRefreshableView();
		// PullToRefreshListView wraps the ListView adapter in a HeaderViewListAdapter for its
		// refresh header. Counts taken from the wrapped ListSignsAdapter therefore leave the
		// header row out.
		return (ListSignsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void mapHomeClocksInAndDrawsTheDaysTrack() throws Exception {
		loginAs("13700000001");
		setLocation(31.2304, 121.4737);
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the loading dialog (R.id.dialog) has gone, so later dialogWith lookups see
		// only the sign-in dialog.
		waitFor(() -> dialogWith(R.id.dialog) == null);

		signWithNoteAndPhoto(home, "拜访客户");
		waitFor(() -> markers(home).size() == 1);
		// Clears the first sign's success toast so the next waitForToast can only pass on the
		// second sign's toast.
		ShadowToast.reset();
		openSignIn(home);
		// The second sign is sent with no note and no photo, which gives the "no picture" case
		// checked at the end.
		assertTrue(dialogWith(R.id.dialog_bt_sign_in).findViewById(R.id.dialog_bt_sign_in).performClick());
		waitForToast("您已打卡成功");
		waitFor(() -> markers(home).size() == 2);
		assertNull(dialogWith(R.id.dialog_bt_sign_in));
		assertNull(dialogWith(R.id.dialog));
		// Two signs on the same day must be joined by exactly one Polyline among the overlays.
		int lines = 0;
		for (Overlay o : map(home).getOverlays()) {
			lines += o instanceof Polyline ? 1 : 0;
		}
		assertEquals(1, lines);

		Marker first = markers(home).get(0);
		SignInEntity sign = (SignInEntity) first.getExtraInfo().getSerializable("sign");
		assertEquals("1", sign.getNum());
		map(home).performMarkerClick(first);
		View pop = map(home).getShownInfoWindow().getView();
		assertEquals(sign.getSTime(), text(pop, R.id.dialog_tv_datetime));
		// The address is built from the set location with five decimals: 31.2304 becomes 31.23040
		// and 121.4737 becomes 121.47370.
		assertEquals("纬度31.23040,经度121.47370附近", text(pop, R.id.dialog_tv_address));
		assertEquals("拜访客户", text(pop, R.id.dialog_tv_notes));
		assertTrue(pop.findViewById(R.id.dialog_tv_show_pic).performClick());
		final ImageView pic = (ImageView) dialogWith(R.id.dialog_ic_show_pic).findViewById(R.id.dialog_ic_show_pic);
		// The picture dialog loads asynchronously; a BitmapDrawable appears only once the uploaded
		// photo is shown.
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);

		map(home).performMarkerClick(markers(home).get(1));
		assertEquals("暂无图片", text(map(home).getShownInfoWindow().getView(), R.id.dialog_tv_show_pic));
	}

	@Test
	public void listHomePagesThroughHistoryAndPutsANewSignOnTop() throws Exception {
		loginAs("13700000002");
		// The history starts seven days back, which limits how many rows the pages below can
		// return.
		server.setStart(SharedPrefUtil.getCustomerId(), LocalDate.now().minusDays(7));
		setLocation(22.5431, 114.0579);
		final MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
		waitFor(() -> rows(list).getCount() == 3);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, ((SignInEntity) rows(list).getItem(0)).getDate());
		final PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_signs);
		// Row counts after each pull: 3 at first, then 6, then 8, then 8 again, so the last pull
		// finds nothing new.
		int[] pages = {6, 8, 8};
		for (final int n : pages) {
			lv.setRefreshing();
			waitFor(() -> !lv.isRefreshing());
			assertEquals(n, rows(list).getCount());
		}

		signWithNoteAndPhoto(list, "");
		assertNull(dialogWith(R.id.dialog_bt_sign_in));
		// The first sign of the day fills today's existing row, so the count stays at 8 with num
		// "1" on top. The second sign below adds a row instead, giving 9 rows with num "2" on top.
		assertEquals(8, rows(list).getCount());
		SignInEntity top = (SignInEntity) rows(list).getItem(0);
		assertEquals("1", top.getNum());
		assertEquals(today, top.getDate());
		assertEquals("纬度22.54310,经度114.05790附近", top.getAddr());
		// A photo was taken, so the row holds the uploaded picture's URL instead of a local path.
		assertTrue(top.getPhoto().startsWith("http://"));

		openSignIn(list);
		assertTrue(dialogWith(R.id.dialog_bt_sign_in).findViewById(R.id.dialog_bt_sign_in).performClick());
		waitFor(() -> rows(list).getCount() == 9);
		assertEquals("2", ((SignInEntity) rows(list).getItem(0)).getNum());
	}

	@Test
	public void noSignInDialogWhileTheAddressIsUnknown() throws Exception {
		loginAs("13700000003");
		// No location is set, so neither home knows an address, and tapping sign-in on either one
		// must open nothing.
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
		waitFor(() -> dialogWith(R.id.dialog) == null);
		click(map, R.id.iv_main_sign_in);
		click(list, R.id.iv_main_sign_in);
		idle(1000);
		assertNull(dialogWith(R.id.dialog_bt_sign_in));

		setLocation(31.2304, 121.4737);
		// Six seconds of idle time let the homes pick up the new location before the dialog is
		// tried again.
		idle(6000);
		assertNotNull(openSignIn(list));
	}

	@Test
	public void switchingHomesIsRememberedAcrossExit() throws Exception {
		loginAs("13700000004");
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(map, R.id.ib_change_view_type);
		MainListActivity list = next(map, MainListActivity.class);
		// The first back press only shows the "press again to exit" toast. The second closes both
		// homes, including the map home underneath.
		list.onBackPressed();
		assertEquals("再按一次退出应用", toast());
		list.onBackPressed();
		assertTrue(list.isFinishing() && map.isFinishing());
		// A fresh LogoActivity opens the list home, which shows that the switch was saved and
		// outlived the exit.
		MainListActivity again = next(Robolectric.buildActivity(LogoActivity.class).setup().get(), MainListActivity.class);

		click(again, R.id.ib_change_view_type);
		map = next(again, MainActivity.class);
		map.onBackPressed();
		map.onBackPressed();
		next(Robolectric.buildActivity(LogoActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void slidingMenuShowsTheUserAndOpensEachItem() throws Exception {
		// The name is stored at the service before logging in, so the menu shows it without
		// editing the profile.
		String userid = post("DkmLoginAction/register", "phone", "13700000005", "password", "123456").getString("userid");
		post("DkmCompAction/compUpdStfsInfor", "userid", userid, "name", "王五", "email", "w@example.com");
		loginAs("13700000005");
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		BaseApplication.getInstance().setUserPhoto(photo);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = home.findViewById(R.id.ll_slidingmenu_my_info);
		assertTrue(!menu.isShown());
		click(home, R.id.title_main_iv_left);
		assertTrue(menu.isShown());
		assertEquals("王五", text(home, R.id.tv_slidingMenu_user_name));
		assertEquals(photo, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_slidingMenu_user_photo)).getDrawable()).getBitmap());

		// Each entry lists a view id, the activity it must start and the expected request code. -1
		// is the code Android records for a plain startActivity, since that call passes -1 to
		// startActivityForResult.
		Object[][] items = {{R.id.ll_slidingmenu_my_info, UserInfoActivity.class, 10},
				{R.id.tv_team_manage, TeamManagerActivity.class, 11}, {R.id.tv_invite_friends, TeamInviteFriendsActivity.class, -1},
				{R.id.tv_options_feedback, FeedBackActivity.class, -1}, {R.id.tv_about_us, SettingActivity.class, -1}};
		for (Object[] item : items) {
			click(home, (Integer) item[0]);
			IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(((Class<?>) item[1]).getName(), r.intent.getComponent().getClassName());
			assertEquals(item[2], r.requestCode);
		}

		// The list home must open the same menu from its left title icon.
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
		click(list, R.id.title_main_iv_left);
		assertTrue(list.findViewById(R.id.tv_slidingMenu_user_name).isShown());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
