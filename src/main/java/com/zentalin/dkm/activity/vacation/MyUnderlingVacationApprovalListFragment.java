/*
 * Lists the subordinates' vacation approvals for one month inside VacationActivity. date holds the
 * month shown. The arrow buttons shift it by one month, clear the list and reload, while
 * pull-to-refresh reloads the same month. Rows are held in appedData and the adapter built on it.
 * A footer view appears when a month has no rows and is removed when rows arrive. The host
 * activity's handler is messaged after a month-change load, and updataList lets other code put a
 * new entry at the top.
 */
package com.zentalin.dkm.activity.vacation;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListUnderlingApprovalListAdapter;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyUnderlingVacationApprovalListFragment extends Fragment implements
		View.OnClickListener {
	private View view;
	private ImageView ivPreMonth;
	private ImageView ivNextMonth;
	private TextView tvMonth;
	private PullToRefreshListView lvApprList;
	private ListView listView;
	private ListUnderlingApprovalListAdapter adapter;
	/**
	 * Month being shown. It starts at the current date, and only its year and month are used, in
	 * the label and in requests.
	 */
	private Date date = new Date();
	/**
	 * Backing list handed to the adapter; updataList writes to it directly.
	 */
	private List<VacationEntity> appedData = new ArrayList<VacationEntity>();
	/**
	 * Empty-state footer, inflated once and attached only while the current month has no rows.
	 */
	private View footer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loading is started while the view is built, so the first month's request goes out right
		// away.
		view = inflater.inflate(
				R.layout.fragment_my_underling_vacatio_approval_list, null);
		findViews();
		setViews();
		setListeners();
		getData();
		return view;
	}

	private void findViews() {
		footer = View.inflate(getActivity(), R.layout.list_fooder, null);
		lvApprList = (PullToRefreshListView) view
				.findViewById(R.id.lv_approval_list);
		listView = lvApprList.getRefreshableView();
		ivPreMonth = (ImageView) view
				.findViewById(R.id.iv_approval_list_pre_month);
		ivNextMonth = (ImageView) view
				.findViewById(R.id.iv_approval_list_next_month);
		tvMonth = (TextView) view.findViewById(R.id.tv_vacation_approval_month);
	}

	private void setViews() {
		// Only a pull down from the top refreshes, and scrolling is locked while a refresh runs.
		lvApprList.setScrollingWhileRefreshingEnabled(false);
		lvApprList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvApprList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				execute();
			}
		});
		adapter = new ListUnderlingApprovalListAdapter(getActivity(), appedData);
		listView.setAdapter(adapter);
	}

	private void execute() {
		adapter.clear();
		getApprovalList(true);
	}

	private void setListeners() {
		ivPreMonth.setOnClickListener(this);
		ivNextMonth.setOnClickListener(this);
	}

	private void getData() {
		setDataShow();
	}

	@Override
	public void onClick(View v) {
		// The month step goes through Calendar, so stepping back from January rolls over to
		// December of the year before.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		switch (v.getId()) {
		case R.id.iv_approval_list_pre_month:
			calendar.add(Calendar.MONTH, -1);
			date = calendar.getTime();
			adapter.clear();
			// On success this fragment does not close the dialog itself; it messages the host
			// activity's handler instead. onFailure closes it directly.
			DialogUtil.showLoadingDialog(getActivity());
			setDataShow();
			break;

		case R.id.iv_approval_list_next_month:
			calendar.add(Calendar.MONTH, +1);
			date = calendar.getTime();
			adapter.clear();
			DialogUtil.showLoadingDialog(getActivity());
			setDataShow();
			break;

		default:
			break;
		}
	}

	public void setDataShow() {
		tvMonth.setText(StringUtil.formatDateToString(date, "yyyy年MM月"));
		getApprovalList(false);
	}

	/**
	 * flag true: the call came from pull-to-refresh, and the refresh indicator is finished here.
	 * flag false: the call came from a month change, and MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK is sent to the host's handler.
	 */
	private void getApprovalList(final boolean flag) {
		HttpUtil.approvalListForManth(SharedPrefUtil.getCustomerId(),
				SharedPrefUtil.getCompanyId(), SharedPrefUtil.getManagerStr(),
				StringUtil.formatDateToString(date, "yyyy-MM"),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The host's handler is messaged before the body is parsed, so the message
						// goes out even when the reply reports failure.
						if (!flag) {
							Message.obtain(((VacationActivity) getActivity())
									.getH(), ConstUtil.MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK).sendToTarget();
						}
						JSONObject obj = JsonUtil
								.parseToJsonObj(responseString);
						try {
							if (JsonUtil.isSuccess(obj)) {
								JSONArray ary = obj.getJSONArray("msg");
								if (ary.length() > 0) {
									List<VacationEntity> vs = new Gson()
											.fromJson(
													ary.toString(),
													new TypeToken<List<VacationEntity>>() {
													}.getType());
									adapter.add(vs);
									adapter.notifyDataSetChanged();
									if (flag)
										lvApprList.onRefreshComplete();
									// The footer checks rely on the count being exactly 1 while
									// the empty footer is absent: any other count removes the
									// footer, and a count of 1 adds it.
									if (listView.getFooterViewsCount() != 1) {
										listView.removeFooterView(footer);
									}
								} else {
									if (flag)
										lvApprList.onRefreshComplete();
									if (listView.getFooterViewsCount() == 1) {
										listView.addFooterView(footer);
										listView.setFooterDividersEnabled(false);
									}
								}
							} else {
								JsonUtil.toastWrongMsg(getActivity(), obj);
								if (flag)
									lvApprList.onRefreshComplete();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (flag)
								lvApprList.onRefreshComplete();
						}
					}

					// The isRefreshing check makes sure the refresh indicator is finished only
					// when a refresh is actually running.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						DialogUtil.cancleLoadingDialog();
						if (lvApprList.isRefreshing()) {
							lvApprList.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Puts the new entry at the top of appedData and redraws the list. An empty list also drops its
	 * empty-list footer, as the load does when rows arrive.
	 */
	public void updataList(VacationEntity vacation) {
		if (appedData.size() == 0) {
			appedData.add(vacation);
			adapter.notifyDataSetChanged();
			if (listView.getFooterViewsCount() != 1) {
				listView.removeFooterView(footer);
			}
		} else {
			appedData.add(0, vacation);
			adapter.notifyDataSetChanged();
		}

	}
}
