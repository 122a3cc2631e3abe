// Stand-in for ShareSDK's Platform: share() sends nothing; it logs what it was given and keeps it
// (getLastShareParams) so a test can see what was shared.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

public class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private static final String TAG = "ShareSDK";

	private final String name;
	private volatile ShareParams lastShareParams;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void share(ShareParams params) {
		lastShareParams = params;
		Bitmap image = params.getImageData();
		Log.i(TAG, "share to " + name + ": type=" + params.getShareType()
				+ " title=" + params.getTitle() + " text=" + params.getText()
				+ " url=" + params.getUrl() + " titleUrl=" + params.getTitleUrl()
				+ " imageUrl=" + params.getImageUrl()
				+ " imageData=" + (image == null ? "none" : image.getWidth() + "x" + image.getHeight()));
	}

	/** The params of the last share() on this platform, or null. Not in the SDK. */
	public ShareParams getLastShareParams() {
		return lastShareParams;
	}

	public static class ShareParams {
		private int shareType;
		private String title;
		private String text;
		private String url;
		private String titleUrl;
		private String imageUrl;
		private Bitmap imageData;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public int getShareType() {
			return shareType;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public Bitmap getImageData() {
			return imageData;
		}
	}
}
