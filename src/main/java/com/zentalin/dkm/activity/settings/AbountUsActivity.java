/*
 * Shows the installed version name on an about screen and lets the user ask the server whether a
 * different version exists. A tap on the check label shows a loading dialog and sends the cached
 * version name with the stored customer id. The response is parsed, and the server's version
 * number is compared with the local one. A match gives a toast, and any difference opens an update
 * dialog filled from the response. Both callbacks dismiss the loading dialog.
 */
package com.zentalin.dkm.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.VersionEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AbountUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVersion;
    private TextView tvCheck;
    private ImageView ivBack;
    private String verName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViews();
        setListners();
    }

    /**
     * 获取Views
     */
    private void findViews() {
        // The version name is cached here because checkVersion both sends it and compares against
        // it, so findViews must run before any click can reach checkVersion.
        verName = ActivityUtil.getVerName(this);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(verName);
        tvCheck = (TextView) findViewById(R.id.tv_check_version);
    }

    /**
     * 设置监听器
     */
    private void setListners() {
        ivBack.setOnClickListener(this);
        tvCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
                break;
            case R.id.tv_check_version:// 版本检测
                checkVersion();
                break;
            default:
                break;
        }
    }

    /**
     * 版本检测
     */
    private void checkVersion() {
        // The loading dialog is dismissed at the start of both onSuccess and onFailure, so it
        // closes whether the request completes or fails.
        DialogUtil.showLoadingDialog(this);
        HttpUtil.checkVersion(verName, SharedPrefUtil.getCustomerId(), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                DialogUtil.cancleLoadingDialog();
                try {
                    JSONObject obj = JsonUtil.parseToJsonObj(responseString);
                    // When the server reports no success, nothing is shown to the user beyond the
                    // closed loading dialog.
                    if (JsonUtil.isSuccess(obj)) {
                        VersionEntity version = new Gson().fromJson(obj.toString(), VersionEntity.class);
                        // This is an exact string match, not an ordering, so "1.0" against "1.0.0"
                        // counts as different and opens the update dialog.
                        if (verName.equals(version.getNum())) {
                            Toast.makeText(AbountUsActivity.this, "当前已经最新版本", Toast.LENGTH_SHORT).show();
                        } else {
                            // 版本号不同
                            DialogUtil.updateVersionDialog(AbountUsActivity.this, obj.getString("num"), obj.getString("mb"), obj.getString("note"), obj
                                    .getString("url"));
                        }

                    }
                } catch (Exception e) {
                    // A parse error, or a missing key read by getString, ends up here and is only
                    // logged.
                    e.printStackTrace();
                    Log.i("info", "" + e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only closes the loading dialog, with no message.
                DialogUtil.cancleLoadingDialog();

            }
        });
    }
}
