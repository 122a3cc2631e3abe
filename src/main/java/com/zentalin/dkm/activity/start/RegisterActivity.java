/*
 * Registers a new account by phone number: the user requests a code, types it with a password, and
 * only a matching code sends the phone and password to the server. The code is made on the device
 * by StringUtil.getCode and stored in realCode, then sent with the phone through
 * HttpUtil.sendRegisterCode. registerAndLogin compares the typed code against that field, so a
 * code must have been requested in this activity before registering can go ahead. All three
 * clickable views are routed through the single onClick switch.
 */
package com.zentalin.dkm.activity.start;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etPhone;
	private Button btGetCode;
	private EditText etCode;
	private EditText etPwd;
	private Button btLogin;
	private LinearLayout llRegisterAgreement;

	/**
	 * Null until sendRegisterCode runs, and each new request replaces it, so only the most
	 * recently generated code matches in registerAndLogin.
	 */
	private String realCode;// 真实的验证码
	private Resources res;

	// 向服务器获取验证码等待的时间
	private long totalmillis = 60 * 1000;
	/**
	 * Tick length handed to MyCountDownTimer; with totalmillis of 60 000 ms this gives 60
	 * one-second ticks.
	 */
	private long intervalmillis = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViews();
		setListeners();
	}

	/**
	 * 绑定组件
	 */
	private void findViews() {
		// Cached so the toast messages below can read strings without calling getResources each
		// time.
		res = getResources();
		// 设置标题
		TitleUtils.setTitleBar(this,
				getResources().getString(R.string.title_register), -1, null);

		etPhone = (EditText) findViewById(R.id.et_register_phone);
		btGetCode = (Button) findViewById(R.id.bt_register_get_code);
		etCode = (EditText) findViewById(R.id.et_register_code);
		etPwd = (EditText) findViewById(R.id.et_register_pwd);
		btLogin = (Button) findViewById(R.id.bt_register_login);
		llRegisterAgreement = (LinearLayout) findViewById(R.id.ll_register_agreement);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		// 设置监听
		btGetCode.setOnClickListener(this);
		btLogin.setOnClickListener(this);
		llRegisterAgreement.setOnClickListener(this);

		((ScrollView) findViewById(R.id.sv_register))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed, so the ScrollView still
						// scrolls after the keyboard is hidden.
						ActivityUtil.hindSoftInput(RegisterActivity.this);
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register_get_code:
			// 点击获取验证码
			sendRegisterCode();
			break;

		case R.id.bt_register_login:
			// 点击注册并登陆
			registerAndLogin();
			break;

		case R.id.ll_register_agreement:
			ActivityUtil.startActivity(this, RegisterAgreementActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 发送注册验证码
	 */
	private void sendRegisterCode() {
		String phone = etPhone.getText().toString().trim();

		// An invalid number stops here with a toast: no code is generated, no countdown starts,
		// and realCode keeps its previous value.
		if (!StringUtil.isPhoneNumber(phone)) {
			Toast.makeText(this, res
					.getString(R.string.phone_not_a_phone_number),
					Toast.LENGTH_SHORT).show();
		} else {
			DialogUtil.showLoadingDialog(this);
			// The new code is stored before the request is sent and stays stored whatever the
			// server replies, so registerAndLogin checks against it even if sending failed.
			realCode = StringUtil.getCode();

			// 将真的验证码传送到服务器，发送给注册的手机
			// 倒计时，60秒后可重发验证码
			new MyCountDownTimer(totalmillis, intervalmillis, btGetCode,
					res.getString(R.string.get_code)).start();

			// The countdown has already started before this request, and neither callback below
			// stops it.
			HttpUtil.sendRegisterCode(phone, realCode,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// On success only an error status is reported to the user; a
							// successful send shows no message.
							DialogUtil.cancleLoadingDialog();
							try {
								JSONObject obj = JsonUtil
										.parseToJsonObj(responseString);
								if (!JsonUtil.isSuccess(obj)) {
									JsonUtil.toastWrongMsg(
											RegisterActivity.this, obj);
								}
							} catch (Exception e) {
								// A reply that cannot be parsed is only logged, because the dialog
								// was already closed above.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							DialogUtil.cancleLoadingDialog();
						}
					});
		}
	}

	/**
	 * 注册并登陆
	 */
	private void registerAndLogin() {
		String phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();

		// Checks run in the order phone, code present, password present, password format, code
		// match, and only the first failure is toasted; for example, a valid phone with an empty
		// code reports the code error even if the password is also empty.
		if (!StringUtil.isPhoneNumber(phone)) {
			// 判断号码是否合法
			Toast.makeText(this, res
					.getString(R.string.phone_not_a_phone_number),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			// 判断验证码是否为空
			Toast.makeText(this, res.getString(R.string.code_request_not_null),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			// 判断密码是否为空
			Toast.makeText(this, res.getString(R.string.pwd_request_not_null),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkPwd(pwd)) {
			Toast.makeText(this, "密码格式不正确，6-18位并且不能含有空格",
					Toast.LENGTH_SHORT).show();
		} else if (realCode != null && realCode.equals(code)) {
			// 验证码正确才尽心注册
			goToRegister(phone, pwd);
		} else {
			// Also reached when no code was ever requested, because realCode is then still null.
			Toast.makeText(this, res.getString(R.string.code_wrong_code),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 到服务器注册
	 * 
	 * @param phone
	 *            手机号
	 * @param pwd
	 *            密码
	 */
	private void goToRegister(String phone, String pwd) {
		// The dialog is closed on an error reply, a parse exception or a network failure, but
		// stays open on success, where the parsed response goes to
		// SharedPrefUtil.setUserEntityAndGoToMainActivity.
		DialogUtil.showLoadingDialog(this);
		HttpUtil.register(phone, pwd, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if (!JsonUtil.isSuccess(obj)) {
						DialogUtil.cancleLoadingDialog();
						JsonUtil.toastWrongMsg(RegisterActivity.this, obj);
					} else {
						SharedPrefUtil.setUserEntityAndGoToMainActivity(
								RegisterActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
			}
		});
	}
}
