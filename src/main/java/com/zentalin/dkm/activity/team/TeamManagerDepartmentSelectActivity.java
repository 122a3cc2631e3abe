/*
 * Lets a manager pick one department for a member and saves the choice. onCreate builds the title
 * bar and list, then loads every company department, drops the first, orders the rest so each
 * child follows its parent, and hands them to the adapter. Row taps keep a single checked row in
 * the adapter's static selection map, which is keyed by row position. The title bar's confirm
 * button takes the first selected position from that map, looks up that department's id and posts
 * it with the userid from the intent. On success the screen returns RESULT_OK and closes.
 */
package com.zentalin.dkm.activity.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListTeamMangerDptSelectAdapter;
import com.zentalin.dkm.entity.DepartmentEntity;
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

public class TeamManagerDepartmentSelectActivity extends BaseActivity implements View.OnClickListener{

	private ListView lvDpts;
	
	/**
	 * List given to the adapter in setViews; onClick looks up the chosen department's id in it by
	 * row position.
	 */
	private List<DepartmentEntity> data = new ArrayList<>();
	
	/**
	 * Member whose department is being set, read from the intent extra userid in getData.
	 */
	private String userid;
	
	private ListTeamMangerDptSelectAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manager_department_select);
		
		findViews();
		setViews();
		getData();
		setListeners();
	}

	private void findViews(){
		TitleUtils.setTitleBarForCalendarNoResult(this, "分配部门", "确定", this);
		lvDpts = (ListView) findViewById(R.id.lv_team_allot_dpts);
	}
	
	private void setViews(){
		adapter = new ListTeamMangerDptSelectAdapter(this, data);
		lvDpts.setAdapter(adapter);
	}

	private void getData(){
		// Throws if the intent has no extras. onCreate calls getData after setViews, so the
		// adapter exists by the time the response arrives.
		userid = getIntent().getExtras().getString("userid");
		
		DialogUtil.showLoadingDialog(this);
		HttpUtil.getAllDepartments(SharedPrefUtil.getCompanyId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					// The array is read before the success check. If msg is not an array, the
					// exception is only printed and the list stays empty.
					JSONArray ary = obj.getJSONArray("msg");
					if(JsonUtil.isSuccess(obj)){
						List<DepartmentEntity> dpts = new Gson().fromJson(ary.toString(), new TypeToken<List<DepartmentEntity>>(){}.getType());
						// The item is removed before sortData, so it is never matched as a parent
						// either.
						if(dpts.size()>0){
							dpts.remove(0);//第一项不显示
						}
						List<DepartmentEntity> newData = sortData(dpts);
						
						adapter.add(newData);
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
				ListTeamMangerDptSelectAdapter.ViewHolder holder = (ListTeamMangerDptSelectAdapter.ViewHolder) view.getTag();
				// Clears every checked position before marking the tapped one, so at most one row
				// is selected at a time.
				for(int i=0; i<data.size(); i++){
					if(ListTeamMangerDptSelectAdapter.getIsSelected().get(i)){
						ListTeamMangerDptSelectAdapter.getIsSelected().put(i, false);
					}
				}
				holder.cbDpt.setChecked(true);
				ListTeamMangerDptSelectAdapter.getIsSelected().put(position, true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_calendar_tv_right:
			
			// Stays null when nothing is checked. TextUtils.isEmpty catches that and shows a toast
			// instead of sending a request.
			String note = null;
			for(int i=0; i<data.size(); i++){
				if(ListTeamMangerDptSelectAdapter.getIsSelected().get(i)){
					note = data.get(i).getId();
					break;
				}
			}
			if(TextUtils.isEmpty(note)){
				Toast.makeText(this, "未选择部门", Toast.LENGTH_SHORT).show();
			}else{
				setDept(note);
			}
			break;

		default:
			break;
		}
	}
	
	private void setDept(String note){
		DialogUtil.showLoadingDialog(this);
		// The superior screen sends "2" to the same call; this screen sends "1" with the chosen
		// department id.
		HttpUtil.setAboutMember(userid, "1", note, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					// On a body that is not a success, the dialog is already gone but the screen
					// stays open with no message.
					if(JsonUtil.isSuccess(obj)){
						Toast.makeText(TeamManagerDepartmentSelectActivity.this, getString(R.string.team_manager_set_succerss), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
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

	/**
	 * Builds a parent-then-children order. Each department with lev "2" is appended, and any other
	 * is inserted right after the entry whose id equals its pid. Example: A(lev 2, id 1), B(pid
	 * 1), C(pid 1) gives [A], then [A, B], then [A, C, B], so siblings end up in reverse arrival
	 * order. A department whose parent has not appeared earlier in the input is left out.
	 */
	private List<DepartmentEntity> sortData(List<DepartmentEntity> data){
		List<DepartmentEntity> newData = new ArrayList<>();
		for(int i=0; i<data.size(); i++){
			DepartmentEntity dpt = data.get(i);
			if("2".equals(dpt.getLev())){
				newData.add(dpt);
			}else{
				for(int j=0; j<newData.size(); j++){
					if(dpt.getPid().equals(newData.get(j).getId())){
						newData.add(j+1, dpt);
					}
				}
			}
		}
		return newData;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}
}
