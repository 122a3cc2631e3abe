/*
 * Resolves the Uri in a picker result Intent to an image file path off the UI thread, then loads
 * that path into the given ImageView. doInBackground reads the MediaStore DATA column of the first
 * matching row; onPostExecute runs on the UI thread with the result.
 */
package com.zentalin.dkm.biz;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zentalin.dkm.util.BitmapUtil;

public class GetPicTask extends AsyncTask<Intent, Void, String> {
	private Context context;
	private ImageView iv;

	public GetPicTask(Context context, ImageView iv) {
		this.context = context;
		this.iv = iv;
	}

	@Override
	protected String doInBackground(Intent... params) {
		Uri uri = params[0].getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(uri,
				filePathColumn, null, null, null);
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(0);
			cursor.close();
		}
		else{
			cursor.close();
		}

		return path;
	}

	@Override
	protected void onPostExecute(String path) {
		// A Uri with no matching row yields a null path, so nothing is shown.
		if (path == null)
			return;
		if(iv != null){
			BitmapUtil.showImgUseUIL(path, iv);
		}
	}

}
