/*
 * Loads the device's phone contacts on a background thread, shows them in a checkable list with a
 * keyword filter, and returns the checked numbers as a comma-joined string for
 * TeamInviteFriendsActivity. The worker thread posts the loaded list to Handler h, which adds it
 * to contactData, the full set used for searching, and to the adapter. Selection is kept in three
 * places that must stay in step: the static map from ListContactsAdapter.getIsSelected, keyed by
 * row position; selecData, holding the picked entities; and the checkNum counter.
 */
package com.zentalin.dkm.activity.team;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.ListContactsAdapter;
import com.zentalin.dkm.entity.ContactEntity;
import com.zentalin.dkm.util.ActivityUtil;
import com.zentalin.dkm.util.ConstUtil;
import com.zentalin.dkm.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录导入 fragment
 */
public class TeamInviteFriendsFromContactsFragment extends Fragment {
	private View view;
	private ListView lvContacts;
	private EditText etKey;

	/**
	 * List handed to the adapter at construction; item clicks and getPhoneListString look up rows
	 * in it by position.
	 */
	private List<ContactEntity> data = new ArrayList<ContactEntity>();
	private ListContactsAdapter adapter;
	private int checkNum;// 记录选中的条目数量
	/**
	 * Full loaded contact set; search always filters from this list, never from the rows currently
	 * shown.
	 */
	private List<ContactEntity> contactData = new ArrayList<ContactEntity>();
	/**
	 * Picked entities in click order; search places them first, so they occupy row positions 0 to
	 * n-1.
	 */
	private List<ContactEntity> selecData = new ArrayList<ContactEntity>();

	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that creates the fragment.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ConstUtil.MESSAGE_WHAT_GET_CONTACTS_OK) {
				DialogUtil.cancleLoadingDialog();
				// msg.obj is the list built in getData, and the same list goes into both
				// contactData and the adapter.
				contactData.addAll((List<ContactEntity>) msg.obj);
				adapter.add((List<ContactEntity>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.fragment_team_invite_friends_from_contacts, null);
		findViews();
		setViews();
		setListeners();
		// Loading starts last, after the adapter exists, because the Handler writes into it.
		getData();
		return view;
	}

	/**
	 * 绑定组件
	 */
	private void findViews() {
		lvContacts = (ListView) view.findViewById(R.id.lv_contacters);
		etKey = (EditText) view.findViewById(R.id.et_search_key);
	}

	/**
	 * 设置值
	 */
	private void setViews() {
		adapter = new ListContactsAdapter(getActivity(), data);
		lvContacts.setAdapter(adapter);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		// 设置item的监听
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityUtil.hindSoftInput(getActivity());

				ListContactsAdapter.ViewHolder h = (ListContactsAdapter.ViewHolder) view.getTag();
				h.cb.toggle();
				// The position map is updated from the row's new checked state so that
				// getPhoneListString reads the current choice.
				ListContactsAdapter.getIsSelected().put(position,
						h.cb.isChecked());
				ContactEntity contact = data.get(position);
				if (h.cb.isChecked()) {
					selecData.add(contact);
					checkNum++;
				} else {
					selecData.remove(contact);
					checkNum--;
				}
			}
		});

		// 设置关键字搜索监听
		etKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 搜索匹配数据
	 */
	private void search(String key) {
		// Rebuilds the shown rows as the selected contacts followed by the other matches; for
		// example, with contacts A "Li" and B "Wang", and B selected, the key "Li" shows B then A,
		// with position 0 marked checked.
		adapter.clear();
		List<ContactEntity> data = new ArrayList<>();
		for (int i = 0; i < contactData.size(); i++) {
			ContactEntity contact = contactData.get(i);
			// An empty key matches every contact, because contains("") is always true.
			if (contact.getName().contains(key)
					|| contact.getMobile().contains(key)) {
				data.add(contact);
			}
		}

		// 将选中的人员去重放入列表
		for (int i = 0; i < selecData.size(); i++) {
			// Drops selected entries from the matches so each contact appears once; contains and
			// remove compare with ContactEntity.equals.
			if (data.contains(selecData.get(i))) {
				data.remove(selecData.get(i));
			}
		}
		adapter.add(selecData);
		adapter.add(data);

		// Marks positions 0 to n-1 as checked to match the selected rows placed first; map entries
		// at later positions keep their old values.
		for (int i = 0; i < selecData.size(); i++) {
			ListContactsAdapter.getIsSelected().put(i, true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获得手机通讯录数据
	 */
	private void getData() {
		DialogUtil.showLoadingDialog(getActivity());

		new Thread() {

			@Override
			public void run() {
				// 查询的列：姓名和号码
				String PHONES_PROJECTION[] = new String[] {
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER };
				ContentResolver resolver = getActivity()
						.getContentResolver();

				Cursor phoneCursor = resolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						PHONES_PROJECTION, null, null, null);
				List<ContactEntity> contacts = new ArrayList<>();
				if (phoneCursor != null) {
					while (phoneCursor.moveToNext()) {
						// 得到手机号码
						ContactEntity contact = new ContactEntity();
						contact.setName(phoneCursor.getString(0));
						// Spaces are stripped so each stored number has no gaps when joined into
						// the comma-separated list.
						contact.setMobile(phoneCursor.getString(1).replace(" ",
								""));
						contacts.add(contact);
					}
					// Closed only when the query returned a cursor; a null cursor gives an empty
					// list, which is still posted so the Handler dismisses the dialog.
					phoneCursor.close();
				}
				Message msg = Message.obtain();
				msg.obj = contacts;
				msg.what = ConstUtil.MESSAGE_WHAT_GET_CONTACTS_OK;
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 清除checkbox的选中状态
	 */
	private void clearCheck() {
		for (int i = 0; i < data.size(); i++) {
			if (ListContactsAdapter.getIsSelected().get(i)) {
				ListContactsAdapter.getIsSelected().put(i, false);
				checkNum--;
			}
		}
		// 刷新listview的显示
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全选
	 */
	private void selectAll() {
		for (int i = 0; i < data.size(); i++) {
			ListContactsAdapter.getIsSelected().put(i, true);
		}
		checkNum = data.size();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取所有选中的数据的号码以逗号分割
	 */
	public String getPhoneListString() {
		// Appends the mobile number from data for each checked position, in the map's iteration
		// order, then removes the trailing comma; two checked rows give both numbers joined by one
		// comma, and none gives an empty string, which the activity rejects.
		StringBuilder sb = new StringBuilder();
		HashMap<Integer, Boolean> map = ListContactsAdapter.getIsSelected();
		Set<Map.Entry<Integer, Boolean>> set = map.entrySet();
		for (Map.Entry<Integer, Boolean> entry : set) {
			if (entry.getValue()) {
				sb.append(data.get(entry.getKey()).getMobile() + ",");
			}
		}
		if (!TextUtils.isEmpty(sb)) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
