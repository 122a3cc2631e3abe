/*
 * Renders a team's member list grouped under department headers, with a fold-out action panel on
 * each row for managers. The adapter keeps the caller's list by reference, so clear, add and the
 * approval callback all change the caller's data. A manager flag of "1" makes a tap on the info
 * area toggle a panel; any other value makes it open the member's details. Rows whose valid is "0"
 * use the set panel, and the rest use the approve panel. Action views are tagged with their
 * position and sent to one shared listener. Section numbers are department ids parsed from each
 * row.
 */
package com.zentalin.dkm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.activity.team.TeamMemberInfoActivity;
import com.zentalin.dkm.entity.MemberEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CopyOfListTeamMangerMemberListAdapter extends BaseAdapter
		implements SectionIndexer {

	/**
	 * Held by reference, not copied. The caller's list and this adapter change together.
	 */
	private List<MemberEntity> data;
	private Context context;
	
	/**
	 * One listener handles every action button and approval view on every row. Each view's
	 * position tag tells it which row was hit.
	 */
	private OnClickListener listener;
	/**
	 * Only "1" counts as manager. It is read again at click time, so a later setManager call
	 * changes how rows already bound react.
	 */
	private String manager;
	
	public void setManager(String manager) {
		this.manager = manager;
	}
	
	private boolean isManager() {
		return "1".equals(manager);
	}

	public CopyOfListTeamMangerMemberListAdapter(Context context, List<MemberEntity> data, 
			OnClickListener listener, String manager) {
		this.data = data;
		this.context = context;
		this.listener = listener;
		this.manager = manager;
	}

	public void clear() {
		data.clear();
	}

	public void add(List<MemberEntity> data) {
		this.data.addAll(data);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		final MemberEntity member = data.get(position);
		final ViewHolder h;
		// 为空或者当前行是当前用户时重新加载item
		if (convertView == null || member.getId().equals(SharedPrefUtil.getCustomerId())) {
			// The current user's row is inflated fresh on every bind, so its own layout never ends
			// up under another member's data.
			h = new ViewHolder();
			// 当前用户使用单独的布局
			if (member.getId().equals(SharedPrefUtil.getCustomerId())) {
				convertView = View.inflate(context, R.layout.list_item_team_manager_member_myself, null);
			} else {
				convertView = View.inflate(context, R.layout.list_item_team_manager_members, null);
			}
			h.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			h.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_member_photo);
			h.tvNameAndMobile = (TextView) convertView.findViewById(R.id.tv_member_name_and_mobile);
			h.tvSuper = (TextView) convertView.findViewById(R.id.tv_superior);
			h.tvIsManager = (TextView) convertView.findViewById(R.id.tv_member_is_manager);
			h.ibFlag = (ImageButton) convertView.findViewById(R.id.ib_open_or_close);
			h.llSet = (LinearLayout) convertView.findViewById(R.id.ll_team_manager_members_set);
			h.flInfo = (FrameLayout) convertView.findViewById(R.id.fl_info);
			h.btDpt = (Button) convertView.findViewById(R.id.bt_member_allot_dpt);
			h.btSup = (Button) convertView.findViewById(R.id.bt_member_allot_superior);
			h.btMag = (Button) convertView.findViewById(R.id.bt_member_set_be_manager);
			h.btDel = (Button) convertView.findViewById(R.id.bt_member_delete);
			h.llSet02=(LinearLayout) convertView.findViewById(R.id.ll_team_manager_members_set02);
			h.ok=(LinearLayout) convertView.findViewById(R.id.LL_member_ok);
			h.no=(LinearLayout) convertView.findViewById(R.id.LL_member_no);
			h.ImgOk=(ImageView) convertView.findViewById(R.id.Img_member_ok);
			h.ImgNo=(ImageView) convertView.findViewById(R.id.Img_member_no);
			h.BtnOk=(Button) convertView.findViewById(R.id.Btn_member_ok);
			h.BtnNo=(Button) convertView.findViewById(R.id.Btn_member_no);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		// Tags and listeners are set again on every bind, because a recycled view still carries
		// the position of the row it showed before.
		h.btDpt.setTag(position);
		h.btSup.setTag(position);
		h.btMag.setTag(position);
		h.btDel.setTag(position);
		h.btDpt.setOnClickListener(listener);
		h.btSup.setOnClickListener(listener);
		h.btMag.setOnClickListener(listener);
		h.btDel.setOnClickListener(listener);
		h.llSet02.setTag(position);
		h.ok.setTag(position);
		h.no.setTag(position);
		h.ImgOk.setTag(position);
		h.ImgNo.setTag(position);
		h.BtnOk.setTag(position);
		h.BtnNo.setTag(position);
		h.ok.setOnClickListener(listener);
		h.no.setOnClickListener(listener);
		h.ImgOk.setOnClickListener(listener);
		h.ImgNo.setOnClickListener(listener);
		h.BtnOk.setOnClickListener(listener);
		h.BtnNo.setOnClickListener(listener);
		
		String catalog = member.getDptname();
		
		// 部门分组
		if (position == 0) {
			h.tvGroupName.setVisibility(View.VISIBLE);
			h.tvGroupName.setText(catalog + "(" + member.getDptnum() + ")");
		} else {
			String lastCatalog = data.get(position - 1).getDptname();
			if (catalog.equals(lastCatalog)) {
				h.tvGroupName.setVisibility(View.GONE);
			} else {
				h.tvGroupName.setVisibility(View.VISIBLE);
				h.tvGroupName.setText(catalog + "(" + member.getDptnum() + ")");
			}
		}
		
		// A dptnum of "0" with a dptlev of "1" hides the header even where the department changes.
		if ("0".equals(member.getDptnum()) && "1".equals(member.getDptlev())) {
			h.tvGroupName.setVisibility(View.GONE);
		}
		
		// Rows with a dptnum of "0" show no member info or panel, only the header when it is not
		// hidden.
		if ("0".equals(member.getDptnum())) {
			h.flInfo.setVisibility(View.GONE);
			h.llSet.setVisibility(View.GONE);
			h.ibFlag.setImageResource(R.drawable.ic_bottom);
			
		} else {
			h.flInfo.setVisibility(View.VISIBLE);
			h.llSet.setVisibility(View.GONE);
			h.ibFlag.setImageResource(R.drawable.ic_bottom);
			// A valid of "0" gets the set panel, and any other value gets the approve panel.
			if("0".equals(member.getValid())){
				setMemberSetShopOrGone(h,position);
			}else{
				setNoApproval(h, position);
			}
			
			// The current user's row shows a fixed prefix with the phone number, and its delete
			// button is hidden. A name equal to the phone is shown only once.
			if (member.getId().equals(SharedPrefUtil.getCustomerId())) {
				h.tvNameAndMobile.setText("我 - " + member.getPhone());
				h.btDel.setVisibility(View.GONE);
			} else {
				h.btDel.setVisibility(View.VISIBLE);
				if (member.getName().equals(member.getPhone())) {
					h.tvNameAndMobile.setText(member.getName());
				} else {
					h.tvNameAndMobile.setText(member.getName() + " - " + member.getPhone());
				}
			}
			h.tvSuper.setText(TextUtils.isEmpty(member.getLevelname()) ? "暂无" : member.getLevelname());
			
			// The photo path is stored as the tag and then loaded. If the path is empty, the
			// default image is set after the load call.
			h.ivPhoto.setTag(member.getPhoto());
			
			if (TextUtils.equals((String)h.ivPhoto.getTag(), member.getPhoto())) {
				BitmapUtil.showImgUseUILForNetPath((String)h.ivPhoto.getTag(), h.ivPhoto);
				if (TextUtils.isEmpty((String)h.ivPhoto.getTag())) {
					h.ivPhoto.setImageResource(R.drawable.ic_no_photo);
				}
			}
			
			// 是否为 管理员 用作显示 设置管理员的 显示
			if("1".equals(member.getManager())) {
				h.tvIsManager.setVisibility(View.VISIBLE);
				h.btMag.setText("取消管理员");
				h.btMag.setText(context.getString(R.string.team_manager_set_not_be_manager));
			} else {
				h.tvIsManager.setVisibility(View.GONE);
				h.btMag.setText("设置管理员");
			}
			
			// 点击 头像 显示 用户详细信息 
			h.ivPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("userid", data.get(position).getId());
					ActivityUtil.startActivity((Activity)context, TeamMemberInfoActivity.class, bundle);
				}
			});
			
		  }
		
		return convertView;
	}
	
	
	
	/**
	 * The left button only closes the dialog. Any other button closes it and then sends the
	 * approval with the given type.
	 */
	private void dialog(String title, final String type, final int posttion) {
		DialogUtil.DeleteDialog(title, context, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_btn_left) {
					DialogUtil.cancleDptDelDialog();
				} else {
					DialogUtil.cancleDptDelDialog();
					appreval(type, posttion);
				}
			}
		});
	}
	
	/**
	 * Sends the approval for the member at posttion. On a success reply, type "0" removes the row,
	 * and any other type sets its department name to a string resource. notifyDataSetChanged runs
	 * after any parsed reply, whether or not it reports success. A failure only closes the loading
	 * dialog.
	 */
	private void appreval(final String type, final int posttion) {
		HttpUtil.approvalJoinComp(data.get(posttion).getId(), 
			type, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					DialogUtil.cancleLoadingDialog();
					try {
						JSONObject obj = JsonUtil.parseToJsonObj(arg2);
						if (JsonUtil.isSuccess(obj)) {
							// 拒绝做移除处理and通过做跟新处理
							if("0".equals(type)){
								data.remove(posttion);
							} else {
								data.get(posttion).setDptname(context.getString(R.string.team_main_edit_department));
							}
						}
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				DialogUtil.cancleLoadingDialog();
				}
			});
		
	}
	
	/**
	 * For non-managers, the approve panel is hidden and the info tap is removed. For managers, the
	 * panel starts folded, and isOPenFlag is reset because a recycled holder may have been left
	 * open. Each tap then flips llSet02 and the arrow icon.
	 */
	private void setNoApproval(final ViewHolder h, final int position) {
		if (!isManager()) {
			h.ibFlag.setImageResource(R.drawable.calendar_next_arrow);
			h.llSet.setVisibility(View.GONE);
			h.llSet02.setVisibility(View.GONE);
			h.flInfo.setOnClickListener(null);
		}else{
			h.llSet.setVisibility(View.GONE);
			h.llSet02.setVisibility(View.GONE);
			h.isOPenFlag = false;
			
			h.flInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(isManager()){
						if(!h.isOPenFlag){
							h.llSet02.setVisibility(View.VISIBLE);
							h.ibFlag.setImageResource(R.drawable.ic_top);
							h.isOPenFlag = true;
						} else {
							h.llSet02.setVisibility(View.GONE);
							h.ibFlag.setImageResource(R.drawable.ic_bottom);
							h.isOPenFlag = false;
						}
					}
				}
			});
		}
	}
	
	
	
	
	/**
	 * For non-managers, a tap opens member info. For managers, the set panel starts folded, with
	 * the flag reset for recycled holders, and each tap flips it open or closed. The else branch
	 * handles the manager flag changing after the bind.
	 */
	private void setMemberSetShopOrGone(final ViewHolder h, final int position) {
		if (!isManager()) {
			h.ibFlag.setImageResource(R.drawable.calendar_next_arrow);
			h.llSet.setVisibility(View.GONE);
			
			// 点击 flInfo 显示 用户详细信息
			h.flInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isManager()) {
						Bundle bundle = new Bundle();
						bundle.putString("userid", data.get(position).getId());
						ActivityUtil.startActivity((Activity)context, TeamMemberInfoActivity.class, bundle);
					}
				}
			});
		} else {
			h.llSet.setVisibility(View.GONE);
			h.isOPenFlag = false;
			// 点击 flInfo 展开 设置区域
			h.flInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isManager()) {
						if (!h.isOPenFlag) {
							h.llSet.setVisibility(View.VISIBLE);
							h.ibFlag.setImageResource(R.drawable.ic_top);
							h.isOPenFlag = true;
						} else {
							h.llSet.setVisibility(View.GONE);
							h.ibFlag.setImageResource(R.drawable.ic_bottom);
							h.isOPenFlag = false;
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("userid", data.get(position).getId());
						ActivityUtil.startActivity((Activity)context, TeamMemberInfoActivity.class, bundle);
					}
				}
			});
		}
	}
	

	/**
	 * Scans from the top for the first row whose department id equals sectionIndex, and returns -1
	 * if there is none. With dptids "3", "3", "7", section 7 gives 2.
	 */
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < data.size(); i++) {
			int sectionForDpt = getSectionForPosition(i);
			if (sectionForDpt == sectionIndex) {
				return i;
			}
		}
		return -1;

	}

	@SuppressLint("SimpleDateFormat")
	public int getSectionForPosition(int position) {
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
	

	/**
	 * One holder per row view. isOPenFlag records whether that view's panel is open, and the
	 * manager branches reset it on every bind.
	 */
	public static class ViewHolder {
		TextView tvGroupName, tvNameAndMobile, tvSuper, tvIsManager;
		ImageView ivPhoto;
		ImageButton ibFlag;
		LinearLayout llSet;
		FrameLayout flInfo;
		Button btDpt, btSup, btMag, btDel;
		
		LinearLayout llSet02,ok,no;
		ImageView ImgOk,ImgNo;
		Button BtnOk,BtnNo;
		
		public boolean isOPenFlag;
	}

}
