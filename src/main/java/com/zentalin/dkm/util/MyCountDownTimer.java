/*
 * Turns a button into a countdown: clicks are disabled at construction, each tick shows the whole
 * seconds left, and on finish clicking returns and the over text is shown.
 */
package com.zentalin.dkm.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class MyCountDownTimer extends CountDownTimer{
	private Button button;
	private String over;
	
	public MyCountDownTimer(long millisInFuture, long countDownInterval,Button button,String over) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.over = over;
		button.setClickable(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	    // Integer division drops the fraction, e.g. 59500 ms shows 59.
	    button.setText(millisUntilFinished/1000+"秒");
	}

	@Override
	public void onFinish() {
		button.setClickable(true);
		button.setText(over);
	}

}
