/*
 * Lets the user edit the sub-departments under one parent department: it loads them by pid, shows
 * them in a swipe-to-delete list, tracks adds, renames and deletions, and sends the changed set
 * back. Each entity's type string records its state: "0" loaded, "1" added here, "2" renamed, "3"
 * deleted. The loaded rows are copied into constantDpts as a baseline. Both save and back build
 * the same payload and compare its JSON with that baseline to decide whether anything changed. The
 * flag field pauses the rename watcher for 100 ms after each add or delete.
 */
package com.zentalin.dkm.activity.team;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListTeamEditAdapter;
import com.zentalin.dkm.entity.DepartmentEntity;
import com.zentalin.dkm.util.ActivityUtil;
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

public class TeamMainEditActivity extends BaseActivity implements View.OnClickListener {
	private Button btAddDep;
	private ListTeamEditAdapter adapter;
	private SwipeMenuListView lvDeps;
	/**
	 * Rows the adapter shows; rows are added to or removed from this list, then
	 * notifyDataSetChanged redraws them.
	 */
	private List<DepartmentEntity> data = new ArrayList<DepartmentEntity>();
	/**
	 * Field-by-field copies of the loaded rows, so later setName/setType calls on the live rows
	 * leave this baseline unchanged.
	 */
	private List<DepartmentEntity> constantDpts= new ArrayList<DepartmentEntity>();
	/**
	 * Departments as parsed from the server; membership here is how a row is told apart from one
	 * added in this screen.
	 */
	public List<DepartmentEntity> dpts = new ArrayList<DepartmentEntity>();
	private TextView tvDptNum;
	private String pid;
	//创建删除菜单
	private SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			//删除
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(R.color.title_red);
			// Each of the two menu items is one fifth of the screen width, so an open menu takes
			// two fifths of the row.
			deleteItem.setWidth(ActivityUtil.getScreenWidthMetrics(TeamMainEditActivity.this)*1/5);
			deleteItem.setTitle(getString(R.string.team_manager_delete));
			deleteItem.setTitleSize(14);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);

			//取消
			SwipeMenuItem calcleItem = new SwipeMenuItem(getApplicationContext());
			calcleItem.setBackground(R.color.title_red);
			calcleItem.setTitle(getString(R.string.cancle));
			calcleItem.setTitleSize(14);
			calcleItem.setTitleColor(Color.WHITE);
			calcleItem.setWidth(ActivityUtil.getScreenWidthMetrics(TeamMainEditActivity.this)*1/5); 
			menu.addMenuItem(calcleItem);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_main_edit);
		findViews();
		setViews();
		getData();
		setListeners();
	}
	private void findViews() {
		lvDeps = (SwipeMenuListView) findViewById(R.id.swm_listview);
		btAddDep = (Button) findViewById(R.id.bt_team_edit_add_department);
		tvDptNum = (TextView) findViewById(R.id.tv_dpt_number);
	}
	private void setViews() {
		lvDeps.setMenuCreator(creator);
		lvDeps.setOpenInterpolator(new BounceInterpolator());
		lvDeps.setCloseInterpolator(new BounceInterpolator());
		lvDeps.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		adapter = new ListTeamEditAdapter(this, data,this,textWatcher);
		lvDeps.setAdapter(adapter);
	}
	private void getData() {
		// The starting intent must carry "pid" and "dptname" extras, or this throws before
		// anything loads.
		pid = getIntent().getExtras().getString("pid");
		String dptname = getIntent().getExtras().getString("dptname");
		TitleUtils.setTitleBarForTeamEditBack(this, dptname+"编辑", getString(R.string.cancle), getString(R.string.team_main_edit_done), this);
		DialogUtil.showLoadingDialog(this);
		HttpUtil.getAllDepartmentsByPid(SharedPrefUtil.getCompanyId(), pid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				JSONObject obj;
				try {
					obj = JsonUtil.parseToJsonObj(responseString);
					// "msg" is read before the success check; if it is absent the exception is
					// caught below and the list stays empty.
					JSONArray ary = obj.getJSONArray("msg");
					if(JsonUtil.isSuccess(obj)){
						// The count is shown from the raw array.
						tvDptNum.setText("部门("+ary.length()+")");
						dpts = new Gson().fromJson(ary.toString(), new TypeToken<List<DepartmentEntity>>(){}.getType());
						// Type and pid are set before the baseline copy, so an untouched row
						// serializes exactly like its copy at save time.
						for (int i = 0; i < dpts.size(); i++) {
							dpts.get(i).setType("0");//修改标记为0
							dpts.get(i).setPid(pid);
						}
						for (int i = 0; i < dpts.size(); i++) {
							DepartmentEntity dpt = new DepartmentEntity();
							DepartmentEntity loadedDpt = dpts.get(i);
							dpt.setId(loadedDpt.getId());
							dpt.setLev(loadedDpt.getLev());
							dpt.setName(loadedDpt.getName());
							dpt.setNum(loadedDpt.getNum());
							dpt.setPid(loadedDpt.getPid());
							dpt.setType(loadedDpt.getType());
							constantDpts.add(dpt);
						}
						adapter.add(dpts);
						adapter.notifyDataSetChanged();
						ActivityUtil.setListViewHeightBasedOnChildren(lvDeps);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure only the loader is dismissed; the list stays empty.
				DialogUtil.cancleLoadingDialog();
			}
		});
	}
	private void setListeners() {
		// 菜单点击事件 index 0 为删除，1 为取消
		lvDeps.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// A row that came from the server asks for confirmation before removal; a row
					// added in this screen is removed at once.
					if(dpts.contains(data.get(position))){
						DialogUtil.dptDeleteDialogp(TeamMainEditActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(v.getId()==R.id.dialog_btn_left){
									DialogUtil.cancleDptDelDialog();
								}else{
									deleteDpt(position);
								}
							}
						});
					}else{
						deleteDpt(position);
					}
					break;
				case 1:
					// Cancel returns false so the swipe menu closes; delete returns true.
					return false;
				}
				return true;
			}
		});
		btAddDep.setOnClickListener(this);

		ScrollView sv = (ScrollView) findViewById(R.id.sv_content);
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll area hides the keyboard; returning false lets the scroll
				// still handle the touch.
				ActivityUtil.hindSoftInput(TeamMainEditActivity.this);
				return false;
			}
		});
	}
	private void deleteDpt(int position) {
		// Pauses the text watcher while the list redraws; a background thread turns it back on 100
		// ms later.
		flag = false;
		DepartmentEntity reDpt = data.remove(position);
		// A loaded row is marked "3" rather than just dropped, because the payload is rebuilt from
		// data plus the "3" rows of dpts.
		if(dpts.contains(reDpt))
			reDpt.setType("3");
		adapter.notifyDataSetChanged();
		ActivityUtil.setListViewHeightBasedOnChildren(lvDeps);
		DialogUtil.cancleDptDelDialog();
		new Thread(){
			public void run() {
				SystemClock.sleep(100);
				flag=true;
			};
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_team_edit_add_department:
			flag=false;
			// A new row starts with type "1", count "0" and an empty name, and no id, so the
			// server can tell it from an edit.
			DepartmentEntity departmentEntity = new DepartmentEntity();
			departmentEntity.setType("1");//标注为新建的部门
			departmentEntity.setNum("0");
			departmentEntity.setName("");
			data.add(departmentEntity);
			adapter.notifyDataSetChanged();
			ActivityUtil.setListViewHeightBasedOnChildren(lvDeps);
			new Thread(){
				public void run() {
					SystemClock.sleep(100);
					flag=true;
				};
			}.start();
			break;
		case R.id.iv_edit_team_delete:
			// The delete icon's tag is read as its row index and opens that row's swipe menu.
			int position = (Integer) v.getTag();
			lvDeps.smoothOpenMenu(position);
			break;
		case R.id.title_tema_edit_tv_left: // 返回按钮
			checkChange();
			break;
		case R.id.title_tema_edit_tv_right:
			handleData();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the payload from the visible rows followed by deleted loaded rows. If it matches the
	 * baseline JSON, it just closes. Otherwise it submits. Example: renaming "A" to "B" and back
	 * to "A" leaves type "2", so the JSON differs and a request is still sent.
	 */
	private void handleData() {
		List<DepartmentEntity> endData = new ArrayList<DepartmentEntity>();
		endData.addAll(data);
		for (int i = 0; i < dpts.size(); i++) {
			DepartmentEntity dpt = dpts.get(i);
			if("3".equals(dpt.getType()))
				endData.add(dpt);
		}
		for (int i = 0; i < endData.size(); i++) {
			// New rows have no pid; it is set on every row before comparing.
			endData.get(i).setPid(pid);
		}
		String json = new Gson().toJson(endData);
		String oldJson = new Gson().toJson(constantDpts);
		if(json.equals(oldJson)){
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
		}else{
			submitData(json);
		}
	}
	private void submitData(String json) {
		DialogUtil.showLoadingDialog(this);
		HttpUtil.editDepts(SharedPrefUtil.getCompanyId(), json, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogUtil.cancleLoadingDialog();
				JSONObject obj;
				try {
					obj = JsonUtil.parseToJsonObj(responseString);
					// A response that is not a success leaves the screen open with no message.
					if (JsonUtil.isSuccess(obj)) {
						Toast.makeText(TeamMainEditActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
			}
		});
	}
	/**
	 * Tracks which row is being edited by its text: beforeTextChanged finds the index and
	 * onTextChanged writes the new name to it.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s,int start, int before, int count) {
			if(flag){
				DepartmentEntity dpt = data.get(position);
				dpt.setName(s.toString());
				if(dpts.contains(dpt))
					dpt.setType("2");//修改名字
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(flag){
				for (int i = 0; i < data.size(); i++) {
					// Matches the first row whose name equals the text before the change. With two
					// rows of the same name, edits to the second go to the first. If nothing
					// matches, the previous position is reused.
					if(data.get(i).getName().equals(s.toString())){
						position=i;
						break;
					}
				}
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * False while a row is being added or removed, so text events in that window change no
	 * department.
	 */
	private boolean flag=true;
	private int position;

	/**
	 * Builds and compares the same payload as handleData. On a difference, it asks before
	 * discarding the edits instead of submitting.
	 */
	private void checkChange() {
		List<DepartmentEntity> endData = new ArrayList<DepartmentEntity>();
		endData.addAll(data);
		for (int i = 0; i < dpts.size(); i++) {
			DepartmentEntity dpt = dpts.get(i);
			if("3".equals(dpt.getType()))
				endData.add(dpt);
		}
		for (int i = 0; i < endData.size(); i++) {
			endData.get(i).setPid(pid);
		}
		String json = new Gson().toJson(endData);
		String oldJson = new Gson().toJson(constantDpts);
		if(json.equals(oldJson)){
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
		}else{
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
						overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
						break;
					default:
						break;
					}
				}
			});
		}
	}
	@Override
	public void onBackPressed() {
		checkChange();
	}
}
