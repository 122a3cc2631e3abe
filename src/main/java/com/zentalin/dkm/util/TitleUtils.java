/*
 * Wires an activity's custom title bar: each static method finds the bar's views by ID in the
 * activity's current layout, sets their text or image and attaches click listeners. The methods
 * fall into four groups by the IDs they use: the general bar (title_*), the main-page bar
 * (title_main_*), the calendar-style bar (title_calendar_*) and the team-edit bar
 * (title_tema_edit_*). An activity must call a method whose IDs match the bar its layout includes.
 * Several methods finish the activity from the left control with the finish_enter/finish_exit
 * animation, and some set RESULT_OK first; the others give the left control to the caller's
 * listener or leave it alone.
 */
package com.zentalin.dkm.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;

/**
 * @Description: 设置标题
 */
public class TitleUtils {

    /**
     * 用于大部分界面中，当点击左侧图片是界面finished
     *
     * @param activity
     * @param title
     * @param right_image
     * @param rightClickListener
     */
    public static void setTitleBar(final Activity activity, String title, int right_image, OnClickListener rightClickListener) {
        // findViewById searches the layout set by setContentView, so this must run after that; if
        // the layout lacks these IDs the lookup returns null and the next call throws a
        // NullPointerException.
        TextView tv_title = (TextView) activity.findViewById(R.id.title_tv_title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_iv_left);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish() so the closing uses
                // these animations in place of the default ones.
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });
        ImageView iv_right = (ImageView) activity.findViewById(R.id.title_iv_right);
        // Passing -1 means no right button: the image view keeps whatever the layout gives it and
        // gets no listener, so rightClickListener is ignored.
        if (right_image != -1) {
            iv_right.setImageResource(right_image);
            iv_right.setOnClickListener(rightClickListener);
        }
    }

    /**
     * 用于大部分界面中，当点击左侧图片退回
     *
     * @param activity
     * @param title
     * @param leftClickListener
     */
    public static void setTitleBarForApprovalList(Activity activity, String title, OnClickListener leftClickListener) {
        TextView tv_title = (TextView) activity.findViewById(R.id.title_tv_title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_iv_left);
        // Unlike setTitleBar, nothing finishes here; the listener decides what the left image
        // does, and the right image is left untouched.
        iv_left.setOnClickListener(leftClickListener);
    }

    /**
     * 用于主页中，当点击左侧图片
     *
     * @param activity
     * @param title
     * @param leftClickListener
     */
    public static void setTitleBarForMain(Activity activity, String title, OnClickListener leftClickListener) {
        // The main bar has its own IDs, so the general-bar methods cannot be used on it.
        TextView tv_title = (TextView) activity.findViewById(R.id.title_main_tv__title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_main_iv_left);
        ImageView iv_right = (ImageView) activity.findViewById(R.id.title_main_iv_right);
        // One listener serves both side images, so it must tell them apart by v.getId(),
        // R.id.title_main_iv_left versus R.id.title_main_iv_right.
        iv_left.setOnClickListener(leftClickListener);
        iv_right.setOnClickListener(leftClickListener);
    }

    /**
     * 用于日历中，当点击左侧图片退回
     *
     * @param activity
     * @param title
     * @param tv_rightShow
     * @param rightClickListener
     */
    public static void setTitleBarForCalendar(final Activity activity, String title, String tv_rightShow, OnClickListener rightClickListener) {
        TextView tv_title = (TextView) activity.findViewById(R.id.title_calendar_tv__title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_calendar_iv_left);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish() so the caller's onActivityResult receives
                // RESULT_OK; without it the caller would get RESULT_CANCELED.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });
        TextView tv_right = (TextView) activity.findViewById(R.id.title_calendar_tv_right);
        tv_right.setText(tv_rightShow);
        tv_right.setOnClickListener(rightClickListener);
    }

    /**
     * Same calendar bar as setTitleBarForCalendar, but the left image finishes without setting a
     * result, so a caller waiting in onActivityResult gets RESULT_CANCELED.
     */
    public static void setTitleBarForCalendarNoResult(final Activity activity, String title, String tv_rightShow, OnClickListener rightClickListener) {
        TextView tv_title = (TextView) activity.findViewById(R.id.title_calendar_tv__title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_calendar_iv_left);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });
        TextView tv_right = (TextView) activity.findViewById(R.id.title_calendar_tv_right);
        tv_right.setText(tv_rightShow);
        tv_right.setOnClickListener(rightClickListener);
    }

    /**
     * 用于用户信息界面中
     *
     * @param activity
     * @param title
     * @param tv_rightShow
     * @param rightClickListener
     */
    public static void setTitleBarForUserInfo(final Activity activity, String title, String tv_rightShow, OnClickListener rightClickListener) {
        TextView tv_title = (TextView) activity.findViewById(R.id.title_calendar_tv__title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_calendar_iv_left);
        // The left image and the right text share rightClickListener, so it must branch on the
        // clicked view's ID to tell going back from the right-hand action.
        iv_left.setOnClickListener(rightClickListener);
        TextView tv_right = (TextView) activity.findViewById(R.id.title_calendar_tv_right);
        tv_right.setText(tv_rightShow);
        tv_right.setOnClickListener(rightClickListener);
    }

    /**
     * 用于日历中，显示右侧的TextView
     *
     * @param activity
     * @param tv_rightShow
     */
    public static void setTitleRightShowForCalendar(final Activity activity, String tv_rightShow) {
        // Only changes the right text; listeners attached earlier by another calendar method stay
        // in place, so this can update the label after setup.
        TextView tv_right = (TextView) activity.findViewById(R.id.title_calendar_tv_right);
        tv_right.setText(tv_rightShow);
    }

    /**
     * 用于日历中，当点击左侧图片退回
     *
     * @param activity
     * @param title
     * @param tv_rightShow
     * @param rightClickListener
     */
    public static void setTitleBarForCalendarForResult(final Activity activity, String title, String tv_rightShow, OnClickListener rightClickListener) {
        // Behaves the same as setTitleBarForCalendar: RESULT_OK is set before the left image
        // finishes the activity.
        TextView tv_title = (TextView) activity.findViewById(R.id.title_calendar_tv__title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_calendar_iv_left);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });
        TextView tv_right = (TextView) activity.findViewById(R.id.title_calendar_tv_right);
        tv_right.setText(tv_rightShow);
        tv_right.setOnClickListener(rightClickListener);
    }

    /**
     * 用于日历中，当点击左侧图片退回
     *
     * @param activity
     * @param title
     */
    public static void setTitleBarForCalendarNoRight(final Activity activity, String title) {
        TextView tv_title = (TextView) activity.findViewById(R.id.title_calendar_tv__title);
        tv_title.setText(title);
        // The right TextView is not touched here, so it shows whatever text the layout defines.
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_calendar_iv_left);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });
    }

    /**
     * 用于大部分界面中，当点击左侧图片是界面finished
     *
     * @param activity
     * @param title
     * @param right_image
     * @param rightClickListener
     */
    public static void setTitleBarForResult(final Activity activity, String title, int right_image, OnClickListener rightClickListener) {
        TextView tv_title = (TextView) activity.findViewById(R.id.title_tv_title);
        tv_title.setText(title);
        ImageView iv_left = (ImageView) activity.findViewById(R.id.title_iv_left);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counterpart of setTitleBar for the general bar that reports RESULT_OK to the
                // starting activity when the left image closes this one; the -1 rule for
                // right_image below is the same.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });
        ImageView iv_right = (ImageView) activity.findViewById(R.id.title_iv_right);
        if (right_image != -1) {
            iv_right.setImageResource(right_image);
            iv_right.setOnClickListener(rightClickListener);
        }
    }


    public static void setTitleBarForTeamEdit(final Activity activity,String title,String left,String right,OnClickListener TVClickListener){
        TextView tv_title=(TextView)activity.findViewById(R.id.title_tema_edit_tv_title);
        tv_title.setText(title);
        TextView tv_left=(TextView)activity.findViewById(R.id.title_tema_edit_tv_left);
        TextView tv_right=(TextView)activity.findViewById(R.id.title_tema_edit_tv_right);
        tv_left.setText(left);
        tv_right.setText(right);
        // On the team-edit bar both sides are text labels: the left label always finishes the
        // activity, and only the right label goes to TVClickListener.
        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
            }
        });

        tv_right.setOnClickListener(TVClickListener);
    }
    public static void setTitleBarForTeamEditBack(final Activity activity,String title,String left,String right,OnClickListener TVClickListener){
        TextView tv_title=(TextView)activity.findViewById(R.id.title_tema_edit_tv_title);
        tv_title.setText(title);
        TextView tv_left=(TextView)activity.findViewById(R.id.title_tema_edit_tv_left);
        TextView tv_right=(TextView)activity.findViewById(R.id.title_tema_edit_tv_right);
        tv_left.setText(left);
        tv_right.setText(right);
        // Here both labels share TVClickListener, so the left label no longer finishes by itself
        // and the listener must branch on v.getId() between title_tema_edit_tv_left and
        // title_tema_edit_tv_right.
        tv_left.setOnClickListener(TVClickListener);
        tv_right.setOnClickListener(TVClickListener);
    }
}
