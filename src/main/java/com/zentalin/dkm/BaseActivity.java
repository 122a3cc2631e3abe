package com.zentalin.dkm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.zentalin.dkm.util.ActivityUtil;

/**
 * Base for the app's screens. Each instance registers itself with BaseApplication until it is destroyed, reports to
 * JPush on resume and pause, and finishes with the app's own exit animation.
 */
public class BaseActivity  extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Registering here lets BaseApplication.exitApp and clearActivities finish this screen
		// later.
		BaseApplication.getInstance().addActivity(this);
		Log.i("info", "" + this);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Runs only for touches no child view consumed, so tapping empty space hides the keyboard.
		ActivityUtil.hindSoftInput(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume()
	{
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		ActivityUtil.hindSoftInput(this);
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		BaseApplication.activityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back always reports RESULT_OK, so callers waiting in onActivityResult treat a plain back
		// press as success.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);

	}

}
