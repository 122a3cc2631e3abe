/*
 * Lists sign-in reminder times, each with an on/off toggle and a delete icon. Rows are never
 * recycled, and each view is tagged with its reminder so the shared listeners know which entry
 * changed. A flag of "0" hides the toggle and makes a tap on the time do nothing. Delete mode
 * shows the delete icons and locks the toggle. isChecked and getValid convert between the "1"/"0"
 * valid strings and booleans.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.SigninRemindEntity;

import java.util.ArrayList;
import java.util.List;

public class ListSignInRemindsAdapter extends BaseAdapter {
	
	private List<SigninRemindEntity> reminds = new ArrayList<SigninRemindEntity>();
	private Context context;
	
	private CheckBox.OnCheckedChangeListener checkedChangeListener;
	private OnClickListener clickListener;
	/**
	 * "0" gives the read-only look with the toggle hidden. "1" shows the toggle. Any other value
	 * keeps the layout's defaults for the toggle and icon.
	 */
	String flag;
	
	public ListSignInRemindsAdapter(String flag, List<SigninRemindEntity> datas, Context context, 
			OnClickListener clickListener, 
			CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		this.reminds = datas;
		this.context = context;
		this.flag=flag;
		this.clickListener = clickListener;
		this.checkedChangeListener = checkedChangeListener;
	}
	
	/**
	 * Delete mode, read on each getView. The list must be redrawn after setShowIvDel for the
	 * change to show.
	 */
	private boolean isShowIvDel;
	
	public void setShowIvDel(boolean showIvDel) {
		this.isShowIvDel = showIvDel;
	}
	
	
	public void clear() {
		reminds.clear();
	}
	
	public void add(List<SigninRemindEntity> data) {
		reminds.addAll(data);
	}
	
	public int getCount() {
		return reminds.size();
	}

	public Object getItem(int arg0) {
		return reminds.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		// A new view is inflated on every call and convertView is ignored, so no listener or state
		// carries over from another row.
		View itemView = View.inflate(context, R.layout.list_item_signin_reminds, null);
		TextView tvRemindTime = (TextView) itemView.findViewById(R.id.tv_reminds_time);
		CheckBox tvRemindToggle = (CheckBox) itemView.findViewById(R.id.tv_reminds_toggle);
		ImageView ivDel = (ImageView) itemView.findViewById(R.id.iv_reminds_del);
		ImageView	iv=(ImageView) itemView.findViewById(R.id.iv_reminds);
		final SigninRemindEntity remind = reminds.get(position);
		tvRemindTime.setText(remind.getTime());
		// The checked state is set before the listener is attached, so binding a row does not
		// report a change.
		tvRemindToggle.setChecked(isChecked(remind.getValid()));
		tvRemindTime.setTag(remind);
		tvRemindToggle.setTag(remind);
		ivDel.setTag(remind);
		// In normal mode, the time and toggle get the shared listeners. In delete mode, the toggle
		// cannot be clicked and the time gets no listener.
		if (!isShowIvDel) {
			tvRemindTime.setOnClickListener(clickListener);
			tvRemindToggle.setOnCheckedChangeListener(checkedChangeListener);
		} else {
			tvRemindToggle.setClickable(false);
		}
		// The delete icon always gets the listener, and only its visibility follows delete mode.
		ivDel.setOnClickListener(clickListener);
		toggleShowIvDel(ivDel);
		// Here the no-op listener replaces any time listener attached above.
		if("0".equals(flag)){
			tvRemindToggle.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.time_gary);
			// 此模式下点击时间不做处理
			tvRemindTime.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
		}else if("1".equals(flag)){
			
			tvRemindToggle.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.time_red);
		}
		return itemView;
	}
	
	public boolean isChecked(String valid) {
		return "1".equals(valid);
	}
	
	/**
	 * The inverse of isChecked: true gives "1" and false gives "0".
	 */
	public String getValid(boolean isChecked) {
		return isChecked ? "1" : "0";
	}
	
	public void toggleShowIvDel(ImageView ivDel) {
		if (isShowIvDel) {
			ivDel.setVisibility(View.VISIBLE);
		} else {
			ivDel.setVisibility(View.GONE);
		}
	}

}
