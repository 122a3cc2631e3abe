/*
 * Shows an editable list of department names, each row with a name field and a delete icon. Every
 * row shares the single click listener and text watcher passed to the constructor. The delete icon
 * carries its row position as a tag so that the listener can tell which department is meant; the
 * watcher gets no position. Pressing Done in a field hides the keyboard and clears focus.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.DepartmentEntity;

import java.util.List;

public class ListTeamEditAdapter extends BaseAdapter {

	private List<DepartmentEntity> data;
	private Context context;
	private View.OnClickListener listener;
	private TextWatcher textWatcher;
	
	public ListTeamEditAdapter(Context ctx, List<DepartmentEntity> data, View.OnClickListener listener, TextWatcher textWatcher) {
		// The list is kept as given, so clear and add change the caller's list; neither notifies
		// observers.
		this.data = data;
		this.context = ctx;
		this.listener = listener;
		this.textWatcher = textWatcher;
	}
	
	public void clear(){
		data.clear();
	}
	
	public void add(List<DepartmentEntity> data){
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder h;
		if(convertView == null){
			h = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_item_edit_team, null);
			h.ivDelete = (ImageView) convertView.findViewById(R.id.iv_edit_team_delete);
			h.etName = (EditText) convertView.findViewById(R.id.et_department_name);
			convertView.setTag(h);
		}else{
			h = (ViewHolder)convertView.getTag();
		}
		
		DepartmentEntity dep = data.get(pos);
		// A null or empty name shows as an empty field, so a reused row never keeps the previous
		// row's text.
		h.etName.setText(TextUtils.isEmpty(dep.getName()) ? "" : dep.getName());
		// Removing the watcher before adding it keeps a single registration of the shared watcher
		// per field, however often the row is rebound.
		h.etName.removeTextChangedListener(textWatcher);
		h.etName.addTextChangedListener(textWatcher);
		// The position stored as an Integer tag is how the shared listener finds the row to
		// delete.
		h.ivDelete.setTag(pos);
		h.ivDelete.setOnClickListener(listener);
		setEditTextDoneListener(h.etName);
		return convertView;
	}
	
	private void setEditTextDoneListener(final EditText et){
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        if (imm.isActive()) {
			            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
			        }
			        et.clearFocus();
				}
				// Returning false leaves the action unconsumed, so the default handling still runs
				// after the keyboard is hidden.
				return false;
			}
		});
	}
	
	class ViewHolder{
		ImageView ivDelete;
		EditText etName;
	}

}
