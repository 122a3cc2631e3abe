/*
 * Static helpers an Activity calls to open screens, hide the keyboard, read screen size and
 * version name, pick or shoot photos, size a ListView to its rows, and act on numeric codes stored
 * in the BaseApplication instance. Every start helper builds an explicit Intent, adds the Bundle
 * only when it is non-null, and then applies the start_enter/start_exit transition, which Android
 * applies only when called right after startActivity or finish. launchCamera records the output
 * file in the static tempPicPath, which a second launch overwrites.
 */
package com.zentalin.dkm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.R;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.vacation.VacationActivity;

import java.io.File;

public class ActivityUtil {

	/**
	 * 拍照时照片保存的路径
	 */
	public static String tempPicPath;

	public static void startActivity(Activity a, Class<?> cls) {
		startActivity(a, cls, null);
	}

	public static void startActivity(Activity a, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(a, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		a.startActivity(intent);
		a.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
	}

	public static void startActivityForResult(Activity a, Class<?> cls, int requestCode) {
		startActivityForResult(a, cls, requestCode, null);
	}

	public static void startActivityForResult(Activity a, Class<?> cls, Bundle bundle, int requestCode) {
		// Only the argument order differs; it forwards to the int-then-Bundle overload, so both
		// orders behave the same.
		startActivityForResult(a, cls, requestCode, bundle);
	}

	public static void startActivityForResult(Activity a, Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(a, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		a.startActivityForResult(intent, requestCode);
		a.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
	}

	/**
	 * 列表模式切换到地图模式：已有的主页移到前台(否则新建)，并关闭列表页
	 */
	public static void startActivityMainListToMain(Activity a, Class<?> cls) {
		Intent intent = new Intent(a, cls);
		// CLEAR_TOP finishes every activity above an existing instance of cls in the task, and
		// SINGLE_TOP then hands the intent to that instance through onNewIntent instead of
		// recreating it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		a.startActivity(intent);
		a.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		// Finishing the caller afterwards keeps it off the back stack even when it was not above
		// cls.
		a.finish();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hindSoftInput(Activity a) {
		View v = a.getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static int getScreenWidthMetrics(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeightMetrics(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 当前版本名
	 */
	public static String getVerName(Context context) {
		try {
			// Flags 0 asks for only the basic PackageInfo; on NameNotFoundException the method
			// returns an empty string instead of throwing.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 打开相册
	 */
	public static void openExternalGallery(Activity a, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		a.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开相机，照片写入tempPicPath
	 */
	public static void launchCamera(Activity a, int requestCode) {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is the fallback.
		File dir = a.getExternalCacheDir();
		if (dir == null) {
			dir = a.getCacheDir();
		}
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		// Stored before launching so the caller can locate the photo the camera writes to
		// EXTRA_OUTPUT once the result arrives.
		tempPicPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		a.startActivityForResult(intent, requestCode);
	}

	/**
	 * 按所有子项的高度设置ListView的高度(ListView在ScrollView中时使用)
	 */
	public static void setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, lv);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 0) {
			// Dividers sit only between rows: three rows of 40px with a 1px divider give 120 + 2 =
			// 122.
			totalHeight += lv.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// getLayoutParams must be non-null here, which holds once the ListView has been added to a
		// parent layout.
		params.height = totalHeight;
		lv.setLayoutParams(params);
	}

	/**
	 * 推送进入(9528)：首次调用返回true，之后返回false
	 */
	public static boolean isAutoShowSignInDialog() {
		if (BaseApplication.getInstance().getAutoShowSigninCode() == 9528) {
			BaseApplication.getInstance().setAutoShowSigninCode(0);
			return true;
		}
		return false;
	}

	/**
	 * 推送进入(9527)：打开休假页面(主管页)
	 */
	public static void isAutoSeekToVacation(Activity a) {
		if (BaseApplication.getInstance().getStartCode() == 9527) {
			// The code is reset before starting the activity, so a repeated call does not open
			// VacationActivity a second time.
			BaseApplication.getInstance().setStartCode(0);
			startActivity(a, VacationActivity.class);
		}
	}

	/**
	 * 推送进入(9529)：打开我的休假记录。code由MyVacationFragment读取后清零，这里不清
	 */
	public static void isAutoSeekToMyVacationList(Activity a) {
		if (BaseApplication.getInstance().getMyVacationCode() == 9529) {
			// The code stays at 9529 after this call, so each call made while it is still set
			// starts VacationActivity again.
			startActivity(a, VacationActivity.class);
		}
	}

	/**
	 * 推送进入(9530)：打开团队成员列表
	 */
	public static void isAutoSeekToTeamMemberList(Activity a) {
		if (BaseApplication.getInstance().getNewMemberCode() == 9530) {
			BaseApplication.getInstance().setNewMemberCode(0);
			startActivityForResult(a, TeamManagerActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM);
		}
	}

}
