/*
 * Joins the user to a team by invite code. The title bar's right button checks the code and sends
 * it with the stored customer id. On a success reply it stores the code, the returned company id
 * and name, and a manager flag of "0". It then re-registers the push alias and tags from those
 * stored values. The activity finishes with RESULT_OK only when the push library reports success,
 * so a failed push registration leaves the screen open with the team data already saved.
 */
package com.zentalin.dkm.activity.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class TeamJoinTeamActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_team);
		findViews();
	}

	private void findViews() {
		TitleUtils.setTitleBarForCalendarNoResult(this, "加入团队", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is read when the button is clicked and kept final so the response
				// callback can store it.
				final String code = ((EditText)findViewById(R.id.et_code)).getText().toString().trim();
				// The empty check runs before StringUtil.isCompCode, so blank input gets its own
				// message.
				if(TextUtils.isEmpty(code)){
					Toast.makeText(TeamJoinTeamActivity.this, "邀请码不能为空", Toast.LENGTH_SHORT).show();
				} else if(!StringUtil.isCompCode(code)){
					Toast.makeText(TeamJoinTeamActivity.this, "邀请码必须为8位数字", Toast.LENGTH_SHORT).show();
				} else {
					// The loading dialog is closed in both onSuccess and onFailure, so every
					// finished request removes it.
					DialogUtil.showLoadingDialog(TeamJoinTeamActivity.this);
					HttpUtil.joinInTeam(SharedPrefUtil.getCustomerId(), code, new TextHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {
							DialogUtil.cancleLoadingDialog();
							try {
								JSONObject obj= JsonUtil.parseToJsonObj(arg2);
								// A reply that is not a success shows its error message. Parse
								// errors or missing keys are caught and printed, which leaves the
								// activity open with the dialog already closed.
								if(JsonUtil.isSuccess(obj)){
									SharedPrefUtil.setCompCode(code);
									SharedPrefUtil.setCompanyId(obj.getString("compid"));
									SharedPrefUtil.setCompName(obj.getString("cname"));
									// "0" is stored as the manager flag. TeamMainActivity grants
									// manager rights only for "1", so a user who joins this way
									// gets the non-manager view.
									SharedPrefUtil.setManagerStr("0");
									setPushAliasAndTags();
								} else {
									JsonUtil.toastWrongMsg(TeamJoinTeamActivity.this, obj);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
							DialogUtil.cancleLoadingDialog();
						}
					});
				}
				
			}
		});
		
	}

	/**
	 * 重新设置极光推送的tags
	 */
	private void setPushAliasAndTags() {
		// The tags are read back from SharedPrefUtil, so this must run after the setters in
		// onSuccess. The tag set holds the company id and the manager flag, and the customer id is
		// the alias.
		Set<String> tagSet = new HashSet<String>();
		tagSet.add(SharedPrefUtil.getCompanyId());
		tagSet.add(SharedPrefUtil.getManagerStr());
		JPushInterface.setAliasAndTags(this, SharedPrefUtil.getCustomerId(), tagSet, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				// Only result code 0 finishes the activity. Any other code leaves it open without
				// a message.
				if(arg0 == 0){
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// No result is set here, so the caller receives the Activity default of RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}
	
}
