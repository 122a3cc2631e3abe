/*
 * Collects up to five name and phone pairs typed into an invite form and joins the phone numbers
 * into one comma-separated string. onCreateView inflates the layout and binds the ten fields
 * through findViews. getPhoneListString reads those fields, so it can be called only after the
 * view has been created; before that the fields are still null.
 */
package com.zentalin.dkm.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentalin.dkm.R;

public class TeamInviteFriendsInputInviteFragment extends Fragment {

	private View view;
	/**
	 * The name fields pair with the mobile fields below by their numeric suffix, so etName03 goes
	 * with etMobile03.
	 */
	private EditText etName01,etName02,etName03,etName04,etName05;
	private EditText etMobile01, etMobile02, etMobile03, etMobile04, etMobile05;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_team_invite_friends_input_invite, null);
		findViews();
		return view;
	}

	private void findViews() {
		etName01 =(EditText) view.findViewById(R.id.et_invite_input_name_01);
		etMobile01 =(EditText) view.findViewById(R.id.et_invite_input_mobile_01);
		etName02 =(EditText) view.findViewById(R.id.et_invite_input_name_02);
		etMobile02 =(EditText) view.findViewById(R.id.et_invite_input_mobile_02);
		etName03 =(EditText) view.findViewById(R.id.et_invite_input_name_03);
		etMobile03 =(EditText) view.findViewById(R.id.et_invite_input_mobile_03);
		etName04 =(EditText) view.findViewById(R.id.et_invite_input_name_04);
		etMobile04 =(EditText) view.findViewById(R.id.et_invite_input_mobile_04);
		etName05 =(EditText) view.findViewById(R.id.et_invite_input_name_05);
		etMobile05 =(EditText) view.findViewById(R.id.et_invite_input_mobile_05);
		
		
	}
	
	/**
	 * A row counts only when both its name and its mobile are non-empty after trimming. The name
	 * itself is never included in the result, and rows keep their order from 01 to 05. For
	 * example, if rows 1 and 3 are complete and row 2 has only a mobile, the result is "111,333"
	 * (with 111 and 333 standing for the typed numbers). When no row is complete, the result is an
	 * empty string.
	 */
	public String getPhoneListString(){
		StringBuilder sb = new StringBuilder();
		String name01 = etName01.getText().toString().trim();
		String mobile01 = etMobile01.getText().toString().trim();
		String name02 = etName02.getText().toString().trim();
		String mobile02 = etMobile02.getText().toString().trim();
		String name03 = etName03.getText().toString().trim();
		String mobile03 = etMobile03.getText().toString().trim();
		String name04 = etName04.getText().toString().trim();
		String mobile04 = etMobile04.getText().toString().trim();
		String name05 = etName05.getText().toString().trim();
		String mobile05 = etMobile05.getText().toString().trim();
		if(!TextUtils.isEmpty(name01)&&!TextUtils.isEmpty(mobile01)){
			sb.append(mobile01+",");
		}
		
		if(!TextUtils.isEmpty(name02)&&!TextUtils.isEmpty(mobile02)){
			sb.append(mobile02+",");
		}
		
		if(!TextUtils.isEmpty(name03)&&!TextUtils.isEmpty(mobile03)){
			sb.append(mobile03+",");
		}
		
		if(!TextUtils.isEmpty(name04)&&!TextUtils.isEmpty(mobile04)){
			sb.append(mobile04+",");
		}
		
		if(!TextUtils.isEmpty(name05)&&!TextUtils.isEmpty(mobile05)){
			sb.append(mobile05+",");
		}
		
		// This drops the trailing comma left by the last appended number. The emptiness guard
		// keeps deleteCharAt from running on an empty builder with index -1, which would throw.
		if(!TextUtils.isEmpty(sb)){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
}
