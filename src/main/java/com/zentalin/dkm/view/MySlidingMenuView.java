/*
 * Builds a left-side SlidingMenu for the personal center and attaches it to the given activity. It
 * also wires the menu's user photo, user name and entry rows so that taps open other screens.
 * initSlidingMenu must run first, because every other method uses the menu field it creates.
 * setSlidingMenu must then run before setUserPhoto or setUserName, since those use the views it
 * looks up. The remaining methods pass toggling, opening and the open/close listeners straight to
 * the SlidingMenu.
 */
package com.zentalin.dkm.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.activity.settings.SettingActivity;
import com.zentalin.dkm.activity.team.FeedBackActivity;
import com.zentalin.dkm.activity.team.TeamInviteFriendsActivity;
import com.zentalin.dkm.activity.team.TeamManagerActivity;
import com.zentalin.dkm.activity.team.UserInfoActivity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 个人中心的slidingmenu
 */
public class MySlidingMenuView implements View.OnClickListener {
    private Activity activity;
    private SlidingMenu menu;
    private ImageView ivUserPhoto;// 用户头像
    private TextView tvUserName;// 用户名称

    public MySlidingMenuView(Activity activity) {
        this.activity = activity;
    }



    public void initSlidingMenu() {
        menu = new SlidingMenu(activity);
        menu.setMenu(R.layout.slidingmenu_my_center);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

        // 设置slidingmenu开启后，大内容页面展示的宽度
        int screenWidthMetrics = activity.getResources().getDisplayMetrics().widthPixels;
        // The behind offset is how much of the content stays visible while the menu is open; with
        // integer math a 1080-pixel-wide screen gives 1080 * 1 / 4 = 270 pixels.
        menu.setBehindOffset(screenWidthMetrics * 1 / 4);

        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);

        // 设置左侧拉出的阴影宽度和阴影图片
        menu.setShadowWidth(50 * ActivityUtil.getScreenWidthMetrics(activity) / 1080);
        menu.setShadowDrawable(R.drawable.slidingmenu_shadow);

        // 渐变
        menu.setFadeEnabled(true);
        menu.setFadeDegree(0.35f);
        menu.setFocusable(true);
    }

    /**
     * 设置界面
     */
    public void setSlidingMenu() {
        // menu初始化时, 初始化信息
        ivUserPhoto = (ImageView) menu.findViewById(R.id.iv_slidingMenu_user_photo);
        tvUserName = (TextView) menu.findViewById(R.id.tv_slidingMenu_user_name);
        // Each row registered here routes taps to onClick below, and onClick tells them apart by
        // view id; a row not registered here never reaches onClick.
        menu.findViewById(R.id.ll_slidingmenu_my_info).setOnClickListener(this);
        menu.findViewById(R.id.tv_team_manage).setOnClickListener(this);
        menu.findViewById(R.id.tv_options_feedback).setOnClickListener(this);
        menu.findViewById(R.id.tv_invite_friends).setOnClickListener(this);
        menu.findViewById(R.id.tv_about_us).setOnClickListener(this);
    }

    public SlidingMenu getSlidingMenu() {
        return menu;
    }

    public void setUserPhoto(Bitmap bitmap) {
        // ivUserPhoto is only assigned in setSlidingMenu, so calling this earlier dereferences
        // null.
        ivUserPhoto.setImageBitmap(bitmap);
    }

    public void setUserPhoto(String path) {
        // A null or empty path returns without touching the view, so whatever photo was shown
        // before stays.
        if (!TextUtils.isEmpty(path)) {
            // Loading is handed to BitmapUtil, which is given the path as a network path and the
            // view to fill.
            BitmapUtil.showImgUseUILForNetPath(path, ivUserPhoto);
        }
    }

    public void setUserName(String userName) {
        // Like setUserPhoto, this needs setSlidingMenu to have run first, or tvUserName is still
        // null.
        tvUserName.setText(userName);
    }

    public void toggle() {
        // Toggling opens a closed menu and closes an open one.
        menu.toggle();
    }

    public void showMenu() {
        menu.showMenu();
    }

    public void setOnOpenListener(SlidingMenu.OnOpenListener listener) {
        menu.setOnOpenListener(listener);
    }

    public void setOnOpenedListener(SlidingMenu.OnOpenedListener listener) {
        menu.setOnOpenedListener(listener);
    }

    public void setOnCloseListener(SlidingMenu.OnCloseListener listener) {
        menu.setOnCloseListener(listener);
    }

    public void setOnClosedListener(SlidingMenu.OnClosedListener listener) {
        menu.setOnClosedListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed below falls to the default branch and does nothing.
        switch (v.getId()) {
            case R.id.ll_slidingmenu_my_info:// 个人信息
                // These request codes must match what the host activity checks in
                // onActivityResult; the other entries start without a result.
                ActivityUtil.startActivityForResult(activity, UserInfoActivity.class, ConstUtil.REQUEST_CODE_OF_GOTO_EDIT_USER_INFO);
                break;
            case R.id.tv_team_manage:// 船队管理
                // Team management is also started for a result, under its own request code, so the
                // host can tell this return apart from the user-info one.
                ActivityUtil.startActivityForResult(activity, TeamManagerActivity.class, ConstUtil.REQUEST_CODE_OF_MAIN_TO_TEAM);
                break;
            case R.id.tv_invite_friends:// 邀请好友
                ActivityUtil.startActivity(activity, TeamInviteFriendsActivity.class);
                break;
            case R.id.tv_options_feedback:// 意见反馈
                ActivityUtil.startActivity(activity, FeedBackActivity.class);
                break;
            case R.id.tv_about_us:// 关于我们
                ActivityUtil.startActivity(activity, SettingActivity.class);
                break;

            default:
                break;

        }
    }

}
