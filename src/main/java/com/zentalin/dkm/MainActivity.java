/*
 * Home screen that shows the user's live position and today's check-in points on a Baidu map, and
 * lets the user check in with the current address, a note and an optional photo. onCreate runs a
 * fixed setup sequence, and the location listener stores the latest fix in bdLocation, which
 * check-in, the sign-in dialog and the auto-dialog thread all read. Check-in flows signIn →
 * prepareSignIn → (optional photo compression on a worker thread, handed back through handler) →
 * sendSignIn, and success reloads today's signs, which redraws the markers and the connecting
 * line. onActivityResult receives picked or captured photos into picPath and refreshes the guide
 * subtitle after team or user-info screens return.
 */
package com.zentalin.dkm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalin.dkm.activity.approval.CalendarActivity;
import com.zentalin.dkm.activity.team.TeamJoinTeamActivity;
import com.zentalin.dkm.activity.team.TeamMainActivity;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.team.UserInfoActivity;
import com.zentalin.dkm.activity.vacation.VacationActivity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener both for its own views and for views inside dialogs that DialogUtil
 * builds with this activity passed in, which is why dialog ids appear in onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener {
	
	private LocationClient locationClient;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * True until the first non-null fix arrives; that fix centers the map once and wakes any
	 * thread waiting on MainActivity.class, and later fixes only move the location dot.
	 */
	private boolean isFirstLocate = true;
	
	private ImageButton ibVacation;
	private ImageButton ibShare;
	private ImageButton ibLocateMyLocation;
	private ImageButton ibChangeViewType;
	private ImageView ivSignIn;
	
	private VacationReceiver receiver;
	private ImageView ivVacation;
	private MySlidingMenuView menuView;
	
	/**
	 * Zoom level applied each time the map is centered on the user.
	 */
	private int firstZoom = 16;
	/**
	 * Coordinates of today's signs in list order, rebuilt by showSignedPoints and read by
	 * drawLineToConnectMarkers; entry i matches the marker labelled i+1.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	
	//用户打卡的信息，map覆盖物时用
	private List<SignInEntity> signsToday = new ArrayList<SignInEntity>();
			
	private RelativeLayout rlSubTitle; //子标题栏
	private LinearLayout llGuide;
	private TextView tvPre;
	private TextView tvSpe01;
	private TextView tvMid;
	private TextView tvSpe02;
	private TextView tvPost;
	/**
	 * Set from the server's "type" in getGuideStr; seekToActivityByGuideType maps it onto the
	 * GUIDE_* constants, and any other value leads nowhere.
	 */
	private int guideType;
	
	//保存定位信息
	private BDLocation bdLocation;	
	//相册选取&相机拍摄得到的照片路径 用于上传
	private String picPath;
	
	/**
	 * Values compared against guideType, so they must match the numbers the guide service returns
	 * as "type".
	 */
	public static final int GUIDE_TEAM_MAIN_EDIT_TEAM = 1;
	public static final int GUIDE_TEAM_MANAGER_SET_SUPERIOR = 2;
	public static final int GUIDE_TEAM_USERINFO_SET_NAME = 3;
	public static final int GUIDE_TEAM_USERINFO_SET_PHOTO = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: findViews must run before isHaveUnderApprVacation, setViews, setBaiduMap
		// and startLocation because it creates ivVacation, baiduMap and locationClient, and
		// makeSlidingMenu must precede getUserPhoto, which writes into menuView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setPushAliasAndTags();
		
		registerVactionReceiver();
		checkVersion();
		makeSlidingMenu();
		findViews();
		isHaveUnderApprVacation();
		setViews();
		setBaiduMap();
		startLocation();
		getUserPhoto();
		getAllSignsForToday();
	}
	
	/**
	 * Registers the customer id as push alias and the company id and manager string as tags, so
	 * pushes can target this user or its groups; the callback ignores the result.
	 */
	private void setPushAliasAndTags(){
		Set<String> tagSet = new HashSet<String>();
		tagSet.add(SharedPrefUtil.getCompanyId());
		tagSet.add(SharedPrefUtil.getManagerStr());
		JPushInterface.setAliasAndTags(MainActivity.this, SharedPrefUtil.getCustomerId(), tagSet,
				new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
					}
				});
	}

	/**
	 * Builds the side menu and shows the stored user name; the photo is filled in later by
	 * getUserPhoto.
	 */
	private void makeSlidingMenu() {
		menuView = new MySlidingMenuView(this);
		menuView.initSlidingMenu();
		menuView.setSlidingMenu();
		menuView.setUserName(SharedPrefUtil.getUserName());
	}

	/**
	 * Listens for the "RECEIVER_VACATION" broadcast to refresh the vacation red dot; onDestroy
	 * unregisters it.
	 */
	private void registerVactionReceiver() {
		receiver = new VacationReceiver();
		registerReceiver(receiver, new IntentFilter(
				"RECEIVER_VACATION"));
	}

	private void isHaveUnderApprVacation() {
		BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
	}

	/**
	 * Reuses the bitmap cached in BaseApplication when present; otherwise, if a photo URL is
	 * stored, loads it at 120x120 and caches it so addOverlay markers can use it. A failed load or
	 * empty URL leaves the cache null and no photo is shown.
	 */
	private void getUserPhoto() {
		if(BaseApplication.getInstance().getUserPhoto()==null){
			 if(!TextUtils.isEmpty(SharedPrefUtil.getPhotoUrl())){
				 ImageLoader.getInstance().loadImage(SharedPrefUtil.getPhotoUrl(),
						  new ImageSize(120, 120), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap loadedImage) {
								BaseApplication.getInstance().setUserPhoto(loadedImage);
								menuView.setUserPhoto(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
						});
			 }
		}else{
			 menuView.setUserPhoto(BaseApplication.getInstance().getUserPhoto());
		}
	}
	

	/**
	 * Title bar clicks are routed to this.onClick; the LocationClient is created here but
	 * configured later in setViews.
	 */
	private void findViews() {
		// 导航栏
		TitleUtils.setTitleBarForMain(this, "", this);

		StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		baiduMap = mapView.getMap();
		locationClient = new LocationClient(this);

		ibVacation = (ImageButton) findViewById(R.id.ib_vacation);
		ibShare = (ImageButton) findViewById(R.id.ib_main_share);
		ibLocateMyLocation = (ImageButton) findViewById(R.id.ib_seek_to_my_location);
		ibChangeViewType = (ImageButton) findViewById(R.id.ib_change_view_type);
		ivSignIn = (ImageView) findViewById(R.id.iv_main_sign_in);
		ivVacation = (ImageView) findViewById(R.id.iv_have_vacation);
		
		ibVacation.setOnClickListener(this);
		ibShare.setOnClickListener(this);
		ibLocateMyLocation.setOnClickListener(this);
		ibChangeViewType.setOnClickListener(this);
		ivSignIn.setOnClickListener(this);
		
		setSubTitle();
	}

	/**
	 * Binds the guide subtitle views and fetches its text; onNewIntent calls it again, which
	 * repeats the server query.
	 */
	private void setSubTitle(){
		rlSubTitle = (RelativeLayout)findViewById(R.id.rl_main_subtitle);
		llGuide = (LinearLayout)findViewById(R.id.ll_fresh_guide);
		tvPre = (TextView)findViewById(R.id.tv_pre_text);
		tvSpe01 = (TextView)findViewById(R.id.tv_one_special);
		tvMid = (TextView)findViewById(R.id.tv_mid_text);
		tvSpe02 = (TextView)findViewById(R.id.tv_two_special);
		tvPost = (TextView)findViewById(R.id.tv_post_text);
		
		tvSpe01.setOnClickListener(this);
		tvSpe02.setOnClickListener(this);
		llGuide.setOnClickListener(this);
		
		getGuideStr();
	}
	
	/**
	 * Queries the server only while the stored show-subtitle flag is set; when the server answers
	 * type "99" the flag is cleared, so every later call just collapses the bar.
	 */
	private void getGuideStr(){
		if(SharedPrefUtil.getIsShowSubtitle()){
			HttpUtil.getGuideStr(SharedPrefUtil.getCustomerId(), SharedPrefUtil.getCompanyId(), SharedPrefUtil.getManagerStr(), new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					try {
						JSONObject obj = JsonUtil.parseToJsonObj(response);
						if (JsonUtil.isSuccess(obj)) {
							// The type is parsed before the "99" test, so a non-numeric type
							// throws, is caught below and leaves the bar as it was.
							guideType = Integer.parseInt(obj.getString("type"));
							if("99".equals(obj.getString("type"))){
								closeGuideShow();
								SharedPrefUtil.setIsShowSubtitle(false);
							}else{
								// The message is split by StringUtil.parseStringToList;
								// setGuideShow reads five pieces when GuideHelper finds two
								// special parts and three otherwise.
								List<String> guideStrs = StringUtil.parseStringToList(obj.getString("msg"));
								setGuideShow(guideStrs);
							}
						}else{
							JsonUtil.toastWrongMsg(MainActivity.this, obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable throwable) {
				}
			});
		}else{
			closeGuideShow();
		}
	}
	
	/**
	 * Hides the subtitle and sets the top margin of the left and right button columns to 0 so they
	 * move up into the freed space.
	 */
	private void closeGuideShow(){
		rlSubTitle.setVisibility(View.GONE);
		LinearLayout llLeftBts = (LinearLayout)findViewById(R.id.ll_main_left_bts);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llLeftBts.getLayoutParams();
		lp.topMargin = 0;
		llLeftBts.setLayoutParams(lp);
		LinearLayout llRightBts = (LinearLayout)findViewById(R.id.ll_main_right_bts);
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) llRightBts.getLayoutParams();
		lp1.topMargin = 0;
		llRightBts.setLayoutParams(lp1);
	}
	
	/**
	 * With two special parts each special text is its own link (tv_one_special and tv_two_special
	 * in onClick) and the whole bar is not clickable; with one, the whole bar is clickable and
	 * routes by guideType. Every '1' is removed from the special pieces, so "a1b" shows as "ab".
	 */
	private void setGuideShow(List<String> guideStrs){
		if(GuideHelper.isHaveTwoSpeciel(guideStrs)){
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
		}else{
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

	/**
	 * Location options: GPS on, bd09ll coordinates, a fix every 5000 ms, address lookup (which
	 * fills getAddrStr used for check-in), high accuracy and device direction. The listener is
	 * registered before startLocation starts the client.
	 */
	private void setViews() {
		locationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption options = new LocationClientOption();
		options.setOpenGps(true);
		options.setCoorType("bd09ll");
		options.setScanSpan(5000);
		options.setIsNeedAddress(true);
		options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		options.setNeedDeviceDirect(true);
		options.setProdName("打卡么");
		
		locationClient.setLocOption(options);
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(new MyMapClickListener());
	}
	
	

	/**
	 * Location layer in NORMAL mode with the direction arrow enabled and the SDK's default icon
	 * (null).
	 */
	private void setBaiduMap() {
		MyLocationConfiguration configuration = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfigeration(configuration);	
	}

	/**
	 * Must run after setViews so the options apply from the first request.
	 */
	private void startLocation() {
		baiduMap.setMyLocationEnabled(true);
		locationClient.start();
	}

	/**
	 * Called by the listener on the first fix, before bdLocation is read anywhere else.
	 */
	public void seekToMyLocation(BDLocation location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, firstZoom));
	}
	
	/**
	 * Button variant; does nothing until a first fix has been stored.
	 */
	public void seekToMyLocation() {
		if(bdLocation!=null){
			LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, firstZoom));
		}
	}

	@Override
	protected void onPause() {
		// The info popup and photo dialog are dismissed so they are not left over when the user
		// comes back.
		mapView.onPause();
		baiduMap.hideInfoWindow();
		DialogUtil.cancleShowPicDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		// The red dot is refreshed because other screens may have changed vacation state.
		BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ConstUtil.MESSAGE_WHAT_COMPRESS_FILE_OK) {
				sendSignIn((RequestParams) msg.obj);
			} else if(msg.what==ConstUtil.MESSAGE_WHAT_GET_LOCATION_OK){
				String nowTime = new SimpleDateFormat("MM/dd HH:mm").format(new Date());
				DialogUtil.signInDialog(MainActivity.this, nowTime, bdLocation.getAddrStr(), MainActivity.this);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Tears down in reverse of setup: location layer, map, location client, then the receiver
		// registered in onCreate.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		locationClient.stop();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 得到用户当天的签到集合
	 */
	@SuppressLint("SimpleDateFormat")
	private void getAllSignsForToday() {
		// Both onSuccess and onFailure close this loading dialog.
		DialogUtil.showLoadingDialog(MainActivity.this);
		// Asks for the device's current date as "yyyy-MM-dd".
		HttpUtil.signListForToday(SharedPrefUtil.getCustomerId(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(response);
					JSONArray ary = obj.getJSONArray("msg");
					// Markers are redrawn only on success with a non-empty array whose first entry
					// has a latitude; on success with an empty array the map keeps its current
					// overlays. "msg" is read before the success test, so a response without it
					// throws, is caught, and the finally block still runs.
					if(JsonUtil.isSuccess(obj)&&ary.length()>0&&!TextUtils.isEmpty(ary.getJSONObject(0).getString("lat"))){
						signsToday = new Gson().fromJson(ary.toString(),
				                 new TypeToken<List<SignInEntity>>() {}.getType());
						showSignedPoints(signsToday);
					}else if(!JsonUtil.isSuccess(obj)){
						JsonUtil.toastWrongMsg(MainActivity.this, obj);
					}
					
					if(ary.length()==1){
						TextUtils.isEmpty(ary.getJSONObject(0).getString("lat"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not parsing succeeded, so pending auto-navigation to
					// vacation or team screens still happens after a bad response.
					ActivityUtil.isAutoSeekToVacation(MainActivity.this);
					ActivityUtil.isAutoSeekToMyVacationList(MainActivity.this);
					ActivityUtil.isAutoSeekToTeamMemberList(MainActivity.this);
					if(ActivityUtil.isAutoShowSignInDialog()){
						// Needs its own thread because wait() would block the main thread, which
						// must keep running to deliver the location fix.
						new Thread(){
							public void run() {
								// 等待首次定位完成后再弹出打卡对话框
								synchronized (MainActivity.class) {
									// Waits until the first fix has been stored in bdLocation; the
									// location listener calls notifyAll on the same
									// MainActivity.class lock, and if a fix already exists the
									// dialog is queued at once.
									if (bdLocation==null) {
				                        try {
											MainActivity.class.wait();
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
				// Closes the sign-in dialog too, so after a successful check-in the reload
				// dismisses it.
				DialogUtil.cancleSignInDialog();
				DialogUtil.cancleLoadingDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response,
					Throwable throwable) {
				DialogUtil.cancleSignInDialog();
				DialogUtil.cancleLoadingDialog();
				// A failed load resets the application's vacation code to 0.
				BaseApplication.getInstance().setMyVacationCode(0);
			}
		});
	}

	/**
	 * Clears every overlay, including the previous line, and the point list, then adds a marker
	 * numbered i+1 per sign and its point before drawing the line. Latitude comes from getLat and
	 * longitude from getLoca; an unparsable value throws NumberFormatException.
	 */
	protected void showSignedPoints(List<SignInEntity> signsToday) {
		baiduMap.clear();
		points.clear();
		
		for(int i=0; i<signsToday.size(); i++){
			double latitude = Double.parseDouble(signsToday.get(i).getLat());
			double longitude = Double.parseDouble(signsToday.get(i).getLoca());
			addOverlay(latitude, longitude, signsToday.get(i), i);
			//添加打卡点到集合 用于画线
			points.add(new LatLng(latitude, longitude));
		}
		
		//画轨迹
		drawLineToConnectMarkers();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// Dispatches clicks from the main layout, the title bar and the share, picture-select and
		// sign-in dialogs.
		switch (v.getId()) {
		case R.id.ib_seek_to_my_location:
			seekToMyLocation();
			break;
		case R.id.ib_change_view_type:
			baiduMap.hideInfoWindow();
			DialogUtil.cancleShowPicDialog();
			ActivityUtil.startActivity(this, MainListActivity.class);			
			break;
		case R.id.ib_vacation:
			ActivityUtil.startActivity(this, VacationActivity.class);
			break;
		case R.id.ib_main_share:
			DialogUtil.shareDialog(this, this);
			break;
		case R.id.iv_main_sign_in:
			// The sign-in button does nothing before the first fix.
			if (bdLocation != null) {
				String nowTime = new SimpleDateFormat("MM/dd HH:mm").format(new Date());
				DialogUtil.signInDialog(MainActivity.this, nowTime, bdLocation.getAddrStr(), MainActivity.this);
			}
			break;
		case R.id.ll_fresh_guide:
			seekToActivityByGuideType();
			break;
		case R.id.tv_one_special:
			ActivityUtil.startActivityForResult(this, TeamManagerActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM);
			break;
		case R.id.tv_two_special:
			ActivityUtil.startActivityForResult(this, TeamJoinTeamActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_JOINTEAM);
			break;
			
		case R.id.dialog_bt_top: //相册
			ActivityUtil.openExternalGallery(this, ConstUtil.REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY);
			DialogUtil.cancleSelectPicDialog();
			break;
		case R.id.dialog_bt_bottom: //相机
			ActivityUtil.launchCamera(this, ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA);
			DialogUtil.cancleSelectPicDialog();
			break;
			
		case R.id.tv_share_wechat:
			ShareUtil.shareWechat(this);
			DialogUtil.cancleShareDialog();
			break;
		case R.id.tv_share_wechatmoments:
			ShareUtil.shareWechatMoments(this);
			DialogUtil.cancleShareDialog();
			break;
		case R.id.tv_share_qq:
			ShareUtil.shareQQ(this);
			DialogUtil.cancleShareDialog();
			break;
			
		// Tapping the photo area in the sign-in dialog opens the camera directly; the result
		// arrives in onActivityResult.
		case R.id.dialog_iv_pic: //启动相机
			ActivityUtil.launchCamera(this, ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA);
			break;
		case R.id.dialog_bt_sign_in: //签到
			signIn();
			break;
			
		case R.id.title_main_iv_left: //主页左上角图像
			menuView.toggle();
			break;
		case R.id.title_main_iv_right: //主页右上角月历
			ActivityUtil.startActivity(this, CalendarActivity.class);
			break;

		default:
			break;
		}
	}
	
	private void seekToActivityByGuideType() {
		// 2 opens TeamManagerActivity, 1 TeamMainActivity, 3 and 4 UserInfoActivity; each returns
		// to onActivityResult, which refetches the guide text.
		switch (guideType) {
		case GUIDE_TEAM_MANAGER_SET_SUPERIOR:
			ActivityUtil.startActivityForResult(this, TeamManagerActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM);
			break;
		case GUIDE_TEAM_MAIN_EDIT_TEAM:
			ActivityUtil.startActivityForResult(this, TeamMainActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM_MAIN);
			break;
		case GUIDE_TEAM_USERINFO_SET_NAME:
		case GUIDE_TEAM_USERINFO_SET_PHOTO:
			ActivityUtil.startActivityForResult(this, UserInfoActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_EDIT_USER_INFO);
			break;
		default:
			break;
		}
	}

	private void signIn() {
		// The loading dialog is shown before the fix check, and sendSignIn or the compression
		// failure path closes it.
		DialogUtil.showLoadingDialog(MainActivity.this);
		if (bdLocation != null) {
			String addr = bdLocation.getAddrStr();
			String latitude = String.valueOf(bdLocation.getLatitude());
			String longitude = String.valueOf(bdLocation.getLongitude());
			// A null or empty note is sent as "".
			String notes = TextUtils.isEmpty(DialogUtil.getSignInDialogEtText())?"":DialogUtil.getSignInDialogEtText();
			prepareSignIn(SharedPrefUtil.getCustomerId(), addr, longitude, latitude, notes, picPath);
		}
	}

	/**
	 * @param params
	 *            依次为 String customerID
					String addr
					String longitude
					String latitude
					String notes
					String picPathWhichPick/Capture
	 */
	private void prepareSignIn(String... params) {
		try {
			// Key order follows the varargs: longitude goes under "loca" and latitude under "lat",
			// the same pairing showSignedPoints reads back through getLoca and getLat.
			RequestParams ps = new RequestParams();
			ps.put("userid", params[0]);
			ps.put("addr", params[1]);
			ps.put("loca", params[2]);
			ps.put("lat", params[3]);
			ps.put("note", params[4]);
			// 如果选择了照片
			if (!TextUtils.isEmpty(params[5])) {
				//压缩图片
				compressImageFileInWorkThread(params[5], ps);
			} else { // 没有选择照片
				// Without a photo the request is sent at once on the calling thread with an empty
				// "photo" field.
				ps.put("photo", "");
				sendSignIn(ps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void compressImageFileInWorkThread(final String path, final RequestParams ps) {
		// Compresses the chosen image off the main thread to at most
		// BitmapUtil.COMPRESS_IMAGE_MAX_SIZE, stores it under "photo" and hands the params to
		// handler, which calls sendSignIn on the main thread. A missing file closes the loading
		// dialog and sends nothing.
		new Thread() {
			@Override
			public void run() {
				try {
					ps.put("photo", BitmapUtil.compressImageFileBeforeUploading(path, BitmapUtil.COMPRESS_IMAGE_MAX_SIZE));
					Message msg = Message.obtain();
					msg.what = ConstUtil.MESSAGE_WHAT_COMPRESS_FILE_OK;
					msg.obj = ps;
					handler.sendMessage(msg);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
				}
			}
		}.start();
	}

	private void sendSignIn(RequestParams ps) {
		// picPath is cleared on both outcomes so the next check-in does not reuse this photo;
		// success reloads today's signs, which redraws the map and closes the sign-in dialog.
		HttpUtil.signIn(ps, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				DialogUtil.cancleLoadingDialog();
				picPath = null;
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(arg2);
					if(!JsonUtil.isSuccess(obj)){
						JsonUtil.toastWrongMsg(MainActivity.this, obj);
					}else{
						getAllSignsForToday();
						Toast.makeText(MainActivity.this, "您已打卡成功", Toast.LENGTH_SHORT).show();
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
	 * 从相册选取/拍照得到照片
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results are handled only when the result is RESULT_OK; the photo goes
		// to the image view inside the open sign-in dialog.
		if ((requestCode == ConstUtil.REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY && resultCode == Activity.RESULT_OK)
				|| (requestCode == ConstUtil.REQUEST_CODE_OF_LAUNCH_CAMERA && resultCode == Activity.RESULT_OK)) {
			ImageView ivPic = DialogUtil.getSignInImageView(this); // 打卡对话框里的照片
			// Null data is treated as a camera capture, whose file path comes from
			// ActivityUtil.tempPicPath.
			if (data == null) { // 拍照
				picPath = null;
				picPath = ActivityUtil.tempPicPath;
				BitmapUtil.showImgUseUIL(picPath, ivPic);
			} else if (data.getData() != null) { // 相册选取
				try {
					GetPicTask task = new GetPicTask(this, ivPic);
					task.execute(data);
					// get() waits for GetPicTask to finish and returns the picked image's path.
					picPath = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		//重新获取用户信息，以更新用户名及头像
		if(ConstUtil.REQUEST_CODE_OF_GOTO_EDIT_USER_INFO == requestCode){
			// This result code marks a changed photo, so the photo is reloaded and the markers are
			// redrawn with it.
			if (resultCode == ConstUtil.REQUEST_CODE_OF_CHANGE_USER_PHOTO) {
				updateMarkerPhoto();
				menuView.setUserName(SharedPrefUtil.getUserName());
			} else if (resultCode == Activity.RESULT_OK) {
				menuView.setUserName(SharedPrefUtil.getUserName());
			}
			// The guide text is refetched after any return from the user-info screen, whatever its
			// result.
			getGuideStr();
		}
		
		if(ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM == requestCode && resultCode == Activity.RESULT_OK){
			StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
			getGuideStr();
		}		
		
		if(ConstUtil.REQUEST_CODE_OF_MAIN_TO_JOINTEAM == requestCode && resultCode == Activity.RESULT_OK){
			StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
			getGuideStr();
		}
		
		if(ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM_MAIN == requestCode && resultCode == Activity.RESULT_OK){
			StringUtil.setCompNameShow((TextView) findViewById(R.id.title_main_tv__title));
			getGuideStr();
		}
	}
	
	/**
	 * update user photo to marker.
	 */
	private void updateMarkerPhoto() {
		// Loads the stored photo URL at 120x120, caches it in BaseApplication, updates the menu,
		// then redraws today's markers so they show the new photo.
		ImageLoader.getInstance().loadImage(SharedPrefUtil.getPhotoUrl(),
				new ImageSize(120, 120), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						BaseApplication.getInstance().setUserPhoto(loadedImage);
						menuView.setUserPhoto(BaseApplication.getInstance().getUserPhoto());
						showSignedPoints(signsToday);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		//得到传进来的点对应的用户打卡信息
		final SignInEntity sign = (SignInEntity)marker.getExtraInfo().getSerializable("sign");
		View popView = View.inflate(MainActivity.this, R.layout.signs_map_popview, null);
		((TextView)popView.findViewById(R.id.dialog_tv_datetime)).setText(sign.getSTime());
		((TextView)popView.findViewById(R.id.dialog_tv_address)).setText(sign.getAddr());
		// The note view is filled only when a note exists.
		if(!TextUtils.isEmpty(sign.getNote())){
			((TextView)popView.findViewById(R.id.dialog_tv_notes)).setText(sign.getNote());
		}
		TextView tvPic = (TextView)popView.findViewById(R.id.dialog_tv_show_pic);
		// Without a photo, a placeholder icon and text are shown; otherwise tapping the text opens
		// the photo dialog for that sign's photo.
		if(TextUtils.isEmpty(sign.getPhoto())){
			tvPic.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.map_08_layer_04_no), null, null, null);
			tvPic.setText("暂无图片");
			tvPic.setTextColor(Color.WHITE);
		}else{
			tvPic.setVisibility(View.VISIBLE);
			tvPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.showPicDialog(MainActivity.this, sign.getPhoto());
				}
			});
		}
		// The popup is anchored at the sign's own coordinates with a y offset of -64 so it sits
		// above the marker icon.
		InfoWindow infoWindow = new InfoWindow(popView, new LatLng(Double.parseDouble(sign.getLat()), Double.parseDouble(sign.getLoca())), -64);
		baiduMap.showInfoWindow(infoWindow);
		// Returning false leaves the map free to also apply its default marker-click handling.
		return false;
	}

	/**
	 * 添加地图覆盖物
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param sign 
	 */
	@SuppressLint("InflateParams")
	public void addOverlay(double latitude, double longitude, SignInEntity sign, int index) {
		// Renders a custom view into a bitmap: the marker frame is measured with unspecified specs
		// (0, 0) for its natural width, and the photo is sized 10 pixels smaller, so an 80-pixel
		// frame gives a 70x70 photo. The label shows index+1, making the first sign 1.
		LatLng point = new LatLng(latitude, longitude);
		View view = View.inflate(MainActivity.this, R.layout.marker_diy_view, null);
		ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
		ivMarker.measure(0, 0);
		int width = ivMarker.getMeasuredWidth();
		ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_user_photo);
		TextView tvIndex = (TextView)view.findViewById(R.id.tv_marker_index);
		tvIndex.setText(String.valueOf(index+1));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivPhoto.getLayoutParams();
		lp.width = width - 10;
		lp.height = width - 10;
		ivPhoto.setLayoutParams(lp);
		if (BaseApplication.getInstance().getUserPhoto() != null) {
			ivPhoto.setImageBitmap(BaseApplication.getInstance().getUserPhoto());
		}
		// The icon is a snapshot of the view, so later changes to the view or the cached photo do
		// not reach existing markers; updateMarkerPhoto redraws them for that.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
        
		Bundle bundle = new Bundle();
		// Stored so onMarkerClick can read the sign back from the tapped marker.
		bundle.putSerializable("sign", sign);
		
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).extraInfo(bundle);
		baiduMap.addOverlay(option);
	}

	public void drawLineToConnectMarkers() {
		// A line needs at least two points, so zero or one sign draws none.
		if(points.size()>=2){
			//画轨迹
			List<BitmapDescriptor> customList = new ArrayList<BitmapDescriptor>();
			customList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_04_on_path));
			List<Integer> index = new ArrayList<Integer>();
			for(int i=0; i<points.size(); i++){
				index.add(i);
			}
			// Width 10, ARGB colour 0xAAFF0000 (semi-transparent red), with the single path
			// texture and an index list 0..n-1 built above.
			OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points).customTextureList(customList).textureIndex(index);
			baiduMap.addOverlay(ooPolyline);
			
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so bdLocation keeps its previous value.
			if (location == null) {
				return;
			} else {
				bdLocation = location;
				// The accuracy circle is fixed at 200 rather than taken from the fix.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(200).direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);
				if (isFirstLocate) {
					seekToMyLocation(location);					
					isFirstLocate = false;
					
					// bdLocation is set before notifyAll on the same lock the waiting thread uses,
					// so a woken waiter and any later one both find a fix.
					synchronized (MainActivity.class) {
						MainActivity.class.notifyAll();
					}
				}
			}
		}
	}

	class MyMapClickListener implements BaiduMap.OnMapClickListener {
		@Override
		public void onMapClick(LatLng point) {
			// Tapping empty map closes the popup and the photo dialog; POI taps are not consumed.
			baiduMap.hideInfoWindow();
			DialogUtil.cancleShowPicDialog();
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
	}

	/**
	 * Refreshes the vacation red dot whenever the "RECEIVER_VACATION" broadcast arrives.
	 */
	class VacationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
		}
	}
	
	/**
	 * True means the next back press only warns; it stays false for 5000 ms after that warning.
	 */
	private boolean isExit = true;

	@Override
	public void onBackPressed() {
		// A second press within 5 seconds exits; before exiting, the open-main-type flag is set
		// and the version check is re-enabled for the next start.
		if (isExit) {
			Toast.makeText(MainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT)
					.show();
			isExit = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = true;
				}
			}, 5000);
		} else {
			SharedPrefUtil.setOpenMainType(true);
			BaseApplication.getInstance().setCheckVersion(true);
			BaseApplication.getInstance().exitApp();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When an existing instance receives a new intent, it refreshes today's signs, the company
		// name, the guide bar, the menu photo and the red dot instead of being rebuilt.
		getAllSignsForToday();
		StringUtil.setCompNameShow((TextView)findViewById(R.id.title_main_tv__title));
		setSubTitle();
		if(BaseApplication.getInstance().getUserPhoto()!=null){
			menuView.setUserPhoto(BaseApplication.getInstance().getUserPhoto());
		}
		BitmapUtil.toggleOfShowVacationRedPoint(ivVacation);
		super.onNewIntent(intent);
	}
	
	/**
	 * 检测版本
	 */
	private void checkVersion(){
		// Runs only while the application flag is set; any successful HTTP response clears it, so
		// the check happens once per run, while a failure leaves it set for the next onCreate.
		if(BaseApplication.getInstance().isCheckVersion()){
			HttpUtil.checkVersion(ActivityUtil.getVerName(this), SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					BaseApplication.getInstance().setCheckVersion(false);
					try {
						JSONObject obj = JsonUtil.parseToJsonObj(response);
						if(JsonUtil.isSuccess(obj)){
							VersionEntity version = new Gson().fromJson(obj.toString(), VersionEntity.class);
							// The update dialog appears whenever the local version name differs
							// from the server's "num", not only when the server's is newer.
							if(!ActivityUtil.getVerName(MainActivity.this).equals(version.getNum())){
								DialogUtil.updateVersionDialog(MainActivity.this, obj.getString("num"),
										obj.getString("mb"), obj.getString("note"),
										obj.getString("url"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String response,
						Throwable throwable) {
				}
			});
		}
	}

}
