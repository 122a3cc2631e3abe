/*
 * Shows and edits attendance clock-in reminder settings. On create it asks the server whether the
 * current customer is a manager, stores that flag, and then fetches the company's reminder list.
 * Managers see two fixed check-in and check-out rows plus an editable list of extra reminders that
 * can be added, retimed, toggled and deleted, and each change is sent to the server straight away.
 * Other users see a read-only list of valid reminders. The fetched list rs backs the two fixed
 * rows through its first two entries, while extraReminds holds the rest and feeds the manager
 * adapter.
 */
package com.zentalin.dkm.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListSignInRemindsAdapter;
import com.zentalin.dkm.entity.SigninRemindEntity;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.PrintUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类描述的是：考勤打卡提醒设置
 */
public class SigninSettingNewActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tvAdd,tvIn,tvOut,tvTitleRight;
	private CheckBox cbIn,cbOut;
	private ListView lvReminds,mLV;			//考勤打卡提醒列表
	private ImageView ivDivider;
	/**
	 * Extra reminder whose time view was last tapped; the time picker's OK branch writes the
	 * chosen time into it when position is -1.
	 */
	private SigninRemindEntity lvRemind;
	/**
	 * Every reminder after the first two from the server, plus ones added locally; it backs the
	 * manager adapter and createSigninRemind caps it at 4 entries.
	 */
	private List<SigninRemindEntity> extraReminds=new ArrayList<SigninRemindEntity>();
	
	/**
	 * True while in delete mode: the title's right button reads "取消", delete icons are shown, and
	 * the add button is greyed and not clickable.
	 */
	private boolean  titleToggle;
	
	/**
	 * 0 or 1 selects which fixed row in rs receives the next picked time; -1 sends it to lvRemind
	 * instead.
	 */
	private int position=-1;						//考勤打卡提醒编号
	private boolean isStartToChangeCheck;			//开启对按钮的状态变化才做处理的开关,只有在整个界面数据初始化后，才允许设置回调
	private ListSignInRemindsAdapter  adapter;		//考勤打卡提醒列表的适配器
	/**
	 * Full list parsed from the server reply; it stays null until getRemindsData succeeds.
	 */
	private List<SigninRemindEntity> rs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_setting_1);
		findView();
		// findView must run first because the request callbacks use the views it looks up, such as
		// tvTitleRight and tvIn.
		updataManager();
	}
	/**
	 * 此方法描述的是：控件初始化操作
	 */
	private void findView() {
		// titleToggle is still false here, so the title bar is set with "删除"; the right button is
		// then hidden until toggleShowDivider finds extra reminders.
		changeTitleShow();
		tvAdd=(TextView) findViewById(R.id.tv_add);
		lvReminds=(ListView) findViewById(R.id.lv_signin_reminds);
		mLV=(ListView) findViewById(R.id.lv_signin);
		ivDivider=(ImageView) findViewById(R.id.iv_divider);
		tvTitleRight=(TextView) findViewById(R.id.title_calendar_tv_right);
		tvTitleRight.setVisibility(View.GONE);
		
		tvIn=(TextView) findViewById(R.id.tv_reminds_time_check_in);
		cbIn=(CheckBox) findViewById(R.id.tv_reminds_toggle_check_in);
		tvOut=(TextView) findViewById(R.id.tv_reminds_time_check_out);
		cbOut=(CheckBox) findViewById(R.id.tv_reminds_toggle_check_out);
	}
	
	
	
	/**
	 * A reply with "manager" equal to "1" marks a manager. In both branches getRemindsData runs
	 * next and closes the loading dialog, so the dialog stays open across the two requests.
	 */
	private void updataManager() {
		// This dialog is closed by the handlers in getRemindsData, or below when the check fails.
		DialogUtil.showLoadingDialog(this);
		HttpUtil.checkManager(SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject obj=JsonUtil.parseToJsonObj(responseString);
					if(JsonUtil.isSuccess(obj)){
						String manager=obj.getString("manager");
						SharedPrefUtil.setManagerStr(manager);
						LinearLayout llManager=(LinearLayout) findViewById(R.id.ll_manager);
						LinearLayout llNoManager=(LinearLayout) findViewById(R.id.ll_not_manager);
						// Managers get the editable layout. Everyone else gets a read-only list
						// built in setNoManagerViews.
						if("1".equals(SharedPrefUtil.getManagerStr())){
							llNoManager.setVisibility(View.GONE);
							llManager.setVisibility(View.VISIBLE);
							// The adapter is created before getRemindsData, because
							// setSignInRemindShow calls adapter.isChecked and
							// adapter.notifyDataSetChanged; for non-managers setNoManagerViews
							// creates it instead.
							setViews();
							setListeners();
							getRemindsData();
						}else{
							llNoManager.setVisibility(View.VISIBLE);
							llManager.setVisibility(View.GONE);
							tvTitleRight.setVisibility(View.GONE);
							getRemindsData();
						}
					}else{
						DialogUtil.cancleLoadingDialog();
						JsonUtil.toastWrongMsg(SigninSettingNewActivity.this, obj);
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
	 * 此方法描述的是：初始化数据源
	 */
	private void setViews() {
		adapter=new ListSignInRemindsAdapter("1",extraReminds, this, this, this);
		lvReminds.setAdapter(adapter);
	}
	
	/**
	 * Drops entries whose valid is "0" from rs, then binds the rest with adapter mode "0", which
	 * is used only for the read-only list.
	 */
	private void setNoManagerViews() {
		View line=View.inflate(this, R.layout.listview_line, null);
		// 从后往前删除，避免相邻的无效提醒被跳过
		for(int i=rs.size()-1;i>=0;i--){
			if("0".equals(rs.get(i).getValid())){
				rs.remove(i);
			}
		}
		adapter=new ListSignInRemindsAdapter("0",rs, this, this, this);
		// The header is added before setAdapter, which is the order older ListView versions
		// require.
		mLV.addHeaderView(line);
		mLV.setAdapter(adapter);
	}
	
	/**
	  * 此方法描述的是：设置监听
	  */
	private void setListeners() {
		tvAdd.setOnClickListener(this);
		tvIn.setOnClickListener(this);
		tvOut.setOnClickListener(this);
		cbIn.setOnCheckedChangeListener(this);
		cbOut.setOnCheckedChangeListener(this);
	}
	 /**
	  * 此方法描述的是：获取考勤打卡提醒列表
	  */
	private void getRemindsData() {
		// The "msg" array is read before the success check, so a reply without an array under msg
		// ends in the catch and nothing is shown.
		HttpUtil.getSignInRemindList(SharedPrefUtil.getCompanyId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj=JsonUtil.parseToJsonObj(responseString);
					JSONArray ary=obj.getJSONArray("msg");
					if(JsonUtil.isSuccess(obj)){
					 // A TypeToken is needed so Gson builds a List of SigninRemindEntity and not a
					 // list of generic maps.
					 rs = new Gson().fromJson(ary.toString(), new TypeToken<List<SigninRemindEntity>>(){}.getType());
					 if(!"1".equals(SharedPrefUtil.getManagerStr())){
						 setNoManagerViews();
						 StringBuilder sb=new StringBuilder();
						 for(SigninRemindEntity r:rs){
							 sb.append(r.getTime()+"，");
						 }
						 // Removes the trailing "，". If rs is empty, length is 0 and this throws
						 // into the catch, after the list has already been bound.
						 sb.deleteCharAt(sb.length()-1);
					 }else{
						 setSignInRemindShow();
					 }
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
	 * 此方法描述的是：显示考勤打卡提醒设置
	 */
	private void setSignInRemindShow() {
		// Expects at least two entries: index 0 is the check-in reminder and index 1 is the
		// check-out reminder.
		SigninRemindEntity remindIn=rs.get(0);
		SigninRemindEntity remindOut=rs.get(1);
		tvIn.setText(remindIn.getTime());
		cbIn.setChecked(adapter.isChecked(remindIn.getValid()));
		tvOut.setText(remindOut.getTime());
		cbOut.setChecked(adapter.isChecked(remindOut.getValid()));
		
		// The list is copied, and then index 0 is removed twice to drop the two fixed rows. For
		// example, 5 entries leave entries 2 to 4 in extraReminds.
		extraReminds.addAll(rs);
		extraReminds.remove(0);
		extraReminds.remove(0);
		toggleShowDivider();
		adapter.notifyDataSetChanged();
		// This is set only after the two setChecked calls above, so those programmatic changes do
		// not reach onCheckedChanged and are not sent back to the server.
		isStartToChangeCheck=true;
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the fixed rows, the add button, the picker's OK button, the list
		// rows' time and delete views, and the title's right button.
		switch (v.getId()) {
		case R.id.tv_reminds_time_check_in:	
			position=0;
			DialogUtil.timePikerDialog(this,tvIn,this);		
			break;
		case R.id.tv_reminds_time_check_out:
			position=1;
			DialogUtil.timePikerDialog(this,tvOut,this);
			break;
		case R.id.tv_add:
			createSigninRemind();
			break;
		case R.id.dialog_btn_ok:
			DialogUtil.cancleTimeDialig();
			// The time string is built from the picker's hour and minute values joined by ":".
			String timeStr=DialogUtil.wheelMain.getHour()+":"+DialogUtil.wheelMain.getMinute();
			if(position!=-1){
				SigninRemindEntity remind=rs.get(position);
				if(position==0){
					tvIn.setText(timeStr);
					remind.setTime(timeStr);
					changeRemindSet(remind);
				}else{
					tvOut.setText(timeStr);
					remind.setTime(timeStr);
					changeRemindSet(remind);
				}
			}else{
				((TextView) v).setText(timeStr);
				// With position -1 the time goes to the list row saved when its time view was
				// tapped.
				lvRemind.setTime(timeStr);
				changeRemindSet(lvRemind);
			}
			break;
		case R.id.iv_reminds_del:
			// The row's entity travels in the view tag. It is removed locally and the divider is
			// refreshed before the server delete is sent by id.
			SigninRemindEntity lvRemind=(SigninRemindEntity) v.getTag();
			extraReminds.remove(lvRemind);
			adapter.notifyDataSetChanged();
			toggleShowDivider();
			removeSignInRemind(lvRemind.getId());
			break;
		case R.id.tv_reminds_time:
			// Resetting position sends the picker result to this row and not to a fixed row.
			position=-1;
			this.lvRemind=(SigninRemindEntity) v.getTag();
			DialogUtil.timePikerDialog(this,(TextView)v,this);
			break;
		case R.id.title_calendar_tv_right:
			// Toggles delete mode. The add button is disabled while deleting, so adding and
			// deleting cannot happen at the same time.
			if(titleToggle){
				titleToggle=false;
				adapter.setShowIvDel(false);
				tvAdd.setTextColor(getResources().getColor(R.color.black_bg));
				tvAdd.setClickable(true);
			}else{
				titleToggle=true;
				adapter.setShowIvDel(true);
				tvAdd.setTextColor(getResources().getColor(R.color.black_cfcfcf));
				tvAdd.setClickable(false);
			}
			adapter.notifyDataSetChanged();
			changeTitleShow();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		// Ignores changes until setSignInRemindShow has loaded the data.
		if(isStartToChangeCheck)
		switch (cb.getId()) {
		case R.id.tv_reminds_toggle_check_in:
			SigninRemindEntity remindIn=rs.get(0);
			remindIn.setValid(adapter.getValid(isChecked));
			changeRemindSet(remindIn);
			break;
		case R.id.tv_reminds_toggle_check_out:
			SigninRemindEntity remindOut=rs.get(1);
			remindOut.setValid(adapter.getValid(isChecked));
			changeRemindSet(remindOut);
			break;
		case R.id.tv_reminds_toggle:	//考勤打卡提醒列表开关按钮
			// List row toggles carry their entity in the tag.
			SigninRemindEntity lvRemind=(SigninRemindEntity) cb.getTag();
			lvRemind.setValid(adapter.getValid(isChecked));
			changeRemindSet(lvRemind);
			break;
		default:
			break;
		}
	}
 
	/**
	  * 此方法描述的是：更改签到提醒
	  * @param remind 要更改的提醒
	  */
	private void changeRemindSet(SigninRemindEntity remind) {
		// Sends the id, company id, time and valid flag. createSigninRemind appends new reminders
		// last with id "0", so a non-"0" id in the reply is written onto the last entry of
		// extraReminds, and later edits and deletes then use the server's id.
		DialogUtil.showLoadingDialog(this);
		HttpUtil.changeSignInRemind(remind.getId(), SharedPrefUtil.getCompanyId(), remind.getTime(), remind.getValid(), 
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil.parseToJsonObj(responseString);
							if(JsonUtil.isSuccess(obj)){
								adapter.notifyDataSetChanged();	
								if(!"0".equals(obj.getString("id"))){
									extraReminds.get(extraReminds.size()-1).setId(obj.getString("id"));
								}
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
	 * The row is already gone from the list when this runs. The reply is only logged, and the row
	 * is not put back if the request fails.
	 */
	private void removeSignInRemind(String id) {
		DialogUtil.showLoadingDialog(this);
		HttpUtil.removeSignInRemind(id, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if(JsonUtil.isSuccess(obj)){
						Log.i("info", "111");
					}
					Log.i("info", "222");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
				Log.i("info", "333");
			}
		});
	}
	
	/**
	 * With no extras it hides the divider and the delete button and leaves delete mode by
	 * resetting the title, the add button and the delete icons. Otherwise it shows the divider and
	 * the button.
	 */
	private void toggleShowDivider() {
		if(extraReminds.size()==0){
			ivDivider.setVisibility(View.GONE);
			tvTitleRight.setVisibility(View.GONE);
			titleToggle=false;
			TitleUtils.setTitleBarForCalendar(this, "打卡提醒", "删除", this);		//恢复为不可编辑状态
			tvAdd.setTextColor(getResources().getColor(R.color.black_bg));
			tvAdd.setClickable(true);
			adapter.setShowIvDel(false);
		}else{
			tvTitleRight.setVisibility(View.VISIBLE);
			ivDivider.setVisibility(View.VISIBLE);
		}
	}
	private void createSigninRemind() {
		// At most 4 extra reminders are allowed; with 4 already present, only a toast is shown.
		if(extraReminds.size()>=4){
			PrintUtil.toast(this,"抱歉，最多只能添加4个额外的打卡提醒");
		}else{
			// The first extra reminder needs the divider and delete button, which
			// toggleShowDivider hid while the list was empty.
			if(extraReminds.size()==0){
				tvTitleRight.setVisibility(View.VISIBLE);
				ivDivider.setVisibility(View.VISIBLE);
			}
			// A new reminder starts at 12:00, enabled, with id "0" until the server reply supplies
			// a real id.
			SigninRemindEntity remind=new SigninRemindEntity();
			remind.setId("0");
			remind.setTime("12:00");
			remind.setValid("1");
			extraReminds.add(remind);
			changeRemindSet(remind);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * The right button reads "取消" in delete mode and "删除" otherwise.
	 */
	private void changeTitleShow() {
		if(titleToggle){
			TitleUtils.setTitleBarForCalendar(this, "打卡提醒", "取消", this);
		}else{
			TitleUtils.setTitleBarForCalendar(this, "打卡提醒", "删除", this);
		}
	}
	/**
	 * Builds a layout animation that slides each child in from half its width to the right over
	 * 300 ms. The alpha step keeps opacity at 1. Children start 0.5 of the duration apart, in
	 * random order.
	 */
	protected LayoutAnimationController getAnimationController() {
        int duration = 300;
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
        return controller;
    }
}
