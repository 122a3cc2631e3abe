/*
 * Invites colleagues to the user's team by phone number, either typed in or picked from the device
 * contacts. The two sources are pages of a ViewPager kept in step with a RadioGroup.
 * createAccounts takes a View argument and is not wired up in this file. It reads the current page
 * to pick which fragment supplies the comma-joined phone list, validates that list, and posts it
 * with the stored company id and user name through HttpUtil.inviteFriendsToTeam.
 */
package com.zentalin.dkm.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.MyVacationAdapter;
import com.zentalin.dkm.listener.SimpleOnPageChangeListener;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.DialogUtil;
import com.zentalin.dkm.util.HttpUtil;
import com.zentalin.dkm.util.JsonUtil;
import com.zentalin.dkm.util.SharedPrefUtil;
import com.zentalin.dkm.util.StringUtil;
import com.zentalin.dkm.util.TitleUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 团队邀请好友
 */
public class TeamInviteFriendsActivity extends BaseActivity {

	private RadioGroup rg6;
	private ViewPager vpInviteFs;

	/**
	 * Kept as fields because createAccounts calls getPhoneListString on them directly rather than
	 * through the adapter.
	 */
	private TeamInviteFriendsInputInviteFragment inputFragment;
	private TeamInviteFriendsFromContactsFragment contactsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_invite_friends);
		findViews();
		setViews();
		setListeners();
	}

	private void findViews() {
		// 设置标题栏
		TitleUtils.setTitleBar(this, getString(R.string.team_invite_friends),
				-1, null);

		rg6 = (RadioGroup) findViewById(R.id.radioGroup6);
		vpInviteFs = (ViewPager) findViewById(R.id.vp_invite_friends);
	}

	private void setViews() {
		List<Fragment> data = new ArrayList<>();
		inputFragment = new TeamInviteFriendsInputInviteFragment();
		contactsFragment = new TeamInviteFriendsFromContactsFragment();
		// Order matters: index 0 is the manual-input page and index 1 is the contacts page,
		// matching the radio buttons' child order and the check in createAccounts.
		data.add(inputFragment);
		data.add(contactsFragment);

		MyVacationAdapter adapter = new MyVacationAdapter(
				getSupportFragmentManager(), data);
		vpInviteFs.setAdapter(adapter);
	}

	private void setListeners() {
		vpInviteFs.setOnPageChangeListener(new SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe checks the radio button at the same index, which relies on every child
				// of the group being a RadioButton in page order.
				ActivityUtil.hindSoftInput(TeamInviteFriendsActivity.this);
				((RadioButton) rg6.getChildAt(position)).setChecked(true);
			}
		});

		// Checking a button moves the page, which fires onPageSelected and checks the same button
		// again; checking an already-checked button causes no new change event, so the two
		// listeners do not loop.
		rg6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ActivityUtil.hindSoftInput(TeamInviteFriendsActivity.this);
				vpInviteFs.setCurrentItem(group.indexOfChild(group
						.findViewById(checkedId)));
			}
		});
	}

	/**
	 * 邀请人员
	 */
	public void createAccounts(View view) {
		int currentItem = vpInviteFs.getCurrentItem();
		String phones;
		int number;
		// Any page other than 1 is treated as manual input.
		if (currentItem != 1) {
			// 手动输入
			phones = inputFragment.getPhoneListString();
			if (TextUtils.isEmpty(phones)) {
				Toast.makeText(this, "姓名和手机号码都不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				// Every entry must pass the check, so one bad entry rejects the whole list; for
				// example, a valid number followed by "123" fails.
				String[] ps = phones.split(",");
				boolean flag = true;
				for (int i = 0; i < ps.length; i++) {
					if (!StringUtil.isPhoneNumber(ps[i])) {
						flag = false;
					}
				}
				if (!flag) {
					Toast.makeText(this, "请输入正确的11位手机号码",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else {
			// 通讯录导入
			phones = contactsFragment.getPhoneListString();
			if (TextUtils.isEmpty(phones)) {
				Toast.makeText(this, "未选择联系人", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Counted for the success toast; for example "a,b,c" gives 3.
		number = phones.split(",").length;
		DialogUtil.showLoadingDialog(this);
		HttpUtil.inviteFriendsToTeam(SharedPrefUtil.getCompanyId(),
				SharedPrefUtil.getUserName(), phones,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DialogUtil.cancleLoadingDialog();
						try {
							JSONObject obj = JsonUtil
									.parseToJsonObj(responseString);
							// Only a success reply shows a message; an error reply or a parse
							// exception leaves just the closed dialog.
							if (JsonUtil.isSuccess(obj)) {
								Toast.makeText(
										TeamInviteFriendsActivity.this,
										"已邀请" + number + "位同事，已以短信的方式通知了对方",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						DialogUtil.cancleLoadingDialog();
					}
				});
	}
}
