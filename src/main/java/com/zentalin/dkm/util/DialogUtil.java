/*
 * Builds and shows the app's modal dialogs through static helpers: a loading overlay, a
 * photo-source picker, sign-in, image preview, a two-button prompt, date and time wheels, delete
 * prompts, a share sheet and an update prompt. Most show methods inflate a layout into a new
 * Dialog, attach the caller's click listener to its buttons and keep the dialog in a static field,
 * so a matching cancel method can close it from anywhere later. The update prompt downloads an
 * APK, writes it to the public Downloads folder and opens the system installer only when the
 * file's package name and signatures match the running app.
 */
package com.zentalin.dkm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.dkm.R;
import com.zentalin.dkm.view.WheelMain;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.Header;

public class DialogUtil {
	/**
	 * Each kind of dialog keeps one static slot. Showing a new one replaces the reference, so each
	 * cancel method reaches only the latest dialog of its kind; a new loading dialog closes the one before it.
	 */
	private static Dialog loadingDialog,dialogSelecPic,dialogSignIn,showDialog,dialog2,timedialog,shareDialog,
						dptDelDialog;
	/**
	 * Image view of the most recent sign-in dialog, kept so getSignInImageView can hand it out
	 * after signInDialog has returned; null until that method first runs.
	 */
	private static ImageView ivPic;
	/**
	 * Wheel picker of the latest time dialog, replaced on each timePikerDialog call;
	 * datePikerDialog uses a local WheelMain of its own and leaves this field alone.
	 */
	public static WheelMain wheelMain;
	/**
	 * 加载框
	 */
	public static void showLoadingDialog(Context context){
		try {
			// Runs before the field is overwritten below; otherwise the old overlay would lose its
			// only reference and no later call could cancel it.
			cancleLoadingDialog();
			loadingDialog = new Dialog(context, R.style.myDialog);
			loadingDialog.setContentView(R.layout.loading_fullscreen);
			RelativeLayout view = (RelativeLayout) loadingDialog.findViewById(R.id.dialog);
			// Alpha 120 of 255 leaves the overlay background about 47% opaque, so the screen
			// behind stays faintly visible.
			view.getBackground().setAlpha(120);
			// Back key and outside taps both close the overlay, so a caller cannot rely on it
			// staying up until cancleLoadingDialog.
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 取消dialog
	 */
	public static void cancleLoadingDialog(){
		if (loadingDialog!=null) {
			loadingDialog.cancel();
		}
	}
	/**
	 * 选择外部拍照或本地图库
	 */
	public static void selectPicFromExternalDialog(Activity activity,View.OnClickListener onClickListener){
		dialogSelecPic = new Dialog(activity, R.style.myDialog_bg_no_black);
		dialogSelecPic.setContentView(R.layout.dialog_selectpic_from_external);
		LinearLayout llDialog = (LinearLayout) dialogSelecPic.findViewById(R.id.dialog_ll_select_pic);
		// Width is the screen width minus 30 pixels, e.g. 1080 becomes 1050; height follows the
		// content.
		llDialog.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.getScreenWidthMetrics(activity)-30, LayoutParams.WRAP_CONTENT));
		Button btTop = (Button) dialogSelecPic.findViewById(R.id.dialog_bt_top);
		Button btBottom = (Button) dialogSelecPic.findViewById(R.id.dialog_bt_bottom);
		// Both buttons get the same listener, so the caller tells them apart by view id
		// (dialog_bt_top or dialog_bt_bottom).
		btTop.setOnClickListener(onClickListener);
		btBottom.setOnClickListener(onClickListener);
		dialogSelecPic.setCanceledOnTouchOutside(true);
		Window window=dialogSelecPic.getWindow();
		window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置  
		window.setWindowAnimations(R.style.dialog_get_pic_style);   //添加动画  
		dialogSelecPic.show();
	}
	/**
	 * 取消选择相片的dialog
	 */
	public static void cancleSelectPicDialog(){
		if (dialogSelecPic!=null) {
			dialogSelecPic.cancel();
		}
	}
	/**
	 * 签到的dialog
	 * @param activity
	 * @param onClickListener
	 */
	public static void signInDialog(Activity activity,String time,String address,View.OnClickListener onClickListener){
		dialogSignIn = new Dialog(activity, R.style.myDialog);
		dialogSignIn.setContentView(R.layout.dialog_sign_in);
		TextView tvDateTime = (TextView) dialogSignIn.findViewById(R.id.dialog_tv_datetime);
		TextView tvAddr = (TextView) dialogSignIn.findViewById(R.id.dialog_tv_address);
		// Assigned before the address check, so the field points at this dialog's image even when
		// the dialog is never shown.
		ivPic = (ImageView) dialogSignIn.findViewById(R.id.dialog_iv_pic);
		Button btSignIn = (Button) dialogSignIn.findViewById(R.id.dialog_bt_sign_in);
		tvDateTime.setText(time);
		tvAddr.setText(address);
		// With a null or empty address the dialog is built but not shown and no listeners are
		// attached; the user only sees a toast asking to locate again.
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(activity, "请重新定位", Toast.LENGTH_SHORT).show();
		} else {
			btSignIn.setOnClickListener(onClickListener);
			ivPic.setOnClickListener(onClickListener);
			dialogSignIn.setCanceledOnTouchOutside(true);
			Window window=dialogSignIn.getWindow();
			window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置  
			window.setWindowAnimations(R.style.dialog_sign_in_style);   //添加动画  
			dialogSignIn.show();
		}
	}
	/**
	 * 获取签到的edittext
	 */
	public static String getSignInDialogEtText(){
		// Returns null if no sign-in dialog was ever built, otherwise the trimmed note text, which
		// may be empty.
		String text = null;
		if (dialogSignIn!=null) {
			EditText etNotes = (EditText) dialogSignIn.findViewById(R.id.dialog_et_notes);
			text = etNotes.getText().toString().trim();
		}
		return text;
	}
	/**
	 * 取消签到的dialog
	 */
	public static void cancleSignInDialog(){
		if (dialogSignIn!=null) {
			dialogSignIn.cancel();
		}
	}
	
	/**
	 * The context argument is not read; the result is the image view from the latest signInDialog
	 * call, or null before the first one.
	 */
	public static ImageView getSignInImageView(Context context){
		return ivPic;
	}
	
	/**
	 * 显示图片的dialog
	 * @param netPath
	 */
	public static void showPicDialog(final Context context,String netPath){
			try {
				showDialog = new Dialog(context, R.style.myDialog);
				showDialog.setContentView(R.layout.dialog_show_pic);
				final ImageView ivPic = (ImageView) showDialog.findViewById(R.id.dialog_ic_show_pic);
				// The loading overlay sits on top of the preview while the image downloads and is
				// closed in onLoadingComplete.
				DialogUtil.showLoadingDialog(context);
				showDialog.setCanceledOnTouchOutside(true);
				showDialog.show();
				ivPic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping the picture closes the preview.
						showDialog.cancel();
					}
				});
				// Measuring with 0 on both axes means unspecified size, so the size handed to the
				// loader is the view's own desired size from its layout.
				ivPic.measure(0, 0);
				BitmapUtil.loadingImgUseUILForNetPath(netPath, new ImageSize(ivPic.getMeasuredWidth(), ivPic.getMeasuredHeight()), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						// Puts the finished bitmap on this preview's image view, then removes the
						// loading overlay.
						ivPic.setImageBitmap(bitmap);
						DialogUtil.cancleLoadingDialog();
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * 取消加载图片的dialog
	 */
	public static void cancleShowPicDialog(){
		if (showDialog!=null) {
			showDialog.cancel();
		}
	}
	/**
	 * 显示两个按钮的dialog
	 * @param context
	 * @param leftButtonString
	 * @param rightButtonString
	 */
	public static void dialog2(Context context,String title,String content,String leftButtonString,
			String rightButtonString, View.OnClickListener onClickListener) {
		dialog2 = new Dialog(context, R.style.myDialog);
		dialog2.setContentView(R.layout.dialog_common2);
		TextView dialog_title = (TextView) dialog2.findViewById(R.id.dialog_title);
		// A null or empty title hides the title row entirely instead of leaving a blank line above
		// the content.
		if(TextUtils.isEmpty(title)){
			dialog_title.setVisibility(View.GONE);
		} else {
			dialog_title.setVisibility(View.VISIBLE);
			dialog_title.setText(title);
		}
		TextView dialog_content= (TextView) dialog2.findViewById(R.id.dialog_content);
		Button btn_left = (Button) dialog2.findViewById(R.id.dialog_btn_left);
		Button btn_right = (Button) dialog2.findViewById(R.id.dialog_btn_right);
		// Both buttons share one listener, which tells them apart by id (dialog_btn_left or
		// dialog_btn_right) and can close the dialog with cancleDialog2.
		btn_left.setOnClickListener(onClickListener);
		btn_right.setOnClickListener(onClickListener);
		dialog_content.setText(content);
		btn_left.setText(leftButtonString);
		btn_right.setText(rightButtonString);
		dialog2.setCanceledOnTouchOutside(true);
		dialog2.show();
	}
	/**
	 * 移除两个按钮的dialog
	 */
	public static void cancleDialog2(){
		if (dialog2 != null) {
			dialog2.cancel();
		}
	}
	/**
	 * 日期选择器的dialog
	 * @param context
	 */
	public static Dialog datePikerDialog(Context context,final TextView view,int hour) {
		// Held in a local rather than a static field, so only the returned reference or its own
		// buttons can close this dialog.
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		View contentView = View.inflate(context, R.layout.dialog_date_picker, null);
		dialog.setContentView(contentView);
		LinearLayout llP = (LinearLayout) dialog.findViewById(R.id.ll_dialog_datetime);
		// Width is 11/13 of the screen in integer math, e.g. 1080 * 11 / 13 = 913. The cast
		// requires an Activity; any other Context throws ClassCastException here.
		llP.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.getScreenWidthMetrics((Activity)context)*11/13, LayoutParams.WRAP_CONTENT));
		final WheelMain wheelMain = new WheelMain(dialog.findViewById(R.id.time_picker));
		// The year wheel starts at the current year.
		wheelMain.setStartYear(Calendar.getInstance().get(Calendar.YEAR));
		wheelMain.initDateTimePicker(context,1);
		// Minutes are reset to 0, so the wheels open at the given hour on the hour.
		wheelMain.setHour(hour);
		wheelMain.setMinute(0);
		Button dialog_btn_cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		Button dialog_btn_ok = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		dialog_btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog_btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK copies the wheels' getYMD() text into the target view before closing; Cancel
				// closes without touching the view.
				view.setText(wheelMain.getYMD());
				dialog.dismiss();
			}
		});
		dialog.show();
		// Applied after show, but it still governs later outside taps.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	/**
	 * 时间选择器的dialog
	 * @param context
	 */
	public static Dialog timePikerDialog(Context context,final TextView view, View.OnClickListener onClickListener) {
		// Stored statically so cancleTimeDialig can close it; the static wheelMain is replaced as
		// well, so code run from the OK listener reads this dialog's wheels.
		timedialog = new Dialog(context, R.style.myDialog);
		View contentView = View.inflate(context, R.layout.dialog_time_picker, null);
		timedialog.setContentView(contentView);
		LinearLayout llP = (LinearLayout) timedialog.findViewById(R.id.ll_time_doalog);
		// Width is 12/13 of the screen, e.g. 1080 * 12 / 13 = 996.
		llP.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.getScreenWidthMetrics((Activity)context)*12/13, LayoutParams.WRAP_CONTENT));
		wheelMain = new WheelMain(timedialog.findViewById(R.id.time_picker));
		wheelMain.initDateTimePicker(context,2);
		Button dialog_btn_ok = (Button) timedialog.findViewById(R.id.dialog_btn_ok);
		// OK only calls the caller's listener; the dialog stays open until that listener calls
		// cancleTimeDialig or the user taps outside.
		dialog_btn_ok.setOnClickListener(onClickListener);
		timedialog.show();
		timedialog.setCanceledOnTouchOutside(true);
		return timedialog;
	}
	/**
	 * 移除时间选择器dialog
	 */
	public static void cancleTimeDialig(){
		if (timedialog != null) {
			timedialog.cancel();
		}
	}
	/**
	 * 删除的dialog
	 */
	public static void dptDeleteDialogp(Context context, View.OnClickListener onClickListener) {
		// This and DeleteDialog share the dptDelDialog slot, so cancleDptDelDialog closes
		// whichever of the two was shown last.
		dptDelDialog = new Dialog(context, R.style.myDialog);
		dptDelDialog.setContentView(R.layout.dialog_dpt_del);
		Button btn_left =(Button) dptDelDialog.findViewById(R.id.dialog_btn_left);
		Button btn_right =(Button) dptDelDialog.findViewById(R.id.dialog_btn_right);
		btn_left.setOnClickListener(onClickListener);
		btn_right.setOnClickListener(onClickListener);
		dptDelDialog.setCanceledOnTouchOutside(true);
		dptDelDialog.show();
	}
	
	/** 删除Dialog*/
	public static void DeleteDialog(String title, Context context,View.OnClickListener onClickListener) {
		dptDelDialog = new Dialog(context, R.style.myDialog);
		dptDelDialog.setContentView(R.layout.dialog_del);
		TextView Title=(TextView) dptDelDialog.findViewById(R.id.dialog_title);
		Button btn_left =(Button) dptDelDialog.findViewById(R.id.dialog_btn_left);
		Button btn_right =(Button) dptDelDialog.findViewById(R.id.dialog_btn_right);
		Title.setText(title);
		btn_left.setOnClickListener(onClickListener);
		btn_right.setOnClickListener(onClickListener);
		dptDelDialog.setCanceledOnTouchOutside(true);
		dptDelDialog.show();
	}	
	/**
	 * 取消删除的dialog
	 */
	public static void cancleDptDelDialog(){
		if (dptDelDialog != null) {
			dptDelDialog.cancel();
		}
	}
	/**
	 * 分享dialog
	 * @param activity
	 */
	public static void shareDialog(Activity activity,View.OnClickListener onClickListener){
		shareDialog = new Dialog(activity, R.style.myDialog);
		shareDialog.setContentView(R.layout.dialog_share);
		LinearLayout llDialog = (LinearLayout) shareDialog.findViewById(R.id.ll_dialog_share);
		// Same 11/13 width rule as the date picker, e.g. 1080 gives 913.
		llDialog.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.getScreenWidthMetrics(activity)*11/13, LayoutParams.WRAP_CONTENT));
		shareDialog.setCanceledOnTouchOutside(true);
		Window window= shareDialog.getWindow();
		window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置  
		ImageView iv_signin_track= (ImageView) shareDialog.findViewById(R.id.iv_signin_track);
		View iv_share_close=shareDialog.findViewById(R.id.iv_share_close);
		// The close icon cancels the share dialog directly, without involving the caller's
		// listener.
		iv_share_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareDialog.cancel();
			}
		});
		// The three share targets share one listener and are told apart by view id.
		shareDialog.findViewById(R.id.tv_share_wechat).setOnClickListener(onClickListener);
		shareDialog.findViewById(R.id.tv_share_wechatmoments).setOnClickListener(onClickListener);
		shareDialog.findViewById(R.id.tv_share_qq).setOnClickListener(onClickListener);
		shareDialog.show();
	}
	/**
	 * 取消分享的dialog
	 */
	public static void cancleShareDialog(){
		if (shareDialog != null) {
			shareDialog.cancel();
		}
	}
	/**
	 * Latest update prompt; closed by its own buttons, by the download callback or by
	 * cancleUpdateVersionDialog.
	 */
	static Dialog versionDialog;
	/**
	 * Shared with the download callbacks: Update sets it true and Cancel download sets it false,
	 * after which progress updates and the finished bytes are ignored.
	 */
	static boolean isDownload = true;
	public static void updateVersionDialog(final Activity activity,String newVersion,String size,String content,final String url){
		versionDialog = new Dialog(activity, R.style.myDialog);
		versionDialog.setContentView(R.layout.dialog_update_version);
		LinearLayout llDialog = (LinearLayout) versionDialog.findViewById(R.id.ll_update_version);
		llDialog.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.getScreenWidthMetrics(activity)*11/13, LayoutParams.WRAP_CONTENT));
		TextView tvNewVersion = (TextView) versionDialog.findViewById(R.id.tv_new_version);
		tvNewVersion.setText(newVersion);
		TextView tvApkSize = (TextView) versionDialog.findViewById(R.id.tv_apk_size);
		// The size string gets "Mb" appended as is, e.g. "12.5" shows as "12.5Mb".
		tvApkSize.setText(size+"Mb");
		TextView tvApkContent = (TextView) versionDialog.findViewById(R.id.tv_apk_content);
		tvApkContent.setText(content);
		final TextView tvPercent = (TextView) versionDialog.findViewById(R.id.tv_percent);
		final ProgressBar pb = (ProgressBar) versionDialog.findViewById(R.id.pb_download);
		final Button btCancleUpdate = (Button) versionDialog.findViewById(R.id.updatre_version_cancle);
		final Button btUpdate = (Button) versionDialog.findViewById(R.id.updatre_version_ok);
		final Button btCancleDown = (Button) versionDialog.findViewById(R.id.updatre_version_cancel_download);
		btCancleUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				versionDialog.cancel();
			}
		});
		btUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the prompt into a progress view: the bar and percent appear, Cancel and
				// Update hide, and Cancel download takes their place.
				isDownload = true;
				pb.setVisibility(View.VISIBLE);
				tvPercent.setVisibility(View.VISIBLE);
				btCancleUpdate.setVisibility(View.GONE);
				btUpdate.setVisibility(View.GONE);
				btCancleDown.setVisibility(View.VISIBLE);
				
				HttpUtil.downloadApk(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						// Nothing is written or installed if the user cancelled while the download
						// was running.
						if(isDownload){
							File file = null; 
							FileOutputStream fos = null;
							try {
								// Uses a fixed name in the public Downloads folder, so each update
								// writes over the last one.
								file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dkm.apk");
								if (file.exists()) {
									file.delete();
								}else{
									file.createNewFile();
								}
								fos = new FileOutputStream(file);
								// The whole APK arrives in memory as binaryData and is written in
								// one call.
								fos.write(binaryData, 0, binaryData.length);
								fos.flush();
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								try {
									if (fos != null) {
										fos.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Runs whether or not writing the file succeeded.
							versionDialog.cancel();
							// The installer opens only when hasSameSignature accepts the file;
							// otherwise the file is deleted and the update silently ends.
							if (file == null || !hasSameSignature(activity, file)) {
								if (file != null) {
									file.delete();
								}
								return;
							}
							// 安装apk下载文件
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// 以新任务启动安装界面
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// A file URI with the APK MIME type lets the system package installer
							// handle the intent.
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							activity.startActivity(intent);
							
							
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						// Skipped after Cancel download, so a closed dialog's views are not
						// updated.
						if(isDownload){
							pb.setMax(totalSize);
							pb.setProgress(bytesWritten);
							// Percent is truncated, not rounded, e.g. 1,500,000 of 2,000,000 bytes
							// gives 0.75 * 100 = 75%, and 1,999,999 of 2,000,000 gives 99%.
							tvPercent.setText(((int)(bytesWritten*1.0/totalSize*100))+"%");
						}
						// Passes the event on to the library's own progress handling.
						super.onProgress(bytesWritten, totalSize);
					}
					
				});
			}
		});
		btCancleDown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isDownload = false;
				versionDialog.cancel();
			}
		});
			// Outside taps cannot close the update prompt, so the user must choose one of its
			// buttons.
			versionDialog.setCanceledOnTouchOutside(false);
			Window window= versionDialog.getWindow();
			window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置  
			versionDialog.show();
	}
	/**
	 * 移除更新版本的dialog
	 */
	public static void cancleUpdateVersionDialog(){
		if (versionDialog != null) {
			versionDialog.cancel();
		}
	}
	/**
	 * True only when the archive parses, carries at least one signature, names the running app's
	 * package, and its signature array equals the installed app's element by element in the same
	 * order; any exception yields false.
	 */
	private static boolean hasSameSignature(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Converts density-independent pixels to pixels using the screen density, adding 0.5 before
	 * truncation to round to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
	 */
	public static int dip2px(Context context, float dipValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5f);
	}
}
