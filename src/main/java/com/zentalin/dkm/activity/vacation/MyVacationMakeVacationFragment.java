/*
 * A fragment form for asking for leave: the user picks a reason from two radio groups, enters
 * hours and a note, and picks start and end times through date dialogs. onCreateView inflates the
 * layout, then runs findViews, setViews and setListeners in that order, because the later two use
 * the view references the first one fills in. On submit the input is checked, the reason label is
 * mapped to a server type code, the spaces in the times become '#', and the request is sent. A
 * VacationEntity is built at the same moment; once the server returns a vatid, it is handed to the
 * hosting VacationActivity's list fragments.
 */
package com.zentalin.dkm.activity.vacation;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one switch in onClick serves the more-reasons button, both
 * time fields and the submit button.
 */
public class MyVacationMakeVacationFragment extends Fragment implements View.OnClickListener {
	/** reasons RadioGroup的child的引用集合 */
	private LinkedList<RadioButton> rbs = new LinkedList<RadioButton>();
	
	/** 全局View */
	private View view;
	/** 展开更多原因的按钮 */
	private RadioButton rbOpenMore;
	/**
	 * Made visible only by openOrCloseMoreReasons, which also shows rg3; it is never added to rbs
	 * here.
	 */
	private RadioButton rbHunjia;
	/**
	 * Placed in rbs in findViews, so rbs.get(0) exists before the user checks anything. It is
	 * checked again after a successful submit to reset the form.
	 */
	private RadioButton rbShijia;
	/** 	radioGroup 2*/
	private RadioGroup rg2;
	/** radioGroup3 */
	private RadioGroup rg3;

	/** 休假时长输入框 */
	private EditText etVacationHours;
	/** 休假原因 */
	private EditText etReason;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvSubmit;
	/** 刚刚提交的休假的model */
	private VacationEntity vacation;
	
	public MyVacationMakeVacationFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's params are not resolved against the
		// container.
		view = inflater.inflate(R.layout.fragment_my_vacation_make_vacation, null);

		findViews();      
		setViews();   
		setListeners();
		
