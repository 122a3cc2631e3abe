/*
 * Lists the child departments of a department passed in the intent. Tapping a row opens this same
 * screen for that child, so each tap drills down one level. getData fetches departments by the
 * company id and the current department id, shows their count and hands them to the adapter. When
 * the stored manager flag is "1", the title bar gets an edit button that starts
 * TeamMainEditActivity for a result, and onActivityResult reloads the list after an OK return.
 */
package com.zentalin.dkm.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

public class TeamSubDepartmentActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvDpts;
	private TextView tvGroupNum;
	
	/**
	 * Department whose children are listed. It is read from the intent extra dpt in findViews,
	 * before setViews and getData use it.
	 */
	private DepartmentEntity dpt;
	private List<DepartmentEntity> data = new ArrayList<>();
	
	private ListTeamMainAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_sub_department);
		
		findViews();
		setViews();
		getData();
		setListeners();
	}

	private void findViews(){
		lvDpts = (ListView) findViewById(R.id.lv_dpts);
		tvGroupNum = (TextView) findViewById(R.id.tv_group_number);
		
		dpt = (DepartmentEntity) getIntent().getExtras().getSerializable("dpt");
		
		// Only in this branch is this activity passed as the title bar listener, together with a
		// right-hand button.
		if(SharedPrefUtil.getManagerStr().equals("1")){
			TitleUtils.setTitleBarForCalendar(this, dpt.getName(), "编辑部门", this);
		}else{
			TitleUtils.setTitleBarForCalendarNoRight(this, dpt.getName());
		}
	}
	
	private void setViews(){
		adapter = new ListTeamMainAdapter(this, data);
		lvDpts.setAdapter(adapter);
	}

	private void getData(){
		DialogUtil.showLoadingDialog(this);
		HttpUtil.getAllDepartmentsByPid(SharedPrefUtil.getCompanyId(), dpt.getId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					// The array is read before the success check, and the count shown comes from
					// its raw length.
					JSONArray ary = obj.getJSONArray("msg");
					if(JsonUtil.isSuccess(obj)){
						tvGroupNum.setText("部门("+ary.length()+")");
						List<DepartmentEntity> dpts = new Gson().fromJson(ary.toString(), new TypeToken<List<DepartmentEntity>>(){}.getType());
						adapter.add(dpts);
						adapter.notifyDataSetChanged();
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
	
	private void setListeners(){
		lvDpts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Reads the field list given to the adapter in setViews. The child is passed under
				// the same key dpt that findViews reads.
				bundle.putSerializable("dpt", data.get(position));
				ActivityUtil.startActivity(TeamSubDepartmentActivity.this, TeamSubDepartmentActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_calendar_tv_right:
			Bundle bundle = new Bundle();
			// Passes this department's id under pid and its name under dptname.
			bundle.putString("pid", dpt.getId());
			bundle.putString("dptname", dpt.getName());
			// The request code must match the check in onActivityResult, or the list won't refresh
			// after editing.
			ActivityUtil.startActivityForResult(this, TeamMainEditActivity.class, bundle, ConstUtil.REQUEST_CODE_OF_GOTO_DEPARTMENT_EDIT);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks must hold; a cancel or any other request code leaves the list as it is.
		if(resultCode == RESULT_OK && requestCode == ConstUtil.REQUEST_CODE_OF_GOTO_DEPARTMENT_EDIT){
			// Cleared before getData calls adapter.add again with the fresh response.
			adapter.clear();
			getData();
		}
	}
}
