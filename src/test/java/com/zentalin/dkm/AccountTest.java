/*
 * Drives the account screens under Robolectric against the stub server set up by TestBase. Each
 * test types into fields, clicks buttons, then checks the screen that opens next, the toast shown,
 * the stored login flags and the server's own state through direct posts. State is prepared before
 * a screen is built, by registering the phone with a direct post or by loginAs. The two refused
 * helpers separate toasts raised at once by a screen's own input checks from toasts that arrive
 * later with a server reply, which must be waited for.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zentalin.dkm.activity.settings.ChangePwdActivity;
import com.zentalin.dkm.activity.settings.SettingActivity;
import com.zentalin.dkm.activity.start.ForgetPwdActivity;
import com.zentalin.dkm.activity.start.LoginActivity;
import com.zentalin.dkm.activity.start.LogoActivity;
import com.zentalin.dkm.activity.start.RegisterActivity;
import com.zentalin.dkm.activity.start.RegisterAgreementActivity;
import com.zentalin.dkm.util.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register, log in, forgotten password, change password, log out (jobs.md 3, 4, 5, 34, 37). */
public class AccountTest extends TestBase {
	/**
	 * The one number most tests register and log in with; a ten-digit number, or an eleven-digit
	 * one starting with 2, is expected to fail the screens' phone check below.
	 */
	private static final String PHONE = "13800138000";
	/**
	 * Toast the screens show for a bad new password; the tests reach it with a five-character
	 * password and with one that contains a space.
	 */
	private static final String FORMAT = "密码格式不正确，6-18位并且不能含有空格";

	/**
	 * Runs the full create-start-resume cycle, so the views and their listeners are ready for
	 * typed text and clicks.
	 */
	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Clicks and expects exactly this toast, shown at once by the screen's own checks. */
	private static void refused(Activity a, int button, String text) {
		// Earlier toasts are cleared first, so only a toast raised by this click can satisfy the
		// check.
		ShadowToast.reset();
		click(a, button);
		assertEquals(text, toast());
	}

	/** Clicks and waits for the toast the server's reply brings. */
	private static void refusedByServer(Activity a, int button, String msg) throws Exception {
		ShadowToast.reset();
		click(a, button);
		// The reply arrives after the click returns, so the check waits for the toast rather than
		// reading it at once.
		waitForToast(msg);
	}

	/**
	 * Passes only if the screen moved on to the main screen and is finishing, the login flag is
	 * stored, and the server holds, under the stored customer id, the same push registration id
	 * the device reports, which proves the login bound the push id.
	 */
	private void assertLoggedIn(Activity from) throws Exception {
		next(from, MainActivity.class);
		assertTrue(from.isFinishing());
		assertTrue(SharedPrefUtil.getIsLogined());
		assertEquals(JPushInterface.getRegistrationID(from), server.registrationId(SharedPrefUtil.getCustomerId()));
	}

