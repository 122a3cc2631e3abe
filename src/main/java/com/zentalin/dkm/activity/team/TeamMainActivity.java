/*
 * Shows the company's departments and lets a manager rename the company. onCreate binds the views
 * and sets up the title bar according to the manager flag. It then attaches the adapter over data,
 * starts fetching the departments and finally attaches the listeners. Departments come from the
 * server for the stored company id and pid, are decoded with Gson and handed to the adapter. A
 * name edit is committed through changeCompName from three triggers: the keyboard Done action, the
 * ivSubmit icon, or a touch that reaches the activity. A manager can also open the edit screen,
 * and when it returns RESULT_OK the list is cleared and fetched again.
 */
package com.zentalin.dkm.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListTeamMainAdapter;
import com.zentalin.dkm.entity.DepartmentEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamMainActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvDpts;
	/**
	 * This list is handed to the adapter in setViews, and item clicks read departments from it by
	 * position.
	 */
	private List<DepartmentEntity> data = new ArrayList<>();
	private ListTeamMainAdapter adapter;
	private EditText etGroupName;
	private TextView tvGroupNum;
	/**
	 * This icon is bound to iv_clear_input. It is shown only while a manager edits the name, and a
	 * click on it commits the edit.
	 */
	private ImageView ivSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_main);
		findViews();
		setViews();
		getData();
		setListeners();
	}

	private void findViews() {
		lvDpts = (ListView)findViewById(R.id.lv_dpts);
		etGroupName = (EditText) findViewById(R.id.et_group_name);
		tvGroupNum = (TextView) findViewById(R.id.tv_group_number);
		ivSubmit = (ImageView) findViewById(R.id.iv_clear_input);
		// Only the value "1" gives the title bar a right action, and that action is routed to this
		// activity's onClick. Any other value makes the name field neither focusable nor
		// clickable.
		if(SharedPrefUtil.getManagerStr().equals("1")){  //管理权限
			TitleUtils.setTitleBarForCalendarForResult(this, "团队管理", "编辑部门", this);
		}else{
			TitleUtils.setTitleBarForCalendarNoRight(this, "团队管理");
			etGroupName.setFocusable(false);
			etGroupName.setClickable(false);
		}
		
		
	}
	
	private void setViews(){
		etGroupName.setText(SharedPrefUtil.getCompName());
		// The cursor stays hidden until a manager taps the field.
		etGroupName.setCursorVisible(false);
		adapter = new ListTeamMainAdapter(this, data);
		lvDpts.setAdapter(adapter);
	}

	private void getData() {
		DialogUtil.showLoadingDialog(this);
		HttpUtil.getAllDepartmentsByPid(SharedPrefUtil.getCompanyId(), SharedPrefUtil.getPid(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(arg2);
					// "msg" is read before the success check. A reply without an array under "msg"
					// therefore throws, the exception is caught, and the list stays as it was.
					JSONArray ary = obj.getJSONArray("msg");
					if(JsonUtil.isSuccess(obj)){
						// The header shows the number of departments in the reply, taken from
						// ary.length().
						tvGroupNum.setText("部门("+ary.length()+")");
						List<DepartmentEntity> dpts = new Gson().fromJson(ary.toString(), new TypeToken<List<DepartmentEntity>>(){}.getType());
						// The reload path in onActivityResult clears the adapter before calling
						// getData, so this add fills an empty list there.
						adapter.add(dpts);
						adapter.notifyDataSetChanged();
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
	
	
	private void setListeners(){
		lvDpts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				Bundle bundle = new Bundle();
				// The department at the clicked position is passed to the sub-department screen
				// under the key "dpt".
				bundle.putSerializable("dpt", data.get(pos));
				ActivityUtil.startActivity(TeamMainActivity.this, TeamSubDepartmentActivity.class, bundle);
			}
		});
		
		
		etGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SharedPrefUtil.getManagerStr().equals("1")){  //管理权限
					etGroupName.setCursorVisible(true);
					ivSubmit.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		etGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if(arg1 == EditorInfo.IME_ACTION_DONE){
					ivSubmit.setVisibility(View.GONE);
					ActivityUtil.hindSoftInput(TeamMainActivity.this);
					etGroupName.setCursorVisible(false);
					changeCompName();
				}
				// Returning false lets the default editor handling run after this one.
				return false;
			}
		});
		
		ivSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etGroupName.setCursorVisible(false);
				ivSubmit.setVisibility(View.GONE);
				changeCompName();
				ActivityUtil.hindSoftInput(TeamMainActivity.this);
			}
		});
	}

	/**
	 * No request is sent when the trimmed text equals the stored name, so repeated triggers such
	 * as every background touch do nothing until the name really changes. Empty text shows a toast
	 * and sends no request. The stored name is updated only on a success reply. After a failure,
	 * the field still shows the new text and the next trigger sends the request again.
	 */
	protected void changeCompName() {
		final String newName = etGroupName.getText().toString().trim();
		if(!SharedPrefUtil.getCompName().equals(newName)){
			if(TextUtils.isEmpty(newName)){
				Toast.makeText(TeamMainActivity.this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
			} else {
				DialogUtil.cancleLoadingDialog();
				DialogUtil.showLoadingDialog(this);
				HttpUtil.changeCompName(SharedPrefUtil.getCompanyId(), newName, new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil.parseToJsonObj(arg2);
							if(JsonUtil.isSuccess(obj)){
								Toast.makeText(TeamMainActivity.this, "公司名称修改成功", Toast.LENGTH_SHORT).show();
								SharedPrefUtil.setCompName(newName);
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
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_calendar_tv_right: //编辑部门
			Bundle bundle = new Bundle();
			bundle.putString("pid", SharedPrefUtil.getPid());
			bundle.putString("dptname", SharedPrefUtil.getCompName());
			// The request code is matched in onActivityResult to reload the departments.
			ActivityUtil.startActivityForResult(TeamMainActivity.this, TeamMainEditActivity.class, bundle, ConstUtil.REQUEST_CODE_OF_GOTO_DEPARTMENT_EDIT);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		etGroupName.clearFocus();
		ivSubmit.setVisibility(View.GONE);
		etGroupName.setCursorVisible(false);
		changeCompName();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the department edit screen reloads the list, and the
		// adapter is cleared first so the fresh departments replace the old rows.
		if(resultCode == RESULT_OK){
			if(requestCode == ConstUtil.REQUEST_CODE_OF_GOTO_DEPARTMENT_EDIT){ //编辑部门完成
				// 刷新列表
				adapter.clear();
				getData();
				
			}
		}
	}
	

}
