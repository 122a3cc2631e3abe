/*
 * Last guide page: besides its image it has a button that leaves the guide for the login screen.
 */
package com.zentalin.dkm.activity.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.util.ActivityUtil;

public class Guide03Fragment extends Fragment {

	private ImageView ivGuide;
	private TextView tvGo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_03, null);
		ivGuide = (ImageView) view.findViewById(R.id.iv_guide_03);
		tvGo = (TextView) view.findViewById(R.id.tv_go);
		tvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(getActivity(), LoginActivity.class);
				// Finishing the host activity removes the guide from the back stack, so Back from
				// login does not return to it.
				getActivity().finish();
			}
		});
		return view;
	}
	
	/**
	 * Valid only once onCreateView has assigned ivGuide.
	 */
	public void setGuideImageView(int res){
		ivGuide.setImageResource(res);
	}
}