	@Test
	public void registerWithSmsCodeGetsOwnTeamAndLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_to_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.ll_register_agreement);
		RegisterAgreementActivity agreement = next(reg, RegisterAgreementActivity.class);
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_tv_title)).getText().toString());

		type(reg, R.id.et_register_phone, PHONE);
		click(reg, R.id.bt_register_get_code);
		// The stub server records the code it would have texted; the request is asynchronous, so
		// the test waits for that record before typing it.
		waitFor(() -> server.smsCode(PHONE) != null);
		type(reg, R.id.et_register_code, server.smsCode(PHONE));
		type(reg, R.id.et_register_pwd, "abc123");
		click(reg, R.id.bt_register_login);
		assertLoggedIn(reg);
		assertEquals("1", SharedPrefUtil.getManagerStr());
		// The stored code is passed as the failure message, so a mismatch shows the actual value.
		assertTrue(SharedPrefUtil.getCompCode(), SharedPrefUtil.getCompCode().matches("\\d{4} \\d{4}"));
		// Checked directly against the server: res is 1 for an accepted login and 0 for a refused
		// one, as the reset test shows with the old password.
		assertEquals("1", post("DkmLoginAction/login", "phone", PHONE, "password", "abc123").getString("res"));
	}

	@Test
	public void loginFromLogoBindsPushIdAndOpensMain() throws Exception {
		post("DkmLoginAction/register", "phone", PHONE, "password", "123456");
		// The logo screen is expected to forward to login, so first use is turned off before that
		// screen is built.
		SharedPrefUtil.setFirstUse(false);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		LoginActivity login = next(logo, LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.bt_login);
		assertLoggedIn(login);
		assertEquals(PHONE, SharedPrefUtil.getUserName());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeThenLoggedIn() throws Exception {
		post("DkmLoginAction/register", "phone", PHONE, "password", "123456");
		LoginActivity login = loginScreen();
		click(login, R.id.tv_to_change_pwd);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.et_cp_phone, PHONE);
		click(forget, R.id.bt_cp_get_code);
		waitFor(() -> server.smsCode(PHONE) != null);
		type(forget, R.id.et_cp_code, server.smsCode(PHONE));
		type(forget, R.id.et_cp_pwd, "654321");
		type(forget, R.id.et_cp_repwd, "654321");
		click(forget, R.id.bt_change_pwd_ok);
		assertLoggedIn(forget);
		assertEquals("1", post("DkmLoginAction/login", "phone", PHONE, "password", "654321").getString("res"));
		// The old password must now be refused, so the reset replaced it.
		assertEquals("0", post("DkmLoginAction/login", "phone", PHONE, "password", "123456").getString("res"));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		// loginAs leaves the account with password 123456, which is why that value is typed as the
		// old password.
		loginAs(PHONE);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.tv_change_pwd);
		ChangePwdActivity change = next(settings, ChangePwdActivity.class);
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_cp_pwd, "newpwd1");
		type(change, R.id.et_cp_repwd, "newpwd1");
		click(change, R.id.bt_change_pwd_ok);
		waitForToast("修改密码成功");
		// Success both shows the toast and closes the screen.
		assertTrue(change.isFinishing());
		assertEquals("1", post("DkmLoginAction/login", "phone", PHONE, "password", "newpwd1").getString("res"));
	}

	@Test
	public void logoutUnbindsPushIdAndReturnsToLogin() throws Exception {
		loginAs(PHONE);
		String userid = SharedPrefUtil.getCustomerId();
		assertNotNull(server.registrationId(userid));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.bt_cancle_login);
		// The logout button only opens a confirm dialog; its right button does the logout, and
		// performClick returns true only when a click listener is attached.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.findViewById(R.id.dialog_btn_right).performClick());
		next(settings, LoginActivity.class);
		assertFalse(SharedPrefUtil.getIsLogined());
		assertTrue(settings.isFinishing());
		// After logout the server keeps no push registration id for that user.
		assertNull(server.registrationId(userid));
	}

	@Test
	public void loginChecksAndServerRefusals() throws Exception {
		post("DkmLoginAction/register", "phone", PHONE, "password", "123456");
		LoginActivity login = loginScreen();
		// Fields keep what was typed between clicks, so the order here follows the screen's own
		// check order: empty phone, malformed phone, empty password, then the server's
		// wrong-password and unknown-number replies.
		refused(login, R.id.bt_login, login.getString(R.string.phone_request_not_null));
		type(login, R.id.et_login_phone, "1380013800");
		refused(login, R.id.bt_login, login.getString(R.string.phone_not_a_phone_number));
		type(login, R.id.et_login_phone, PHONE);
		refused(login, R.id.bt_login, login.getString(R.string.pwd_request_not_null));
		type(login, R.id.et_login_pwd, "654321");
		refusedByServer(login, R.id.bt_login, "密码错误");
		type(login, R.id.et_login_phone, "13900139000");
		refusedByServer(login, R.id.bt_login, "该手机号尚未注册");
		assertFalse(SharedPrefUtil.getIsLogined());
		// No refusal may start another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerChecksPhonePasswordAndCode() throws Exception {
		post("DkmLoginAction/register", "phone", PHONE, "password", "123456");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_phone, "23800138000");
		refused(reg, R.id.bt_register_get_code, reg.getString(R.string.phone_not_a_phone_number));
		type(reg, R.id.et_register_phone, PHONE);
		// A number that is already registered passes the local check and is refused by the server
		// only when a code is requested.
		refusedByServer(reg, R.id.bt_register_get_code, "该手机号已注册，请直接登录");

		String phone = "13900139000";
		// A second screen with an unregistered number, so that the code request succeeds.
		RegisterActivity fresh = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(fresh, R.id.et_register_phone, phone);
		click(fresh, R.id.bt_register_get_code);
		waitFor(() -> server.smsCode(phone) != null);
		refused(fresh, R.id.bt_register_login, fresh.getString(R.string.code_request_not_null));
		// Always differs from the real code: 111111 is used if the server sent 000000, otherwise
		// 000000.
		String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
		type(fresh, R.id.et_register_code, wrong);
		// A wrong code passes the code check here, and it is reported only after a valid password
		// has been typed, so this screen compares the code last.
		refused(fresh, R.id.bt_register_login, fresh.getString(R.string.pwd_request_not_null));
		for (String pwd : new String[] {"12345", "abc 1234"}) {
			type(fresh, R.id.et_register_pwd, pwd);
			refused(fresh, R.id.bt_register_login, FORMAT);
		}
		type(fresh, R.id.et_register_pwd, "123456");
		refused(fresh, R.id.bt_register_login, fresh.getString(R.string.code_wrong_code));
		// The refused attempts created no account, so the server refuses that login.
		assertEquals("0", post("DkmLoginAction/login", "phone", phone, "password", "123456").getString("res"));
	}

	@Test
	public void forgottenPasswordChecks() throws Exception {
		post("DkmLoginAction/register", "phone", PHONE, "password", "123456");
		ActivityController<ForgetPwdActivity> unknownScreen = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
		ForgetPwdActivity unknown = unknownScreen.get();
		type(unknown, R.id.et_cp_phone, "13900139000");
		refusedByServer(unknown, R.id.bt_cp_get_code, "该手机号尚未注册");
		// left with back, the screen is no longer held once destroyed
		unknown.onBackPressed();
		unknownScreen.destroy();
		// BaseApplication.activityStack holds the open screens, and a screen that has been
		// destroyed must no longer be in it.
		assertFalse(BaseApplication.activityStack.contains(unknown));

		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.et_cp_phone, PHONE);
		click(forget, R.id.bt_cp_get_code);
		waitFor(() -> server.smsCode(PHONE) != null);
		type(forget, R.id.et_cp_code, server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
		// Unlike the register screen, this one rejects a wrong code before it looks at the
		// passwords.
		refused(forget, R.id.bt_change_pwd_ok, forget.getString(R.string.code_wrong_code));
		type(forget, R.id.et_cp_code, server.smsCode(PHONE));
		type(forget, R.id.et_cp_pwd, "654321");
		// With only the new password typed, the empty repeat field is reported as an empty
		// password.
		refused(forget, R.id.bt_change_pwd_ok, forget.getString(R.string.pwd_request_not_null));
		type(forget, R.id.et_cp_repwd, "654322");
		refused(forget, R.id.bt_change_pwd_ok, forget.getString(R.string.pwd_not_same));
		// None of the refused attempts changed the stored password.
		assertEquals("1", post("DkmLoginAction/login", "phone", PHONE, "password", "123456").getString("res"));

		// the service unreachable: the code request fails and its loading dialog must close
		server.stop();
		ForgetPwdActivity offline = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(offline, R.id.et_cp_phone, PHONE);
		click(offline, R.id.bt_cp_get_code);
		// Right after the click, the latest dialog is the loading dialog; the wait proves the
		// failure path closes it as well.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void changePasswordChecksAndWrongOldPassword() throws Exception {
		loginAs(PHONE);
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// The checks run in this order: old password, new password, match, then format, and only
		// then the server.
		refused(change, R.id.bt_change_pwd_ok, "旧密码不能为空");
		type(change, R.id.et_old_pwd, "000000");
		type(change, R.id.et_cp_pwd, "newpwd1");
		refused(change, R.id.bt_change_pwd_ok, "新密码不能为空");
		type(change, R.id.et_cp_repwd, "newpwd2");
		refused(change, R.id.bt_change_pwd_ok, change.getString(R.string.pwd_not_same));
		type(change, R.id.et_cp_pwd, "new pwd");
		// The new password now contains a space and also differs from the repeat, yet the format
		// toast is expected, so format is checked before the two are compared.
		refused(change, R.id.bt_change_pwd_ok, FORMAT);
		type(change, R.id.et_cp_pwd, "newpwd2");
		refusedByServer(change, R.id.bt_change_pwd_ok, "旧密码不正确");
		// A refusal from the server leaves the screen open, and the password stays as it was.
		assertFalse(change.isFinishing());
		assertEquals("1", post("DkmLoginAction/login", "phone", PHONE, "password", "123456").getString("res"));
	}
}
