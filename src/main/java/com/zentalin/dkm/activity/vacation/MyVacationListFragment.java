/*
 * Shows the vacation records for the stored customer id in a pull-to-refresh list loaded from the
 * server. onCreateView builds the views and starts the first load, and a pull clears the adapter
 * and calls the same getData. Every reply or failure closes the loading dialog, and an empty-list
 * footer is attached while there are no rows. updateList pushes a new record to the top, and
 * updateListAfterApprovaling replaces a record in place by its vatid.
 */
package com.zentalin.dkm.activity.vacation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListMyVacationListAdapter;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请假记录
 */
public class MyVacationListFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ListMyVacationListAdapter adapter;
    /**
     * Backing list given to the adapter; updateList and updateListAfterApprovaling change it
     * directly and then notify the adapter.
     */
    private List<VacationEntity> myVacData = new ArrayList<VacationEntity>();
    private PullToRefreshListView lvMyVacList;
    private ListView listView;
    /**
     * Empty-list footer, inflated once and attached to listView only while there are no rows.
     */
    private View footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_vacation_list, null);
        // Unlike the underling list, this dialog shows when getNum() is 1. Every reply or failure
        // closes it.
        if (((VacationActivity)getActivity()).getNum()==1){
            DialogUtil.showLoadingDialog(getActivity());
        }
        findViews();
        setViews();
        setListeners();
        getData();
        return view;
    }

    private void findViews() {
        footer=View.inflate(getActivity(), R.layout.list_fooder,null);
        lvMyVacList = (PullToRefreshListView) view.findViewById(R.id.lv_my_vacation_list);
        listView = lvMyVacList.getRefreshableView();
        // A transparent selector shows no highlight when a row is pressed.
        listView.setSelector(android.R.color.transparent);
        listView.setHeaderDividersEnabled(false);

    }
    private void setViews() {
        //刷新模式与刷新动作监听
        lvMyVacList.setScrollingWhileRefreshingEnabled(false);
        // Only a pull down from the top starts a refresh, and scrolling is blocked while the
        // refresh runs.
        lvMyVacList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvMyVacList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                execute();
            }
        });
        //设置适配器
        adapter = new ListMyVacationListAdapter(getActivity(), myVacData);
        listView.setAdapter(adapter);
    }

    private void execute() {
        // Clearing before reloading keeps a pull from showing the same records twice.
        adapter.clear();
        getData();
    }

    private void setListeners(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    //从网络获取请假记录并且更新
    private void getData() {
        HttpUtil.myVacationList(SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The dialog closes before parsing, so it goes away even when the body reports an
                // error.
                DialogUtil.cancleLoadingDialog();
                    JSONObject obj = JsonUtil.parseToJsonObj(responseString);
                    try {
                        if (JsonUtil.isSuccess(obj)) {
                            // Records arrive in the msg array; Gson maps them to VacationEntity
                            // through a TypeToken so the generic list type is kept at runtime.
                            JSONArray ary = obj.getJSONArray("msg");
                            if(ary.length()>0){
                                Gson gson = new Gson();
                                List<VacationEntity> vs = gson.fromJson(ary.toString(),new TypeToken<List<VacationEntity>>() {}.getType());
                                adapter.add(vs);
                                adapter.notifyDataSetChanged();
                                // A footer count other than one is taken to mean the empty-list
                                // footer is attached, so it is removed once rows exist; it is
                                // added only when the count is exactly one.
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
                        // Parse and mapping errors are only logged, and the pull indicator is
                        // still ended below.
                        e.printStackTrace();
                    }
                    if (lvMyVacList.isRefreshing()) {
                        lvMyVacList.onRefreshComplete();
                    }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                DialogUtil.cancleLoadingDialog();
                // A failure also shows a server-error toast, and the rows already shown stay.
                Toast.makeText(getActivity(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                if (lvMyVacList.isRefreshing()) {
                    lvMyVacList.onRefreshComplete();
                }
            }
       });
    }
    @Override
    public void onClick(View v) {

    }

    public void updateList(VacationEntity vacation) {
        // Either branch leaves the new entry at index 0, so the list stays newest first. An empty
        // list also drops its empty-list footer, as the load does when rows arrive.
        if(myVacData.size()!=0){
            myVacData.add(0, vacation);
            adapter.notifyDataSetChanged();
        }else{
            myVacData.add(vacation);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount()!=1) {
                listView.removeFooterView(footer);
            }
    }
}

    public void updateListAfterApprovaling(VacationEntity vacation) {
        // Does nothing until setViews has created the adapter.
        if (myVacData!=null&&adapter!=null) {
            // Replaces the first record with the same vatid in place: with [A, B, C] and a match
            // at index 1, add gives [A, B', B, C] and remove(2) gives [A, B', C]. If nothing
            // matches, the list stays unchanged.
            for (int i = 0; i < myVacData.size(); i++) {
                if (myVacData.get(i).getVatid().equals(vacation.getVatid())) {
                    myVacData.add(i, vacation);
                    myVacData.remove(i+1);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
