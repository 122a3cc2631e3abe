/*
 * Resets a forgotten password in two steps: request a verification code for a phone number, then
 * submit that code with a new password typed twice. sendPwdCode makes a code on the device, keeps
 * it in realCode and asks the server to send it. goToChangePwd later checks the typed code against
 * that stored value before calling changePwd. A successful change stores the returned user and
 * opens the main screen through SharedPrefUtil, so the user comes out logged in. A loading dialog
 * is shown around each request and dismissed on every path except that success.
 */
package com.zentalin.dkm.activity.start;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.MyCountDownTimer;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private Button btGetCode;
	private EditText etCode;
	private Button btConfirm;
	private Resources res;
	/**
	 * With the 1000 ms interval below, the get-code countdown runs for 60 ticks.
	 */
	private long totalmillis = 60000;//60s
	private long intervalmillis = 1000;//1s
	/**
	 * Null until a code is requested; each new request overwrites it, so only the most recently
	 * sent code is accepted.
	 */
	private String realCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		
		findViews();
		setListeners();
	}

	private void findViews() {
		res = getResources();
		TitleUtils.setTitleBar(this, getResources().getString(R.string.title_change_pwd), -1, null);
		
		etPhone = (EditText) findViewById(R.id.et_cp_phone);
		btGetCode = (Button) findViewById(R.id.bt_cp_get_code);
		etCode = (EditText) findViewById(R.id.et_cp_code);
		// etPwd and etRePwd are declared further down the class but are assigned here with the
		// other views.
		etPwd = (EditText) findViewById(R.id.et_cp_pwd);
		etRePwd = (EditText) findViewById(R.id.et_cp_repwd);
		btConfirm = (Button) findViewById(R.id.bt_change_pwd_ok);
	}
	private void setListeners() {
		btGetCode.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
		
		ScrollView sv = (ScrollView) findViewById(R.id.sv_forget_pwd);
		// Hides the keyboard on any touch of the scroll area; returning false lets the ScrollView
		// still handle the touch and scroll.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtil.hindSoftInput(ForgetPwdActivity.this);
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_change_pwd_ok://设置密码
			goToChangePwd();
			break;
		case R.id.bt_cp_get_code://获取验证码
			sendPwdCode();
			break;
		}
	}

	private void sendPwdCode() {
		String phone = etPhone.getText().toString().trim();
		//判断手机号码
		if (!StringUtil.isPhoneNumber(phone)) {
			Toast.makeText(this, res.getString(R.string.phone_not_a_phone_number), Toast.LENGTH_SHORT).show();
		}else {
			DialogUtil.showLoadingDialog(this);
			// The code is stored and the countdown started before the request is sent, so both
			// happen even if the request later fails.
			realCode = StringUtil.getCode();
			new MyCountDownTimer(totalmillis, intervalmillis, btGetCode, res.getString(R.string.get_code)).start();
			HttpUtil.sendPwdCode(phone, realCode, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// Dismissed first so the dialog closes whatever the body holds; a parse error
					// is only printed, with no message to the user.
					DialogUtil.cancleLoadingDialog();
					try {
						JSONObject obj = JsonUtil.parseToJsonObj(responseString);
						if (!JsonUtil.isSuccess(obj)) {
							JsonUtil.toastWrongMsg(ForgetPwdActivity.this, obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					DialogUtil.cancleLoadingDialog();
				}
			});
		}
	}

	private EditText etPwd;
	private EditText etRePwd;

	private void goToChangePwd() {
		// Fields are read and trimmed together; the checks below then run in order and stop at the
		// first failure, so only one toast is shown per attempt.
		String phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		String rePwd = etRePwd.getText().toString().trim();
		//判断手机号码
		if (!StringUtil.isPhoneNumber(phone)) {
			Toast.makeText(this, res.getString(R.string.phone_not_a_phone_number), Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, res.getString(R.string.code_request_not_null), Toast.LENGTH_SHORT).show();
		}else if (realCode == null || !realCode.equals(code)) {
			Toast.makeText(this, res.getString(R.string.code_wrong_code), Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(rePwd)) {
			Toast.makeText(this, res.getString(R.string.pwd_request_not_null), Toast.LENGTH_SHORT).show();
		}else if (!StringUtil.checkPwd(pwd)) {
			Toast.makeText(this, "密码格式不正确，6-18位并且不能含有空格", Toast.LENGTH_SHORT).show();
		}else if (!pwd.equals(rePwd)) {
			Toast.makeText(this, res.getString(R.string.pwd_not_same), Toast.LENGTH_SHORT).show();
		}else {
			changePwd(phone, pwd);
		}
	}

	/**
	 * 修改密码
	 * @param phone
	 * @param pwd
	 */
	private void changePwd(String phone, String pwd) {
		DialogUtil.showLoadingDialog(this);
		HttpUtil.changePwd(phone, pwd, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if (JsonUtil.isSuccess(obj)) {
						// The loading dialog is not dismissed on this path before the screen
						// change.
						SharedPrefUtil.setUserEntityAndGoToMainActivity(ForgetPwdActivity.this, obj);
					}else {
						DialogUtil.cancleLoadingDialog();
						JsonUtil.toastWrongMsg(ForgetPwdActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
			}
		});
	}
	
}
