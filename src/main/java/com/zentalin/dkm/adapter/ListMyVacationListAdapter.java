/*
 * Lists the user's leave requests using two layouts. State "0" gets the pending layout, and any
 * other state gets the approved layout, which adds the approver, time, note and result icon. Each
 * holder records which layout it was built for, so getView inflates anew when a recycled view is
 * of the wrong kind. Leave type codes become string resources, and dashes in times become slashes.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.VacationEntity;

import java.util.List;

public class ListMyVacationListAdapter extends BaseAdapter {

	private List<VacationEntity> data;
	private Context context;
	private Resources res;
		
	public ListMyVacationListAdapter(Context context, List<VacationEntity> data) {
		this.data = data;
		this.context = context;
		// Resources are fetched once here and reused for the type labels on every bind.
		res = context.getResources();
	}

	public void clear() {
		data.clear();
	}

	public void add(List<VacationEntity> data) {
		this.data.addAll(data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VacationEntity vacation = data.get(position);
		String state = vacation.getState();
		final ViewHolder h;
		// A recycled view is reused only if it was built for the same layout kind. For example, a
		// pending view offered for a state "2" row gives kind 1 against 0, so the approved layout
		// is inflated.
		if (convertView == null  || ((ViewHolder)convertView.getTag()).state != getState(position)) {
			h = new ViewHolder();
			if ("0".equals(state)) {
				convertView = View.inflate(context, R.layout.list_item_my_vacation_list_unapprl, null);
			} else {
				convertView = View.inflate(context, R.layout.list_item_my_vacation_list_appred, null);
				// These views exist only in the approved layout, so they stay null in a pending
				// holder. Later code touches them only when the state is not "0".
				h.tvAppName = (TextView) convertView.findViewById(R.id.tv_mycation_aprovaler);
				h.tvAppTime = (TextView) convertView.findViewById(R.id.tv_mycation_apptime);
				h.tvAppnote = (TextView) convertView.findViewById(R.id.tv_mycation_appnote);
				h.ivAppState = (ImageView) convertView.findViewById(R.id.ic_myvaction_appstate);
				
			}
			h.tvType = (TextView) convertView.findViewById(R.id.tv_myvacation_type);
			h.tvHours = (TextView) convertView.findViewById(R.id.tv_myvacation_hours);
			h.tvStime = (TextView) convertView.findViewById(R.id.tv_myvacation_stime);
			h.tvEtime = (TextView) convertView.findViewById(R.id.tv_myvacation_etime);
			h.tvNote = (TextView) convertView.findViewById(R.id.tv_myvacation_note);
			h.state = getState(position);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		h.tvHours.setText(vacation.getHour());
		// Each dash becomes a slash, so "a-b-c" is shown as "a/b/c".
		h.tvStime.setText(vacation.getStime().replace("-", "/"));
		h.tvEtime.setText(vacation.getEtime().replace("-", "/"));
		h.tvNote.setText(vacation.getNote());
		String type = vacation.getType();
		// An unknown or null type code has no match and is shown as it stands inside the brackets.
		if ("p_vattype_00".equals(type)) {
			type = res.getString(R.string.vacation_reason_shijia);
		} else if ("p_vattype_01".equals(type)) {
			type = res.getString(R.string.vacation_reason_biingjia);
		} else if ("p_vattype_02".equals(type)) {
			type = res.getString(R.string.vacation_reason_nianjia);
		} else if ("p_vattype_03".equals(type)) {
			type = res.getString(R.string.vacation_reason_tiaoxiu);
		} else if ("p_vattype_04".equals(type)) {
			type = res.getString(R.string.vacation_reason_hunjia);
		} else if ("p_vattype_05".equals(type)) {
			type = res.getString(R.string.vacation_reason_chanjia);
		} else if ("p_vattype_06".equals(type)) {
			type = res.getString(R.string.vacation_reason_kanhujia);
		} else if ("p_vattype_07".equals(type)) {
			type = res.getString(R.string.vacation_reason_sangjia);
		}
		h.tvType.setText("【" + type + "】");
		
		// Approver and time are written only when both are present. State "1" shows the agree
		// icon, and every other non-"0" state shows the not-agree icon. Without both, an approved
		// layout row is cleared, so a recycled row keeps none of another's.
		if (!"0".equals(state) && !TextUtils.isEmpty(vacation.getAppuser()) && !TextUtils.isEmpty(vacation.getApptime())) {
			h.tvAppName.setText(vacation.getAppuser() + " " + context.getString(R.string.approval));
			h.tvAppTime.setText(vacation.getApptime().replace("-", "/"));
			h.tvAppnote.setText(vacation.getAppnote());
			if ("1".equals(state)) {
				h.ivAppState.setImageResource(R.drawable.ic_agree);
			} else {
				h.ivAppState.setImageResource(R.drawable.ic_not_agree);
			}
		} else if (!"0".equals(state)) {
			h.tvAppName.setText("");
			h.tvAppTime.setText("");
			h.tvAppnote.setText("");
			h.ivAppState.setImageDrawable(null);
		}
		return convertView;
	}
	
	/**
	 * Only two layout kinds exist. Any state other than "0", including null, is the approved kind.
	 */
	private static final int STATE_NOT_APPROVAL = 0;
	private static final int STATE_APPROVALED = 1;
	
	/**
	 * 通过传入状态值 来 判断 显示已审批 还是 未审批的listView
	 */
	private int getState(int position) {
		String state = data.get(position).getState();
		return "0".equals(state) ? STATE_NOT_APPROVAL : STATE_APPROVALED;
	}
	
	class ViewHolder {
		TextView tvType, tvHours, tvStime, tvEtime, tvNote, tvAppName, tvAppTime, tvAppnote;
		ImageView ivAppState;
		/**
		 * The layout kind this holder's view was inflated for, compared on reuse.
		 */
		int state;
	}

}
