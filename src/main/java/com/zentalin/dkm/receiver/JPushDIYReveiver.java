/*
 * Receives JPush broadcasts and acts on the jpushtype field of each push's JSON extras. Custom
 * messages handle only the other-device login type, which clears the login state and exits the
 * app. Delivered notifications of the approval type set a pending-approval flag and send the
 * RECEIVER_VACATION broadcast. Opened notifications relaunch LogoActivity in a new task, each type
 * with its own extra key.
 */
package com.zentalin.dkm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.activity.start.LogoActivity;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.PrintUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

import org.json.JSONObject;

public class JPushDIYReveiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
            Bundle bundle = intent.getExtras();
            String extraString = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // handleTypeJson returns an empty string when the extras can't be parsed or lack
            // jpushtype, so every comparison below fails and the push is ignored.
            String what_msg = handleTypeJson(extraString);
            if (ConstUtil.EXTRAMESSAGELOGIN.equals(what_msg)) {
                // 其他地方登录
                SharedPrefUtil.setLogined(false);
                SharedPrefUtil.setIfLoginedAtOther(true);
                // The app exits only while some activity is on BaseApplication's stack; otherwise
                // the logged-in-elsewhere flag stays true.
                if (BaseApplication.activityStack.size() != 0) {
                    BaseApplication.getInstance().exitApp();
                    // Reset right after exitApp, so the flag persists only when no activity was
                    // open to exit.
                    SharedPrefUtil.setIfLoginedAtOther(false);
                    PrintUtil.toastLong(context, "您的账号在其他设备登录！");
                }
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {

            Bundle bundle = intent.getExtras();
            String extraString = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String what_msg = handleTypeJson(extraString);
            // 收到休假申请
            if (ConstUtil.EXTRAATTVATAPPROVE.equals(what_msg)) {
                // 需要去审批
                SharedPrefUtil.setIsHaveVacationToApproval(true);
                // 发送自定义广播
                Intent intentVacationApproval = new Intent(
                        ConstUtil.RECEIVER_VACATION);
                // Carries only the action, no extras; whoever registered for RECEIVER_VACATION
                // decides what to do with it.
                context.sendBroadcast(intentVacationApproval);

            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Bundle bundle = intent.getExtras();
            String extraString = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String what_msg = handleTypeJson(extraString);
            if (ConstUtil.EXTRAATTSIGN.equals(what_msg)) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setClass(context, LogoActivity.class);
                i.putExtra("signin_to_do", 9528);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                // non-Activity Context; every branch below uses the same flag pair.
                i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (ConstUtil.EXTRAATTVATAPPROVE.equals(what_msg)) {
                //审批
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setClass(context, LogoActivity.class);
                i.putExtra("vacation_to_approval", 9527);
                i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (ConstUtil.EXTRA.equals(what_msg)) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setClass(context, LogoActivity.class);
                // The general type starts LogoActivity with no extra.
                i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }else if (ConstUtil.EXTRAATTGETVATMYAPPRLIST.equals(what_msg)) {
                //审批结果
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // The extra is set before setClass here; the order doesn't change the resulting
                // Intent.
                i.putExtra("my_vacation_approval", 9529);

                i.setClass(context, LogoActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (ConstUtil.EXTRACOMPGETALLSTFSLIST.equals(what_msg)) {
                //新员工的跳转
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setClass(context, LogoActivity.class);
                i.putExtra("new_member", 9530);
                i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        }

    }

    /**
     * Reads jpushtype from the JSON string; any exception, from malformed JSON or a missing key,
     * is printed and the empty default is returned.
     */
    private String handleTypeJson(String extra) {
        String what_msg = "";
        try {
            JSONObject json = new JSONObject(extra);
            what_msg = json.getString("jpushtype");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return what_msg;
    }

}
