/*
 * Shows one subordinate's leave request from the intent and lets a manager approve or reject it
 * with an optional note. onCreate reads the intent before finding views and filling them, because
 * setDataShow needs vacation and the translated type label. Clicking either radio button sets
 * state to "1" (approve) or "2" (reject) and copies the note onto the entity, then asks for
 * confirmation. Confirming posts the result; on success the updated entity goes back to the caller
 * with RESULT_OK and the activity finishes.
 */
package com.zentalin.dkm.activity.vacation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class VacationApprovalActivity extends BaseActivity{
	/** headImg */
	private ImageView ivPhoto;
	/** 名字 */
	private TextView tvName;
	/** 休假类型 */
	private TextView tvType;
	/** 休假小时 */
	private TextView tvHours;
	/** 开始时间----------- 结束时间 */
	private TextView tvStime, tvEtime;
	/** 原因 */
	private TextView tvNote;
	/**	主管意见 */
	private EditText etOptions;
	/**	驳回 */
	private RadioButton rbNo;
	/**	允许 */
	private RadioButton rbYes;
	/** 	数据Bean */
	private VacationEntity vacation;
	/** 休假类型的显示名称 */
	private String type;
	/**
	 * Holds "1" or "2", set by the radio clicks and read by vacationApproval when it builds the
	 * request.
	 */
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacation_approval);
		
		getIntentData();
		findViews();      
		setDataShow();    
		setListeners();
	}

	/**
	 * 在{@link #setDataShow()}之前调用
	 */
	private void getIntentData() {
		Intent intent = getIntent();

		//获得数据
		vacation = (VacationEntity) intent.getExtras().getSerializable("INTENT_KEY_VACATION_APPROVAL");
		
		//标题显示转为中文
		type = vacation.getType();
		// The reverse of the label-to-code mapping used when a request is made; an unknown code is
		// shown as is in the title and type field.
		if("p_vattype_00".equals(type)){
			type = getString(R.string.vacation_reason_shijia);
		}else if("p_vattype_01".equals(type)){
			type = getString(R.string.vacation_reason_biingjia);
		}else if("p_vattype_02".equals(type)){
			type = getString(R.string.vacation_reason_nianjia);
		}else if("p_vattype_03".equals(type)){
			type = getString(R.string.vacation_reason_tiaoxiu);
		}else if("p_vattype_04".equals(type)){
			type = getString(R.string.vacation_reason_hunjia);
		}else if("p_vattype_05".equals(type)){
			type = getString(R.string.vacation_reason_chanjia);
		}else if("p_vattype_06".equals(type)){
			type = getString(R.string.vacation_reason_kanhujia);
		}else if("p_vattype_07".equals(type)){
			type = getString(R.string.vacation_reason_sangjia);
		}
		
		//显示title:姓名 + 休假类型 + 审批
		TitleUtils.setTitleBar(this, vacation.getName() + type + getString(R.string.approval),
				-1,
				null);
	}

	private void findViews() {
		ivPhoto = (ImageView) findViewById(R.id.ic_vacation_approvla_photo);
		tvName = (TextView) findViewById(R.id.tv_vacation_approval_name);
		tvType = (TextView) findViewById(R.id.tv_vacation_approval_type);
		tvHours = (TextView) findViewById(R.id.tv_vacation_approval_hours);
		tvStime = (TextView) findViewById(R.id.tv_vacation_stime);
		tvEtime = (TextView) findViewById(R.id.tv_vacation_end_time);
		tvNote = (TextView) findViewById(R.id.tv_vacation_approval_note);
		etOptions = (EditText) findViewById(R.id.et_vacation_approval_my_options);
		rbNo = (RadioButton) findViewById(R.id.rb_not_agree);
		rbYes = (RadioButton) findViewById(R.id.rb_agree);
	}

	/** 数据模型展示 */
	private void setDataShow() {
		//头像展示
		if(!TextUtils.isEmpty(vacation.getPhoto())){
			// Loaded only when a photo URL is present; otherwise the layout's default image stays.
			BitmapUtil.showImgUseUILForNetPath(vacation.getPhoto(), ivPhoto);
		}
		//名字展示
		tvName.setText(vacation.getName());
		//休假类型
		tvType.setText("【" + type + "】");
		//休假小时
		tvHours.setText( "共"+ vacation.getHour() + "小时");
		//开始时间-----------结束时间
		tvStime.setText(vacation.getStime().replace("-", "/"));
		// Dashes become slashes only in the displayed text; the entity keeps its original times.
		tvEtime.setText(vacation.getEtime().replace("-", "/"));
		//原因
		tvNote.setText(vacation.getNote());
	}

	private void setListeners() {
		rbYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity is changed before confirmation, so cancelling the dialog leaves state
				// and the note set on it even though nothing is sent.
				state = "1";
				vacation.setState(state);
				vacation.setAppnote(etOptions.getText().toString().trim());
				
				approvalVacation(state);

			}
		});

		rbNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works the same as the approve handler, with state "2".
				state = "2";
				vacation.setState(state);
				vacation.setAppnote(etOptions.getText().toString().trim());
				
				approvalVacation(state);
			}
		});
	}

	/**
	 * 弹出确认对话框，确认后提交审批结果
	 * @param state
	 */
	protected void approvalVacation(String state) {
		DialogUtil.dialog2(this, "提交提示", "确定提交审批结果?", "取消", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button cancels; any other click closes the dialog and sends the result.
				if(R.id.dialog_btn_left == v.getId()){
					DialogUtil.cancleDialog2();
				}else{
					DialogUtil.cancleDialog2();									
					vacationApproval();
				}
			}
		});
	}
	

	/**
	 * http -- 主管审批提交
	 */
	private void vacationApproval() {
		DialogUtil.showLoadingDialog(this);
		// The state and the note from the input field at confirm time go to the server, together
		// with the request's vatid.
		HttpUtil.approvalVacation(SharedPrefUtil.getCustomerId(), vacation.getVatid(),
				state, etOptions.getText().toString().trim(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DialogUtil.cancleLoadingDialog();
						
						JSONObject obj = JsonUtil.parseToJsonObj(responseString);
						try {
							if(JsonUtil.isSuccess(obj)){
								Toast.makeText(VacationApprovalActivity.this, getString(R.string.vacation_approval_ok), Toast.LENGTH_SHORT).show();
								//设置返回码，通知VacationActivity更新列表
								setResult(RESULT_OK, new Intent().putExtra("vacation", vacation));
								//返回主页面
								finish();
								// The exit animation is set right after finish; onBackPressed does
								// the same.
								overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
							}else{
								// On an error reply the screen stays open, so the manager can try
								// again.
								JsonUtil.toastWrongMsg(VacationApprovalActivity.this, obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure only the dialog closes; no result is set and the screen stays
						// open.
						DialogUtil.cancleLoadingDialog();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult returns RESULT_CANCELED, so VacationActivity's
		// onActivityResult changes nothing.
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

}
