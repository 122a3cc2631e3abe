/*
 * Login screen: validates a phone number and password, sends them to the server and, on a success
 * reply, stores the user and opens the main screen through SharedPrefUtil. Submitting works from
 * the login button or from the keyboard's Done action on the password field, and both paths end in
 * login(). The screen also links to registration and password reset. On start it shows a one-off
 * notice if the account was signed in elsewhere.
 */
package com.zentalin.dkm.activity.start;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.PrintUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private EditText etPwd;
	private Button btLogin;
	private TextView tvToRegister;
	private TextView tvToChangePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Runs before the views are set up, since the toast needs only the context.
		checkIfLoginedAtOther();
		findViews();
		setListeners();
	}

	private void findViews() {
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);
		btLogin = (Button) findViewById(R.id.bt_login);
		tvToRegister = (TextView) findViewById(R.id.tv_to_register);
		tvToChangePwd = (TextView) findViewById(R.id.tv_to_change_pwd);
		
		ScrollView sv = (ScrollView) findViewById(R.id.sv_login);
		// Hides the keyboard on touch; returning false keeps the touch going to the ScrollView so
		// it still scrolls.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtil.hindSoftInput(LoginActivity.this);
				return false;
			}
		});
	}
	private void setListeners() {
		btLogin.setOnClickListener(this);
		tvToRegister.setOnClickListener(this);
		tvToChangePwd.setOnClickListener(this);
		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action triggers a login; returning false still lets the default
				// editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ActivityUtil.hindSoftInput(LoginActivity.this);
					login();
				}
				return false;
			}
		});
	}

	private void checkIfLoginedAtOther() {
		boolean ifLoginedAtOther = SharedPrefUtil.getIfLoginedAtOther();
		if (ifLoginedAtOther) {
			PrintUtil.toastLong(this, "您的账号在另外设备登录！");
			// Cleared right after showing, so the notice appears once each time the flag is set.
			SharedPrefUtil.setIfLoginedAtOther(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			login();
			break;
		case R.id.tv_to_register:
			ActivityUtil.startActivity(LoginActivity.this, RegisterActivity.class);
			break;
		case R.id.tv_to_change_pwd:
			ActivityUtil.startActivity(LoginActivity.this, ForgetPwdActivity.class);
			break;
		}
	}

	/**
	 * Checks stop at the first failure: an empty phone gets its own message before the format
	 * check, and the password is only checked here for being non-empty.
	 */
	private void login() {
		Resources res = getResources();
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, res.getString(R.string.phone_request_not_null), Toast.LENGTH_SHORT).show();
		}else if (!StringUtil.isPhoneNumber(phone)) {//判断手机号码
			Toast.makeText(this, res.getString(R.string.phone_not_a_phone_number), Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, res.getString(R.string.pwd_request_not_null), Toast.LENGTH_SHORT).show();
		}else {
			goToLogin(phone, pwd);
		}
	}

	private void goToLogin(String phone, String pwd) {
		DialogUtil.showLoadingDialog(this);
		HttpUtil.login(phone, pwd, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// A reply that is not valid JSON lands in the catch and is reported with the
					// same toast as a network failure.
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if (JsonUtil.isSuccess(obj)) {
						// The loading dialog is not dismissed here before the screen change; every
						// other path dismisses it.
						SharedPrefUtil.setUserEntityAndGoToMainActivity(LoginActivity.this, obj);
					}else {
						JsonUtil.toastWrongMsg(LoginActivity.this, obj);
						DialogUtil.cancleLoadingDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
					Toast.makeText(LoginActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
				// Any transport or HTTP error gives the same generic server-error toast, without
				// the status code.
				Toast.makeText(LoginActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
