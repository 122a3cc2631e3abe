/*
 * Shows the registration user-agreement screen: it inflates the agreement layout and sets the
 * title bar to the agreement title, with no other behavior.
 */
package com.zentalin.dkm.activity.start;

import android.os.Bundle;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.util.TitleUtils;

/**
 * 注册用户协议
 */
public class RegisterAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		findViews();
	}

	/**
	 * 绑定组件
	 */
	private void findViews() {
		// 设置标题
		TitleUtils.setTitleBar(this,
				getResources().getString(R.string.register_agreement), -1, null);
	}
}
