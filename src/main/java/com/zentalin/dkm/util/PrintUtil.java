/*
 * Logs values at info level under a default or given tag and shows short or long toasts. A null
 * value is never dereferenced for logging.
 */
package com.zentalin.dkm.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PrintUtil {

	public static void logI(Object content){
		if(content == null){
			// Concatenating null yields the text null followed by the suffix, so toString is never
			// called on null.
			Log.i("info", content+"为null");
		}else{
			Log.i("info", content.toString());
		}
	}
	
	public static void logI(String tag,Object content){
		if(content == null){
			Log.i(tag, content+"为null");
		}else{
			Log.i(tag, content.toString());
		}
	}
	
	public static void toast(Context context,String content){
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastLong(Context context,String content){
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
