/*
 * Shows one user's sign-in points for a chosen day on a map and lets a manager set that day's
 * attendance result through a circular floating menu. onCreate builds the views, the menu and the
 * location client, then asks the server whether the current account is a manager. Only when that
 * succeeds does it read the intent extras (user id, photo, date), load the avatar and request the
 * day's sign list. Each entry in that list becomes a numbered avatar marker, and the markers are
 * joined by a polyline. The shared date field is changed in place by the day arrows, and each
 * change is followed by setDateShow. Location fixes are stored by a listener that wakes threads
 * waiting on the class lock in seekToMyLocation(int).
 */
package com.zentalin.dkm.activity.approval;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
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
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.SignInEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu.MenuStateChangeListener;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the header buttons and the day arrows, and its own
 * marker click listener for the sign markers.
 */
public class ApprovalActivity extends BaseActivity implements OnClickListener, OnMarkerClickListener{

	private BaiduMap baiduMap;
	private LocationClient locationClient;
	public BDLocation bdLocation;
	/**
	 * Zoom level for every camera move except seekToMyLocation(int), which takes its zoom as an
	 * argument.
	 */
	private int firstZoom = 16;
	private MapView mapView;
	/**
	 * Coordinates of the markers now on the map, in sign-list order; showSignedPoints clears and
	 * refills it, and drawLineToConnectMarkers draws it.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	private FloatingActionButton actionButton;
	private FloatingActionMenu actionMenu;
	private SubActionButton btNoraml,btRest,btLate,btAbs,btLeave,btLaterAndLeave;
	private TextView tvAction;
	/**
	 * res holds the result code of the sub-button last tapped and is read by approval and its
	 * success handler; startMonth is the month of the intent date as unpadded digits and is used
	 * by isMonthFirst.
	 */
	private String res,month,startMonth;
	
	//用户头像
	private String photoUrl;
	/**
	 * Avatar kept from a successful load in getUserPhoto; while it is null, markers keep their
	 * layout's default image.
	 */
	private Bitmap bitmap;
	
	//用户个人的相关数据
	private String userid,name;
	/**
	 * The Date object from the intent extras, changed in place whenever the shown day moves, so
	 * every holder of that object sees the change.
	 */
	private Date date;
	
	//日历相关
	private ImageView ivNextDate,ivPreDate;
	private TextView tvMonth,tvDay;
	private ImageButton ibShare,ibChangeViewType,ibLocateMyLocation;
	
