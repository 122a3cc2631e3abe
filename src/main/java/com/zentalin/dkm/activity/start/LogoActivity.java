/*
 * Splash screen: copies any notification extras from the launching intent into BaseApplication and
 * shows the signed-in-elsewhere notice. After a one-second delay it routes to the guide, to login
 * or to a main screen, then finishes. Pressing Back during the delay clears isGo, so the delayed
 * routing does nothing.
 */
package com.zentalin.dkm.activity.start;

import android.os.Bundle;
import android.os.Handler;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.MainActivity;
import com.zentalin.dkm.MainListActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.PrintUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

public class LogoActivity extends BaseActivity {

	private boolean isGo = true;
	private long time = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		
		checkIfStartFromNotification();
		checkIfLoginedAtOther();
		
		// The Handler is created on the main thread, so run() executes there once time
		// milliseconds have passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isGo) {
					goToActivity();
				}
			}
		}, time);
	}
	/**
	 * 	判断是否从推送进来
	 * 	休假申请提醒：9527
	 */
	private void checkIfStartFromNotification() {
		// Each extra defaults to 0 when absent; all four values are copied to BaseApplication
		// whether or not they were set.
		int startCode = getIntent().getIntExtra("vacation_to_approval", 0);
		if (startCode == 9527) {
			//将是否有休假申请设为true
			SharedPrefUtil.setIsHaveVacationToApproval(true);
		}
		int signinCode = getIntent().getIntExtra("signin_to_do", 0);
		int myVacationCode = getIntent().getIntExtra("my_vacation_approval", 0);
		int newMemberCode = getIntent().getIntExtra("new_member", 0);
		BaseApplication.getInstance().setStartCode(startCode);
		BaseApplication.getInstance().setAutoShowSigninCode(signinCode);
		BaseApplication.getInstance().setMyVacationCode(myVacationCode);
		BaseApplication.getInstance().setNewMemberCode(newMemberCode);
	}
	/**
	 * 检查是否在其他设备登录了
	 */
	private void checkIfLoginedAtOther() {
		boolean ifLoginedAtOther = SharedPrefUtil.getIfLoginedAtOther();
		if (ifLoginedAtOther) {
			PrintUtil.toastLong(this, "您的账号在另外设备登录！");
			SharedPrefUtil.setIfLoginedAtOther(false);
		}
	}

	private void goToActivity() {
		// The first-use flag is cleared before showing the guide, so the guide appears only on the
		// first launch. After that, the login state and then the main-screen type choose the
		// target: for example, logged in with open type false opens MainListActivity.
		if (SharedPrefUtil.getFirstUse()) {
			SharedPrefUtil.setFirstUse(false);
			ActivityUtil.startActivity(LogoActivity.this, FirstGuideActivity.class);
		}else if (!SharedPrefUtil.getIsLogined()) {
			ActivityUtil.startActivity(LogoActivity.this, LoginActivity.class);
		}else if (SharedPrefUtil.getOpenMainType()) {
			ActivityUtil.startActivity(LogoActivity.this, MainActivity.class);
		}else if(!SharedPrefUtil.getOpenMainType()){
			ActivityUtil.startActivity(LogoActivity.this, MainListActivity.class);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		isGo = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
