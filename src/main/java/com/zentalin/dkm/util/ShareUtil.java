/*
 * Shares a fixed title, text and link to WeChat, WeChat Moments or QQ through ShareSDK. The two
 * WeChat methods share a webpage and attach a bitmap decoded from a local drawable, while the QQ
 * method shares an image by remote URL. Each call builds fresh parameters and hands them to the
 * platform's share method.
 */
package com.zentalin.dkm.util;

import android.app.Activity;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentalin.dkm.R;

public class ShareUtil {
	private static String shareUrl = "http://www.clockin-app.example/app/";
	private static String title = "移动考勤APP“打卡么”";
	private static String content = "别忘了告诉我，你身后的风景！";
	private static int sharePic = R.drawable.ic_share_pic;
	
	public static void shareWechat(Activity activity){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		// The drawable is decoded anew on every share, using the activity's resources.
		sp.setImageData(BitmapFactory.decodeResource(activity.getResources(), sharePic));
		sp.setUrl(shareUrl);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.share(sp);
	}
	
	public static void shareWechatMoments(Activity activity){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		sp.setImageData(BitmapFactory.decodeResource(activity.getResources(), sharePic));
		sp.setUrl(shareUrl);
		Platform pengyouquan = ShareSDK.getPlatform(WechatMoments.NAME);
		pengyouquan.share(sp);
	}
	
	public static void shareQQ(Activity activity){
		Platform.ShareParams sp = new Platform.ShareParams();
		// QQ uses the image share type with setTitleUrl instead of setUrl, and its image comes
		// from a URL, so the activity is not used for it.
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl);
		sp.setText(content);
		sp.setImageUrl("http://img.staffportal.example/css/images/app/ic_share_pic.png");
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.share(sp);
	}
}
