/*
 * Lists members with a checkbox on each row for choosing a superior, grouping rows under
 * department headers keyed by numeric dptid. Checked state lives in a static map from row index to
 * Boolean. The constructor and add fill it with false, getView reads it when binding, and callers
 * reach it through getIsSelected.
 */
package com.zentalin.dkm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.MemberEntity;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.List;

public class ListTeamMangerSuperiorSelectAdapter extends BaseAdapter implements SectionIndexer {
	
	private List<MemberEntity> data;
	private Context context;


	public ListTeamMangerSuperiorSelectAdapter(Context context,List<MemberEntity> data) {
		super();
		this.data = data;
		this.context = context;
		// Each construction replaces the static map, so selections held for an earlier instance
		// are dropped.
		isSelected = new HashMap<Integer, Boolean>();
		initDate(0);
	}
	

	/**
	 * Marks every index from the given one to size-1 unchecked. add marks only the rows it
	 * appends, so earlier selections stay, while clear leaves old keys in place.
	 */
	private void initDate(int from){
		for(int i=from; i<data.size(); i++) {
			getIsSelected().put(i,false);
		}
	}
	
	/** 清空原有的数据 */
	public void clear(){
		data.clear();
	}
	
	public void add(List<MemberEntity> data){
		// New rows start at index from; for example, 3 existing rows plus 2 added mark only keys 3
		// and 4 as false.
		int from = this.data.size();
		this.data.addAll(data);
		initDate(from);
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

	public static class ViewHolder{
		TextView tvGroupName;
		
		/** 头像 */
		ImageView ivPhoto;
		
		/** 名字和手机 */
		TextView tvNameAndMobile;
		
		/** 管理员标识 */
		TextView tvManager;
		
		/** 选择上级 */
		public CheckBox rbSuperior;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if(convertView == null){
			h = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_item_tema_members_superiors, null);
			h.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			h.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_member_photo);
			h.tvNameAndMobile = (TextView) convertView.findViewById(R.id.tv_member_name_and_mobile);
			h.tvManager = (TextView) convertView.findViewById(R.id.tv_member_is_manager);
			h.rbSuperior = (CheckBox) convertView.findViewById(R.id.rb_superior);
			convertView.setTag(h);
		}else{
			h = (ViewHolder) convertView.getTag();
		}
		MemberEntity member = data.get(position);
		// A header shows only on the first row of its section; for example, dptids 5, 5, 7 give
		// headers at rows 0 and 2, and a later 5 after the 7 would get none.
		int section = getSectionForPosition(position);
		int pos = getPositionForSection(section);
		
		if(pos == position){
			h.tvGroupName.setVisibility(View.VISIBLE);
			// When the member id equals its dptid, the header uses the default department string
			// instead of dptname.
			if(member.getId().equals(member.getDptid())){
				h.tvGroupName.setText(context.getString(R.string.team_main_edit_department)+"("+member.getDptnum()+")");
			}else{
				h.tvGroupName.setText(member.getDptname()+"("+member.getDptnum()+")");
			}
			
		}else{
			h.tvGroupName.setVisibility(View.GONE);
		}
		h.ivPhoto.setTag(member.getPhoto());
		if(TextUtils.equals((String)(h.ivPhoto.getTag()), member.getPhoto()) ){
			BitmapUtil.showImgUseUILForNetPath((String)(h.ivPhoto.getTag()), h.ivPhoto);
			if(TextUtils.isEmpty((String)(h.ivPhoto.getTag()))){
				h.ivPhoto.setImageResource(R.drawable.ic_no_photo);
			}
		}
		
		if(member.getId().equals(SharedPrefUtil.getCustomerId())) {
			//我自己
			h.tvNameAndMobile.setText("我 - "+member.getPhone());
		} else {
		
			if(member.getName().equals(member.getPhone())) {
				h.tvNameAndMobile.setText(member.getName());
			}else {
				h.tvNameAndMobile.setText(member.getName()+" - "+member.getPhone());
			}
		}
		// Unboxes the map value, so every position needs an entry; initDate supplies them for rows
		// added through the constructor or add.
		h.rbSuperior.setChecked(getIsSelected().get(position));
		return convertView;
	}


	/**
	 * Static, so every instance of this adapter shares one map; setIsSelected swaps it out for all
	 * of them.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ListTeamMangerSuperiorSelectAdapter.isSelected = isSelected;
	}


	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row in the section, or -1, and runs once per
		// getView call.
		for (int i = 0; i < data.size(); i++){
		    int getSection = this.getSectionForPosition(i);
		    if (getSection == section){
		        return i;
		    }
		}
		return -1;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public int getSectionForPosition(int position) {
		// A missing or unparsable dptid is caught and yields section 0.
		int dptId = 0;
		try {
			dptId = Integer.parseInt(data.get(position).getDptid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dptId;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	
	
	
}
