/*
 * Runs the main sign-in screen: a pull-to-load list of the user's sign-in records, a repeating
 * location fix, and a sign-in flow that posts the address, coordinates, a note and an optional
 * photo. onCreate must run in order: the version check, the sliding menu, the receiver, the photo,
 * the view lookups (which create the location client), then setViews (which starts location and
 * attaches the adapter), and then the first page request. The location listener and the auto
 * sign-in thread share bdLocation and the class monitor, so that thread can wait for the first
 * fix. A sign-in goes signIn, prepareSignIn, then an optional compression thread that posts to
 * handler, then sendSignIn, and on success updateData puts the new record at the top of the list.
 */
package com.zentalin.dkm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentalin.dkm.activity.approval.CalendarActivity;
import com.zentalin.dkm.activity.team.TeamJoinTeamActivity;
import com.zentalin.dkm.activity.team.TeamMainActivity;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.team.UserInfoActivity;
import com.zentalin.dkm.activity.vacation.VacationActivity;
import com.zentalin.dkm.adapter.ListSignsAdapter;
import com.zentalin.dkm.biz.GetPicTask;
import com.zentalin.dkm.entity.SignInEntity;
import com.zentalin.dkm.entity.VersionEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.GuideHelper;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.ShareUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.zentalin.dkm.view.MySlidingMenuView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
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

