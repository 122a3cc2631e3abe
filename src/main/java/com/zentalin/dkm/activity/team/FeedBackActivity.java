/*
 * Lets the user send free-text feedback through the title bar's submit action, which reads the
 * text field, rejects empty input, and posts the text with the stored customer id through
 * HttpUtil.feedBackOptions. A success reply thanks the user and closes the screen with the finish
 * animation pair. An error reply is toasted by JsonUtil. A network failure only dismisses the
 * loading dialog, so the typed text stays for another try.
 */
package com.zentalin.dkm.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		findViews();
	}

	/**
	 * 绑定组件
	 */
	private void findViews() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Declared final so the anonymous submit listener below can read it.
		final EditText et = (EditText) findViewById(R.id.et_options);
		imm.showSoftInputFromInputMethod(et.getWindowToken(), 0);

		// 设置标题
		TitleUtils.setTitleBarForCalendar(this, "意见反馈", "提交",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String options = et.getText().toString().trim();
						// The text is trimmed first, so input made only of spaces counts as empty
						// and nothing is sent.
						if (TextUtils.isEmpty(options)) {
							Toast.makeText(FeedBackActivity.this, "请添加反馈内容~",
									Toast.LENGTH_SHORT).show();
						} else {
							DialogUtil.showLoadingDialog(FeedBackActivity.this);
							HttpUtil.feedBackOptions(
									SharedPrefUtil.getCustomerId(), options,
									new TextHttpResponseHandler() {

										@Override
										public void onSuccess(
												int statusCode,
												Header[] headers,
												String responseString) {
											// Dismissed before parsing, so a malformed reply that
											// throws below cannot leave the dialog showing; the
											// exception is only logged.
											DialogUtil.cancleLoadingDialog();
											try {
												JSONObject obj = JsonUtil
														.parseToJsonObj(responseString);
												if (JsonUtil.isSuccess(obj)) {
													Toast.makeText(
															FeedBackActivity.this,
															"感谢您的反馈建议，我们已收到！",
															Toast.LENGTH_SHORT)
															.show();
													FeedBackActivity.this.finish();
													// Called right after finish() so the close uses the
													// finish_enter and finish_exit animations.
													FeedBackActivity.this.overridePendingTransition(
															R.anim.finish_enter,
															R.anim.finish_exit);
												} else {
													JsonUtil.toastWrongMsg(
															FeedBackActivity.this, obj);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											DialogUtil.cancleLoadingDialog();
										}
									});
						}
					}
				});
	}
}
