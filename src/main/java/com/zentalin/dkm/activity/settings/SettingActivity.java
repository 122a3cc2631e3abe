/*
 * Settings menu that routes three entries to the sign-in settings, change password and about
 * screens. A logout button first asks for confirmation in a two-button dialog. Confirming sends a
 * logout request for the stored customer id. Only a successful reply clears local session state
 * and opens the login screen. All listeners are attached inside findViews.
 */
package com.zentalin.dkm.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.R;
import com.zentalin.dkm.activity.start.LoginActivity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvSignin;
	private TextView tvUs;
	private TextView tvChangePwd;
	private Button btCancleLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViews();
	}

	/**
	 * 获取Views
	 */
	private void findViews() {
		TitleUtils.setTitleBar(this, "设置", -1, null);
		tvSignin = (TextView) findViewById(R.id.tv_signin_setting);
		tvUs = (TextView) findViewById(R.id.tv_about_us);
		tvChangePwd = (TextView) findViewById(R.id.tv_change_pwd);
		btCancleLogin = (Button) findViewById(R.id.bt_cancle_login);
		tvSignin.setOnClickListener(this);
		tvUs.setOnClickListener(this);
		// SettingActivity.this is the same listener instance as this, so all four views share one
		// onClick.
		tvChangePwd.setOnClickListener(SettingActivity.this);
		btCancleLogin.setOnClickListener(SettingActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_signin_setting:// 签到设置
				ActivityUtil.startActivity(SettingActivity.this,
						SigninSettingNewActivity.class);
				break;
			case R.id.tv_change_pwd:// 修改密码
				ActivityUtil.startActivity(SettingActivity.this,
						ChangePwdActivity.class);
				break;
			case R.id.tv_about_us:// 关于我们
				ActivityUtil.startActivity(SettingActivity.this,
						AbountUsActivity.class);
				break;

			case R.id.bt_cancle_login:
				// The same listener serves both dialog buttons and tells them apart by id, left
				// being cancel and right confirm.
				DialogUtil.dialog2(this, "注销登录", "确定注销登录吗?", "取消", "确定",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
									case R.id.dialog_btn_left:
										DialogUtil.cancleDialog2();
										break;
									case R.id.dialog_btn_right:
										// The confirm dialog is closed first so the loading dialog
										// from clearRegistrationId replaces it.
										DialogUtil.cancleDialog2();
										// 向服务器发送注销请求
										clearRegistrationId();
										break;
								}
							}
						});
				break;
		}
	}

	/**
	 * 清空registrationId
	 */
	private void clearRegistrationId() {
		DialogUtil.showLoadingDialog(this);
		// The customer id is read before any local state is cleared.
		HttpUtil.loginOut(SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();

				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					// Local logout happens only on a success reply; a refusal or a parse error
					// leaves the user logged in locally.
					if (JsonUtil.isSuccess(obj)) {
						// 清除头像
						BaseApplication.getInstance().setUserPhoto(null);
						// 清除所有activity
						BaseApplication.getInstance().clearActivities();
						// 清除登录成功标示
						SharedPrefUtil.setLogined(false);
						// The subtitle flag is reset along with the login flag, so the next
						// session starts with it set to true.
						SharedPrefUtil.setIsShowSubtitle(true);
						// The login screen starts only after the flags are written, so anything it
						// reads from SharedPrefUtil already shows the logged-out state.
						ActivityUtil.startActivity(SettingActivity.this, LoginActivity.class);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure only closes the loading dialog and keeps the session.
				DialogUtil.cancleLoadingDialog();

			}
		});
	}

}
