/*
 * Backs a team-management list of members grouped into department sections, where each row shows a
 * photo, name and phone, superior and a manager badge, plus a collapsible panel. The manager flag
 * decides what tapping a row does. A manager toggles either the settings panel (joined members,
 * valid "0") or the approve/reject panel (pending members), while anyone else opens
 * TeamMemberInfoActivity. Every action control carries its row position as a tag and reports to
 * one listener supplied by the caller. dialog confirms an approval choice and appreval sends it to
 * the server, then removes or relabels the row and refreshes the list.
 */
package com.zentalin.dkm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class ListTeamMangerMemberListAdapter  extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Backing list held by reference from the caller; clear and add change it in place, and
	 * getView, the click handlers and appreval all index into it by position.
	 */
	private List<MemberEntity> data;
	private Context context;
	/**
	 * Receives clicks from every settings and approval control; it tells rows apart by the Integer
	 * position tag set in getView.
	 */
	private View.OnClickListener listener;
	/**
	 * Only the string "1" counts as manager; null or any other value means not a manager.
	 */
	private String manager;
	
	
	/**
	 * Rows already bound keep their panels and icons until they are rebound, though their click
	 * handlers re-check isManager when tapped.
	 */
	public void setManager(String manager) {
		this.manager = manager;
	}
	
	private boolean isManager() {
		if ("1".equals(manager)) {
			return true;
		} else {
			return false;
		}
	}

	public ListTeamMangerMemberListAdapter(Context context,List<MemberEntity> data,View.OnClickListener listener,String manager) {
		this.data = data;
		this.context = context;
		this.listener = listener; 
		this.manager = manager;
		}
	
	/** 清空原有的数据 */
	public void clear(){
		// Also empties the caller's list, since data is the same object; no refresh is triggered
		// here.
		data.clear();
	}
	
	public void add(List<MemberEntity> data){
		// Appends after the existing rows without calling notifyDataSetChanged.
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
		// The position doubles as the id, so ids shift after clear, add or a removal in appreval.
		return position;
	}

	/**
	 * Caches the views of one inflated row; isOPenFlag tracks whether that row's expandable panel
	 * is open and is reset to false whenever a manager-visible row is rebound.
	 */
	public static class ViewHolder{
		TextView tvGroupName;
		
		/** 头像 */
		ImageView ivPhoto;
		
		/** 名字和手机 */
		TextView tvNameAndMobile;
		
		/** 上级 */
		TextView tvSuper;
		
		/** 管理员标识 */
		TextView tvIsManager;
		
		/** 展开下拉列表框的点击按钮以及其内容 */
		ImageButton ibFlag;
		/** 用户设置选项头 */
		LinearLayout llSet;
		/** 设置部门 */
		Button btDpt;
		/** 设置上级 */
		Button btSup;
		/** 设置管理员 */
		Button btMag;
		/** 删除用户 */
		Button btDel;
		
		/** 点击当前行所在下方的 ,是否同意的按钮*/
		LinearLayout llSet02;
		/**
		 * Controls inside llSet02; each gets the row position as its tag and the shared listener,
		 * so any of them can start approve or reject handling.
		 */
		LinearLayout ok;
		LinearLayout no;
		ImageView ImgOk;
		ImageView ImgNo;
		Button BtnOk;
		Button BtnNo;
		
		/** 容纳成员信息的布局控件,点击可展开 */
		FrameLayout flInfo;
		
		/** 当前布局是否打开 */
		public boolean isOPenFlag;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is created on every call but is filled by findViewById only when a view is
		// inflated; otherwise it is replaced by the recycled view's tag.
		ViewHolder h = new ViewHolder();
		MemberEntity member = data.get(position);
		// The current customer's row always gets a newly inflated view from the myself layout and
		// never a recycled one; other rows reuse convertView when present.
		if(convertView != null && !member.getId().equals(SharedPrefUtil.getCustomerId())){
			h = (ViewHolder) convertView.getTag();
		}else{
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
			h.flInfo  = (FrameLayout) convertView.findViewById(R.id.fl_info);
			
			h.btDpt = (Button) convertView.findViewById(R.id.bt_member_allot_dpt);
			h.btSup = (Button) convertView.findViewById(R.id.bt_member_allot_superior);
			h.btMag = (Button) convertView.findViewById(R.id.bt_member_set_be_manager);
			h.btDel = (Button) convertView.findViewById(R.id.bt_member_delete);
			
			h.llSet02 = (LinearLayout) convertView.findViewById(R.id.ll_team_manager_members_set02);
			h.ok = (LinearLayout) convertView.findViewById(R.id.LL_member_ok);
			h.no = (LinearLayout) convertView.findViewById(R.id.LL_member_no);
			h.ImgOk = (ImageView) convertView.findViewById(R.id.Img_member_ok);
			h.ImgNo = (ImageView) convertView.findViewById(R.id.Img_member_no);
			h.BtnOk = (Button) convertView.findViewById(R.id.Btn_member_ok);
			h.BtnNo = (Button) convertView.findViewById(R.id.Btn_member_no);
			
			convertView.setTag(h);
		}
		
		
		//分配部门
		h.btDpt.setTag(position);
		//分配上级
		h.btSup.setTag(position);
		//设置/取消管理员 
		h.btMag.setTag(position);
		//删除
		h.btDel.setTag(position);
		// Tags are reset on every bind because recycled views still carry the previous row's
		// position; the shared listener reads getTag to find the member.
		h.btDpt.setOnClickListener(listener);
		h.btSup.setOnClickListener(listener);
		h.btMag.setOnClickListener(listener);
		h.btDel.setOnClickListener(listener);
		
		//是否同意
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
		
		// A department header shows on the first row and wherever dptname differs from the
		// previous row; for example, names A, A, B give headers at rows 0 and 2 only, so rows of
		// one department must be adjacent.
		String catalog = member.getDptname();
		if(position == 0){//第一行
			h.tvGroupName.setVisibility(View.VISIBLE);
			h.tvGroupName.setText(catalog+"("+member.getDptnum()+")");
		}else{
			if(catalog.equals(data.get(position-1).getDptname())){
				h.tvGroupName.setVisibility(View.GONE);
			}else{
				h.tvGroupName.setVisibility(View.VISIBLE);
				h.tvGroupName.setText(catalog+"("+member.getDptnum()+")");
			}
		}
		// A department with dptnum "0" at level "1" hides its header even if the check above
		// showed it.
		if(("0".equals(member.getDptnum())) && ("1".equals(member.getDptlev()))) {
			//当前员工人数为 0,且为第一级查看
			h.tvGroupName.setVisibility(View.GONE);
		}
		
		//内容
		if("0".equals(member.getDptnum())){
			// An empty department (dptnum "0") hides the whole row body; otherwise the body shows
			// and the settings panel starts closed with the down icon.
			h.flInfo.setVisibility(View.GONE);
			h.llSet.setVisibility(View.GONE);
			h.ibFlag.setImageResource(R.drawable.ic_bottom);
		}else{
			h.flInfo.setVisibility(View.VISIBLE);
			h.llSet.setVisibility(View.GONE);
			h.ibFlag.setImageResource(R.drawable.ic_bottom);
			// valid "0" marks a member who has joined; any other value is treated as pending
			// approval.
			if( "0".equals(member.getValid()) ) {
				//已加入的状态
				setMemberSetShopOrGone(h, position);
			} else {
				//未审核的状态
				setNoApproval(h, position);
			}
			
			// The own row hides the delete button; every other row shows it again, because a
			// recycled view may have had it hidden.
			if(member.getId().equals(SharedPrefUtil.getCustomerId())) {
				//我自己
				h.tvNameAndMobile.setText("我 - "+member.getPhone());
				h.btDel.setVisibility(View.GONE); // 自己不能删除自己
			} else {
				h.btDel.setVisibility(View.VISIBLE); 
				// When the name equals the phone, the phone is shown once instead of twice.
				if(member.getName().equals(member.getPhone())) {
					h.tvNameAndMobile.setText(member.getName());
				}else {
					h.tvNameAndMobile.setText(member.getName()+" - "+member.getPhone());
				}
			}
			
			// Falls back to the literal placeholder when levelname is null or empty.
			h.tvSuper.setText(TextUtils.isEmpty(member.getLevelname())?	"暂无":member.getLevelname());
			// The photo path is stored as the tag and loaded through BitmapUtil; an empty path
			// then gets the default no-photo image.
			h.ivPhoto.setTag(member.getPhoto());
			if(TextUtils.equals((String)(h.ivPhoto.getTag()), member.getPhoto())){
				BitmapUtil.showImgUseUILForNetPath((String)(h.ivPhoto.getTag()), h.ivPhoto);
				if(TextUtils.isEmpty((String)(h.ivPhoto.getTag()))){
					h.ivPhoto.setImageResource(R.drawable.ic_no_photo);
				}
			}
			
			// The badge and the btMag label follow this member's own manager flag, not the current
			// user's.
			if( "1".equals(member.getManager()) ) {
				/* 当前用户就是管理员 */
				h.tvIsManager.setVisibility(View.VISIBLE);
				h.btMag.setText("取消管理员");
				h.btMag.setText(context.getString(R.string.team_manager_set_not_be_manager) );
			} else {
				h.tvIsManager.setVisibility(View.GONE);
				h.btMag.setText("设置管理员");
			}
			
			// A photo tap opens member info for the id looked up from data at the captured
			// position when the tap happens.
			h.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("userid", data.get(position).getId());
					ActivityUtil.startActivity((Activity)context, TeamMemberInfoActivity.class, bundle);
				}
			});
			
		}
		
		return convertView;
	}
	
	/**
	 * Shows a confirm dialog: the left button only dismisses it, and any other button dismisses it
	 * and passes type and the row at posttion to appreval.
	 */
	private void dialog(String title,final String type,final int posttion){
		DialogUtil.DeleteDialog(title, context, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.dialog_btn_left){
					DialogUtil.cancleDptDelDialog();
				}else{
					DialogUtil.cancleDptDelDialog();
					appreval(type,posttion);
				}
				
			}
		});
	}
	
	/** 同意/不同意成员加入 */
	private void appreval(final String type,final int posttion) {
		// On a successful response, type "0" removes the row and any other type relabels its
		// department with the default department string. The list is refreshed even when the
		// server reports failure, and parse errors are only printed. posttion must still point at
		// the same member when the response arrives.
		HttpUtil.approvalJoinComp(data.get(posttion).getId(), type, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject json = JsonUtil.parseToJsonObj(s);
					if(JsonUtil.isSuccess(json)){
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
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// A network failure only dismisses the loading dialog and leaves the data
				// unchanged.
				DialogUtil.cancleLoadingDialog();
			}
		});
	}
	
	/** 
	 *  当前用户还未同意 不是管理员不能展开操作面板
	 *  当前用户还未同意 是管理员点击展开同意/不同意面板
	 * @param h
	 * @param position
	 */
	private void setNoApproval(ViewHolder h, final int position) {
		// Non-managers get no click action on pending members and see the arrow icon; managers
		// toggle llSet02, the approve/reject panel.
		if(isManager()) {
			/* 是管理员 */
			h.llSet.setVisibility(View.GONE);
			h.llSet02.setVisibility(View.GONE);
			h.isOPenFlag = false; // 默认是隐藏 加入面板的 隐藏表示,因此点击块的时候为展开
			
			// The handler captures h, so it toggles whichever views this holder owns; isManager is
			// checked again in case setManager changed it after binding.
			h.flInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isManager()) {
						return;
					}
					// 点击块展开/合并控制快的缩进情况
					if(!h.isOPenFlag) {
						// 打开该控制快的布局 
						h.llSet02.setVisibility(View.VISIBLE);
						h.ibFlag.setImageResource(R.drawable.ic_top);
						h.isOPenFlag = true;
					} else {
						h.llSet02.setVisibility(View.GONE);
						h.ibFlag.setImageResource(R.drawable.ic_bottom);
						h.isOPenFlag = false;
					}
					
				}
			});
		} else {
			/* 不是管理员 */
			h.ibFlag.setImageResource(R.drawable.calendar_next_arrow);
			h.llSet.setVisibility(View.GONE);
			h.llSet02.setVisibility(View.GONE);
			h.flInfo.setOnClickListener(null);
		}
	}

	/**
	 * 当前用户已经加入,控制点击状态
	 * 	是经理点击事件是展开设置面板
	 * 	不是经理点击事件是信息界面 
	 * */
	private void setMemberSetShopOrGone(ViewHolder h, final int position) {
		// For joined members, non-managers open member info on tap, while managers toggle llSet,
		// the panel with the department, superior, manager and delete buttons.
		if(!isManager()){
			/* 不是经理,图标,点击为进入详细信息 */
			h.ibFlag.setImageResource(R.drawable.calendar_next_arrow);
			h.llSet.setVisibility(View.GONE);
			
			h.flInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// 同意加入 跳转到 人员详细信息界面
					if(!isManager()) {
						Bundle bundle = new Bundle();
						bundle.putString("userid", data.get(position).getId());
						ActivityUtil.startActivity((Activity)context, TeamMemberInfoActivity.class, bundle);
					}
				}
			});
			
			
		}else{
			/* 是经理 */
			h.llSet.setVisibility(View.GONE);
			h.isOPenFlag = false; // 默认是隐藏 加入面板的 隐藏表示,因此点击块的时候为展开
			
			// The manager check runs at tap time, so if setManager has revoked the role, the same
			// tap opens member info instead of toggling the panel.
			h.flInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// 点击块展开/合并控制快的缩进情况
					if(isManager()) {
						if(!h.isOPenFlag) {
							// 打开该控制快的布局 
							h.llSet.setVisibility(View.VISIBLE);
							h.ibFlag.setImageResource(R.drawable.ic_top);
							h.isOPenFlag = true;
						} else {
							h.llSet.setVisibility(View.GONE);
							h.ibFlag.setImageResource(R.drawable.ic_bottom);
							h.isOPenFlag = false;
						}
					} else {
						// 同意加入 跳转到 人员详细信息界面
						Bundle bundle = new Bundle();
						bundle.putString("userid", data.get(position).getId());
						ActivityUtil.startActivity((Activity)context, TeamMemberInfoActivity.class, bundle);
					}
					
				}
			});
		}
	}


	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose parsed dptid equals section, or -1; for example, dptids 5,
		// 5, 7 give 0 for section 5 and 2 for section 7. The scan is linear, so each call costs
		// O(n).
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
		// The section is the numeric dptid; a null or non-numeric id is caught and falls back to
		// 0, so all such rows share section 0.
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
		// No section array is exposed; only the two index mappings are implemented.
		return null;
	}

	
	
	
}