@SuppressLint("SimpleDateFormat")
public class MainListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Follows the activity's pause, resume and destroy calls; the location listener ignores fixes
	 * while it is null.
	 */
	private MapView mapView;
	private PullToRefreshListView lvSigns;
	private ListView listView;
	private ImageButton ibVacation;
	private ImageButton ibShare;
	private ImageButton ibChangeViewType;
	private ImageView ivSignIn;
	private ImageView ivVacation;

	/**
	 * Set by onActivityResult from the gallery or camera, read by signIn, and set back to null
	 * after every sign-in response, success or failure.
	 */
	private String picPath;
	/**
	 * The values from the last sign-in attempt; updateData reuses latitude and longitude for the
	 * row it adds.
	 */
	private String addr;
	private String latitude;
	private String longitude;
	private String notes;
	
	//三天内的签到list
	private List<SignInEntity> signs = new ArrayList<SignInEntity>();
	/**
	 * Wraps the same signs list: getThreeDaysSigns appends through adapter.add, while updateData
	 * changes signs directly and then notifies.
	 */
	private ListSignsAdapter adapter;
	// 百度地图相关
	private LocationClient locationClient;
	/**
	 * The latest fix, written by the location listener and read on the main thread and by the auto
	 * sign-in thread; while it is null, a tap on the sign-in button does nothing.
	 */
	public BDLocation bdLocation;
	//图片压缩后file的size
	private double maxSize = 88;
	//请求签到列表时传的页数参数
	private int num = 1; 
	//用来记录地图第一次获取定位，默认isFirstLocate是true，即第一次加载
	private boolean isFirstLocate = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private VacationReceiver receiver;
	
	//引导语的最上面的子标题
	private RelativeLayout rlSubTitle;
	
	//引导语container
	private LinearLayout llGuide;
	//引导语的五个text
	private TextView tvPre;
	/**
	 * tvMid and tvSpe02 are shown only in the five-part guide layout; the three-part layout hides
	 * them.
	 */
	private TextView tvMid;
	private TextView tvSpe01;
	private TextView tvSpe02;
	private TextView tvPost;
	
	//引导语的type,不同int有不同的操作,默认值是0
	private int guideType;
	//引导语的四种任务type
	public static final int GUIDE_TEAM_USERINFO_SET_PHOTO = 4;
	/**
	 * These match the integer "type" the guide request returns; seekToActivityByGuideType opens a
	 * screen for each, and type 99 closes the banner instead.
	 */
	public static final int GUIDE_TEAM_USERINFO_SET_NAME = 3;
	public static final int GUIDE_TEAM_MANAGER_SET_SUPERIOR = 2;
	public static final int GUIDE_TEAM_MAIN_EDIT_TEAM = 1;

	/**
	 * Runs on the main thread and handles two message kinds: compression finished (the request
	 * params arrive in obj) and first fix ready (open the sign-in dialog). onBackPressed also uses
	 * it for the delayed exit reset.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == ConstUtil.MESSAGE_WHAT_COMPRESS_FILE_OK)
			{
				sendSignIn((RequestParams)msg.obj);
			}else if(msg.what == ConstUtil.MESSAGE_WHAT_GET_LOCATION_OK)
			{
				//定位完成后自动弹出签到dialog
				String nowTime = new SimpleDateFormat("MM/dd HH:mm").format(new Date());
				// The address shown is the one from the latest fix at the moment the message is
				// handled.
				DialogUtil.signInDialog(MainListActivity.this, nowTime, bdLocation.getAddrStr(), MainListActivity.this);
			}
		}
	};
	
	/**
	 * Must exist before getUserPhoto runs, because both the cached-bitmap path and the image load
	 * callback write into it.
	 */
	private MySlidingMenuView menuView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);
		
		// Sends a request only while the application's check flag is set; a successful response
		// clears the flag, and exiting through onBackPressed sets it again.
		checkVersion();
		
		makeSlidingMenu();

		registerVactionReceiver();
		//必须在slideMenuView实例之后
		getUserPhoto();
		
		// Must come before isHaveUnderApprVacation and setViews, which use ivVacation,
		// locationClient and listView looked up here.
		findViews();
		isHaveUnderApprVacation();
		setViews();
		// First page request; num starts at 1.
		getThreeDaysSigns(new Date(), false);
	}

	private void isHaveUnderApprVacation()
	{
		// The same toggle also runs in onResume, in onNewIntent and when the vacation broadcast
		// arrives.
		BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
	}
	
	//判断是否取本地头像
	private void getUserPhoto() {
		// Prefers the bitmap cached in the application. If none is cached and a photo URL is
		// stored, it loads a 120x120 copy and caches it; on a failed load the menu keeps the
		// URL-based photo set in makeSlidingMenu.
		if (BaseApplication.getInstance().getUserPhoto() == null) {
			if (!TextUtils.isEmpty(SharedPrefUtil.getPhotoUrl())) 
			{							
				ImageLoader.getInstance().loadImage(
						SharedPrefUtil.getPhotoUrl(),
						new ImageSize(120, 120), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								BaseApplication.getInstance().setUserPhoto(loadedImage);
								menuView.setUserPhoto(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		}else {
			//这里每次都会setuserphoto，优化需要改进
			menuView.setUserPhoto(BaseApplication.getInstance().getUserPhoto());
		}
	}

	private void makeSlidingMenu()
	{
		// Passes this activity as the click listener, so the title's left and right icons land in
		// onClick.
		TitleUtils.setTitleBarForMain(this,"",this);
		StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
		
		menuView = new MySlidingMenuView(this);
		menuView.initSlidingMenu();
		menuView.setSlidingMenu();
		// Sets the photo from its URL first; a loaded bitmap replaces it later through
		// setUserPhoto(Bitmap).
		menuView.setUserPhoto(SharedPrefUtil.getPhotoUrl());
		menuView.setUserName(SharedPrefUtil.getUserName());
	}
	
	/**
	 * 广播
	 */
	private void registerVactionReceiver() {
		 receiver = new VacationReceiver();
		 // Any broadcast with this action re-checks the red dot; the intent's contents are never
		 // read.
		 registerReceiver(receiver, new IntentFilter("RECEIVER_VACATION"));
	}

	
	private void findViews() {
		mapView = (MapView) findViewById(R.id.bmapView);
		//初始化百度定位
		locationClient = new LocationClient(this);
		lvSigns = (PullToRefreshListView) findViewById(R.id.lv_signs);
		// The inner ListView is what the adapter and the footer are attached to.
		listView = lvSigns.getRefreshableView();
		ibVacation = (ImageButton) findViewById(R.id.ib_vacation);
		ibShare = (ImageButton) findViewById(R.id.ib_main_share);
		ibChangeViewType = (ImageButton) findViewById(R.id.ib_change_view_type);
		ivSignIn = (ImageView) findViewById(R.id.iv_main_sign_in);
		ivVacation = (ImageView) findViewById(R.id.iv_have_vacation);
		
		ibVacation.setOnClickListener(this);
		ibShare.setOnClickListener(this);
		ibChangeViewType.setOnClickListener(this);
		ivSignIn.setOnClickListener(this);
		//引导语
		setSubTitle();
	} 

	/**
	 * Also called from onNewIntent, which looks the views up again and fetches the guide text
	 * again.
	 */
	private void setSubTitle() {
		rlSubTitle = (RelativeLayout) findViewById(R.id.rl_main_subtitle);
		llGuide = (LinearLayout) findViewById(R.id.ll_fresh_guide);
		tvPre = (TextView) findViewById(R.id.tv_pre_text);
		tvSpe01 = (TextView) findViewById(R.id.tv_one_special);
		tvMid = (TextView) findViewById(R.id.tv_mid_text);
		tvSpe02 = (TextView) findViewById(R.id.tv_two_special);
		tvPost = (TextView) findViewById(R.id.tv_post_text);
		
		tvSpe01.setOnClickListener(this);
		tvSpe02.setOnClickListener(this);
		
		// Clicking the whole row only matters in the three-part layout; setGuideShow switches
		// which views are clickable.
		llGuide.setOnClickListener(this);
		
		getGuideStr();
	}

	/**
	 * While the stored flag is off, it collapses the banner without a request. Otherwise "type" is
	 * parsed into guideType before the 99 check, so a non-numeric type throws, is caught and
	 * printed, and leaves the banner as it was. A type of 99 also clears the flag, so later calls
	 * skip the request.
	 */
	private void getGuideStr()
	{ 
		//控制没有任务时不显示整个引导语
		if (SharedPrefUtil.getIsShowSubtitle()) {
			HttpUtil.getGuideStr(SharedPrefUtil.getCustomerId(),SharedPrefUtil.getCompanyId(),SharedPrefUtil.getManagerStr(), new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					try {
						JSONObject obj = JsonUtil.parseToJsonObj(arg2);
						if (JsonUtil.isSuccess(obj)) {
							guideType = Integer.parseInt(obj.getString("type"));
							//type为99则关闭引导语
							if ("99".equals(obj.getString("type"))) {
								closeGuideShow();
								//操作完之后将状态改为false
								SharedPrefUtil.setIsShowSubtitle(false);
							} else {
								List<String> guideStrs = StringUtil.parseStringToList(obj.getString("msg"));
								Log.i("info", "guideStrs:"+guideStrs);
								setGuideShow(guideStrs);
							}
						}else
						{
							JsonUtil.toastWrongMsg(MainListActivity.this, obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
		}else {
			closeGuideShow();
		}
	}   

	/**
	 * Hides the subtitle and sets the top margin of both button columns to 0, so they move up into
	 * the freed space. The casts need both columns to sit in a FrameLayout.
	 */
	private void closeGuideShow() {
		rlSubTitle.setVisibility(View.GONE);
		LinearLayout llLeftBts = (LinearLayout) findViewById(R.id.ll_main_left_bts);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llLeftBts.getLayoutParams();
		lp.topMargin = 0;
		llLeftBts.setLayoutParams(lp);
		LinearLayout llRightBts = (LinearLayout) findViewById(R.id.ll_main_right_bts);
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) llRightBts.getLayoutParams();
		lp1.topMargin = 0;
		llRightBts.setLayoutParams(lp1);
	}

	/**
	 * Five parts mean pre, special, mid, special, post; otherwise it reads three parts: pre,
	 * special, post. Every "1" character is removed from the special parts, so "1abc1" shows as
	 * "abc". In the five-part layout each special part opens its own fixed screen; in the
	 * three-part layout the whole row opens the screen chosen by guideType.
	 */
	private void setGuideShow(List<String> guideStrs) {
		if (GuideHelper.isHaveTwoSpeciel(guideStrs)) {
			llGuide.setClickable(false);
			tvSpe01.setClickable(true);
			tvSpe02.setClickable(true);
			tvPre.setText(guideStrs.get(0));
			tvSpe01.setText(guideStrs.get(1).replace("1", ""));
			tvMid.setText(guideStrs.get(2));
			tvSpe02.setText(guideStrs.get(3).replace("1", ""));
			tvPost.setText(guideStrs.get(4));

			tvMid.setVisibility(View.VISIBLE);
			tvSpe02.setVisibility(View.VISIBLE);
		} else {
			llGuide.setClickable(true);
			tvSpe01.setClickable(false);
			tvSpe02.setClickable(false);
			tvPre.setText(guideStrs.get(0));
			tvSpe01.setText(guideStrs.get(1).replace("1", ""));
			tvPost.setText(guideStrs.get(2));
			
			tvMid.setVisibility(View.GONE);
			tvSpe02.setVisibility(View.GONE);
		}
	}
	
	private void setViews() {
		// The listener is registered before start so that the first fix reaches it and wakes any
		// waiting sign-in thread.
		locationClient.registerLocationListener(new MyLocationListenner());
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		//打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		//设置定位时间间隔
		option.setScanSpan(5000); 
		//返回的定位结果包含地址信息 
		option.setIsNeedAddress(true);
		//定位的精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置是否返回手机的运动方向
		option.setNeedDeviceDirect(true);
		//设置产品线名称
		option.setProdName("打卡么");
		locationClient.setLocOption(option);
		// 开始定位
		locationClient.start();
		
		// The adapter shares the signs list, so updateData's direct changes show after
		// notifyDataSetChanged.
		adapter = new ListSignsAdapter(signs , this);
		listView.setAdapter(adapter);
		
		lvSigns.setScrollingWhileRefreshingEnabled(false);
		// Pulling only from the end makes a pull mean "load more"; onRefresh calls execute, which
		// uses the current num page.
		lvSigns.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lvSigns.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateFormat.getDateTimeInstance().format(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
				execute();
			}
		});
		//给listview增加一个footer
		listView.addFooterView(View.inflate(this, R.layout.list_item_signs_space, null));
	}
	
	//上拉加载更多签到
	public void execute() {
		// Always sends today's date; paging moves forward only through num.
		getThreeDaysSigns(new Date(), false);
	}
	
	/**
	 * Skips the loading dialog during a pull, since the pull indicator already shows progress. The
	 * request uses the customer id, the date as yyyy-MM-dd and page num; each non-empty page is
	 * parsed, sorted on its own, and appended after the rows already loaded.
	 */
	@SuppressLint("SimpleDateFormat") 
	private void getThreeDaysSigns(Date date, final boolean isShowFirst) {
		//在刷新时不增加loading dialog
		if (!lvSigns.isRefreshing()) {
			DialogUtil.showLoadingDialog(this);
		}
		HttpUtil.signListForThreeDays(SharedPrefUtil.getCustomerId(),new SimpleDateFormat("yyyy-MM-dd").format(date),String.valueOf(num),new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
					try {
						JSONObject obj = JsonUtil.parseToJsonObj(arg2);
						JSONArray ary = obj.optJSONArray("msg");
						// msg is read as an array where it is one. An error whose msg is text still
						// gets its toast; its null array then goes to the catch, which closes the dialog.
						if (JsonUtil.isSuccess(obj) && ary.length()>0) {
							// Incremented only for a non-empty successful page, so an empty reply
							// leaves num as it was and the next pull asks for the same page.
							num ++;
							List<SignInEntity> signsThree = new Gson().fromJson(ary.toString(), new TypeToken<List<SignInEntity>>(){}.getType());
							sortData(signsThree);
							adapter.add(signsThree);
							adapter.notifyDataSetChanged();
							//是否滑动到第一条数据
							if (isShowFirst) {
								listView.setSelection(0);
							}
							DialogUtil.cancleLoadingDialog();
						} else if(!JsonUtil.isSuccess(obj))
						{
							JsonUtil.toastWrongMsg(MainListActivity.this, obj);
							DialogUtil.cancleLoadingDialog();
						}
						if (ary.length() == 0) {
							DialogUtil.cancleLoadingDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.cancleLoadingDialog();
					}finally{
						if (lvSigns.isRefreshing()) {
							lvSigns.onRefreshComplete(); 
						}
						//自动跳到请假界面
						ActivityUtil.isAutoSeekToVacation(MainListActivity.this);
						//自动跳到我的假期列表
						ActivityUtil.isAutoSeekToMyVacationList(MainListActivity.this);
						ActivityUtil.isAutoSeekToTeamMemberList(MainListActivity.this);
						//自动显示签到dialog,放在跳转到请假之后
						if (ActivityUtil.isAutoShowSignInDialog()) {
							// Waits on a background thread so the main thread never blocks. The
							// first fix's notifyAll wakes it, and the dialog is then opened on the
							// main thread through handler.
							new Thread(){
								public void run() {
									synchronized (MainListActivity.class) {
										//等待第一次定位完成
										if (bdLocation == null) {
											try {
												MainListActivity.class.wait();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										Message.obtain(handler, ConstUtil.MESSAGE_WHAT_GET_LOCATION_OK).sendToTarget();
									}
								};
							}.start();
						}
					} 
			} 
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				DialogUtil.cancleLoadingDialog();
			}
		});
	}

	/**
	 * Sorts newest date first, and within a date by higher num first. If lhs is one day before
	 * rhs, time2 - time1 = 86400000, which is positive, so lhs sorts after rhs. With the same
	 * date, lhs num "2" and rhs num "3" give 3 - 2 = 1, so "3" comes first. A parse failure
	 * returns 0, which counts as equal.
	 */
	protected void sortData(List<SignInEntity> signsThree) {
		//按日期倒序排列
		Collections.sort(signsThree, new Comparator<SignInEntity>() {
			@Override
			public int compare(SignInEntity lhs, SignInEntity rhs) {
				int i = 0;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					long time1 = sdf.parse(lhs.getDate()).getTime();
					long time2 = sdf.parse(rhs.getDate()).getTime();
					//差值转为int，日期相差过大时会溢出
					i = (int) (time2 - time1);
					//相同时按num排序
					if (i == 0) {
						i = Integer.parseInt(rhs.getNum())-Integer.parseInt(lhs.getNum());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return i;
			}
		});
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Stops the repeating fixes started in setViews; the receiver is unregistered to match
		// onCreate.
		locationClient.stop();
		unregisterReceiver(receiver);
		super.onDestroy();
	}  
 
	class VacationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
		}
	}
	
	/**
	 * The location client calls this once per fix; setScanSpan(5000) in setViews makes the fixes
	 * repeat.
	 */
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mapView == null) {
				return;
			}
			bdLocation = location;
			// The flag makes only the first fix notify every waiting sign-in thread. Later fixes,
			// about every 5000 ms, just replace bdLocation.
			if (isFirstLocate) {
				isFirstLocate = false;
				synchronized (MainListActivity.class) {
					MainListActivity.class.notifyAll();
				}
			}
			
		}
	}
 
	/**
	 * A single handler for the activity's buttons, the title bar, the guide views and the dialog
	 * buttons, since the dialogs are built with this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_change_view_type:
			ActivityUtil.startActivityMainListToMain(this, MainActivity.class);
			break;
		case R.id.ib_vacation:
			ActivityUtil.startActivity(this, VacationActivity.class);
			break;
		case R.id.ib_main_share:
			DialogUtil.shareDialog(this,this);
			break;
		// The chosen picture comes back through onActivityResult, which sets picPath.
		case R.id.dialog_bt_top:
			//相册
			ActivityUtil.openExternalGallery(this, ConstUtil.REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY);
			DialogUtil.cancleSelectPicDialog();
			break;
		case R.id.dialog_bt_bottom:
			//相机
			ActivityUtil.launchCamera(this, ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA);
			DialogUtil.cancleSelectPicDialog();
			break;
		case R.id.tv_share_wechat:
			//分享微信
			ShareUtil.shareWechat(this);
			DialogUtil.cancleShareDialog();
			break;
		case R.id.tv_share_wechatmoments:
			//分享朋友圈
			ShareUtil.shareWechatMoments(this);
			DialogUtil.cancleShareDialog();
			break;
		case R.id.tv_share_qq:
			//分享qq
			ShareUtil.shareQQ(this);
			DialogUtil.cancleShareDialog();
			break;
		case R.id.iv_main_sign_in:
			// Without a fix the tap is ignored, so the dialog can only open once an address
			// exists.
			if (bdLocation != null) {
				String nowTime = new SimpleDateFormat("MM/dd HH:mm").format(new Date());
				DialogUtil.signInDialog(this, nowTime, bdLocation.getAddrStr(), this);
			}
			break;
		case R.id.dialog_iv_pic:
			//拍照
			ActivityUtil.launchCamera(this, ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA);
			break;
		case R.id.dialog_bt_sign_in:
			//签到
			signIn();
			break;
		case R.id.ll_fresh_guide://引导语空白部分
			seekToActivityByGuideType();
			break;
		case R.id.tv_one_special://引导语第一个特殊
			ActivityUtil.startActivityForResult(this, TeamManagerActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM);
			break;
		case R.id.tv_two_special://引导语第二个特殊
			ActivityUtil.startActivityForResult(this, TeamJoinTeamActivity.class, ConstUtil.REQUEST_CODE_OF_MAINLIST_TO_JOINTEAM);
			break;
		case R.id.title_main_iv_left:
			menuView.showMenu();
			break;
		case R.id.title_main_iv_right:
			ActivityUtil.startActivity(this, CalendarActivity.class);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * guideType comes from the last guide response; the default 0 or any unlisted value does
	 * nothing. Tasks three and four open the same screen with the same request code.
	 */
	private void seekToActivityByGuideType() {
		switch (guideType) {
		case GUIDE_TEAM_MAIN_EDIT_TEAM://任务一 编辑团队
			ActivityUtil.startActivityForResult(this, TeamMainActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM_MAIN);
			break;
		case GUIDE_TEAM_MANAGER_SET_SUPERIOR://任务二 设置直接上级，申请管理权限
			Log.i("info", "111");
			ActivityUtil.startActivityForResult(this, TeamManagerActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM);
			break;
		case GUIDE_TEAM_USERINFO_SET_NAME://任务三，完善个人姓名
			ActivityUtil.startActivityForResult(this, UserInfoActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_EDIT_USER_INFO);
			break;
		case GUIDE_TEAM_USERINFO_SET_PHOTO://任务四，完善个人头像
			ActivityUtil.startActivityForResult(this, UserInfoActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_EDIT_USER_INFO);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 签到
	 */
	private void signIn() {
		// The loading dialog is shown before the location check. The fix is copied into fields so
		// that updateData later uses the same coordinates, and an empty note is sent as "".
		DialogUtil.showLoadingDialog(this);
		if (bdLocation != null) {
			addr = bdLocation.getAddrStr();
			latitude = String.valueOf(bdLocation.getLatitude());
			longitude = String.valueOf(bdLocation.getLongitude());
			notes  = TextUtils.isEmpty(DialogUtil.getSignInDialogEtText())? "" : DialogUtil.getSignInDialogEtText();
			prepareSignIn(SharedPrefUtil.getCustomerId(),addr,longitude,latitude,notes,picPath);	
		}
	}

	/**
	 * params:[0]:userid;[1]:addr;[2]:longitude;[3]:latitude;[4]:notes;[5]:picPath
	 * @param params
	 */
	private void prepareSignIn(final String... params)
	{
		try {
			// The server keys take longitude as "loca" and latitude as "lat", in the params order
			// given in the doc comment. A non-empty photo path moves the work to the compression
			// thread; otherwise an empty "photo" is sent at once.
			final RequestParams ps = new RequestParams();
			ps.put("userid", params[0]);
			ps.put("addr", params[1]);
			ps.put("loca", params[2]);
			ps.put("lat", params[3]);
			ps.put("note", params[4]);
			if (!TextUtils.isEmpty(params[5])) {
				compressImageFileInWorkThread(params[5],ps);
			} else{
				ps.put("photo", "");
				sendSignIn(ps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compresses toward maxSize off the main thread, puts the result into the shared params, and
	 * hands them to handler, which calls sendSignIn on the main thread. If the file is missing, it
	 * closes the loading dialog and sends nothing.
	 */
	private void compressImageFileInWorkThread(final String path, final RequestParams ps)
	{
		//压缩也是耗时操作，所以用线程
		new Thread(){
			public void run() {
				try {
					ps.put("photo", BitmapUtil.compressImageFileBeforeUploading(path, maxSize));
					Message msg = Message.obtain();
					msg.what = ConstUtil.MESSAGE_WHAT_COMPRESS_FILE_OK;
					msg.obj = ps;
					handler.sendMessage(msg);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
				}
			};
		}.start();
	}

	private void sendSignIn(RequestParams ps)
	{
		// Both outcomes close the loading dialog and clear picPath, so the next sign-in carries no
		// photo unless one is picked again. A server error only shows a toast and leaves the
		// sign-in dialog open; success closes it and updates the list.
		HttpUtil.signIn(ps, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				DialogUtil.cancleLoadingDialog();
				picPath = null;
				try {
						JSONObject obj = JsonUtil.parseToJsonObj(arg2);
						if (!JsonUtil.isSuccess(obj)) {
							JsonUtil.toastWrongMsg(MainListActivity.this, obj);
						} else {
							DialogUtil.cancleSignInDialog();
							//更新list
							updateData(obj);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				DialogUtil.cancleLoadingDialog();
				picPath = null;
			}
		});
	}
	
	/**
	 * Fills the fields the response lacks from the current top row, and takes the coordinates from
	 * signIn; the new num is one above the top row's, for example "2" becomes "3". If the top row
	 * has an empty latitude, that row is removed and the new one gets num "1". signs must not be
	 * empty here.
	 */
	private void updateData(JSONObject obj) {
		SignInEntity first = signs.get(0);
		//调用接口接收到的数据少，用原来的把缺少的，返回的json做一次加工
		SignInEntity sign = new Gson().fromJson(obj.toString(), SignInEntity.class);
		sign.setDate(first.getDate());
		sign.setWeek(first.getWeek());
		sign.setHoli(first.getHoli());
		sign.setNum(String.valueOf(Integer.parseInt(first.getNum())+1));
		sign.setState(first.getState());
		sign.setAttres(first.getAttres());
		sign.setLat(latitude);
		sign.setLoca(longitude);
		
		if (TextUtils.isEmpty(signs.get(0).getLat())) {
			signs.remove(0);
			sign.setNum("1");
		}
		
		signs.add(0, sign);
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
		Toast.makeText(this, "您已打卡成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request 1 is the gallery and 2 is the camera, as started from onClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从相册或者相机获取图片
		if (requestCode == ConstUtil.REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY && resultCode == RESULT_OK || requestCode == ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA
				&& resultCode == RESULT_OK) {
			ImageView ivPic = DialogUtil.getSignInImageView(this);
			if (data == null) {
				picPath = null;
				//data为空时使用拍照的临时路径
				picPath = ActivityUtil.tempPicPath;
				//保存图片后，显示出来
				BitmapUtil.showImgUseUIL(picPath, ivPic);
			} else {
				try {
					if (data.getData() != null) {
						//从返回的intent中取图片路径
						GetPicTask task = new GetPicTask(this, ivPic);
						task.execute(data);
						// get() blocks the main thread until the task returns the picture's path.
						picPath = task.get();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		//获取共享参数中用户名设置
		if (ConstUtil.REQUEST_CODE_OF_GOTO_EDIT_USER_INFO == requestCode) {
			//头像已修改
			if (resultCode == ConstUtil.REQUEST_CODE_OF_CHANGE_USER_PHOTO) { 
				updateMarkerPhoto();
				menuView.setUserName(SharedPrefUtil.getUserName());
			} else if (resultCode == RESULT_OK) {
				menuView.setUserName(SharedPrefUtil.getUserName());
			}
			// The guide is fetched again whatever result came back from the user info screen.
			getGuideStr();
		}
		//刷新团队名称和引导语
		if (ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM == requestCode && resultCode == RESULT_OK) {
			StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
			getGuideStr();
		}
		//刷新团队名称和引导语
		if (ConstUtil.REQUEST_CODE_OF_MAINLIST_TO_JOINTEAM == requestCode && resultCode == RESULT_OK) {
			StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
			getGuideStr();
		}
		//刷新团队名称和引导语
		if (ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM_MAIN == requestCode && resultCode == RESULT_OK) {
			StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
			getGuideStr();
		}
	}
	
	private void updateMarkerPhoto()
	{	
		// Always loads from the stored URL and replaces the cached bitmap, unlike getUserPhoto,
		// which uses the cache when present.
		ImageLoader.getInstance().loadImage(
				SharedPrefUtil.getPhotoUrl(),
				new ImageSize(120, 120), new ImageLoadingListener() {
 
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
 
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
 
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						BaseApplication.getInstance().setUserPhoto(loadedImage);
						menuView.setUserPhoto(loadedImage);
					}
 
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		
	}

	/**
	 * Used for a double-back exit: the first press shows a toast and arms exit for 5000 ms; a
	 * second press within that time clears the open-main-type flag, re-enables the version check
	 * and exits the app.
	 */
	private boolean isExit = true;
	@Override
	public void onBackPressed() {
		if (isExit) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			isExit = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = true;
				}
			}, 5000);
		} else {
			SharedPrefUtil.setOpenMainType(false);
			BaseApplication.getInstance().setCheckVersion(true);
			BaseApplication.getInstance().exitApp();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Resets to page 1 and clears the adapter before reloading, so the list is rebuilt from
		// the first page rather than appended to.
		num = 1;
		adapter.clear();
		getThreeDaysSigns(new Date(), false);
		StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
		setSubTitle();
		if (BaseApplication.getInstance().getUserPhoto() != null) {
			menuView.setUserPhoto(BaseApplication.getInstance().getUserPhoto());
		}
		BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
		super.onNewIntent(intent);
	}

	private void checkVersion()
	{
			// Shows the update dialog whenever the server's version string differs from the
			// installed version name, not only when it is higher. The flag is cleared on any
			// successful response, even one that fails to parse.
			if (BaseApplication.getInstance().isCheckVersion()) {
				HttpUtil.checkVersion(ActivityUtil.getVerName(this), SharedPrefUtil.getCustomerId(),new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						BaseApplication.getInstance().setCheckVersion(false);
						try {
							JSONObject obj = JsonUtil.parseToJsonObj(arg2);
							if (JsonUtil.isSuccess(obj)) {
								VersionEntity version = new Gson().fromJson(obj.toString(), VersionEntity.class);
								if (!ActivityUtil.getVerName(MainListActivity.this).equals(version.getNum())) {
									DialogUtil.updateVersionDialog(MainListActivity.this, obj.getString("num"), obj.getString("mb"), obj.getString("note"), obj.getString("url"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					}
				});
			}
	}

}
