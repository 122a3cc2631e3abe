/*
 * Collects the old password, a new password and its repeat, checks them locally, then asks the
 * server to change the password for the stored customer id. The checks run in a fixed order, and
 * the user sees only the first rule that fails. If the server accepts, a toast confirms and the
 * screen closes with the finish animation. If it refuses, the server's message is toasted and the
 * screen stays open so the user can retry.
 */
package com.zentalin.dkm.activity.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.PrintUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText etOPwd;
    private EditText etPwd;
    private EditText etRePwd;
    private Button btConfirm;
    private long totalmillis = 60000;
    private long intervalmillis = 1000;
    private Resources res;
    private String realCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        findViews();
        setListeners();
    }

    /**
     * 获取Views
     */
    private void findViews() {
        // Resources are cached here for the mismatch message lookup in goToChangePwd.
        res = getResources();
        TitleUtils.setTitleBar(this, "修改密码", -1, null);
        etOPwd = (EditText) findViewById(R.id.et_old_pwd);
        etPwd = (EditText) findViewById(R.id.et_cp_pwd);
        etRePwd = (EditText) findViewById(R.id.et_cp_repwd);
        btConfirm = (Button) findViewById(R.id.bt_change_pwd_ok);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        btConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_change_pwd_ok:
                goToChangePwd();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到修改密码
     */
    private void goToChangePwd() {
        // All three inputs are trimmed, so input made only of spaces counts as empty, and leading
        // or trailing spaces never reach the format check.
        String opwd = etOPwd.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String rePwd = etRePwd.getText().toString().trim();
        if (TextUtils.isEmpty(opwd)) {
            PrintUtil.toast(this,"旧密码不能为空");
        }
        else if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(rePwd)) {
            // The format check runs before the equality check, so "abc" and "abd" report the
            // format message rather than a mismatch.
            if (!StringUtil.checkPwd(pwd)) {
                Toast.makeText(this, "密码格式不正确，6-18位并且不能含有空格", Toast.LENGTH_SHORT).show();
            } else if (!pwd.equals(rePwd)) {
                Toast.makeText(this, res.getString(R.string.pwd_not_same), Toast.LENGTH_SHORT).show();
            } else {
                changePwd(opwd, pwd);
            }
        } else {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 修改密码
     */
    private void changePwd(String opwd, String pwd) {
        // The loading dialog is dismissed by both callbacks.
        DialogUtil.showLoadingDialog(this);
        HttpUtil.changePwdAfterLogined(SharedPrefUtil.getCustomerId(), opwd, pwd, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // It is dismissed before parsing, so it still closes if parsing throws.
                DialogUtil.cancleLoadingDialog();
                try {
                    JSONObject obj = JsonUtil.parseToJsonObj(responseString);
                    if (JsonUtil.isSuccess(obj)) {
                        PrintUtil.toast(ChangePwdActivity.this, "修改密码成功");
                        finish();
                        overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
                    } else {
                        // On a refusal the activity stays open with the fields intact, and the
                        // server's own message is shown.
                        JsonUtil.toastWrongMsg(ChangePwdActivity.this, obj);
                    }
                } catch (Exception e) {
                    // Parse exceptions are only printed, leaving the user on this screen without a
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only closes the loading dialog.
                DialogUtil.cancleLoadingDialog();

            }
        });
    }

}
