/*
 * Shows DepartmentEntity rows in list_item_team_main views, each with the department name and its
 * num followed by 人. The adapter works on the caller's own list, so clear and add change that list
 * in place, and neither calls notifyDataSetChanged, so the ListView shows the change only after
 * that is called.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.DepartmentEntity;

import java.util.List;

/**
 * 团队部门列表：部门名称和人数
 */
public class ListTeamMainAdapter extends BaseAdapter {

	private List<DepartmentEntity> data;
	private Context context;

	public ListTeamMainAdapter(Context ctx, List<DepartmentEntity> data) {
		this.context = ctx;
		this.data = data;
	}

	public void clear() {
		data.clear();
	}

	public void add(List<DepartmentEntity> dpts) {
		data.addAll(dpts);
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
		// The row position serves as the id, so ids are not tied to departments and shift after
		// clear and add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_team_main, null);
			h = new ViewHolder();
			h.tvDptName = (TextView) convertView.findViewById(R.id.tv_dpt_name);
			h.tvNum = (TextView) convertView.findViewById(R.id.tv_group_number);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		DepartmentEntity dpt = data.get(position);
		h.tvDptName.setText(dpt.getName());
		// num is a String appended as text, e.g. "12" shows as 12人, and a null num shows as null人.
		h.tvNum.setText(dpt.getNum() + "人");
		return convertView;
	}

	static class ViewHolder {
		TextView tvDptName;
		TextView tvNum;
	}

}