	/**
	 * Screen size in pixels, filled in findViews and used by setCircleFloatingMenu to size the
	 * buttons.
	 */
	private int width,height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: findViews sets width, height and the text sizes that
		// setCircleFloatingMenu reads, and setViews uses the location client created in findViews.
		// updataManager comes last because its callbacks touch actionButton and tvAction.
		setContentView(R.layout.activity_approval);
		findViews();
		setCircleFloatingMenu();
		setViews();
		setBaiduMap();
		startLocation();
		updataManager();
	}



	/**
	 * Binds the map and the header views and creates the location client; it also works out the
	 * text sizes later used by the floating menu.
	 */
	private void findViews() {
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		baiduMap = mapView.getMap();
		// The client is created here but only configured in setViews and started in startLocation.
		locationClient = new LocationClient(this);
		
		ibShare = (ImageButton) findViewById(R.id.ib_approval_share);
		ibLocateMyLocation = (ImageButton) findViewById(R.id.ib_seek_to_my_location);
		ibChangeViewType = (ImageButton) findViewById(R.id.ib_change_view_type);
		ivNextDate = (ImageView) findViewById(R.id.iv_approval_next_date);
		ivPreDate = (ImageView) findViewById(R.id.iv_approval_pre_date);
		tvMonth = (TextView) findViewById(R.id.tv_approval_month);
		tvDay = (TextView) findViewById(R.id.tv_approval_day);
		
		ibShare.setOnClickListener(this);
		ibLocateMyLocation.setOnClickListener(this);
		ibChangeViewType.setOnClickListener(this);
		ivNextDate.setOnClickListener(this);
		ivPreDate.setOnClickListener(this);
		
		// Only a width of exactly 1080 pixels gets the larger sizes; for example, a 1080-wide
		// screen uses 20 for the action text and any other width uses 16.
		width = ActivityUtil.getScreenWidthMetrics(this);
		height = ActivityUtil.getScreenHeightMetrics(this);
		
		actionButtonTextSize = width == 1080 ? 20 : 16;
		actionButtonSmallTextSize = width == 1080 ? 14 : 13;
		subButtonTextSize = width == 1080 ? 18 : 16;
		subButtonSmallSize = width == 1080 ? 16 : 14;
	}
	
	
	/**
	 * Text sizes chosen in findViews; they must be set before setCircleFloatingMenu runs.
	 */
	private int actionButtonTextSize,actionButtonSmallTextSize,subButtonTextSize,subButtonSmallSize;
	/**
	 * 判断当前id是否是管理者账号
	 */
	private void updataManager() {
		// The loading dialog shown here stays up through getIntentData and the sign-list request;
		// every exit path of that chain cancels it.
		DialogUtil.showLoadingDialog(this);
		HttpUtil.checkManager(SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if (JsonUtil.isSuccess(obj)) {
						// The manager value is stored before getIntentData runs, so everything
						// that follows sees this response.
						SharedPrefUtil.setManagerStr(obj.getString("manager"));
						// If the check fails, throws or returns an error, getIntentData never
						// runs, so the title is not set and no signs are loaded.
						getIntentData();
					}else {
						DialogUtil.cancleLoadingDialog();
						JsonUtil.toastWrongMsg(ApprovalActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				DialogUtil.cancleLoadingDialog();
			}
		});
	}



	private void setViews() {
		// The listener is registered before the options are set; start() in startLocation is what
		// begins delivery.
		locationClient.registerLocationListener(new MyLocationListenner());  
		LocationClientOption options = new LocationClientOption();  
		options.setOpenGps(true); //打开GPS  
		// bd09ll coordinates are the map's own latitude and longitude system, so fixes can be
		// placed on the map without conversion.
		options.setCoorType("bd09ll"); //设置返回值的坐标类型。  
		// A 5 * 1000 ms span asks for a new fix every five seconds, and each fix updates
		// bdLocation and the location marker.
		options.setScanSpan(5*1000); //定位的时间间隔，单位：ms  
		options.setIsNeedAddress(true); //设置可定位地址信息  
		options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式  
		options.setNeedDeviceDirect(true); //设置返回结果包含设备方向 
		options.setProdName("打卡么");
		locationClient.setLocOption(options);
		baiduMap.setOnMarkerClickListener(this);
		// Tapping empty map space closes any open info window and photo dialog.
		baiduMap.setOnMapClickListener(new MyMapClickListener());

	}
	
	/**
	 * 设置百度地图的相关属性
	 * 
	 * */
	private void setBaiduMap() {
		// NORMAL mode leaves the camera where it is on each fix; true enables the direction arrow,
		// and null keeps the default location icon.
		MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfigeration(configuration);
	}
	

	private void startLocation() {
		// The location layer is enabled before the client starts, so the first setMyLocationData
		// from the listener is drawn.
		baiduMap.setMyLocationEnabled(true);
		locationClient.start();
	}

	@SuppressLint("SimpleDateFormat")
	private void getIntentData() {
		// The intent is expected to carry extras; getExtras returns null when it has none, and the
		// next line would throw.
		Bundle bundle = getIntent().getExtras();
		userid = bundle.getString("INTENT_KEY_CALENDAR_USERID");
		photoUrl = bundle.getString("INTENT_KEY_CALENDAR_PHOTO");
		date = (Date) bundle.getSerializable("INTENT_KEY_CALENDAR_DATE");
		// Holds the month without padding, for example "3" for March; handleMonth pads it later.
		startMonth = new SimpleDateFormat("M").format(date);
		// On the user's own account the title is the fixed string; for anyone else the name extra
		// is read and prefixed to the title.
		if (SharedPrefUtil.getCustomerId().equals(userid)) {
			TitleUtils.setTitleBarForResult(this, getResources().getString(R.string.title_approval_me), -1, null);
			
		}else {
			name = bundle.getString("INTENT_KEY_CALENDAR_NAME");
			TitleUtils.setTitleBarForResult(this, name+getResources().getString(R.string.title_approval_others), -1, null);
		}
		// The date text is shown before the avatar and the sign list load, so the header is
		// correct while the network calls run.
		setDateShow();
		getUserPhoto();
	}



	/**
	 * Loads the avatar when a photo URL is present, then requests the sign list; with no URL it
	 * goes straight to the request.
	 */
	private void getUserPhoto() {
		if (!TextUtils.isEmpty(photoUrl)) {
			// Markers carry the avatar, so on the photo path the sign list is requested only after
			// the image has loaded, or without it once the load fails or is cancelled. The image is
			// requested at 120x120.
			ImageLoader.getInstance().loadImage(photoUrl, new ImageSize(120, 120), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {	
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {	
					getAllSignsForDateForUserId(userid, date);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					bitmap = loadedImage;
					//因为在没获得头像之前无法在地图上放置正确的marker，
					//所以在头像成功加载完成后，再去请求该用户的全部签到数据
					getAllSignsForDateForUserId(userid, date);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					getAllSignsForDateForUserId(userid, date);
				}
			});
		}else {
			getAllSignsForDateForUserId(userid, date);
		}
	}

	/**
	 * 将服务器返回的签到数据进行解析，转化为SignInEntity对象
	 * 在地图上为每个签到地点放一个带个人头像的marker
	 */
	@SuppressLint("SimpleDateFormat")
	private void getAllSignsForDateForUserId(String userid,Date date) {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		String day = formater.format(date);
		HttpUtil.signListForToday(userid,day, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject obj = JsonUtil
							.parseToJsonObj(responseString);
					// The msg array is read before the success check; if it is absent,
					// getJSONArray throws and the catch block cancels the dialog.
					JSONArray ary = obj.getJSONArray("msg");
					// Only a successful response whose first entry has a non-empty latitude counts
					// as located signs; the first entry is taken as standing for the whole list.
					if (JsonUtil.isSuccess(obj)
							&& ary.length() > 0
							&& !TextUtils.isEmpty(ary
									.getJSONObject(0)
									.getString(
											"lat"))) {
						
						actionButton.setVisibility(View.VISIBLE);

						// Gson maps each JSON object in msg to a SignInEntity through a TypeToken,
						// because a generic list type cannot be passed as a plain Class.
						List<SignInEntity> signs = new Gson().fromJson(
								ary.toString(),
								new TypeToken<List<SignInEntity>>() {
								}.getType());
						// The first sign's state and result decide the label, colour and
						// clickability of the main button.
						changApprovalTvShow(signs.get(0));
						showSignedPoints(signs);
						
						DialogUtil.cancleLoadingDialog();
						
						//显示用户自己头像的位置
						SignInEntity sign = signs.get(0);
						// Centres the map on the first sign; across this class getLoca supplies
						// the longitude.
						seekToMyLocation(Double.parseDouble(sign.getLat()),Double.parseDouble(sign.getLoca()));
					}else if (!JsonUtil.isSuccess(obj)) {
						DialogUtil.cancleLoadingDialog();
						actionButton.setVisibility(View.INVISIBLE);
						JsonUtil.toastWrongMsg(ApprovalActivity.this, obj);
						
					}
					// A single entry with an empty latitude still carries a state, so the button
					// is updated and the map is cleared. The camera then waits for a device fix at
					// firstZoom instead of panning to a sign.
					if (ary.length() == 1
							&& TextUtils.isEmpty(ary
									.getJSONObject(0).getString(
											"lat"))) {
						actionButton.setVisibility(View.VISIBLE);
						
						DialogUtil.cancleLoadingDialog();
						baiduMap.clear();
						points.clear();
						baiduMap.hideInfoWindow();
						changApprovalTvShow(new Gson().fromJson(ary.getJSONObject(0).toString(), SignInEntity.class));
						seekToMyLocation(firstZoom);
					}
					// For an empty list the date is moved forward one day (86,400,000 ms) and the
					// header is refreshed; no new request is sent and the map is left as it was.
					if ((ary.length() == 0)) {
						DialogUtil.cancleLoadingDialog();
						long datetime = ApprovalActivity.this.date.getTime();
						datetime+=24*60*60*1000;
						ApprovalActivity.this.date.setTime(datetime);
						setDateShow();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog();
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
	 * Sets the main button from a sign. State "0" makes it clickable with the approval label,
	 * unless the shown user is the logged-in one and StringUtil.isManager is false; in that case
	 * it shows the no-seen label and stays unclickable. Any other state shows the stored result
	 * and is unclickable.
	 */
	private void changApprovalTvShow(SignInEntity sign) {
		Resources res = getResources();
		final String state = sign.getState();
		final String attres = sign.getAttres();
		if ("0".equals(state)){
			// Both conditions must hold to block approval: a manager viewing their own day can
			// still approve it.
			if (SharedPrefUtil.getCustomerId().equals(userid) && !StringUtil.isManager()) {
				tvAction.setText(res.getString(R.string.no_seen));
				tvAction.setTextSize(actionButtonSmallTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_blue_point);
				actionButton.setClickable(false);
			}else {
				tvAction.setText(res.getString(R.string.approval));
				tvAction.setTextSize(actionButtonTextSize);
				actionButton.setBackgroundResource(R.drawable.selector_approval_red_point);
				actionButton.setClickable(true);
			}
		}else {
			// These result codes are the same ones the sub-buttons send; 04 gets the smaller text
			// size because its label is longer.
			if ("p_att_res_00".equals(attres)) {
				tvAction.setText(res.getString(R.string.normal));
				tvAction.setTextSize(actionButtonTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_green_point);
			}else if ("p_att_res_01".equals(attres)) {
				tvAction.setText(res.getString(R.string.rest));
				tvAction.setTextSize(actionButtonTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_green_point);
			}else if ("p_att_res_02".equals(attres)) {
				tvAction.setText(res.getString(R.string.sign_state_late));
				tvAction.setTextSize(actionButtonTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
			}else if ("p_att_res_03".equals(attres)) {
				tvAction.setText(res.getString(R.string.sign_state_leave_early));
				tvAction.setTextSize(actionButtonTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
			}else if ("p_att_res_04".equals(attres)) {
				tvAction.setText(res.getString(R.string.sign_state_late_and_leave_early));
				tvAction.setTextSize(actionButtonSmallTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
			}else if ("p_att_res_05".equals(attres)) {
				tvAction.setText(res.getString(R.string.sign_state_absent));
				tvAction.setTextSize(actionButtonTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
			}else {
				tvAction.setText(res.getString(R.string.be_seen));
				tvAction.setTextSize(actionButtonSmallTextSize);
				actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
			}
			// A sign that already has a result cannot be approved again from this screen.
			actionButton.setClickable(false);
		}
	}
	
	/**
	 * After a successful approval it shows the code that was just sent, with the same mapping as
	 * the non-"0" branch of changApprovalTvShow, and locks the button.
	 */
	private void changeApprovalShowAfterApprovaling(String attres) {
		Resources res = getResources();
		if ("p_att_res_00".equals(attres)) {
			tvAction.setText(res.getString(R.string.normal));
			tvAction.setTextSize(actionButtonTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_green_point);
		}else if ("p_att_res_01".equals(attres)) {
			tvAction.setText(res.getString(R.string.rest));
			tvAction.setTextSize(actionButtonTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_green_point);
		}else if ("p_att_res_02".equals(attres)) {
			tvAction.setText(res.getString(R.string.sign_state_late));
			tvAction.setTextSize(actionButtonTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
		}else if ("p_att_res_03".equals(attres)) {
			tvAction.setText(res.getString(R.string.sign_state_leave_early));
			tvAction.setTextSize(actionButtonTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
		}else if ("p_att_res_04".equals(attres)) {
			tvAction.setText(res.getString(R.string.sign_state_late_and_leave_early));
			tvAction.setTextSize(actionButtonSmallTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
		}else if ("p_att_res_05".equals(attres)) {
			tvAction.setText(res.getString(R.string.sign_state_absent));
			tvAction.setTextSize(actionButtonTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
		}else{
			tvAction.setText(res.getString(R.string.be_seen));
			tvAction.setTextSize(actionButtonSmallTextSize);
			actionButton.setBackgroundResource(R.drawable.shape_red_light_point);
		}
		actionButton.setClickable(false);
	}

	/**
	 * Rebuilds all sign overlays: it clears the map and points, adds one marker per sign and then
	 * draws the connecting line.
	 */
	protected void showSignedPoints(
			List<SignInEntity> signsToday) {
		baiduMap.clear();
		points.clear();
		// The loop index is passed on so the markers are numbered from 1 in list order.
		for (int i = 0; i < signsToday.size(); i++) {
			double latitude = Double.parseDouble(signsToday
					.get(i).getLat());
			double longitude = Double.parseDouble(signsToday
					.get(i).getLoca());

			addOverlay(latitude, longitude,
					signsToday.get(i),i);
			// points stays in the same order as the markers, so the polyline follows the order of
			// the list.
			points.add(new LatLng(latitude, longitude));
		}
		drawLineToConnectMarkers();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The "sign" extra was put on the marker by addOverlay; markers added by other code would
		// have no such bundle.
		final SignInEntity sign = (SignInEntity) marker.getExtraInfo().getSerializable("sign");
		View popView = View.inflate(this, R.layout.signs_map_popview, null);
		
		final TextView tvDateTime = (TextView) popView.findViewById(R.id.dialog_tv_datetime);
		final TextView tvAddress = (TextView) popView.findViewById(R.id.dialog_tv_address);
		final TextView tvShowPhoto = (TextView) popView.findViewById(R.id.dialog_tv_show_pic);
		
		tvDateTime.setText(sign.getSTime());
		tvAddress.setText(sign.getAddr());
		// The notes field is only written when non-empty; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(sign.getNote())) {
			((TextView) popView.findViewById(R.id.dialog_tv_notes)).setText(sign.getNote());
		}
		//If the photo URL is empty, show the no-photo icon and text.
		if (TextUtils.isEmpty(sign.getPhoto())) {
			// The drawable goes in the left slot, the first argument; the other slots are cleared.
			tvShowPhoto.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.map_08_layer_04_no),null,null,null);
			tvShowPhoto.setText("暂无图片");
			tvShowPhoto.setTextColor(Color.WHITE);
		}else {
			// A sign with a photo gets a tap handler that opens the photo dialog for that URL.
			tvShowPhoto.setVisibility(View.VISIBLE);
			tvShowPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.showPicDialog(ApprovalActivity.this, sign.getPhoto());
				}
			});
		}
		// The window is anchored at the sign's coordinates and offset by -30 pixels on the y axis,
		// so it appears above the marker point.
		InfoWindow infoWindow = new InfoWindow(popView, new LatLng(Double.parseDouble(sign.getLat()),
				Double.parseDouble(sign.getLoca())), -30);
		baiduMap.showInfoWindow(infoWindow);
		// Returning false lets the map continue its default marker handling after this one.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_approval_pre_date:
			// Steps back one day by subtracting 86,400,000 ms, then refreshes the header, closes
			// the menu and loads that day's signs.
			long prelong = date.getTime();
			prelong-=24*60*60*1000;
			date.setTime(prelong);
			setDateShow();
			
			closeActionMenu();
			getAllSignsForDateForUserId(userid, date);
			break;
		case R.id.iv_approval_next_date:
			
			//If the date is today already, it makes a toast.
			if (isToday(date)) {
				// The next arrow never moves past the current calendar day; isToday compares
				// yyyy-MM-dd strings, so the time of day does not matter.
				Toast.makeText(this, getResources().getString(R.string.toast_is_today_already), Toast.LENGTH_SHORT).show();
			}else {
				long nextlong = date.getTime();
				nextlong+=24*60*60*1000;
				date.setTime(nextlong);
				setDateShow();
				getAllSignsForDateForUserId(userid, date);
			}
			// The menu is closed whether or not the day changed.
			closeActionMenu();
			break;
		case R.id.ib_seek_to_my_location:
			// Pans to the last device fix; it does nothing until the first fix has arrived.
			seekToMyLocation();
			break;
		case R.id.ib_change_view_type://return the current date to the caller
			// The changed date goes back to the caller under the key "date".
			setResult(RESULT_OK, new Intent().putExtra("date", date));
			finish();
			overridePendingTransition(R.anim.finish_enter,R.anim.finish_exit);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the result code in res for the shown user and day; on success it closes the menu and
	 * shows that result on the main button.
	 */
	private void approval() {
		DialogUtil.showLoadingDialog(this);
		// Uses StringUtil's formatting of the date, not the yyyy-MM-dd formatter used for the
		// sign-list request.
		String day = StringUtil.formatDateToString(date);
		HttpUtil.appproval(userid, day, res, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				// The dialog is cancelled before parsing, so a parse failure cannot leave it open.
				DialogUtil.cancleLoadingDialog();
				try {
					JSONObject obj = JsonUtil.parseToJsonObj(responseString);
					if (JsonUtil.isSuccess(obj)) {
						closeActionMenu();
						changeApprovalShowAfterApprovaling(res);
					} else {
						JsonUtil.toastWrongMsg(ApprovalActivity.this, obj);
					}
				} catch (Exception e) { 
					closeActionMenu();
					e.printStackTrace(); 
				} 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				closeActionMenu();
				DialogUtil.cancleLoadingDialog();
			}
		});
	}
	
	
	/**
	 * 百度地图定位监听
	 */
	class MyLocationListenner implements BDLocationListener {  
		/**
		 * Called on every fix, about every five seconds, with the interval set in setViews.
		 */
		@Override  
		public void onReceiveLocation(BDLocation location) {  
			if (location != null) {
				// The listener and both threaded seekToMyLocation overloads lock the
				// ApprovalActivity class. Storing the fix and calling notifyAll under that lock means
				// every thread that saw bdLocation as null and is now waiting wakes with a non-null
				// value.
				synchronized (ApprovalActivity.class) {
					bdLocation = location;
					ApprovalActivity.class.notifyAll();
				}
				// The accuracy radius is fixed at 200 rather than taken from the fix; only
				// direction and position come from the location.
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(200f)
				.direction(location.getDirection())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);

			}
		}
	} 
	
	/**
	 * 定位到我的位置
	 */
	public void seekToMyLocation() {
		// Uses whatever fix was stored last; before the first one it returns without moving the
		// camera.
		if (bdLocation != null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), firstZoom);
			baiduMap.animateMapStatus(u);
		}
	}
	
	
	/**
	 * 在签到地点列表完成加载后定位到我的位置
	 */
	public void seekToMyLocation(final int zoom) {
		
		// Waits off the main thread for the first fix. If bdLocation is already set it pans at
		// once; otherwise wait() is woken by the listener's notifyAll.
		new Thread() {
			public void run() {
				synchronized (ApprovalActivity.class) {
					// A single check is enough: notifyAll is only called after bdLocation has been
					// set under the same lock.
					if (bdLocation == null) {
						try {
							ApprovalActivity.class.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()),zoom);
					baiduMap.animateMapStatus(u);
				}
			};
		}.start();
	}
	
	/**
	 * Pans to a caller-supplied fix at firstZoom; it reads the location with no null check, so the
	 * caller must pass a real fix.
	 */
	public void seekToMyLocation(BDLocation location) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),firstZoom);
		baiduMap.animateMapStatus(u);
	}
	
	/**
	 * Pans to the first located sign when the sign list arrives.
	 */
	public void seekToMyLocation(final double lat,final double lng) {
		// Pans to the given sign-in point, not to the device position, so it needs no location
		// fix and moves the camera at once.
		new Thread() {
			public void run() {
				synchronized (ApprovalActivity.class) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng),firstZoom);
					baiduMap.animateMapStatus(u);
				}
			};
		}.start();
	}

	@Override
	protected void onPause() {
		// Hides the info window and photo dialog on pause, so no popup is left over when the
		// screen returns.
		mapView.onPause();
		baiduMap.hideInfoWindow();
		DialogUtil.cancleShowPicDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The location layer is turned off before the map view is destroyed, and the client is
		// stopped so that no more fixes reach the listener.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		locationClient.stop();
		super.onDestroy();
	}
	
	/**
	 * 添加热点
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param sign
	 *            某一次的签到数据
	 * @param index 该签到在当天签到数据中的位置
	 */
	public void addOverlay(double latitude, double longitude,SignInEntity sign,int index) {
		LatLng point = new LatLng(latitude, longitude);
		View view = View.inflate(this, R.layout.marker_diy_view, null);
		ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
		// measure(0, 0) uses unspecified specs, so the measured width is the frame image's own
		// width.
		ivMarker.measure(0, 0);
		int width = ivMarker.getMeasuredWidth();
		ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_user_photo);
		TextView markerIndex = (TextView) view.findViewById(R.id.tv_marker_index);
		markerIndex.setText(index+1+"");
		LayoutParams lp = (LayoutParams) ivPhoto.getLayoutParams();
		// The avatar is 10 pixels narrower than the frame image; for example, a 100-pixel frame
		// gives a 90 by 90 photo.
		lp.width = width-10;
		lp.height = width-10;
		ivPhoto.setLayoutParams(lp);
		// Without a loaded avatar the photo view keeps whatever the layout sets.
		if (bitmap != null) {
			ivPhoto.setImageBitmap(bitmap);
		}
		// This local bitmap shadows the avatar field; from here on the name means the marker icon.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
		Bundle bundle = new Bundle();
		// SignInEntity is stored as Serializable under "sign", the key that onMarkerClick reads.
		bundle.putSerializable("sign",sign);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
				.extraInfo(bundle);
		baiduMap.addOverlay(option);
	}
	
	/**
	 * 连线显示当前用户当天的已经打卡的签到位置（按签到时间依次连线）
	 */
	public void drawLineToConnectMarkers() {
		// A line needs at least two points, so a day with one located sign shows only its marker.
		if (points.size() >= 2) {

			// 添加绘制纹理
			BitmapDescriptor custom1 = BitmapDescriptorFactory
					.fromResource(R.drawable.map_04_on_path);
			List<BitmapDescriptor> customList = new ArrayList<BitmapDescriptor>();
			customList.add(custom1);

			// 线上的各点对应的索引
			List<Integer> index = new ArrayList<Integer>();
			
			for (int i = 0; i < points.size(); i++) {
				index.add(i);
			}
			
			// The line is 10 pixels wide, and 0xAAFF0000 is partly transparent red in ARGB, drawn
			// under the custom path texture.
			OverlayOptions ooPolyline = new PolylineOptions().width(10)
					.color(0xAAFF0000).points(points).customTextureList(customList)
					.textureIndex(index);

			baiduMap.addOverlay(ooPolyline);
		}
	}
	
	//whether is today?
	@SuppressLint("SimpleDateFormat")
	private boolean isToday(Date date){
		// Dates are compared as yyyy-MM-dd strings, so any two moments on the same calendar day
		// count as equal.
		final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		final String nowDate = formater.format(new Date());
		final String dateStr = formater.format(date);
		return nowDate.equals(dateStr);
	}
	
	//whether is the month's first day?
	@SuppressLint("SimpleDateFormat")
	private boolean isMonthFirst(Date date){
		// Builds year-MM-01 from the date's year and startMonth, not the date's own month; for
		// example, with startMonth "3" only the 1st of March in that date's year matches.
		final String dateStr = "01"; 
		final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		final String currentDay = formater.format(date);
		final String year = new SimpleDateFormat("yyyy").format(date);
		final String theDay = year+"-"+handleMonth(startMonth)+"-"+dateStr;
		return theDay.equals(currentDay);
	}
	
	/**
	 * 设置日历相关的时间显示
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDateShow() {
		// The month uses the unpadded M pattern and the day the padded dd pattern; for example, a
		// date of 5 March shows "3月" and "05".
		SimpleDateFormat formater = new SimpleDateFormat("M");
		// month is kept as a field as well as shown.
		month = formater.format(date);
		tvMonth.setText(month+"月");
		
		formater = new SimpleDateFormat("dd");
		String day = formater.format(date);
		tvDay.setText(day);
	}
	
	private String handleMonth(String month){
		// Pads one-digit months: "3" becomes "03", and "12" stays as it is.
		if (month.length() != 2) {
			return "0"+month;
		}
		return month;
	}
	
	@Override
	public void onBackPressed() {
		// The back key returns RESULT_OK with no date, unlike the view-type button, which also
		// sends the date.
		setResult(RESULT_OK);
		this.finish();
		overridePendingTransition(R.anim.finish_enter,R.anim.finish_exit);
	}
	
	class MyMapClickListener implements OnMapClickListener{

		@Override
		public void onMapClick(LatLng arg0) {
			// A tap on the map closes both popups that a marker tap can open.
			baiduMap.hideInfoWindow();
			DialogUtil.cancleShowPicDialog();
		}

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			// Returning false leaves point-of-interest taps to the map's default handling.
			return false;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the menu first, then gets the default
		// handling.
		actionMenu.close(true);
		return super.onTouchEvent(event);
	}
	
	/**
	 * 设置审批的Menu按钮
	 */
	public void setCircleFloatingMenu() {
		
		// tvAction is created here, so changApprovalTvShow can only run after this method, which
		// onCreate ensures.
		tvAction = new TextView(this);
		tvAction.setText("审批");
		tvAction.setTextColor(Color.WHITE);
		tvAction.setTextSize(actionButtonTextSize);
		// The main button is 21% of the screen width on each side; for example, a 1080-pixel width
		// gives 226 pixels. The bottom margin is a twentieth of the height, which gives 96 on a
		// 1920-pixel screen.
		FloatingActionButton.LayoutParams actionlp = new FloatingActionButton.LayoutParams(21*width/100, 21*width/100);
		actionlp.bottomMargin = height/20;
		actionButton = new FloatingActionButton.Builder(this)
				.setContentView(tvAction).setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER)
				.setBackgroundDrawable(R.drawable.selector_approval_red_point)
				.setLayoutParams(actionlp).build();
		// The main button starts unclickable; changApprovalTvShow enables it only for signs that
		// still await approval.
		actionButton.setClickable(false);
		// A single builder is reused for every sub-button; each build takes the content view and
		// background set just before it.
		SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
		
		TextView tvNoraml = new TextView(this);
		tvNoraml.setText("正常");
		tvNoraml.setTextColor(Color.WHITE);
		tvNoraml.setTextSize(subButtonTextSize);
		// The sub-buttons are 15% of the screen width, 162 pixels on a 1080-wide screen, and share
		// one LayoutParams object.
		LayoutParams normallp = new LayoutParams(15*width/100, 15*width/100);
		btNoraml = itemBuilder.setContentView(tvNoraml).setLayoutParams(normallp)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_approval_yellow_point)).build();
		btNoraml.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each sub-button stores its result code in res before calling approval, which
				// reads it for both the request and the display.
				res = "p_att_res_00";
				approval();
			}
		});
		
		TextView tvRest = new TextView(this);
		tvRest.setText("休息");
		tvRest.setTextColor(Color.WHITE);
		tvRest.setTextSize(subButtonTextSize);
		btRest = itemBuilder.setContentView(tvRest).setLayoutParams(normallp)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_approval_yellow_point)).build();
		btRest.setOnClickListener(new OnClickListener() {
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
		btLate = itemBuilder.setContentView(tvLate).setLayoutParams(normallp)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_approval_red_point)).build();
		btLate.setOnClickListener(new OnClickListener() {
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
		btAbs = itemBuilder.setContentView(tvAbs).setLayoutParams(normallp)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_approval_red_point)).build();
		btAbs.setOnClickListener(new OnClickListener() {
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
		btLeave = itemBuilder.setContentView(tvLeave).setLayoutParams(normallp)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_approval_red_light_point)).build();
		btLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				res = "p_att_res_03";
				approval();
			}
		});
		
		TextView tvLateAndLeave = new TextView(this);
		tvLateAndLeave.setText("迟+退");
		tvLateAndLeave.setTextColor(Color.WHITE);
		// The late-and-leave label uses the smaller sub-button size because its text is longer.
		tvLateAndLeave.setTextSize(subButtonSmallSize);
		btLaterAndLeave = itemBuilder.setContentView(tvLateAndLeave).setLayoutParams(normallp)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_approval_red_light_point)).build();
		btLaterAndLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				res = "p_att_res_04";
				approval();
			}
		});
		
		// The sub-buttons are spread from 180 to 360 degrees, in the order they are added here.
		actionMenu = new FloatingActionMenu.Builder(this)
				.addSubActionView(btNoraml)
				.addSubActionView(btLate)
				.addSubActionView(btLeave)
				.addSubActionView(btLaterAndLeave)
				.addSubActionView(btAbs)
				.addSubActionView(btRest)
				.attachTo(actionButton).setStartAngle(180).setEndAngle(360).build();
		// The listener makes the sub-buttons visible again each time the menu opens.
		actionMenu.setStateChangeListener(stateListener);
	}
	
	/**
	 * Undoes the GONE set by closeActionMenu, so all six buttons show whenever the menu opens.
	 */
	private MenuStateChangeListener stateListener = new MenuStateChangeListener() {
		@Override
		public void onMenuOpened(FloatingActionMenu menu) {
			btNoraml.setVisibility(View.VISIBLE);
			btLate.setVisibility(View.VISIBLE);
			btLeave.setVisibility(View.VISIBLE);
			btLaterAndLeave.setVisibility(View.VISIBLE);
			btAbs.setVisibility(View.VISIBLE);
			btRest.setVisibility(View.VISIBLE);
		}
		@Override
		public void onMenuClosed(FloatingActionMenu menu) {
		}
	};
	
	private void closeActionMenu() {
		// close(true) starts the closing animation; if the menu still reports open afterwards, the
		// sub-buttons are hidden directly.
		actionMenu.close(true);
		if (actionMenu.isOpen()) {
			btNoraml.setVisibility(View.GONE);
			btLate.setVisibility(View.GONE);
			btLeave.setVisibility(View.GONE);
			btLaterAndLeave.setVisibility(View.GONE);
			btAbs.setVisibility(View.GONE);
			btRest.setVisibility(View.GONE);
		}
	}

}
