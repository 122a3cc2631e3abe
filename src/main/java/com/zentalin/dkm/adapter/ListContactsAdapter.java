/*
 * Binds ContactEntity rows to list_item_contacts views, showing name, mobile and a checkbox whose
 * state is read from a position-keyed map on every getView, so changes made to that map elsewhere
 * show once the list redraws. The map is static and each constructor replaces it, so getIsSelected
 * returns the map built by the most recently created adapter. clear empties both the list and the
 * map; add appends contacts and then rebuilds the map entries for every position.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.ContactEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录联系人列表，选中状态按位置保存在静态map里
 */
public class ListContactsAdapter extends BaseAdapter {

	private List<ContactEntity> data;
	private Context context;
	private static HashMap<Integer, Boolean> isSelected;

	public ListContactsAdapter(Context ctx, List<ContactEntity> data) {
		this.context = ctx;
		this.data = data;
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	/**
	 * 所有位置设为未选中
	 */
	private void initDate() {
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public void clear() {
		data.clear();
		isSelected.clear();
	}

	public void add(List<ContactEntity> contacts) {
		data.addAll(contacts);
		// Rebuilding puts false for every position, earlier ones included, so adding contacts
		// unticks anything selected before.
		initDate();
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
		ViewHolder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_contacts, null);
			h = new ViewHolder();
			h.tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
			h.tvMobile = (TextView) convertView.findViewById(R.id.tv_contact_mobile);
			h.cb = (CheckBox) convertView.findViewById(R.id.cb_contact);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		ContactEntity contact = data.get(position);
		h.tvName.setText(contact.getName());
		h.tvMobile.setText(contact.getMobile());
		// Reading through Boolean.TRUE.equals turns a missing key into unchecked instead of an
		// unboxing NullPointerException.
		h.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static class ViewHolder {
		TextView tvName;
		TextView tvMobile;
		public CheckBox cb;
	}

}