		return view;
	}
	
	private void findViews() {
		
		rbOpenMore = (RadioButton) view.findViewById(R.id.radio_reason_open);
		rbHunjia = (RadioButton) view.findViewById(R.id.radio_hunjia);
		rbShijia = (RadioButton) view.findViewById(R.id.radio_shijia);
		// Seeds rbs with the default reason so that openOrCloseMoreReasons always has an entry to
		// restore.
		rbs.addLast(rbShijia);
		
		rg2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
		rg3 = (RadioGroup) view.findViewById(R.id.radioGroup3);
		
		etVacationHours = (EditText) view.findViewById(R.id.et_vacation_days);
		etReason = (EditText) view.findViewById(R.id.et_vacation_reason);
		
		tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
		tvSubmit = (TextView) view.findViewById(R.id.tv_make_vacation_submit);
		
		//按屏幕宽度设置提交按钮的内边距
		int width = ActivityUtil.getScreenWidthMetrics(getActivity());
		// Padding scales with screen width. Example: a width of 1080 gives a left padding of 432
		// and top and bottom paddings of 43 (1080 / 25 in integer division), with a right padding
		// of 0.
		tvSubmit.setPadding(width * 4 / 10, width / 25,
				0, width / 25);
		
		
	}

	/**
	 * 设置原因选框的显示与隐藏原则
	 */
	private void setViews() {
		//rg2:实际存在的原因选项ViewGroup
		for(int i = 0; i < rg2.getChildCount(); i++){
			( (RadioButton)rg2.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Runs on every check change in rg2, including the uncheck calls made by
					// rg2.clearCheck and by the group itself; only the checked case changes state.
					ActivityUtil.hindSoftInput(getActivity());
					if(isChecked){						
						// rbs keeps the two most recent rg2 picks, with the older one at index 0.
						// Example: [shijia], then check A gives [shijia, A]; check B gives three
						// entries, and removeFirst leaves [A, B]. Clearing rg3 afterwards means
						// only one group holds a checked button.
						rbs.addLast( (RadioButton) buttonView);
						//只保留最近两次选择的记录
						if(rbs.size() == 3){
							rbs.removeFirst();
						}
						//清空其他的选择单选框的选择状态
						rg3.clearCheck();
					}
				}
			});
			
		}
		
		//rg3:隐藏的数据源确实放再View上的Radio
		for(int i = 0; i < rg3.getChildCount(); i++){
			( (RadioButton)rg3.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					ActivityUtil.hindSoftInput(getActivity());
					// Clearing rg2 makes its listeners fire with isChecked false, which they
					// ignore. getCheckedRadioButton relies on at most one group being checked.
					if(isChecked){
						//清空其他的选择单选框的选择状态
						rg2.clearCheck();
					}
				}
			});
			
		}
	}

	private void setListeners() {
		rbOpenMore.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; any other id falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.radio_reason_open://点击显示更多休假原因设置
			openOrCloseMoreReasons();
			break;
		case R.id.tv_start_time://选择开始时间
			DialogUtil.datePikerDialog(getActivity(), tvStartTime, 9);
			break;
		case R.id.tv_end_time://选择结束时间
			DialogUtil.datePikerDialog(getActivity(), tvEndTime, 18);
			break;
		case R.id.tv_make_vacation_submit://提交
			submitVacation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查各项请假信息，并提交
	 */
	private void submitVacation() {
		FragmentActivity ac = getActivity();
		Resources res = ac.getResources();

		String note = etReason.getText().toString().trim();
		String hours = etVacationHours.getText().toString().trim();
		String startTime = tvStartTime.getText().toString().trim();
		String endTime = tvEndTime.getText().toString().trim();
		// type starts as the displayed label of whichever reason button getCheckedRadioButton
		// finds, and is mapped to a code further down.
		String type = getCheckedRadioButton().getText().toString().trim();
		
		//检查信息，考虑部分数据是否为空limit
		if(TextUtils.isEmpty(hours)){
			// Checks run in order and only the first failing one shows a toast; the note may be
			// empty.
			Toast.makeText(ac, res.getString(R.string.toast_vacation_hours), Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(startTime)){
			Toast.makeText(ac, res.getString(R.string.toast_vacation_starttime), Toast.LENGTH_SHORT).show();;
		}else if(TextUtils.isEmpty(endTime)){
			Toast.makeText(ac, res.getString(R.string.toast_vacation_endtime), Toast.LENGTH_SHORT).show();;
		}else if(StringUtil.parseIntToDate(endTime, "yyyy-MM-dd HH:mm").getTime()
				<= StringUtil.parseIntToDate(startTime, "yyyy-MM-dd HH:mm").getTime()){
			// Both times are parsed with the pattern "yyyy-MM-dd HH:mm", so the date dialogs must
			// write text in that form. An end time equal to the start time is rejected, as well as
			// an earlier one.
			Toast.makeText(ac, res.getString(R.string.toast_vacation_endtime_less_than_starttime), Toast.LENGTH_SHORT).show();;
		}else{
			//把显示的假期类型转为服务器使用的类型编码
			if(res.getString(R.string.vacation_reason_shijia).equals(type)){
				// Each known label maps to one code; a label that matches none is sent unchanged
				// as the type.
				type = "p_vattype_00";
			}else if(res.getString(R.string.vacation_reason_biingjia).equals(type)){
				type = "p_vattype_01";
			}else if(res.getString(R.string.vacation_reason_nianjia).equals(type)){
				type = "p_vattype_02";
			}else if(res.getString(R.string.vacation_reason_tiaoxiu).equals(type)){
				type = "p_vattype_03";
			}else if(res.getString(R.string.vacation_reason_hunjia).equals(type)){
				type = "p_vattype_04";
			}else if(res.getString(R.string.vacation_reason_chanjia).equals(type)){
				type = "p_vattype_05";
			}else if(res.getString(R.string.vacation_reason_kanhujia).equals(type)){
				type = "p_vattype_06";
			}else if(res.getString(R.string.vacation_reason_sangjia).equals(type)){
				type = "p_vattype_07";
			}
			//处理时间空格，否则异常
			startTime = startTime.replace(" ", "#");
			// The single space between the date and the clock time becomes '#', and
			// makeOneVacation turns it back. makeOneVacation runs right after the request is
			// queued; the response handler runs later, so vacation is set before updateDataShow
			// reads it.
			endTime = endTime.replace(" ", "#");
			//上交服务器请假申请
			makeVacation(type, startTime, endTime, hours, note);//网络请求：在回调信息中组装{@link #vacation}的其他数据
			//处理vacation，用于数据模型更新定义
			makeOneVacation(type, startTime, endTime, hours, note);
		}
	}

	/** 
	 * http : 提交休假请求
	 */
	private void makeVacation(String... params) {
		// Both the success and failure callbacks close this dialog.
		DialogUtil.showLoadingDialog(getActivity());

		// params arrive as (type, start, end, hours, note) and are passed on in the order start,
		// end, type, hours, note, after the customer id.
		HttpUtil.makeVacation(SharedPrefUtil.getCustomerId(), params[1], params[2],
				params[0], params[3],
				params[4], new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DialogUtil.cancleLoadingDialog();
						// Any exception here, including a missing "vatid" key, is printed and
						// swallowed, so the form keeps its input and no list is updated.
						JSONObject obj = JsonUtil.parseToJsonObj(responseString);
						
						try {
							if(JsonUtil.isSuccess(obj)){
								Toast.makeText(getActivity(), "休假提交成功，等待审批", Toast.LENGTH_SHORT).show();
								//只有提交成功之后才更新页面数据
								
								//完成信息填充
								String vatid = obj.getString("vatid");
								//更新显示的数据，恢复可输入的状态
								updateDataShow(vatid);
							}else{
								JsonUtil.toastWrongMsg(getActivity(), obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure the loading dialog closes and the failure is shown. The form
						// keeps its input so the user can submit again.
						DialogUtil.cancleLoadingDialog();
						Toast.makeText(getActivity(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
						
					}

				});
	}
	
	/** 
	 * 更新用于更新数据模型的临时保存的VacationEntity对象
	 */
	private void makeOneVacation(String... params) {
		// A new entity replaces the previous one on each submit; the times get their spaces back
		// for display.
		vacation = new VacationEntity();
		vacation.setType(params[0]);
		vacation.setStime(params[1].replace("#", " "));
		vacation.setEtime(params[2].replace("#", " "));
		vacation.setHour(params[3]);
		vacation.setNote(params[4]);
		vacation.setState("0");//0:表示未审批
	}
	
	/** 
	 * 	显示休假原因
	 */
	private void openOrCloseMoreReasons() {
		/*#2.显示更多原因单选框,并恢复之前选中的原因
		 * */
		rbHunjia.setVisibility(View.VISIBLE);
		rbOpenMore.setVisibility(View.GONE);//隐藏“显示更多”字样的按钮
		rg3.setVisibility(View.VISIBLE);
		// Restores the older of the last two rg2 picks, or rbShijia if no other pick has been
		// made. Checking it also clears rg3 through the rg2 listener; if it is already checked, no
		// listener fires.
		rbs.get(0).setChecked(true);
		
	}
	
	/** 	计算出最终选择的假期原因的RadioButton  rb */
	private RadioButton getCheckedRadioButton() {
		//找到选中的RadioButton
		int id1 = rg2.getCheckedRadioButtonId();
		int id2 = rg3.getCheckedRadioButtonId();
		
		int code = -1;
		// -1 is RadioGroup's "nothing checked" id, so rg3's selection is used only when rg2 has
		// none.
		if(id1 == -1){
			code = id2;
		}else{
			code = id1;
		}
		
		// The lookup runs against the whole fragment view, so the id may come from either group.
		return (RadioButton) view.findViewById(code);
	}
	
	/** 
	 * 更新数据显示并恢复输入状态
	 * 服务器成功的响应数据之后，这时候才把数据添加到{@link #vacation}中
	 */
	private void updateDataShow(String vatid) {
		//跳转至我的休假第一页进行数据查看，防止页面已经经过网络请求数据展示说导致停留在新添加的数据上方
		((VacationActivity)(getActivity())).getMyVacationfragment().setPage(1);
		//清空信息
		etReason.setText("");
		// Checking rbShijia runs the rg2 listener, which appends it to rbs and clears rg3.
		// updateDataShow casts the host to VacationActivity, so this fragment must live inside
		// one.
		rbShijia.setChecked(true);
		etVacationHours.setText("");
		tvStartTime.setText("");
		tvEndTime.setText("");
		
		//恢复输入状态
		etVacationHours.clearFocus();
		
		/*#1.1：处理个人申请列表*/
		vacation.setVatid(vatid);
		((VacationActivity)(getActivity())).getMyVacationfragment().getMyVacationListFragment().updateList(vacation);
		
		/* #1.2：处理下属待审批列表 */
		//如果是主管，自己提交的休假也加入待审批列表
		if("1".equals(SharedPrefUtil.getManagerStr())){
			// A manager flag of "1" also puts the user's own request into the pending-approval
			// list, with the stored photo and name attached.
			vacation.setPhoto(SharedPrefUtil.getPhotoUrl());
			vacation.setName(SharedPrefUtil.getUserName());
			((VacationActivity)(getActivity())).getMyUndelingVacationfragment().getUnderApprovalFragment().addUnderApprData(vacation);
		}
	}
	
}
