/*
 * Holds app-wide state for the process: a static reference to the single Application instance, a
 * static stack of live activities, and session fields such as the user photo, the user entity,
 * several int codes and a version-check flag. onCreate stores the instance first and then sets up
 * the Baidu map SDK, the image loader, ShareSDK and JPush. getInstance returns null until onCreate
 * has run. exitApp and clearActivities both finish every activity still on the stack and then
 * empty it.
 */
package com.zentalin.dkm;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.zentalin.dkm.entity.UserEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Stack;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate. getInstance hands this out, so it is null for any code that runs
     * before the application is created.
     */
    private static BaseApplication application;
    /**
     * Activities are pushed in BaseActivity.onCreate and removed in its onDestroy. exitApp and
     * clearActivities clear the whole stack.
     */
    public static Stack<Activity> activityStack = new Stack<Activity>();


	private Bitmap userPhoto;
	/**
	 * Starts as true, so a version check is wanted until setCheckVersion(false) is called.
	 */
	private boolean isCheckVersion = true; //是否检查升级
	private int startCode;

	//自动弹出签收/签退Activity的code
	private int autoShowSigninCode;

	//请假界面，切换标记
	private int myVacationCode;

	private int newMemberCode;

	/**
	 * Starts as an empty UserEntity, so getUserEntity returns a non-null object unless
	 * setUserEntity is given null.
	 */
	private UserEntity user = new UserEntity();

	public static BaseApplication getInstance() {
        return application;
    }

	public Bitmap getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(Bitmap userPhoto) {
		this.userPhoto = userPhoto;
	}

	public int getStartCode() {
		return startCode;
	}

	public void setStartCode(int startCode) {
		this.startCode = startCode;
	}

	public int getAutoShowSigninCode() {
		return autoShowSigninCode;
	}

	public void setAutoShowSigninCode(int autoShowSigninCode) {
		this.autoShowSigninCode = autoShowSigninCode;
	}

	public int getMyVacationCode() {
		return myVacationCode;
	}

	public void setMyVacationCode(int myVacationCode) {
		this.myVacationCode = myVacationCode;
	}

	public int getNewMemberCode() {
		return newMemberCode;
	}

	public void setNewMemberCode(int newMemberCode) {
		this.newMemberCode = newMemberCode;
	}

	public boolean isCheckVersion() {
		return isCheckVersion;
	}

	public void setCheckVersion(boolean isCheckVersion) {
		this.isCheckVersion = isCheckVersion;
	}

	public UserEntity getUserEntity() {
		return user;
	}

	public void setUserEntity(UserEntity user) {
		this.user = user;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        // Stored before any SDK setup, so the singleton is already reachable while those libraries
        // initialize.
        application = this;
		initBaiduMapSdk();
		initImageLoader();

    }

	/**初始化百度地图SDK
	 */
	private void initBaiduMapSdk()
	{
		SDKInitializer.initialize(this);
	}


	public void initImageLoader() {

		// The image loader gets a pool of six threads. ImageLoader.init must run once before any
		// image loading.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(6).build();
		ImageLoader.getInstance().init(config);

		// Besides the image loader, this also starts ShareSDK and JPush with JPush debug mode on.
		// Because the method is public, calling it again repeats all three setups.
		ShareSDK.initSDK(getApplicationContext());
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	public void addActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void exitApp() {
		// finish only schedules each activity's destruction, so no BaseActivity.onDestroy removes
		// entries during this loop. The stack is emptied right after instead.
		for (Activity ac : activityStack) {
			if (ac != null) {
				ac.finish();
			}
		}
		activityStack.clear();
		System.gc();
	}

	/**
	 * Does the same work as exitApp: it finishes each non-null activity and then clears the stack.
	 */
	public void clearActivities()
	{
		for (Activity ac : activityStack) {
			if (ac != null) {
				ac.finish();
			}
		}
		activityStack.clear();
		System.gc();
	}

}
