/*
 * Hosts two subordinate-vacation pages in a ViewPager kept in step with a RadioGroup of tabs: the
 * under-approval page comes first and the approval list second. Swiping checks the radio button at
 * the same index, and checking a button moves the pager to that button's index; both hide the
 * keyboard. The getters expose the two page fragments created in setViews, and they return null
 * until onCreateView has run.
 */
package com.zentalin.dkm.activity.vacation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.MyVacationAdapter;
import com.zentalin.dkm.listener.SimpleOnPageChangeListener;
import com.zentalin.dkm.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyUnderlingVacationFragment extends Fragment {

	private ViewPager vpUnderlingVacation;
	private MyUnderlingVacationApprovalListFragment approvalListFragment;
	private MyUnderlingVacationUnderApprovalFragment underApprovalFragment;
	private RadioGroup rg4;

	public MyUnderlingVacationUnderApprovalFragment getUnderApprovalFragment() {
		return underApprovalFragment;
	}

	public MyUnderlingVacationApprovalListFragment getApprovalListFragment() {
		return approvalListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment__my_underling_vacation,
				null);
		findViews(view);
		setViews();
		setListeners();
		return view;
	}

	private void findViews(View view) {
		rg4 = (RadioGroup) view.findViewById(R.id.radioGroup4);
		vpUnderlingVacation = (ViewPager) view
				.findViewById(R.id.vp_my_underling_vacation);
	}

	private void setViews() {
		// The order of this list sets each page's index. It must match the order of the radio
		// buttons in rg4, because both listeners map by position.
		List<Fragment> data = new ArrayList<Fragment>();
		underApprovalFragment = new MyUnderlingVacationUnderApprovalFragment();
		approvalListFragment = new MyUnderlingVacationApprovalListFragment();
		data.add(underApprovalFragment);
		data.add(approvalListFragment);
		MyVacationAdapter adapter = new MyVacationAdapter(getActivity()
				.getSupportFragmentManager(), data);
		vpUnderlingVacation.setAdapter(adapter);
	}

	private void setListeners() {
		vpUnderlingVacation
				.setOnPageChangeListener(new SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int index) {
						// If the button was not already checked, checking it fires rg4's listener,
						// which then selects the page that is already current.
						ActivityUtil.hindSoftInput(getActivity());
						((RadioButton) rg4.getChildAt(index)).setChecked(true);
					}
				});
		rg4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ActivityUtil.hindSoftInput(getActivity());
				// indexOfChild maps the checked id to its position, so the buttons must be direct
				// children of rg4.
				vpUnderlingVacation.setCurrentItem(group.indexOfChild(group
						.findViewById(checkedId)));
			}
		});
	}
}
