/*
 * Shows one person's daily sign-in records for approval, starting from a user and date passed in
 * the intent, and loads them from the server three days per page, adding pages as the list is
 * pulled up from the bottom. Two Date fields drive it: loadedDate anchors paging and approvalDate
 * is the day whose state the round floating button shows; they are often assigned to each other,
 * so setTime on one can move both. Each of the six menu buttons sets res and calls approval(),
 * which posts the result for approvalDate and then updates the matching rows locally. Tapping the
 * title picks another underling, and the swap icon opens ApprovalActivity with request code 4 and
 * reloads from the date it returns.
 */
package com.zentalin.dkm.activity.approval;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListSignsAdapter;
import com.zentalin.dkm.adapter.ListUnderlingStatesAdapter;
import com.zentalin.dkm.entity.MyUnderlingSignsStateEntity;
import com.zentalin.dkm.entity.SignInEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Round button at the bottom centre that carries tvAction and opens actionMenu;
     * changApprovalTvShow sets its background and whether it can be clicked.
     */
    private FloatingActionButton actionButton;
    private FloatingActionMenu actionMenu;
    /**
     * Six result buttons; each stores its own result code in res before calling approval(), and
     * stateListener and closeActionMenu toggle their visibility together.
     */
    private SubActionButton btNormal;
    private SubActionButton btLate;
    private SubActionButton btLeave;
    private SubActionButton btLateAndLeave;
    private SubActionButton btRest;
    private SubActionButton btAbs;

    /**
     * Pull-to-refresh wrapper, used only for pulling up from the end to load the next page;
     * listView is the ListView inside it.
     */
    private PullToRefreshListView lvSigns;
    private ListView listView;
    /**
     * Row adapter built over signs; getThreeDaysSigns clears it or appends to it, and
     * changeAprovalDateShow edits rows in signs before notifying it.
     */
    private ListSignsAdapter adapter;
    private ImageButton ibChangeViewType;
    private ImageView nextDate;
    private ImageView preDate;
    private TextView tvMonth;
    private TextView tvDay;
    /**
     * 屏幕分辨率
     */
    private int width;
    /**
     * Screen size in pixels: width sets the size of the round buttons, height sets the main
     * button's bottom margin.
     */
    private int height;
    /**
     * 圆形菜单用
     */
    private int actionButtonTextSize;
    /**
     * Text sizes picked in findViews: the larger value only when the screen is exactly 1080 pixels
     * wide, the smaller one for any other width.
     */
    private int actionButtonSmallTextSize;
    private int subButtonTextSize;
    private int subButtonSmallSize;
    /**
     * Title bar text; tapping it loads the underling list for approvalDate, and choosing an
     * underling puts that name in it.
     */
    TextView Title;
    private ImageView mImgOpen;
    private String month;

    /**
     * Date sent with each pull-up page request; a non-empty load sets it to approvalDate, so from
     * then on both fields name the same Date object.
     */
    private Date loadedDate;
    /**
     * Day shown in the month and day labels, the day an approval is sent for, and the day whose
     * row decides the floating button's look; the scroll listener sets it to the date of the top
     * visible row.
     */
    private Date approvalDate;
    private String name;
    private String photo;
    private String startMonth;
    /**
     * Result code from the last tapped menu button; approval() sends it and changeAprovalDateShow
     * writes it into the rows for approvalDate.
     */
    private String res;
    /**
     * Person whose records are listed; it is compared with the signed-in customer id to pick the
     * title and to decide whether the button may approve.
     */
    private String userid;
    /**
     * Page number sent with the three-day request. It starts at 1, goes up by one after each
     * non-empty page, and is set back to 1 whenever the day or the person changes.
     */
    private int num = 1;
    private List<SignInEntity> signs = new ArrayList<SignInEntity>();
    /**
     * Value of num saved before a step back one day, put back if that day returns no records.
     */
    private int tempNum;
    List<MyUnderlingSignsStateEntity> underlingSigns = new ArrayList<MyUnderlingSignsStateEntity>();
    /**
     * Chooses which arrow icon the title shows when an underling list arrives.
     */
    private boolean IsOpen = true;
    private List<MyUnderlingSignsStateEntity> data = new ArrayList<MyUnderlingSignsStateEntity>();
    private ListUnderlingStatesAdapter madapter;
    /**
     * Layout params of the underling dialog's content, used to cap its height when there are many
     * entries.
     */
    FrameLayout.LayoutParams para;

    /**
     * On opening, all six sub-buttons are made visible again, because closeActionMenu may have set
     * them to GONE.
     */
    private FloatingActionMenu.MenuStateChangeListener stateListener = new FloatingActionMenu.MenuStateChangeListener() {

        @Override
        public void onMenuOpened(FloatingActionMenu floatingAct) {
            btNormal.setVisibility(View.VISIBLE);
            btLate.setVisibility(View.VISIBLE);
            btLeave.setVisibility(View.VISIBLE);
            btLateAndLeave.setVisibility(View.VISIBLE);
            btAbs.setVisibility(View.VISIBLE);
            btRest.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMenuClosed(FloatingActionMenu floatingAct) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_list);
        // The order matters: views and screen sizes must exist before the menu is built, and
        // actionButton and tvAction must exist before getIntentData starts a load whose response
        // changes them.
        findViews();
        setCircleFloatingMenu();
        setViews();
        getIntentData();
    }

    private void findViews() {
        lvSigns = (PullToRefreshListView) findViewById(R.id.lv_signs);
        listView = lvSigns.getRefreshableView();

        ibChangeViewType = (ImageButton) findViewById(R.id.ib_change_view_type);
        nextDate = (ImageView) findViewById(R.id.iv_approval_next_date);
        preDate = (ImageView) findViewById(R.id.iv_approval_pre_date);
        tvMonth = (TextView) findViewById(R.id.tv_approval_month);
        tvDay = (TextView) findViewById(R.id.tv_approval_day);

        ibChangeViewType.setOnClickListener(this);
        nextDate.setOnClickListener(this);
        preDate.setOnClickListener(this);

        width = ActivityUtil.getScreenWidthMetrics(this);
        height = ActivityUtil.getScreenHeightMetrics(this);
        // A width of exactly 1080 px gets the larger text sizes; every other width, smaller or
        // larger, gets the smaller ones.
        actionButtonTextSize = (width == 1080) ? 20 : 16;
        actionButtonSmallTextSize = (width == 1080) ? 14 : 13;
        subButtonTextSize = (width == 1080) ? 18 : 16;
        subButtonSmallSize = (width == 1080) ? 16 : 14;

        Title = (TextView) findViewById(R.id.title_tv_title);
        Title.setOnClickListener(this);
        mImgOpen = (ImageView) findViewById(R.id.title_calendar_iv_open);
        mImgOpen.setVisibility(View.VISIBLE);
    }

    private void setViews() {

        adapter = new ListSignsAdapter(signs, this);
        listView.setAdapter(adapter);
        // Empty footer row so the last records can scroll clear of the floating button; its
        // position comes after all rows of signs.
        View v = android.view.View.inflate(this, R.layout.list_item_signs_space, null);
        listView.addFooterView(v);

        // Only pulling up from the end triggers a refresh, and the list cannot scroll while a page
        // is loading.
        lvSigns.setScrollingWhileRefreshingEnabled(false);
        lvSigns.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lvSigns.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateFormat.getDateTimeInstance().format(new Date());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                // Loads the next page for loadedDate with the current num.
                execute();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // When scrolling starts or stops, the date of the top visible row becomes
                // approvalDate, so the date labels and the floating button follow the day at the
                // top. A position past the end of signs, such as the footer, keeps the previous
                // date.
                int pos = listView.getFirstVisiblePosition();
                if (pos < signs.size()) {
                    approvalDate = StringUtil.parseStringToDate(signs.get(pos).getDate());
                }
                setDateShow(approvalDate);
                // Scans from the top visible row down for the first row on approvalDate.
                changApprovalTvShow(listView.getFirstVisiblePosition(), signs);
            }

            @Override
            public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the menu; returning false lets the list still
                // handle the touch and scroll.
                actionMenu.close(true);
                return false;
            }
        });
    }

    /**
     * Asks the server for the underling list for the given day, sending the customer id, the
     * company id and the manager string from preferences.
     */
    private void getStateListForDate(Date date) {
        HttpUtil.getStateListForDate(SharedPrefUtil.getCustomerId(),
                StringUtil.formatDateToString(date), SharedPrefUtil.getCompanyId(),
                SharedPrefUtil.getManagerStr(), new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        DialogUtil.cancleLoadingDialog();
                        try {
                            JSONObject json = JsonUtil.parseToJsonObj(responseString);
                            // msg is read before the success check, so a reply without it throws,
                            // is logged by the catch, and nothing is shown.
                            JSONArray array = json.getJSONArray("msg");
                            if (JsonUtil.isSuccess(json)) {
                                if (array.length() > 0) {
                                    // A non-empty reply replaces underlingSigns and opens a new
                                    // picker dialog; an empty one only clears the previous
                                    // picker's adapter.
                                    underlingSigns = new Gson().fromJson(
                                            array.toString(),
                                            new TypeToken<List<MyUnderlingSignsStateEntity>>() {
                                            }.getType());
                                    if (IsOpen) {
                                        mImgOpen.setImageResource(R.drawable.ic_bottom);
                                    } else {
                                        mImgOpen.setImageResource(R.drawable.ic_top);
                                    }
                                    setStateShow(underlingSigns);
                                } else {
                                    madapter.clear();
                                    madapter.notifyDataSetChanged();
                                }
                            } else {
                                JsonUtil.toastWrongMsg(ApprovalListActivity.this, json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        DialogUtil.cancleLoadingDialog();
                    }
                });
    }

    /**
     * Builds a new picker dialog with its own adapter on every call, so madapter always points at
     * the latest list.
     */
    private void setStateShow(List<MyUnderlingSignsStateEntity> underlingSigns) {
        /** 取得自定义View */
        View viewUnderlings = android.view.View.inflate(ApprovalListActivity.this,
                R.layout.dialog_listview2, null);
        ListView LV = (ListView) viewUnderlings.findViewById(R.id.dialog_listview_LV);
        madapter = new ListUnderlingStatesAdapter(ApprovalListActivity.this, underlingSigns);
        LV.setAdapter(madapter);

        final Dialog dialogUnderlings = new Dialog(ApprovalListActivity.this, R.style.dialog);
        dialogUnderlings.setContentView(viewUnderlings);
        dialogUnderlings.show();
        para = (android.widget.FrameLayout.LayoutParams) viewUnderlings
                .getLayoutParams();
        // Over five entries the dialog is capped at 230 dp and the list scrolls; five or fewer
        // keep the height from the layout.
        if (underlingSigns.size() > 5) {
            para.height = DialogUtil.dip2px(ApprovalListActivity.this, 230.0F);
            viewUnderlings.setLayoutParams(para);
        }
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The chosen entry becomes the listed person; num was set to 1 when the title was
                // tapped, so the reload starts at the first page and clears the old rows.
                userid = madapter.getData().get(pos).getId();
                name = madapter.getData().get(pos).getName();
                photo = madapter.getData().get(pos).getPhoto();
                Title.setText(madapter.getData().get(pos).getName() + "考勤审批");
                getThreeDaysSigns(approvalDate, true);
                dialogUnderlings.cancel();
            }
        });
    }

    /**
     * Pull-up load: fetches the next page for loadedDate using the current num.
     */
    public void execute() {
        getThreeDaysSigns(loadedDate, false);
    }

    @SuppressLint("SimpleDateFormat")
    private void getIntentData() {
        // The caller must pass the user id, photo, name, date and start month under these keys.
        Bundle bundle = getIntent().getExtras();
        userid = bundle.getString("INTENT_KEY_CALENDAR_USERID");
        photo = bundle.getString("INTENT_KEY_CALENDAR_PHOTO");
        name = bundle.getString("INTENT_KEY_CALENDAR_NAME");
        loadedDate = (Date) bundle.getSerializable("INTENT_KEY_CALENDAR_DATE");
        // From here both fields refer to the one Date from the intent, so a setTime on either
        // moves both until one is assigned a new object.
        approvalDate = loadedDate;

        startMonth = bundle.getString("INTENT_KEY_CALENDAR_START_MONTH");

        // The signed-in user's own records get the fixed title; anyone else's get their name
        // followed by the title suffix.
        if (SharedPrefUtil.getCustomerId().equals(userid)) {
            TitleUtils.setTitleBarForApprovalList(this,
                    getResources().getString(R.string.title_approval_me), this);
        } else {
            TitleUtils.setTitleBarForApprovalList(this, (name + getResources().getString(
                    R.string.title_approval_others)), this);
        }

        setDateShow();
        // The first load seeks to the top, so the empty list is filled with page 1 for the date
        // passed in.
        getThreeDaysSigns(loadedDate, false);
    }

    @SuppressLint("SimpleDateFormat")
    private void getThreeDaysSigns(Date date, final boolean ifSeekToFirst) {
        // During a pull-up the refresh header already shows progress, so the loading dialog is
        // shown only for other loads.
        if (!lvSigns.isRefreshing()) {
            DialogUtil.showLoadingDialog(this);
        }
        HttpUtil.signListForThreeDays(userid, new SimpleDateFormat("yyyy-MM-dd").format(date), num
                + "", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = JsonUtil.parseToJsonObj(responseString);
                    // msg is read before the success check; if it is missing, the catch logs it,
                    // dismisses the dialog, and finally still ends the refresh.
                    JSONArray array = json.getJSONArray("msg");
                    if (JsonUtil.isSuccess(json)) {
                        if (array.length() > 0) {
                            if (ifSeekToFirst) {
                                // The old rows are cleared only once new rows have arrived, so an
                                // empty day leaves the previous rows in place.
                                adapter.clear();
                            }
                            closeActionMenu();
                            // Later pull-ups page from the day being approved; after this
                            // assignment loadedDate and approvalDate are the same object.
                            loadedDate = approvalDate;
                            actionButton.setVisibility(View.VISIBLE);
                            // The next request asks for the following page: after the first load
                            // num is 2, so the next pull-up asks for page 2.
                            num++;
                            List<SignInEntity> signsThree = new Gson().fromJson(array.toString(),
                                    new TypeToken<List<SignInEntity>>() {
                                    }.getType());
                            // Sorted before the scan so that changApprovalTvShow, starting at
                            // index 0, meets the first row on approvalDate in display order.
                            sortData(signsThree);
                            changApprovalTvShow(0, signsThree);
                            adapter.add(signsThree);
                            adapter.notifyDataSetChanged();
                            if (ifSeekToFirst) {
                                listView.setSelection(0);
                            }
                            DialogUtil.cancleLoadingDialog();
                        }
                    } else if (!JsonUtil.isSuccess(json)) {
                        actionButton.setVisibility(View.VISIBLE);
                        JsonUtil.toastWrongMsg(ApprovalListActivity.this, json);
                        DialogUtil.cancleLoadingDialog();
                    }

                    // When a step back one day finds no records, this undoes it: num returns to
                    // the saved tempNum and approvalDate moves forward 86,400,000 ms (24 × 3600 ×
                    // 1000), which moves loadedDate too while both share one object.
                    if (array.length() == 0 && ifSeekToFirst) {
                        DialogUtil.cancleLoadingDialog();
                        num = tempNum;
                        long secondStampNow = approvalDate.getTime();
                        long secondStampTomorrow = secondStampNow + 24 * 3600 * 1000;
                        approvalDate.setTime(secondStampTomorrow);
                        setDateShow(approvalDate);
                    }

                    // An empty page from a pull-up only closes the dialog; num is left unchanged.
                    if (array.length() == 0 && !ifSeekToFirst) {
                        DialogUtil.cancleLoadingDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.cancleLoadingDialog();
                } finally {
                    // The finally block ends the pull-up spinner on every path of the success
                    // handler, including a failed parse.
                    if (lvSigns.isRefreshing()) {
                        lvSigns.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                DialogUtil.cancleLoadingDialog();
            }
        });
    }

    /**
     * 按日期降序排序，同一天按序号降序
     */
    @SuppressLint("SimpleDateFormat")
    protected void sortData(List<SignInEntity> signsThree) {
        Collections.sort(signsThree, new Comparator<SignInEntity>() {
            @Override
            public int compare(SignInEntity lhs, SignInEntity rhs) {
                // Each comparison parses both yyyy-MM-dd dates and takes rhs minus lhs in
                // milliseconds. For example, lhs one day before rhs gives 86,400,000, a positive
                // result, so lhs sorts after rhs and later days come first.
                int tag = 0;
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    long l_lhs = simpleDateFormat.parse(lhs.getDate()).getTime();
                    long l_rhs = simpleDateFormat.parse(rhs.getDate()).getTime();
                    tag = (int) (l_rhs - l_lhs);
                    if (tag == 0) {
                        // On the same day the num fields are parsed as integers and compared the
                        // same way, so higher numbers come first.
                        tag = Integer.parseInt(rhs.getNum()) - Integer.parseInt(lhs.getNum());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A date or number that cannot be parsed makes the pair compare as equal.
                    tag = 0;
                }
                return tag;
            }
        });
    }

    /**
     * Sets the floating button from the first row at or after firstPosition whose date equals
     * approvalDate, then stops; if no row matches, the button stays as it was.
     */
    private void changApprovalTvShow(int firstPosition, List<SignInEntity> signsThree) {
        String time = StringUtil.formatDateToString(approvalDate);
        Resources res = getResources();
        for (int i = firstPosition; i < signsThree.size(); i++) {
            SignInEntity temp = signsThree.get(i);
            if (time.equals(temp.getDate())) {
                String state = temp.getState(); // 是否已审批
                String attRes = temp.getAttres(); // 审批结果
                // State "0" is unapproved. A signed-in user who is viewing their own records and
                // is not a manager gets a blue, unclickable button; anyone else gets the red
                // approval button, clickable so the menu can open.
                if ("0".equals(state)) {// 未审批
                    if (SharedPrefUtil.getCustomerId().equals(userid) && !StringUtil.isManager()) {
                        if (SharedPrefUtil.getCustomerId().equals(userid) && !StringUtil.isManager()) {
                            tvAction.setText(res.getString(R.string.no_seen));
                            tvAction.setTextSize(actionButtonSmallTextSize);
                            actionButton.setBackgroundResource(R.drawable.shape_blue_point);
                            actionButton.setClickable(false);
                        }
                    } else {
                        tvAction.setText(res.getString(R.string.approval));
                        tvAction.setTextSize(actionButtonTextSize);
                        actionButton
                                .setBackgroundResource(R.drawable.selector_approval_red_point);
                        actionButton.setClickable(true);
                    }
                } else {// 已审批
                    // Approved rows map the result code to the label of the menu button that sends
                    // it: 00 normal, 01 rest, 02 late, 03 leave early, 04 both, 05 absent. Any
                    // other code shows the plain seen label.
                    if ("p_att_res_00".equals(attRes)) {
                        tvAction.setText(res.getString(R.string.normal));
                        tvAction.setTextSize(actionButtonTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_green_point);
                    } else if ("p_att_res_01".equals(attRes)) {
                        tvAction.setText(res.getString(R.string.rest));
                        tvAction.setTextSize(actionButtonTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_green_point);
                    } else if ("p_att_res_02".equals(attRes)) {
                        tvAction.setText(res.getString(R.string.sign_state_late));
                        tvAction.setTextSize(actionButtonTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
                    } else if ("p_att_res_03".equals(attRes)) {
                        tvAction.setText(res.getString(R.string.sign_state_leave_early));
                        tvAction.setTextSize(actionButtonTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
                    } else if ("p_att_res_04".equals(attRes)) {
                        tvAction.setText(res.getString(R.string.sign_state_late_and_leave_early));
                        // This label is longer, so it uses the smaller text size, as do the
                        // no-seen and seen labels.
                        tvAction.setTextSize(actionButtonSmallTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
                    } else if ("p_att_res_05".equals(attRes)) {
                        tvAction.setText(res.getString(R.string.sign_state_absent));
                        tvAction.setTextSize(actionButtonTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
                    } else {
                        tvAction.setText(res.getString(R.string.be_seen));
                        tvAction.setTextSize(actionButtonSmallTextSize);
                        actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
                    }
                    // An approved day can never be approved again from here, whatever its result.
                    actionButton.setClickable(false);
                }
                break;
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setDateShow() {
        month = new SimpleDateFormat("M").format(loadedDate);
        tvMonth.setText(month + "月");
        tvDay.setText(new SimpleDateFormat("dd").format(loadedDate));
    }

    @SuppressLint("SimpleDateFormat")
    private void setDateShow(Date date) {
        try {
            tvMonth.setText(new SimpleDateFormat("M").format(date) + "月");
            tvDay.setText(new SimpleDateFormat("dd").format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private boolean isToday(Date date) {
        // Only the yyyy-MM-dd strings are compared, so the time of day is ignored.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = simpleDateFormat.format(new Date());
        return today.equals(simpleDateFormat.format(date));
    }

    @SuppressLint("SimpleDateFormat")
    private boolean isMonthFirst(Date date) {
        // Builds year-startMonth-01 with the year of the given date and compares it with the
        // date's own yyyy-MM-dd string; startMonth 3 becomes 03, so the check matches the first
        // day of that month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String year = new SimpleDateFormat("yyyy").format(date);
        StringBuilder monthFirst = new StringBuilder(year).append("-")
                .append(handleMonth(startMonth)).append("-").append("01");
        return (monthFirst.toString()).equals(simpleDateFormat.format(date));
    }

    private String handleMonth(String month) {
        // Any length other than two gets one leading zero, so "3" becomes "03".
        if (month.length() != 2) {
            month = "0" + month;
        }
        return month;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_approval_next_date:
                // Moving forward stops at today; the back button has no such limit.
                if (isToday(approvalDate)) {
                    Toast.makeText(this,
                            getResources().getString(R.string.toast_is_today_already),
                            Toast.LENGTH_SHORT).show();
                } else {
                    num = 1;
                    // Assigning first makes loadedDate the same object as approvalDate, so
                    // the setTime below advances both fields by one day.
                    loadedDate = approvalDate;
                    long secondStampNow = loadedDate.getTime();
                    long secondStampTomorrow = secondStampNow + 24 * 3600 * 1000;
                    loadedDate.setTime(secondStampTomorrow);
                    setDateShow();
                    // Reloads from page 1 for the new day and replaces the rows.
                    getThreeDaysSigns(loadedDate, true);
                }
                break;
            case R.id.iv_approval_pre_date:
                // tempNum keeps the current page count so it can be restored if the previous day
                // has no records. The step back changes approvalDate in place, so loadedDate
                // changes too while both fields share one object.
                tempNum = num;
                num = 1;
                long secondStampNow = approvalDate.getTime();
                long secondStampTomorrow = secondStampNow - 24 * 3600 * 1000;
                approvalDate.setTime(secondStampTomorrow);
                setDateShow(approvalDate);
                // Reloads the earlier day from page 1; if it is empty, the success handler
                // restores both the date and num.
                getThreeDaysSigns(approvalDate, true);
                break;
            case R.id.ib_change_view_type:
                // Closes the menu and the picture dialog before leaving, so neither is left open
                // behind the map view.
                closeActionMenu();
                DialogUtil.cancleShowPicDialog();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_CALENDAR_USERID", userid);
                bundle.putString("INTENT_KEY_CALENDAR_PHOTO", photo);
                bundle.putSerializable("INTENT_KEY_CALENDAR_DATE", loadedDate);
                bundle.putString("INTENT_KEY_CALENDAR_START_MONTH", startMonth);
                // A null name is sent as an empty string. Request code 4 is the code
                // onActivityResult checks for.
                bundle.putSerializable("INTENT_KEY_CALENDAR_NAME", (name == null) ? "" : name);
                ActivityUtil.startActivityForResult(this, ApprovalActivity.class,
                        4, bundle);
                break;
            case R.id.title_iv_left:
                // The title's left button hands the current approval day back to the caller, the
                // same as the system back button.
                loadedDate = approvalDate;
                setResult(RESULT_OK, new Intent().putExtra("date", loadedDate));
                finish();
                overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
                break;
            case R.id.title_tv_title:
                // Sets num to 1 so that the reload after choosing an underling starts at the first
                // page.
                num = 1;
                getStateListForDate(approvalDate);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the result in res for userid on approvalDate. On success the local rows are updated in
     * place rather than reloaded. The loading dialog is dismissed on every path.
     */
    private void approval() {
        DialogUtil.showLoadingDialog(this);
        HttpUtil.appproval(userid, StringUtil.formatDateToString(approvalDate), res,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject json = JsonUtil.parseToJsonObj(responseString);
                            if (JsonUtil.isSuccess(json)) {
                                closeActionMenu();
                                changeAprovalDateShow();
                            } else {
                                JsonUtil.toastWrongMsg(ApprovalListActivity.this, json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeActionMenu();
                        }
                        DialogUtil.cancleLoadingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        closeActionMenu();
                        DialogUtil.cancleLoadingDialog();
                    }
                });
    }

    private void changeAprovalDateShow() {
        // Every row dated approvalDate is marked state "1" with result res. changApprovalTvShow
        // then turns the button from the red approval button into the result's label and makes it
        // unclickable.
        for (int i = 0; i < signs.size(); i++) {
            String changedDate = StringUtil.formatDateToString(approvalDate);
            SignInEntity temp = signs.get(i);
            String date = temp.getDate();
            if (changedDate.equals(date)) {
                temp.setState("1");
                temp.setAttres(res);
            }
        }

        changApprovalTvShow(0, signs);
        adapter.notifyDataSetChanged();
    }

    /**
     * 接收地图视图返回的日期
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The map view hands back the day it showed; back from there returns no date.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            // Both fields get the same returned Date, so later setTime calls move them together.
            approvalDate = loadedDate = (Date) data.getSerializableExtra("date");
            // The day may have changed, so paging starts again from page 1 and the rows are
            // replaced.
            num = 1;
            setDateShow(approvalDate);
            getThreeDaysSigns(approvalDate, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the approval day back as the "date" result, the same as the title's left button.
        loadedDate = approvalDate;
        setResult(RESULT_OK, new Intent().putExtra("date", loadedDate));
        finish();
        overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity rather than a child view also close the menu.
        actionMenu.close(true);
        return super.onTouchEvent(event);
    }

    /**
     * Label inside actionButton; changApprovalTvShow sets its text and size for each day's state.
     */
    private TextView tvAction;

    public void setCircleFloatingMenu() {
        tvAction = new TextView(this);
        tvAction.setText("审批");
        tvAction.setTextColor(Color.WHITE);
        tvAction.setTextSize(actionButtonTextSize);

        // Sizes are fractions of the screen width. On a 1080 px screen the main button is 1080 ×
        // 21 / 100 = 226 px after integer division and each sub-button is 162 px; the bottom
        // margin is one twentieth of the height.
        FloatingActionButton.LayoutParams actionlp = new FloatingActionButton.LayoutParams(width * 21 / 100, width * 21 / 100);
        actionlp.bottomMargin = height / 20;

        actionButton = new FloatingActionButton.Builder(this).setContentView(tvAction)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER)
                .setBackgroundDrawable(R.drawable.selector_approval_red_point)
                .setLayoutParams(actionlp).build();

        // Stays unclickable until a loaded row shows an unapproved day that this viewer may
        // approve.
        actionButton.setClickable(false);

        // One builder is reused, but every build sets the content, layout and background again, so
        // nothing carries over from the previous button.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);

        TextView tvNormal = new TextView(this);
        tvNormal.setText("正常");
        tvNormal.setTextColor(Color.WHITE);
        tvNormal.setTextSize(subButtonTextSize);
        FrameLayout.LayoutParams normallp = new FrameLayout.LayoutParams(width * 15 / 100,
                width * 15 / 100);
        btNormal = itemBuilder
                .setContentView(tvNormal)
                .setLayoutParams(normallp)
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.selector_approval_yellow_point))
                .build();
        btNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sub-button stores its own result code in res before approval(), because
                // approval() reads res when it sends the request.
                res = "p_att_res_00";
                approval();
            }
        });

        TextView tvRest = new TextView(this);
        tvRest.setText("休息");
        tvRest.setTextColor(Color.WHITE);
        tvRest.setTextSize(subButtonTextSize);
        btRest = itemBuilder
                .setContentView(tvRest)
                .setLayoutParams(normallp)
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.selector_approval_yellow_point))
                .build();
        btRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                res = "p_att_res_01";
                approval();
            }
        });

        TextView tvLate = new TextView(this);
        tvLate.setText("迟到");
        tvLate.setTextColor(Color.WHITE);
        tvLate.setTextSize(subButtonTextSize);
        btLate = itemBuilder
                .setContentView(tvLate)
                .setLayoutParams(normallp)
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.selector_approval_red_point))
                .build();
        btLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                res = "p_att_res_02";
                approval();
            }
        });

        TextView tvAbs = new TextView(this);
        tvAbs.setText("旷工");
        tvAbs.setTextColor(Color.WHITE);
        tvAbs.setTextSize(subButtonTextSize);
        btAbs = itemBuilder
                .setContentView(tvAbs)
                .setLayoutParams(normallp)
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.selector_approval_red_point))
                .build();
        btAbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                res = "p_att_res_05";
                approval();
            }
        });

        TextView tvLeave = new TextView(this);
        tvLeave.setText("早退");
        tvLeave.setTextColor(Color.WHITE);
        tvLeave.setTextSize(subButtonTextSize);
        btLeave = itemBuilder
                .setContentView(tvLeave)
                .setLayoutParams(normallp)
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.selector_approval_red_light_point))
                .build();
        btLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                res = "p_att_res_03";
                approval();
            }
        });

        TextView tvLateAndLeave = new TextView(this);
        tvLateAndLeave.setText("迟+退");
        tvLateAndLeave.setTextColor(Color.WHITE);
        tvLateAndLeave.setTextSize(subButtonSmallSize);
        btLateAndLeave = itemBuilder
                .setContentView(tvLateAndLeave)
                .setLayoutParams(normallp)
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.selector_approval_red_light_point))
                .build();
        btLateAndLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                res = "p_att_res_04";
                approval();
            }
        });
        // The menu spans angles 180 to 360 around the button at the bottom centre, with the
        // sub-buttons in the order they are added here.
        actionMenu = new FloatingActionMenu.Builder(this).addSubActionView(btNormal)
                .addSubActionView(btLate).addSubActionView(btLeave)
                .addSubActionView(btLateAndLeave).addSubActionView(btAbs)
                .addSubActionView(btRest).attachTo(actionButton).setStartAngle(180).setEndAngle(360)
                .build();

        actionMenu.setStateChangeListener(stateListener);
    }

    /**
     * Closes the menu with animation; if it still reports being open, the six sub-buttons are
     * hidden, and stateListener shows them again when it next opens.
     */
    private void closeActionMenu() {
        actionMenu.close(true);
        if (actionMenu.isOpen()) {
            btNormal.setVisibility(View.GONE);
            btLate.setVisibility(View.GONE);
            btLeave.setVisibility(View.GONE);
            btLateAndLeave.setVisibility(View.GONE);
            btAbs.setVisibility(View.GONE);
            btRest.setVisibility(View.GONE);
        }
    }

}
