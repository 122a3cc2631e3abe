/*
 * Lists departments with a checkbox on each row, picking one of seven row layouts from the
 * department's level, 2 to 8. Checked states live in a static map from row position to Boolean.
 * That map is shared by every instance and replaced each time an adapter is constructed, and each
 * add resets every entry to false, including rows already shown. getView reads the map when it
 * binds a row, and static getters and setters expose it to outside code. ViewHolder's public
 * checkbox lets that code reach a row's box through the row's tag.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.DepartmentEntity;

import java.util.HashMap;
import java.util.List;

public class ListTeamMangerDptSelectAdapter extends BaseAdapter {

	private List<DepartmentEntity> data;
	private Context context;
	/**
	 * Because the map is static, it holds the state of the most recently constructed adapter; its
	 * keys are row positions, not department ids.
	 */
	private static HashMap<Integer, Boolean> isSelected;  
	
	public ListTeamMangerDptSelectAdapter(Context ctx, List<DepartmentEntity> data) {
		this.data = data;
		this.context = ctx;
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	/**
	 * Puts false for each index from 0 to size minus 1, overwriting any earlier choices.
	 */
	private void initDate() {
		for (int i = 0; i < data.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public void clear() {
		data.clear();
	}
	
	public void add(List<DepartmentEntity> deps){
		data.addAll(deps);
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
		DepartmentEntity dpt = data.get(position);
		// A recycled row is reused only when it was inflated for the same level, since each level
		// has its own layout.
		if(convertView == null || ((ViewHolder)convertView.getTag()).lev != getLev(position)){
			h = new ViewHolder();
			int lev = getLev(position);
			switch (lev) {
			case 2:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt, null);
				break;
			case 3:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt_sub3, null);
				break;
			case 4:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt_sub4, null);
				break;
			case 5:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt_sub5, null);
				break;
			case 6:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt_sub6, null);
				break;
			case 7:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt_sub7, null);
				break;
			case 8:
				convertView = View.inflate(context, R.layout.list_item_tema_members_allot_dpt_sub8, null);
				break;
			default:
				break;
			}
			h.tvDptName = (TextView) convertView.findViewById(R.id.tv_dpt_name);
			h.cbDpt = (CheckBox) convertView.findViewById(R.id.cb_dpt);
			h.lev = lev;
			convertView.setTag(h);
		}else{
			h = (ViewHolder)convertView.getTag();
		}
		
		h.tvDptName.setText(dpt.getName());
		// The checkbox follows the map, so a recycled row shows the state stored for its new
		// position.
		h.cbDpt.setChecked(getIsSelected().get(position));
		return convertView;
	}

	  public static HashMap<Integer, Boolean> getIsSelected() {  
	        return isSelected;  
	    }  
	  
	    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {  
	    	ListTeamMangerDptSelectAdapter.isSelected = isSelected;  
	    }  
	    
	    public static class ViewHolder{
	    	TextView tvDptName;
	    	public CheckBox cbDpt;
	    	int lev;
	    }
	    
	    private int getLev(int position){
	    	// The level is stored as a string and parsed here; getView calls this on every bind.
	    	return Integer.parseInt(data.get(position).getLev());
	    }


}
