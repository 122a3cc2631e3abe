/*
 * Prepares photos for upload and shows images through Universal Image Loader's shared ImageLoader,
 * which must already be initialised for the display calls to work.
 * compressImageFileBeforeUploading decodes the file downsampled by a power of two, re-encodes it
 * as JPEG at falling quality until it fits the size limit, and writes the bytes to a new
 * upload_<millis>.jpg file in BaseApplication's cache directory.
 */
package com.zentalin.dkm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zentalin.dkm.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 上传图片的最大大小(KB)
	 */
	public static final double COMPRESS_IMAGE_MAX_SIZE = 100;

	/**
	 * 解码时图片最长边的上限(像素)
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 上传前压缩图片：JPEG，大小压到maxKb左右，写入缓存目录，返回该文件
	 */
	public static File compressImageFileBeforeUploading(String path, double maxKb) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until both sides fit MAX_SIDE: a 4000x3000 photo is 2000x1500 at 2,
		// still too wide, then 1000x750 at 4, so sample ends at 4.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new FileNotFoundException(path);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 100 and stops at 10 even if the output is still above maxKb, so
		// the file can exceed the limit; with maxKb 0 it always ends at quality 10.
		while (baos.size() / 1024.0 > maxKb && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The encoded bytes are already in baos, so the bitmap's pixels are freed before writing
		// the file.
		bitmap.recycle();
		File file = new File(BaseApplication.getInstance().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			baos.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 显示本地图片
	 */
	public static void showImgUseUIL(String path, ImageView iv) {
		ImageLoader.getInstance().displayImage("file://" + path, iv);
	}

	/**
	 * 显示网络图片
	 */
	public static void showImgUseUILForNetPath(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv);
	}

	public static void loadingImgUseUILForNetPath(String url, ImageSize size, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(url, size, listener);
	}

	/**
	 * 有待审批的休假时显示红点
	 */
	public static void toggleOfShowVacationRedPoint(ImageView iv) {
		if (SharedPrefUtil.getIsHaveVacationToApproval()) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

}
