/*
 * Hosts the user's own vacation screen as a two-page ViewPager, page 0 for making a request and
 * page 1 for the request record, with a RadioGroup acting as tabs. setViews builds both child
 * fragments and the adapter and may open straight on page 1, and setListeners then keeps the tabs
 * and pages in step. The getters let other code reach the child fragments, which exist only after
 * onCreateView has run.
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

import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.MyVacationAdapter;
import com.zentalin.dkm.listener.SimpleOnPageChangeListener;
import com.zentalin.dkm.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的请假界面的主Fragment”
 */
public class MyVacationFragment extends Fragment{
    private ViewPager vpMyVacation;
    private MyVacationMakeVacationFragment makeVacationFragment;
    private MyVacationListFragment myVacationListFragment;
    private RadioGroup rg1;
    /**
     * Returns null until setViews has created the page.
     */
    public MyVacationListFragment getMyVacationListFragment() {
        return myVacationListFragment;
    }
    public MyVacationMakeVacationFragment getMakeVacationFragment() {
        return makeVacationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment__my_vacation, null);
        findViews(view);
        setViews();
        setListeners();
        return  view;
    }
    private  void findViews(View view){
        rg1= (RadioGroup) view.findViewById(R.id.radioGroup1);
        vpMyVacation= (ViewPager) view.findViewById(R.id.vp_my_vacation);
    }
    private  void setViews(){
        //创建页面
        makeVacationFragment=new MyVacationMakeVacationFragment();
        myVacationListFragment=new MyVacationListFragment();
        //把Fragment添加到List集合里面
        List<Fragment> data=new ArrayList<>();
        // Insertion order fixes the page indexes, which must match the order of the radio buttons
        // in the group because both listeners map one index directly onto the other.
        data.add(makeVacationFragment);
        data.add(myVacationListFragment);
        //创建适配器
        MyVacationAdapter adapter=new MyVacationAdapter(getActivity().getSupportFragmentManager(), data);
        //设置ViewPager适配器
        vpMyVacation.setAdapter(adapter);
        //判断跳转到哪个页面
        if (BaseApplication.getInstance().getMyVacationCode()==9529){
            BaseApplication.getInstance().setMyVacationCode(0);
            vpMyVacation.setCurrentItem(1);
            ((RadioButton)rg1.getChildAt(1)).setChecked(true);
        }
    }
    private  void setListeners(){
        //设置ViewPager页面切换事件
        vpMyVacation.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // A swipe hides the soft keyboard and checks the radio button at the same index as
                // the new page.
                ActivityUtil.hindSoftInput(getActivity());
                ((RadioButton) rg1.getChildAt(index)).setChecked(true);
            }
        });
        //设置切换页面事件
        rg1.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ActivityUtil.hindSoftInput(getActivity());
                // A tap turns the checked id into that button's child index within the group and
                // moves the pager to the page with that index.
                vpMyVacation.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
    }
    /**
     * vpMyVacation is null until onCreateView has run, so this works only after that.
     */
    public void setPage(int page){
        vpMyVacation.setCurrentItem(page);
    }
}
