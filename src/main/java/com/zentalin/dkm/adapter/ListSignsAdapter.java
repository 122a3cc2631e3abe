/*
 * Binds a list of sign-in records to rows built from three layouts, chosen per row by whether the
 * record has a latitude and a note. getView picks or reuses a row by its layout type. It shows a
 * date header only on the first row of each date, found by comparing the row's section from
 * getSectionForPosition with the first matching row from getPositionForSection. The header shows
 * either an unseen button or a coloured result label. Sign-in rows also fill index, time, address
 * and photo, and setImageShow makes the photo area open a picture dialog.
 */
package com.zentalin.dkm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.SignInEntity;
import com.zentalin.dkm.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ListSignsAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * The constructor replaces this empty list with its argument, which is kept as given, so add
	 * and clear change the caller's list.
	 */
	private List<SignInEntity> data = new ArrayList<SignInEntity>();
	private Context context;
	private Resources res;
	
	public ListSignsAdapter(List<SignInEntity> data, Context ctx) {
		this.data = data;
		this.context = ctx;
		res = ctx.getResources();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Appends to the held list; neither this nor clear calls notifyDataSetChanged, so callers must
	 * call it afterwards for the list view to update.
	 */
	public void add(List<SignInEntity> data) {
		this.data.addAll(data);
	}
	
	public void clear(){
		data.clear();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when records are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only when its holder was built for the same layout type,
		// because each layout has a different set of views.
		if(convertView == null || ((ViewHolder)convertView.getTag()).layoutType != getLayoutType(position)){
			holder = new ViewHolder();
			if(getLayoutType(position) == 1){
				convertView = View.inflate(context, R.layout.list_item_signs, null);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_signs_date);
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_signs_week);
				holder.tvHoliday = (TextView) convertView.findViewById(R.id.tv_signs_holiday);
				holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_signs_index);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_signs_time);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_signs_addr);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_signs_image);
				holder.llDate = (LinearLayout) convertView.findViewById(R.id.ll_signs_date_title);
				holder.llPic = (LinearLayout) convertView.findViewById(R.id.ll_signs_to_show_pic);
				holder.ibUnSeen = (ImageButton) convertView.findViewById(R.id.ib_calendar_unseen);
				holder.tvUnNormal = (TextView) convertView.findViewById(R.id.tv_calendar_unnormal);
				holder.layoutType = 1;
			}else if(getLayoutType(position) == 0){
				// Type 0 has no sign-in detail views, so tvIndex, tvTime, tvAddr, ivPic and llPic
				// stay null in its holder.
				convertView = View.inflate(context, R.layout.list_item_signs_not_signin, null);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_signs_date);
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_signs_week);
				holder.llDate = (LinearLayout) convertView.findViewById(R.id.ll_signs_date_title);
				holder.tvHoliday = (TextView) convertView.findViewById(R.id.tv_signs_holiday);
				holder.ibUnSeen = (ImageButton) convertView.findViewById(R.id.ib_calendar_unseen);
				holder.tvUnNormal = (TextView) convertView.findViewById(R.id.tv_calendar_unnormal);
				holder.layoutType = 0;
			}else if(getLayoutType(position) == 2){
				// Type 2 holds the same views as type 1 plus the note view.
				convertView = View.inflate(context, R.layout.list_item_signs_have_note, null);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_signs_date);
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_signs_week);
				holder.tvHoliday = (TextView) convertView.findViewById(R.id.tv_signs_holiday);
				holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_signs_index);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_signs_time);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_signs_addr);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_signs_image);
				holder.tvNote = (TextView) convertView.findViewById(R.id.tv_sign_note);
				holder.llDate = (LinearLayout) convertView.findViewById(R.id.ll_signs_date_title);
				holder.llPic = (LinearLayout) convertView.findViewById(R.id.ll_signs_to_show_pic);
				holder.ibUnSeen = (ImageButton) convertView.findViewById(R.id.ib_calendar_unseen);
				holder.tvUnNormal = (TextView) convertView.findViewById(R.id.tv_calendar_unnormal);
				holder.layoutType = 2;
			}
			// The holder is stored on the row so that the layout-type check above can read it when
			// the row comes back for reuse.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		
		SignInEntity sign = data.get(position);
		// The header shows only where this row is the first with its section: if rows 0 and 1
		// share a date and row 2 has another, the sections are A, A, B and getPositionForSection
		// gives 0 for A and 2 for B, so rows 0 and 2 show the header and row 1 hides it.
		final int section = getSectionForPosition(position);
		int pos = getPositionForSection(section);
		if(pos == position){
			holder.llDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(sign.getDate());
			holder.tvWeek.setText(sign.getWeek());
			holder.tvHoliday.setText(sign.getHoli());
			// A state of "0" shows the unseen button instead of the result label; any other state
			// shows the label, with text and colour taken from the attendance result code.
			if("0".equals(sign.getState())){
				holder.ibUnSeen.setVisibility(View.VISIBLE);
				holder.tvUnNormal.setVisibility(View.GONE);
			}else{
				String attres = sign.getAttres();
				holder.tvUnNormal.setVisibility(View.VISIBLE);
				holder.ibUnSeen.setVisibility(View.GONE);
				// The first two codes get a green background and the other four get red; a code
				// not listed here leaves the label's text and colour unchanged from before.
				if("p_att_res_00".equals(attres)){
					holder.tvUnNormal.setText(res.getString(R.string.normal));
					holder.tvUnNormal.setBackgroundColor(res.getColor(R.color.green_normal_bg));
				}else if("p_att_res_01".equals(attres)){
					holder.tvUnNormal.setText(res.getString(R.string.rest));
					holder.tvUnNormal.setBackgroundColor(res.getColor(R.color.green_normal_bg));
				}else if("p_att_res_02".equals(attres)){
					holder.tvUnNormal.setText(res.getString(R.string.sign_state_late));
					holder.tvUnNormal.setBackgroundColor(res.getColor(R.color.title_red));
				}else if("p_att_res_03".equals(attres)){
					holder.tvUnNormal.setText(res.getString(R.string.sign_state_leave_early));
					holder.tvUnNormal.setBackgroundColor(res.getColor(R.color.title_red));
				}else if("p_att_res_04".equals(attres)){
					holder.tvUnNormal.setText(res.getString(R.string.sign_state_late_and_leave_early));
					holder.tvUnNormal.setBackgroundColor(res.getColor(R.color.title_red));
				}else if("p_att_res_05".equals(attres)){
					holder.tvUnNormal.setText(res.getString(R.string.sign_state_absent));
					holder.tvUnNormal.setBackgroundColor(res.getColor(R.color.title_red));
				}
			}
		}else{
			// The whole header container is hidden because a recycled row may have shown it for
			// another record.
			holder.llDate.setVisibility(View.GONE);
		}
		
		// Only types 1 and 2 have these detail views; type 0 skips this block because its holder
		// fields are null.
		if(getLayoutType(position) != 0){
			holder.tvIndex.setText(sign.getNum());
			holder.tvTime.setText(sign.getSTime());
			holder.tvAddr.setText(sign.getAddr());
			// The photo URL is put in the image's tag first, because setImageShow compares the URL
			// against that tag and the click handler reads the URL back from it.
			holder.ivPic.setTag(sign.getPhoto());
			setImageShow(holder.ivPic, sign.getPhoto(), holder.llPic);
			if(getLayoutType(position) == 2){
				holder.tvNote.setText(sign.getNote());
			}
		}
		
		return convertView;
	}
	
	/**
	 * Hides the image when the URL is empty; otherwise it shows the image and makes a click on
	 * llPic open the picture dialog for the URL held in the tag.
	 */
	private void setImageShow(final ImageView ivPic, String url, LinearLayout llPic){
		if(url.equals(ivPic.getTag())){
			if(TextUtils.isEmpty((String)ivPic.getTag())){
				ivPic.setVisibility(View.GONE);
			}else{
				ivPic.setVisibility(View.VISIBLE);
				llPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The visibility check stops a listener left on a reused row from an
						// earlier binding from opening a dialog once that row's image is hidden.
						if(ivPic.getVisibility() == View.VISIBLE){
							DialogUtil.showPicDialog(context, (String)ivPic.getTag());
						}
					}
				});
			}
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top for the first row whose section equals the argument and parses a date
		// at each step, so the cost grows with list length; it returns -1 when no row matches.
		int pos = -1;
		for(int i=0; i<data.size(); i++){
			int sec = getSectionForPosition(i);
			if(sec == section){
				pos = i;
				break;
			}
		}
		return pos;
	}

	@SuppressLint("SimpleDateFormat") 
	@Override
	public int getSectionForPosition(int position) {
		// The section is the parsed day's time in milliseconds cast to int, so rows with the same
		// date string get the same section; an unparsable date or an out-of-range position prints
		// the stack trace and returns 0.
		int section = 0;
		String dateStr;
		try {
			dateStr = data.get(position).getDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long millis =sdf.parse(dateStr).getTime();
			section = (int)millis;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return section;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Caches one row's views; layoutType records which layout the row was inflated from, and
	 * fields that layout lacks stay null.
	 */
	class ViewHolder{
		int layoutType;
		TextView tvDate;
		TextView tvWeek;
		TextView tvHoliday;
		TextView tvIndex;
		TextView tvTime;
		TextView tvAddr;
		ImageView ivPic;
		TextView tvNote;
		LinearLayout llDate;
		LinearLayout llPic;
		ImageButton ibUnSeen;
		TextView tvUnNormal;
	}
	
	/**
	 * 根据 lat 和 note 是否为空来组织布局类型
	 * @param position
	 * @return 0: 只显示日期类型的布局
	 * 		   1：显示日期，打卡信息类型的布局
	 * 		   2：显示日期，打卡信息，打卡备注类型的布局
	 */
	private int getLayoutType(int position){
		// The note is checked only when a latitude is present, so a record with a note but no
		// latitude still gets type 0.
		return TextUtils.isEmpty(data.get(position).getLat()) ? 0 : (TextUtils.isEmpty(data.get(position).getNote()) ? 1 : 2);
	}
}
