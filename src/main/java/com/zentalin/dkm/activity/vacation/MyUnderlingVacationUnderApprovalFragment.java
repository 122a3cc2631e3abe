/*
 * Shows a manager the leave requests of their underlings that still wait for approval, in a
 * pull-to-refresh list. onCreateView builds the views, wires the listeners and starts the first
 * load, and a pull clears the adapter and repeats the same request. Tapping a row records its
 * index into data in position and opens VacationApprovalActivity for a result, and updateList
 * later removes that recorded row. The data list is the one handed to the adapter, and an
 * empty-list footer is attached or detached as rows come and go. addUnderApprData pushes a new
 * request in at the top.
 */
package com.zentalin.dkm.activity.vacation;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListUnderlingUnderApprovalAdapter;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属待审批请假的Fragment
 */
public class MyUnderlingVacationUnderApprovalFragment extends Fragment{

    private View view;
    private ListUnderlingUnderApprovalAdapter adapter;
    /**
     * Backing list given to the adapter; the click handler, updateList and addUnderApprData read
     * or change it directly and then notify the adapter, so the two must stay in step.
     */
    private List<VacationEntity> data = new ArrayList<VacationEntity>();
    private PullToRefreshListView lvUnderAppr;
    private ListView listView;
    /**
     * Empty-list footer, inflated once in findViews and attached to listView only while there are
     * no rows.
     */
    private View footer;
    private Button btMakeVacation;
    /**
     * Index into data of the row last tapped, already shifted past the pull-to-refresh header;
     * updateList removes this entry.
     */
    private int position;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_underling_vacatio_under_approval, null);
        // The loading dialog is shown only when the activity's getNum() is 0; in this fragment
        // only a failed request closes it.
        if (((VacationActivity)getActivity()).getNum()==0){
            DialogUtil.showLoadingDialog(getActivity());
        }
        // findViews must run first because setViews and setListeners use the views it looks up;
        // getData then starts the first request.
        findViews();
        setViews();
        setListeners();
        getData();
        return view;
    }

    private void findViews() {
        footer=View.inflate(getActivity(), R.layout.list_fooder,null);
        lvUnderAppr = (PullToRefreshListView) view.findViewById(R.id.lv_under_approval);
        listView = lvUnderAppr.getRefreshableView();
        btMakeVacation = (Button) view.findViewById(R.id.bt_i_want_vacation);
    }
    private void setViews() {
        //刷新模式与刷新动作监听
        lvUnderAppr.setScrollingWhileRefreshingEnabled(false);
        // Only a pull down from the top starts a refresh, and scrolling is blocked while the
        // refresh runs.
        lvUnderAppr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvUnderAppr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                execute();
            }
        });
        //设置适配器
        adapter = new ListUnderlingUnderApprovalAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setHeaderDividersEnabled(false);
    }

    private void execute() {
        // Clearing first makes a pull a full reload rather than adding the fresh reply to the old
        // rows.
        adapter.clear();
        getUnderlingUnderApprovalList();
    }

    private void setListeners(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The empty-list footer comes after the rows and opens nothing.
                if (position-1>=data.size()) {
                    return;
                }
                // 减去下拉刷新的头部
                MyUnderlingVacationUnderApprovalFragment.this.position=position-1;
                Bundle bundle=new Bundle();
                bundle.putSerializable("INTENT_KEY_VACATION_APPROVAL", data.get(MyUnderlingVacationUnderApprovalFragment.this.position));
                ActivityUtil.startActivityForResult(MyUnderlingVacationUnderApprovalFragment.this.getActivity(), VacationApprovalActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_VACATION_APPROVLA, bundle);
            }
        });
        btMakeVacation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host activity to the user's own vacation view: MyVacationFragment
                // is created on first use, the underling fragment is hidden and the own one shown
                // in a single transaction, and the activity is told that its own view is now
                // showing.
                VacationActivity ac= (VacationActivity) getActivity();
                TitleUtils.setTitleRightShowForCalendar(ac,getString(R.string.vacation_my_underling_cation));
                if (ac.getMyVacationfragment()==null){
                    ac.setMyVacationfragment(new MyVacationFragment());
                }
                FragmentTransaction ft=ac.getSupportFragmentManager().beginTransaction();
                ft.hide(ac.getMyUndelingVacationfragment());
                ft.show(ac.getMyVacationfragment());
                ft.commit();
                ac.setIsShowAboutMyVavation(true);
            }
        });
    }
    private void getData(){
        getUnderlingUnderApprovalList();
    }

    //从网络获取数据并且更新
    private void getUnderlingUnderApprovalList() {
        HttpUtil.myUnderlingUnderApprovalList(SharedPrefUtil.getCustomerId(), SharedPrefUtil.getCompanyId(), SharedPrefUtil.getManagerStr(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // While the activity's HTTP count is below 2, each reply also posts
                // MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK to the activity's handler, before the
                // body is parsed and even if the body reports an error.
                if (((VacationActivity)getActivity()).getHttpCount()<2){
                    Message.obtain(((VacationActivity)getActivity()).getH(), ConstUtil.MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK).sendToTarget();
                }
                JSONObject obj = JsonUtil.parseToJsonObj(responseString);
                try {
                    if (JsonUtil.isSuccess(obj)) {
                        // Rows arrive in the msg array; Gson maps them to VacationEntity through a
                        // TypeToken so the generic list type is kept at runtime.
                        JSONArray ary = obj.getJSONArray("msg");
                        if(ary.length()>0){
                            Gson gson = new Gson();
                            List<VacationEntity> vs = gson.fromJson(ary.toString(),new TypeToken<List<VacationEntity>>() {}.getType());
                            adapter.add(vs);
                            adapter.notifyDataSetChanged();
                            // A footer count other than one is taken to mean the empty-list footer
                            // is attached, so it is removed now that rows exist; a count of
                            // exactly one means it is absent, and it is added only then.
                            if (listView.getFooterViewsCount()!=1) {
                                listView.removeFooterView(footer);
                            }
                        }else{
                            if (listView.getFooterViewsCount()==1) {
                                listView.addFooterView(footer);
                                listView.setFooterDividersEnabled(false);
                            }
                        }
                    } else {
                        JsonUtil.toastWrongMsg(getActivity(), obj);
                    }
                } catch (Exception e) {
                    // Parse and mapping errors are only logged, and the refresh indicator below is
                    // still stopped.
                    e.printStackTrace();
                }
                // The first load starts without a pull, so the indicator is ended only when a pull
                // is actually running.
                if (lvUnderAppr.isRefreshing()) {
                    lvUnderAppr.onRefreshComplete();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // Failure closes the loading dialog and ends the pull, and the current rows stay
                // as they were.
                DialogUtil.cancleLoadingDialog();
                if (lvUnderAppr.isRefreshing()) {
                    lvUnderAppr.onRefreshComplete();
                }
            }

        });
    }

    //审核完毕更新列表
    public void updateList() {
            // Removes the row recorded at the last tap; for example, a tap at list position 3 set
            // position to 2, so the third entry goes.
            this.data.remove(position);
            adapter.notifyDataSetChanged();
            // When the last row goes, the empty-list footer comes back and the stored flag for
            // pending approvals is set to false.
            if (this.data.size()==0){
            if (listView.getFooterViewsCount()==1) {
                listView.addFooterView(footer);
                listView.setFooterDividersEnabled(false);
            }
            SharedPrefUtil.setIsHaveVacationToApproval(false);
            }
    }

    public void addUnderApprData(VacationEntity vacation) {
        // Does nothing until setViews has created the adapter.
        if (this.data!=null&&this.adapter!=null) {
            // Both branches put the new entry first. An empty list also drops its empty-list
            // footer, as the load does when rows arrive.
            if (this.data.size()==0) {
                this.data.add(vacation);
                adapter.notifyDataSetChanged();
                if (listView.getFooterViewsCount()!=1) {
                    listView.removeFooterView(footer);
                }
            }else {
                this.data.add(0, vacation);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
