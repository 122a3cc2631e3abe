/*
 * Hosts two fragments in one container, one for the user's own leave and one for approving
 * subordinates' leave, and swaps them with a title-bar button. onCreate shows a loading dialog and
 * asks the server whether the user is a manager. On success the flag is stored, num is chosen from
 * a stored pending-approval flag and an application code, and findViews adds both fragments and
 * hides one. Handler h counts the OK messages sent to it through getH and closes the dialog.
 * onActivityResult takes the entity returned by the approval screen and updates the approval
 * lists, and also the own list for managers.
 */
package com.zentalin.dkm.activity.vacation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class VacationActivity extends BaseActivity implements View.OnClickListener{
	//统计完成的网络请求次数，用于关闭加载对话框
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstUtil.MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK:
				httpCount ++;
				if( httpCount == 2){
					DialogUtil.cancleLoadingDialog();
				}else if(httpCount >= 3){
					DialogUtil.cancleLoadingDialog();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Only ever incremented, inside h; it is exposed through getHttpCount.
	 */
	private int httpCount;
	
	private FragmentManager fm;
	//判断当前显示的是否是你是主管的情况下的‘我的休假’页面
	private boolean isShowAboutMyVavation;
	//保存主管fragment
	private MyUnderlingVacationFragment myUndelingVacationfragment; 
	//保存我的休假fragment
	private MyVacationFragment myVacationfragment;
	//1:初始显示主管审批页面，0:初始显示我的休假页面
	private int num;
	
	public int getNum() {
		return num;
	}
	
	//设置是否应该显示我的休假
	public boolean getIsShowAboutMyVavation() {
		return isShowAboutMyVavation;
	}

	public void setIsShowAboutMyVavation(boolean isShowAboutMyVavation) {
		this.isShowAboutMyVavation = isShowAboutMyVavation;
	}
	
	public MyVacationFragment getMyVacationfragment() {
		return myVacationfragment;
	}

	public void setMyVacationfragment(MyVacationFragment myVacationfragment) {
		this.myVacationfragment = myVacationfragment;
	}

	public MyUnderlingVacationFragment getMyUndelingVacationfragment() {
		return myUndelingVacationfragment;
	}

	public void setMyUndelingVacationfragment(
			MyUnderlingVacationFragment myUndelingVacationfragment) {
		this.myUndelingVacationfragment = myUndelingVacationfragment;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacation);
		
		// Fragments are created only after the manager check succeeds, so a failed check leaves
		// the container empty.
		updataManager();
	}

	private void updataManager() {
		DialogUtil.showLoadingDialog(this);
		// This loading dialog is closed here on failure, an error reply or an exception. On success
		// it stays open until h has counted two messages with what MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK.
		HttpUtil.checkManager(SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject obj = JsonUtil.parseToJsonObj(responseString);
							
							// The manager flag is stored before isHaveUnderApprVacation creates
							// the fragments. On a non-success response or an exception, no
							// fragments are created; the dialog closes and an error reply's
							// message is shown.
							if(JsonUtil.isSuccess(obj)){
								String manager = obj.getString("manager");
								// Stores the raw string; other code in this package treats "1" as
								// meaning the user is a manager.
								SharedPrefUtil.setManagerStr(manager);
								//判断是否有新的休假需要审批
								isHaveUnderApprVacation();
							}else{
								DialogUtil.cancleLoadingDialog();
								JsonUtil.toastWrongMsg(VacationActivity.this, obj);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.cancleLoadingDialog();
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
	 * 判断是否有需要审批的休假
	 * 如果有，初始显示主管休假页面
	 */
	private void isHaveUnderApprVacation() {
		// num becomes 1 only when the stored pending flag is true and getMyVacationCode returns 0.
		// Clearing the flag means the next entry opens on own leave unless it is set again.
		if(SharedPrefUtil.getIsHaveVacationToApproval() && BaseApplication.getInstance().getMyVacationCode() == 0){
			//进入我是主管页面
			num = 1;
			//切换我的休假页面前，主动设置‘是否有需要审批的休假’为false,防止再次登陆activity判断跳转到错误的页面
			SharedPrefUtil.setIsHaveVacationToApproval(false);
		}else{
			num = 0;
		}
		// Must run after num is set, because findViews reads num to choose which fragment to hide.
		findViews();
	}
	
	private void findViews() {
		/*1.创建2个碎片并绑定*/
		//创建fragment
		myVacationfragment = new MyVacationFragment();
		myUndelingVacationfragment = new MyUnderlingVacationFragment();
		//绑定fragment到显示的容器控件
		fm = getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		// Both fragments are added in one transaction, and one is hidden before commit, so only
		// one is ever shown. The title's right-button label names the page the button will switch
		// to.
		ft.add(R.id.fl_fragment,myVacationfragment);
		ft.add(R.id.fl_fragment,myUndelingVacationfragment);
		
		/*2.根据num，判断初始界面是休假或是审批，及其fragment的显示*/
		if(num == 0){//进入“我的休假”
			//判断是否显示我的休假,用于响应标题右侧按钮的点击
			isShowAboutMyVavation = true;
			//设置title
			TitleUtils.setTitleBarForCalendar(this, 
					getString(R.string.vacation_vacation), getString(R.string.vacation_my_underling_cation), this);
			//隐藏主管审批的碎片，显示我的休假碎片
			ft.hide(myUndelingVacationfragment);
			ft.commit();
		}else{
			//判断是否显示我的休假,用于响应标题右侧按钮的点击
			isShowAboutMyVavation = false;
			//设置title
			TitleUtils.setTitleBarForCalendar(this, 
					getString(R.string.vacation_vacation), getString(R.string.vacation_i_want_vacation), this);
			//显示主管审批列表，隐藏我的休假
			ft.hide(myVacationfragment);
			ft.commit();
			
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_calendar_tv_right){//切换我的休假与我是主管
			if(isShowAboutMyVavation){//显示我是主管
				//设置header；
				TitleUtils.setTitleRightShowForCalendar(this, getString(R.string.vacation_i_want_vacation));
				if(myUndelingVacationfragment == null){
					myUndelingVacationfragment = new MyUnderlingVacationFragment();
				}
				FragmentTransaction ft=fm.beginTransaction();
				ft.hide(myVacationfragment);
				// Showing and hiding, rather than replacing, keeps each fragment's state and data
				// while the other is on screen.
				ft.show(myUndelingVacationfragment);
				ft.commit();
				isShowAboutMyVavation = false;
			}else{//显示我的休假
				//设置header；
				TitleUtils.setTitleRightShowForCalendar(this, getString(R.string.vacation_my_underling_cation));;
				if(myVacationfragment == null){
					myVacationfragment = new MyVacationFragment();
				}
				FragmentTransaction ft=fm.beginTransaction();
				ft.hide(myUndelingVacationfragment);
				ft.show(myVacationfragment);
				ft.commit();
				isShowAboutMyVavation = true;				
			}
		}

	}
	
	/**
	 * 处理主管审批结果回退信息
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the approval screen's request code with RESULT_OK; that screen puts the
		// updated entity under "vacation".
		if(requestCode == ConstUtil.REQUEST_CODE_OF_GOTO_VACATION_APPROVLA && resultCode == RESULT_OK){
			//处理主管审批数据
			myUndelingVacationfragment.getUnderApprovalFragment().updateList();
			//处理主管审批过的数据
			VacationEntity vacation = (VacationEntity) data.getSerializableExtra("vacation");
			vacation.setAppuser(SharedPrefUtil.getUserName());
			// The approver name and the approval time are filled in here, using the current device
			// time in the form "yyyy-MM-dd HH:mm".
			vacation.setApptime(StringUtil.formatDateToString(new Date(), "yyyy-MM-dd HH:mm"));
			
			myUndelingVacationfragment.getApprovalListFragment().updataList(vacation);
			
			//如果自己是主管，刷新‘我的休假’页面的数据
			if("1".equals(SharedPrefUtil.getManagerStr())){
				//保存主管操作成功返回的‘我的休假’页面
				myVacationfragment.getMyVacationListFragment().updateListAfterApprovaling(vacation);
			}
			
		}
	}
	
	/**
	 * Gives fragments the handler to send their loading-complete messages to.
	 */
	public Handler getH() {
		return h;
	}

	public int getHttpCount() {
		return httpCount;
	}
	

}
