/*
 * Shows the user's team members and lets a manager act on them. onCreate first fills the header
 * from cached preferences and attaches an adapter over the member list. It then asks the server
 * whether the user is a manager, stores the returned company details, registers push alias and
 * tags, and loads the members with getData. Row buttons report their row index through the shared
 * position field, and confirmation dialogs and server callbacks later read that index back.
 * Sub-screens opened for a result come back through onActivityResult, and most of them trigger a
 * full reload of the list.
 */
package com.zentalin.dkm.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListTeamMangerMemberListAdapter;
import com.zentalin.dkm.entity.MemberEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the title bar, the invite row, the adapter's row
 * buttons and the dialog2 buttons, so one switch in onClick routes all of them.
 */
public class TeamManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvMembers;
	/**
	 * Read from preferences once in findViews; item clicks open member details only while this
	 * equals "0".
	 */
	private String manager;
	private TextView tvTeam;
	/**
	 * The list handed to the adapter in setViews. Row positions from clicks and tags are used as
	 * indexes into this list.
	 */
	private List<MemberEntity> data = new ArrayList<MemberEntity>();
	public ListTeamMangerMemberListAdapter adapter;
	/**
	 * Row index taken from the tag of the last clicked row button. Confirmation dialogs and their
	 * server callbacks read it later, so a newer click replaces the row they act on.
	 */
	private int position;
	private RelativeLayout rlInvite;
	private TextView mTxtToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manager);
		findViews();
		setViews();
		// The check runs asynchronously, so the list stays empty until its success path calls
		// getData.
		updataManager();
		setListeners();
	}
	/**
	 * The loading dialog shown here is closed on the failure and exception paths. On success it
	 * stays open until getData's response closes it.
	 */
	private void updataManager() {
		//加载框进度条
		DialogUtil.showLoadingDialog(this);
		// 查看是否是经理
		HttpUtil.checkManager(SharedPrefUtil.getCustomerId(),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject obj = JsonUtil
									.parseToJsonObj(responseString);
							if (JsonUtil.isSuccess(obj)) {
								SharedPrefUtil.setManagerStr(obj
										.getString("manager"));
								SharedPrefUtil.setCompanyId(obj
										.getString("compid"));
								SharedPrefUtil.setCompName(obj
										.getString("compname"));
								SharedPrefUtil.setCompCode(obj
										.getString("compnum"));
								// Redraws the header with the company name and invite code just
								// stored, replacing the cached values that findViews showed.
								StringUtil.setCompNameShow(tvTeam);
								((TextView) findViewById(R.id.tv_team_code))
										.setText("团队邀请码:"
												+ SharedPrefUtil.getCompCode());
								// The adapter gets the fresh manager flag before getData fills the
								// rows.
								adapter.setManager(SharedPrefUtil
										.getManagerStr());
								// Runs after the preferences are written, so the push tags use the
								// new company id and manager flag.
								setPushAliasAndTags();
								getData();
							} else {
								DialogUtil.cancleLoadingDialog();
								JsonUtil.toastWrongMsg(TeamManagerActivity.this, obj);
							}
						} catch (Exception e) {
							DialogUtil.cancleLoadingDialog();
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

	private void findViews() {
		TitleUtils.setTitleBarForCalendar(this, getString(R.string.team_manage),
				getString(R.string.join_in_other_team), this);
		tvTeam = (TextView) findViewById(R.id.tv_team_manager_team);
		StringUtil.setCompNameShow(tvTeam);
		((TextView) findViewById(R.id.tv_team_code)).setText("团队邀请码:"
				+ SharedPrefUtil.getCompCode());
		lvMembers = (ListView) findViewById(R.id.lv_team_members);
		manager = SharedPrefUtil.getManagerStr();
		rlInvite=(RelativeLayout) findViewById(R.id.rl_invite_friends);
		mTxtToast=(TextView) findViewById(R.id.tv_team_toast);
	}

	private void setViews() {
		adapter = new ListTeamMangerMemberListAdapter(this,
				data, this, manager);
		lvMembers.setAdapter(adapter);
		rlInvite.setOnClickListener(this);
	}

	/**
	 * Loads all members of the stored company. A "pid" of "0" shows the server's "msg" text in the
	 * notice view and makes the team name unclickable. Any other pid is stored, and the "msg"
	 * array is parsed into members.
	 */
	private void getData() {
		HttpUtil.getCompAllMembers(SharedPrefUtil.getCompanyId(),
				SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Closed before parsing, so a missing "pid" or "msg" key that throws into
						// the catch still leaves no dialog open.
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil
									.parseToJsonObj(responseString);
							String pid=obj.getString("pid");
							if(!"0".equals(pid)){
							JSONArray ary = obj.getJSONArray("msg");
							SharedPrefUtil.setPid(pid);
							if (JsonUtil.isSuccess(obj)) {
								List<MemberEntity> ms = new Gson()
										.fromJson(
												ary.toString(),
												new TypeToken<List<MemberEntity>>() {
												}.getType());
								// Rows are reordered by sortData before they reach the adapter, so
								// the server's order is not kept.
								adapter.add(sortData(ms));
								adapter.notifyDataSetChanged();
								// Rows with id "0" are left out of the count. For example, five
								// rows with one id "0" make the header read "name(4)".
								int num=0;
								for(int i=0;i<ms.size();i++){
									if(!("0").equals(ms.get(i).getId())){
										num++;
									}
								}
								tvTeam.setText(SharedPrefUtil.getCompName()+"("+num+")");
							}
							}else{
								String msg=obj.getString("msg");
								mTxtToast.setVisibility(View.VISIBLE);
								mTxtToast.setText(msg);
								tvTeam.setClickable(false);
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
	 * The alias is the customer id and the tags are the company id and the manager flag. Because
	 * the tags go into a HashSet, two equal strings become one tag. The callback ignores the
	 * result.
	 */
	private void setPushAliasAndTags() {
		// 别名;
		HashSet<String> set = new HashSet<String>();
		set.add(SharedPrefUtil.getCompanyId());
		set.add(SharedPrefUtil.getManagerStr());
		JPushInterface.setAliasAndTags(this, SharedPrefUtil.getCustomerId(),
				set, new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
					}
				});
	}

	/**
	 * 对部门和人员列表重新进行排序
	 * 
	 * @param data
	 *            服务器返回的原始数据
	 * @return 排序后的数据
	 */
	private List<MemberEntity> sortData(List<MemberEntity> data) {
		// Level "1" and "2" entries are appended in arrival order. Each other entry is inserted
		// right after the last placed entry whose dptid equals its dptpid. If no such entry has
		// been placed yet, it is dropped. Because each child goes directly after its parent,
		// siblings come out reversed. Example: A(lev 1, id 10), B(lev 2, id 20), C1(pid 20),
		// C2(pid 20), D(pid 99) gives A, B, C2, C1, and D is omitted.
		List<MemberEntity> newData = new ArrayList<MemberEntity>();
		for (int i = 0; i < data.size(); i++) {
			MemberEntity dpt = data.get(i);
			if ("1".equals(dpt.getDptlev())) {
				newData.add(dpt);
			} else {
				if ("2".equals(dpt.getDptlev())) {
					newData.add(dpt);
				} else {
					// Searching from the end finds the most recently placed department with that
					// id.
					for (int j = newData.size() - 1; j >= 0; j--) {
						if (dpt.getDptpid().equals(newData.get(j).getDptid())) {
							newData.add(j + 1, dpt);
							break;
						}
					}
				}
			}
		}
		return newData;
	}

	private void setListeners() {
		tvTeam.setOnClickListener(this);
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("0".equals(manager)) {
					// Rows with id "0" are empty-department rows, like the ones deleteMember
					// creates, so they have no member to open.
					if (!"0".equals(data.get(position).getId())) {
						Bundle bundle = new Bundle();
						bundle.putString("userid", data.get(position).getId());
						ActivityUtil.startActivity(TeamManagerActivity.this,
								TeamMemberInfoActivity.class, bundle);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_team_manager_team:
			// The request codes must match the cases in onActivityResult.
			ActivityUtil.startActivityForResult(this, TeamMainActivity.class,
					ConstUtil.REQUEST_CODE_OF_TEAMMANAGER_TO_TEAMMAIN);
			break;
		case R.id.rl_invite_friends:
			ActivityUtil.startActivity(TeamManagerActivity.this,
					TeamInviteFriendsActivity.class);
			break;
		case R.id.dialog_btn_left:
			DialogUtil.cancleDialog2();
			break;
		case R.id.dialog_btn_right:
			setManager();
			break;
		case R.id.bt_member_allot_dpt:
			// Row buttons carry their row index as an Integer tag, and a button without one would
			// fail this cast.
			position = (Integer) v.getTag();
			Bundle bundle1 = new Bundle();
			bundle1.putString("userid", data.get(position).getId());
			ActivityUtil.startActivityForResult(this,
					TeamManagerDepartmentSelectActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_DEPARTMENT_SELECT, bundle1);
			break;
		case R.id.bt_member_allot_superior:// 分配上级
			position = (Integer) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("userid", data.get(position).getId());
			// The cast holds because data is created as an ArrayList. The whole list is sent so
			// the superior picker can choose from the current rows.
			bundle.putSerializable("data", (ArrayList<MemberEntity>) data);
			ActivityUtil.startActivityForResult(this,
					TeamManagerSuperiorSelectActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_SUPERRIOR_SELECT, bundle);
			break;
		case R.id.bt_member_set_be_manager:
			position = (Integer) v.getTag();
			setOrCancleManager();
			break;
		case R.id.bt_member_delete:
			position = (Integer) v.getTag();
			deleteMember();
			break;
		case R.id.LL_member_ok:
		case R.id.Img_member_ok:
		case R.id.Btn_member_ok:
			//同意加入
			position = (Integer) v.getTag();
			final LinearLayout ll=(LinearLayout) findViewById(R.id.ll_team_manager_members_set02);
			ll.setVisibility(View.GONE);
			// Type "1" means agree and "0" means disagree. The choice and the row index travel
			// through dialog into appreval.
			dialog("是否同意？","1",position);
			break;
		case R.id.LL_member_no:
		case R.id.Img_member_no:
		case R.id.Btn_member_no:
			//不同意加入
			position = (Integer) v.getTag();
			final LinearLayout ll01=(LinearLayout) findViewById(R.id.ll_team_manager_members_set02);
			ll01.setVisibility(View.GONE);
			dialog("是否不同意？","0",position);
			break;
		case R.id.title_calendar_tv_right:
			ActivityUtil.startActivityForResult(this, TeamJoinTeamActivity.class, ConstUtil.REQUEST_CODE_OF_TEAM_MANAGER_TO_JOINTEAM);
			break;
		default:
			break;
		}
	}
	/**
	 * Only the left button cancels. Any other button id confirms and sends the approval.
	 */
	private void dialog(String title,final String type,final int position){
		DialogUtil.DeleteDialog(title, this, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.dialog_btn_left){
					//0取消
					DialogUtil.cancleDptDelDialog();
				}else{
					//1确定
					DialogUtil.cancleDptDelDialog();
					appreval(type,position);
				}
			}
			
		});
	}
	/**
	 * On success the adapter is cleared and the whole list is fetched again, so the order and
	 * counts come from the server.
	 */
	private void appreval (String type,int posttion){
		HttpUtil.approvalJoinComp(data.get(posttion).getId(), type, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				DialogUtil.cancleLoadingDialog();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj=JsonUtil.parseToJsonObj(arg2);
					if(JsonUtil.isSuccess(obj)){
						adapter.clear();
						adapter.notifyDataSetChanged();
						getData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void setOrCancleManager() {
		// The title and message depend on the row's current flag: "1" offers removal, and anything
		// else offers promotion. The dialog's right button comes back through onClick to
		// setManager.
		String manager = data.get(position).getManager();
		String title = "";
		if ("1".equals(manager)) {
			title = "取消管理员";
		} else {
			title = "设置管理员";
		}
		DialogUtil.dialog2(this, title, "1".equals(manager) ? "确定取消管理员?"
				: "确定设置管理员?", "取消", "确定", this);
	}

	/**
	 * 设置或取消管理员
	 */
	private void setManager() {
		// A row with flag "1" sends type "4" with value "0". Any other row sends type "3" with
		// value "1".
		String manager = data.get(position).getManager();
		String alterTpe = "";
		if ("1".equals(manager)) {
			alterTpe = "4";
		} else {
			alterTpe = "3";
		}
		String alterValue = "1".equals(manager) ? "0" : "1";
		DialogUtil.showLoadingDialog(this);
		HttpUtil.setAboutMember(data.get(position).getId(), alterTpe,
				alterValue, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil
									.parseToJsonObj(responseString);
							if (JsonUtil.isSuccess(obj)) {
								DialogUtil.cancleDialog2();
								Toast.makeText(TeamManagerActivity.this,
										"操作成功", Toast.LENGTH_SHORT).show();
								// The flag is flipped locally instead of reloading. If the row is
								// the current user, the preferences and the adapter's manager flag
								// follow, so the user's own options change at once.
								String manager = data.get(position).getManager();
								data.get(position).setManager(
										"1".equals(manager) ? "0" : "1");
								if (data.get(position).getId()
										.equals(SharedPrefUtil.getCustomerId())) {
									SharedPrefUtil.setManagerStr(data.get(position).getManager());
								    adapter.setManager(data.get(position).getManager());
								}
								adapter.notifyDataSetChanged();
							} else {
								DialogUtil.cancleDialog2();
								JsonUtil.toastWrongMsg(TeamManagerActivity.this,
										obj);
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
	 * 删除员工
	 */
	private void deleteMember() {
		// This dialog uses its own listener, so its right button never reaches setManager in
		// onClick. Deletion sends type "5" with an empty value.
		DialogUtil.dialog2(this, "删除成员",
				"确定删除成员" + data.get(position).getName() + "?", "取消", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_btn_left:
							DialogUtil.cancleDialog2();
							break;
						case R.id.dialog_btn_right:
							DialogUtil.showLoadingDialog(TeamManagerActivity.this);
							HttpUtil.setAboutMember(data.get(position).getId(),
									"5", "", new TextHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												String responseString) {
											DialogUtil.cancleLoadingDialog();
											try {
												JSONObject obj = JsonUtil
														.parseToJsonObj(responseString);
												if (JsonUtil.isSuccess(obj)) {
													DialogUtil.cancleDialog2();
													Toast.makeText(
															TeamManagerActivity.this,
															"操作成功",
															Toast.LENGTH_SHORT)
															.show();
													// The department count is read from the row before
													// it is removed. Example: a dptnum of "3" gives
													// newNum 2.
													int newNum = Integer.parseInt(data.get(position).getDptnum()) - 1;
													MemberEntity member = data.remove(position);
													// When the last member is removed, a row with id "0"
													// and count "0" takes its place, so the department
													// still shows with no members.
													if (newNum == 0) {
														MemberEntity newMember = new MemberEntity();
														newMember.setDptid(member.getDptid());
														newMember.setDptname(member.getDptname());
														newMember.setId("0");
														newMember.setManager("0");
														newMember.setName("");
														newMember.setPhone("");
														newMember.setPhoto("");
														newMember.setDptnum("0");
														data.add(position, newMember);
													} else {
														// Every row whose adapter section equals the numeric
														// department id gets the new count. In the example
														// above, those rows become "2".
														for (int i = 0; i < data.size(); i++) {
															if (adapter.getSectionForPosition(i) == Integer.parseInt(member.getDptid())) {
																data.get(i).setDptnum(newNum + "");
															}
														}
													}
													adapter.notifyDataSetChanged();
												} else {
													JsonUtil.toastWrongMsg(TeamManagerActivity.this,obj);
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
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled sub-screen changes nothing. The
		// Intent parameter hides the field, which is why the list is reached through this.data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only the first member with a matching id gets the new level name, and no reload is
			// done.
			case ConstUtil.REQUEST_CODE_OF_GOTO_SUPERRIOR_SELECT: {
				String userid = data.getStringExtra("userid");
				String levelname = data.getStringExtra("levelname");
				for (int i = 0; i < this.data.size(); i++) {
					MemberEntity mem = this.data.get(i);
					if (mem.getId().equals(userid)) {
						mem.setLevelname(levelname);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
				break;
			case ConstUtil.REQUEST_CODE_OF_GOTO_DEPARTMENT_SELECT:
				// Department changes can move rows between sections, so the list is cleared and
				// fetched again.
				adapter.clear();
				getData();
				break;
			case ConstUtil.REQUEST_CODE_OF_TEAMMANAGER_TO_TEAMMAIN:
				adapter.clear();
				getData();
				StringUtil.setCompNameShow(tvTeam);
				break;
			// Joining another team may change the manager flag, company name and invite code, so
			// all of them are read again from preferences before reloading.
			case ConstUtil.REQUEST_CODE_OF_TEAM_MANAGER_TO_JOINTEAM:
				adapter.clear();
				adapter.setManager(SharedPrefUtil.getManagerStr());
				StringUtil.setCompNameShow(tvTeam);
				((TextView) findViewById(R.id.tv_team_code)).setText("团队邀请码:"
						+ SharedPrefUtil.getCompCode());
				getData();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The caller always gets RESULT_OK. The exit animation is set after finish so that it
		// applies to this transition.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	public void updateList(String dptid,String name){
		
	}
}
