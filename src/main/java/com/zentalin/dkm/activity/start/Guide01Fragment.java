/*
 * Guide page one: inflates its layout and keeps the image view so the picture can be swapped
 * later.
 */
package com.zentalin.dkm.activity.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentalin.dkm.R;

public class Guide01Fragment extends Fragment {

	private ImageView ivGuide;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_01, null);
		ivGuide = (ImageView) view.findViewById(R.id.iv_guide_01);
		return view;
	}
	
	/**
	 * Only valid after onCreateView has run; before that ivGuide is null.
	 */
	public void setGuideImageView(int res){
		ivGuide.setImageResource(res);
	}
}
