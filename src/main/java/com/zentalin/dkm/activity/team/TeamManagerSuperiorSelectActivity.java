/*
 * Lets a manager pick one superior for a member from a list passed in the intent, and saves the
 * choice. getData drops the member itself and the entry with id "0" before filling the adapter.
 * Row taps keep a single selected row in the adapter's static selection map. The confirm button in
 * the title bar takes the first selected row's id and name and posts the id. On success it returns
 * RESULT_OK with the member's userid and the chosen name as levelname.
 */
package com.zentalin.dkm.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListTeamMangerSuperiorSelectAdapter;
import com.zentalin.dkm.entity.MemberEntity;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TeamManagerSuperiorSelectActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvMembers;
	
	/**
	 * Read by position in onClick. getData passes the filtered intent list to adapter.add through
	 * a local variable, not through this field.
	 */
	private List<MemberEntity> data = new ArrayList<>();
	
	private String userid;
	
	public ListTeamMangerSuperiorSelectAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manager_superior_select);
		
		findViews();
		setViews();
		getData();
		setListeners();
	}

	private void findViews(){
		TitleUtils.setTitleBarForCalendarNoResult(this, "上级选择", "确定", this);
		lvMembers = (ListView) findViewById(R.id.lv_team_members_for_spoerior);
	}
	
	private void setViews(){
		adapter = new ListTeamMangerSuperiorSelectAdapter(this, data);
		lvMembers.setAdapter(adapter);
	}

	private void getData(){
		Bundle bundle = getIntent().getExtras();
		userid = bundle.getString("userid");
		
		// This local data shadows the field of the same name, so the filtering below works on the
		// list from the intent.
		@SuppressWarnings("unchecked")
		List<MemberEntity> data = (ArrayList<MemberEntity>) bundle.getSerializable("data");
		
		// Matches are gathered first and removed in one removeAll, so no index shifts during the
		// loop. Example: ids 5, 0, 7 with userid "7" leave only 5.
		List<MemberEntity> removeData = new ArrayList<>();
		for(int i=0; i<data.size(); i++){
			if(data.get(i).getId().equals(userid)|| data.get(i).getId().equals("0")){//当前用户不能被选为自己的上级
				removeData.add(data.get(i));
			}
		}
		data.removeAll(removeData);
		
		adapter.add(data);
		adapter.notifyDataSetChanged();
	}
	
	private void setListeners(){
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListTeamMangerSuperiorSelectAdapter.ViewHolder holder = (ListTeamMangerSuperiorSelectAdapter.ViewHolder) view.getTag();
				// Unchecks every position, then checks the tapped one, so only one choice is kept.
				for(int i=0; i<data.size(); i++){
					if(ListTeamMangerSuperiorSelectAdapter.getIsSelected().get(i)){
						ListTeamMangerSuperiorSelectAdapter.getIsSelected().put(i, false);
					}
				}
				holder.rbSuperior.setChecked(true);
				ListTeamMangerSuperiorSelectAdapter.getIsSelected().put(position, true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_calendar_tv_right:
			
			String note = null;
			// The name is kept alongside the id so it can be returned to the caller as levelname.
			String levelname = null;
			for(int i=0; i<data.size(); i++){
				if(ListTeamMangerSuperiorSelectAdapter.getIsSelected().get(i)){
					note = data.get(i).getId();
					levelname = data.get(i).getName();
					break;
				}
			}
			if(TextUtils.isEmpty(note)){
				Toast.makeText(this, "未选择上级", Toast.LENGTH_SHORT).show();
			}else{
				setSuperior(note, levelname);
			}
			break;

		default:
			break;
		}
	}

	private void setSuperior(String note, final String levelname){
		DialogUtil.showLoadingDialog(this);
		// Same call as the department screen, with "2" in place of "1" and the chosen member's id
		// as the value.
		HttpUtil.setAboutMember(userid, "2", note, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if(JsonUtil.isSuccess(obj)){
						Toast.makeText(TeamManagerSuperiorSelectActivity.this, getString(R.string.team_manager_set_succerss), Toast.LENGTH_SHORT).show();
						// levelname is final so this callback can read it. Both extras go back to
						// the screen that started this one.
						setResult(RESULT_OK, new Intent().putExtra("userid", userid).putExtra("levelname", levelname));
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

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}
}
