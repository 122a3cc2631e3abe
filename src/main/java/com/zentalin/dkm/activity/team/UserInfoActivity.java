/*
 * Shows the signed-in user's profile, lets them edit name, email and photo, and uploads the
 * changes. onCreate loads the record from the server and fills the views. After that, the user and
 * picPath fields are the baseline and the pending-photo marker that handleBack and changeUserInfo
 * use to decide whether anything changed. Saving first validates input. It then either sends the
 * stored photo URL at once, or compresses the picked image on a worker thread and passes the
 * params back through handler before updateUserInfo posts them. A successful save stores the
 * returned photo URL and name in shared preferences, sets a result code that tells the caller
 * whether the photo changed, and finishes.
 */
package com.zentalin.dkm.activity.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.R;
import com.zentalin.dkm.biz.GetPicTask;
import com.zentalin.dkm.entity.UserEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivPhoto;
	private ScrollView sv;
	private EditText etName;
	private TextView tvDpt;
	private TextView tvPhone;
	private TextView tvSup;
	private EditText etEmail;
	/**
	 * Path of a newly picked or captured photo. It stays null until onActivityResult sets one, and
	 * a non-null value is what marks the photo as changed.
	 */
	private String picPath;
	/**
	 * Server copy of the profile, set by shawData. It is null until the load succeeds, and while
	 * it is null handleBack exits without asking.
	 */
	private UserEntity user;
	/**
	 * Trimmed name read at save or back time. It is kept as a field so the callback in
	 * updateUserInfo can store it after the request returns.
	 */
	private String newName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		findViews();
		// The load runs asynchronously, so the fields stay empty and user stays null until its
		// callback fills them.
		getAndSetData();
		setListeners();

	}

	private void findViews() {
		TitleUtils.setTitleBarForUserInfo(this, "个人资料修改", "确定", this);
		ivPhoto = (ImageView) findViewById(R.id.iv_user_photo);
		sv = (ScrollView) findViewById(R.id.sv_user);
		etName = (EditText) findViewById(R.id.et_user_name);
		tvDpt = (TextView) findViewById(R.id.tv_dpt_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvSup = (TextView) findViewById(R.id.tv_superior);
		etEmail = (EditText) findViewById(R.id.et_email);
	}

	private void getAndSetData() {
		DialogUtil.showLoadingDialog(this);
		HttpUtil.getUserInfoByUserid(SharedPrefUtil.getCustomerId(),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil
									.parseToJsonObj(responseString);
							if (JsonUtil.isSuccess(obj)) {
								// Only the first element of the msg array is read. An empty array
								// makes org.json throw, and the catch below only logs it, so the
								// views stay blank and user stays null.
								UserEntity user = new Gson().fromJson(obj
										.getJSONArray("msg").getJSONObject(0)
										.toString(), UserEntity.class);
								shawData(user);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						DialogUtil.cancleLoadingDialog();
					}
				});
	}

	/**
	 * Stores the loaded record as the edit baseline and fills the views. The photo comes from the
	 * bitmap cached in BaseApplication, not from the record. An empty level or email becomes
	 * blank, and an empty department shows placeholder text.
	 */
	protected void shawData(UserEntity user) {
		this.user = user;
		if (BaseApplication.getInstance().getUserPhoto() != null) {
			ivPhoto.setImageBitmap(BaseApplication.getInstance()
					.getUserPhoto());
		} else {
			ivPhoto.setImageResource(R.drawable.ic_no_photo);
		}
		etName.setText(user.getName());
		tvPhone.setText(user.getPhone());
		tvSup.setText(TextUtils.isEmpty(user.getLevelname()) ? "" : user
				.getLevelname());
		etEmail.setText(TextUtils.isEmpty(user.getEmail()) ? "" : user
				.getEmail());
		tvDpt.setText(TextUtils.isEmpty(user.getDptname()) ? "未分配部门"
				: user.getDptname());
	}

	private void setListeners() {
		// Touching the scroll area hides the keyboard. Returning false lets the ScrollView still
		// handle the touch and scroll.
		sv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtil.hindSoftInput(UserInfoActivity.this);
				etEmail.clearFocus();
				return false;
			}
		});
		ivPhoto.setOnClickListener(this);
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On the keyboard's done action the field hides its cursor and gives up focus.
				// Returning false keeps the default IME handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ActivityUtil.hindSoftInput(UserInfoActivity.this);
					etName.setCursorVisible(false);
					etName.clearFocus();
				}
				return false;
			}
		});
		etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ActivityUtil.hindSoftInput(UserInfoActivity.this);
					etEmail.setCursorVisible(false);
					etEmail.clearFocus();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_photo:
			// Passing this activity as the listener routes the dialog's two buttons back into this
			// same onClick.
			DialogUtil.selectPicFromExternalDialog(this, this);
			break;

		// The picture dialog was given this activity as its listener, so its buttons arrive here.
		// The gallery and camera request codes must match the checks in onActivityResult.
		case R.id.dialog_bt_top:
			ActivityUtil.openExternalGallery(this, ConstUtil.REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY);
			DialogUtil.cancleSelectPicDialog();
			break;
		case R.id.dialog_bt_bottom:
			ActivityUtil.launchCamera(this, ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA);
			DialogUtil.cancleSelectPicDialog();
			break;
		// The title bar's left icon and right text were given this listener in findViews; they go
		// back and save.
		case R.id.title_calendar_iv_left:
			handleBack();
			break;
		case R.id.title_calendar_tv_right:
			changeUserInfo();
			break;
		default:
			break;
		}

	}

	// 打开图库或拍照后回掉方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either source counts only when it returned RESULT_OK, so a cancelled pick leaves picPath
		// unchanged.
		if ((requestCode == ConstUtil.REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY && resultCode == RESULT_OK)
				|| (requestCode == ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA && resultCode == RESULT_OK)) {
			// A null intent is treated as the camera having written its file to
			// ActivityUtil.tempPicPath, so that path is shown and kept.
			if (data == null) {
				picPath = null;
				picPath = ActivityUtil.tempPicPath;
				BitmapUtil.showImgUseUIL(picPath, ivPhoto);
			} else if (data.getData() != null) {
				// task.get() waits for GetPicTask to finish and returns its path. A failure is
				// only logged and keeps the earlier picPath.
				try {
					GetPicTask task = new GetPicTask(this, ivPhoto);
					task.execute(data);
					picPath = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Leaves at once when nothing is loaded, or when name, email and photo all match the baseline.
	 * Otherwise it asks before discarding. An empty stored email compares as an empty string, and
	 * an email field holding a fixed placeholder string also counts as unchanged.
	 */
	private void handleBack() {
		newName = etName.getText().toString().trim();
		String newEmail = etEmail.getText().toString().trim();
		if (user == null) {
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
		} else {
			if (picPath == null
					&& newName.equals(user.getName())
					&& (newEmail.equals(TextUtils.isEmpty(user.getEmail()) ? ""
							: user.getEmail()) || "暂无".equals(newEmail))) {
				finish();
				overridePendingTransition(R.anim.finish_enter,
						R.anim.finish_exit);
			} else {
				// The left button only closes the dialog; the right button discards the edits and
				// finishes.
				DialogUtil.dialog2(this, "回退提示", "确定放弃修改吗?", "取消", "确定",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.dialog_btn_left:
									DialogUtil.cancleDialog2();
									break;
								case R.id.dialog_btn_right:
									DialogUtil.cancleDialog2();
									finish();
									overridePendingTransition(
											R.anim.finish_enter,
											R.anim.finish_exit);
									break;
								default:
									break;
								}
							}
						});
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure. The name must not be empty and must have
	 * at most 4 characters, so a 5-character name is rejected. The email must not be empty and
	 * must pass StringUtil.isEmail. Valid input equal to the loaded values, with no new photo,
	 * just finishes without a request.
	 */
	private void changeUserInfo() {
		newName = etName.getText().toString().trim();
		String newEmail = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(newName)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (newName.length() > 4) {
			Toast.makeText(this, "用户名不能超过4位", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newEmail)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isEmail(newEmail)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
		} else if (picPath == null && user != null
				&& newName.equals(user.getName())
				&& newEmail.equals(user.getEmail())) {
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
		} else {
			setNewUserInfo(newName, newEmail);
		}
	}

	/**
	 * The photo field carries the URL already in shared preferences when there is no new picture.
	 * Otherwise the worker thread adds the compressed file. Both paths end in updateUserInfo,
	 * which closes the loading dialog shown here.
	 */
	private void setNewUserInfo(String name, String email) {
		DialogUtil.showLoadingDialog(this);
		RequestParams params = new RequestParams();
		params.put("userid", SharedPrefUtil.getCustomerId());
		params.put("name", name);
		params.put("email", email);
		if (TextUtils.isEmpty(picPath)) {
			params.put("photo", SharedPrefUtil.getPhotoUrl());
			updateUserInfo(params);
		} else {
			compressImageFileInWorkThread(picPath, params);
		}
	}

	/**
	 * Compression runs on a worker thread. The filled params come back through handler with what
	 * MESSAGE_WHAT_COMPRESS_FILE_OK, so the request starts on the main thread. On FileNotFoundException no message is sent and
	 * no request is made.
	 */
	private void compressImageFileInWorkThread(final String path,
			final RequestParams params) {
		new Thread() {

			@Override
			public void run() {
				try {

					// The params object is filled on the worker thread and read only after the
					// handler receives the message, so the two threads never use it at the same
					// time.
					params.put("photo",
							BitmapUtil.compressImageFileBeforeUploading(path,
									80.0));
					Message msg = Message.obtain();
					msg.what = ConstUtil.MESSAGE_WHAT_COMPRESS_FILE_OK;
					msg.obj = params;
					handler.sendMessage(msg);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Only MESSAGE_WHAT_COMPRESS_FILE_OK is handled; other messages are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ConstUtil.MESSAGE_WHAT_COMPRESS_FILE_OK) {
				updateUserInfo((RequestParams) msg.obj);
			}
		};
	};

	private void updateUserInfo(RequestParams params) {
		HttpUtil.editMyInfo(params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if (JsonUtil.isSuccess(obj)) {
						// The reply must carry a url key. If it is missing, getString throws, the
						// catch only logs it, and the activity stays open with the loading dialog
						// already closed.
						SharedPrefUtil.setPhotoUrl(obj.getString("url"));
						SharedPrefUtil.setUserName(newName);
						// RESULT_OK means the photo was not changed. REQUEST_CODE_OF_CHANGE_USER_PHOTO
						// means a new photo was picked.
						if (picPath == null) {
							setResult(RESULT_OK);
						}else{
							setResult(ConstUtil.REQUEST_CODE_OF_CHANGE_USER_PHOTO);
						}
						finish();
						overridePendingTransition(R.anim.finish_enter,
								R.anim.finish_exit);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same confirm-before-discard path as the title bar's back
		// icon.
		handleBack();
	}
}
