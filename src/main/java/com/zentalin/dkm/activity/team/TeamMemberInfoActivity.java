/*
 * Shows one member's profile, fetched by the userid in the intent, and offers a dial button for
 * that member. getAndSetData requests the user info, takes the first entry of the msg array into
 * the user field and passes it to shawData. shawData fills the views, uses placeholders for
 * missing fields, and hides the dial button when the member is the signed-in customer. onClick
 * either closes the screen or opens the dialer with that user's phone.
 */
package com.zentalin.dkm.activity.team;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.UserEntity;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class TeamMemberInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private ImageView ivPhoto;
	private ImageView ivCall;
	private TextView tvName;
	private TextView tvDpt;
	private TextView tvPhone;
	private TextView tvSup;
	private TextView tvEmail;
	
	/**
	 * Null until the request succeeds; onClick reads the phone number from it.
	 */
	private UserEntity user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member_info);
		
		findViews();
		getAndSetData();
		setListeners();
	}

	private void findViews(){
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivPhoto = (ImageView) findViewById(R.id.iv_user_photo);
		tvName = (TextView) findViewById(R.id.tv_user_name);
		tvDpt = (TextView) findViewById(R.id.tv_dpt_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvSup = (TextView) findViewById(R.id.tv_superior);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		ivCall = (ImageView) findViewById(R.id.iv_call);
	}
	
	private void getAndSetData(){
		// final so the callback can pass it on to shawData for the self-check.
		final String userid = getIntent().getExtras().getString("userid");
		DialogUtil.showLoadingDialog(this);
		HttpUtil.getUserInfoByUserid(userid,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if(JsonUtil.isSuccess(obj)){
						//取第一条作为当前成员详情
						user = new Gson().fromJson(obj.getJSONArray("msg").getJSONObject(0).toString(), UserEntity.class);
						shawData(user, userid);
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
	
	protected void shawData(UserEntity user, String userid) {
		// An empty photo path shows the bundled ic_no_photo image instead of loading from the
		// network.
		if(!TextUtils.isEmpty(user.getPhoto())){
			BitmapUtil.showImgUseUILForNetPath(user.getPhoto(), ivPhoto);
		}else{
			ivPhoto.setImageResource(R.drawable.ic_no_photo);
		}
		tvName.setText(user.getName());
		tvPhone.setText(user.getPhone());
		// Superior, email and department fall back to fixed text when empty; name and phone are
		// set exactly as returned.
		tvSup.setText(TextUtils.isEmpty(user.getLevelname())?"暂无":user.getLevelname());
		tvEmail.setText(TextUtils.isEmpty(user.getEmail())?"暂无":user.getEmail());
		tvDpt.setText(TextUtils.isEmpty(user.getDptname())?"未分配部门":user.getDptname());
		
		// Compared as strings. When the profile belongs to the current account, no dial button is
		// shown.
		if(SharedPrefUtil.getCustomerId().equals(userid)){
			ivCall.setVisibility(View.GONE);
		}else{
			ivCall.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners(){
		ivBack.setOnClickListener(this);
		ivCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_back){
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
		}else if(v.getId() == R.id.iv_call){
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call, so no call permission is needed.
			Uri uri = Uri.parse("tel:" + user.getPhone()); 
			Intent intent = new Intent(Intent.ACTION_DIAL, uri); 
			startActivity(intent);
			overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		}
	}
}
