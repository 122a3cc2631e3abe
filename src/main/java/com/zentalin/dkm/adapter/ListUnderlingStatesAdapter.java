/*
 * Shows one row per MyUnderlingSignsStateEntity, with a photo, a name, an item count, and either
 * an unseen button or a result label. The list passed to the constructor is kept by reference:
 * getData hands it out, and add and clear change it in place. getView reuses rows through a
 * ViewHolder kept in the view tag. On each bind it sets visibility, text and background again, so
 * a recycled row shows only the current entry. The entry whose id equals the stored customer id
 * gets a fixed label in place of its name.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.MyUnderlingSignsStateEntity;
import com.zentalin.dkm.util.BitmapUtil;
import com.zentalin.dkm.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class ListUnderlingStatesAdapter extends BaseAdapter {

   /**
    * This new ArrayList is replaced by the constructor argument, so the adapter always works on
    * the caller's list.
    */
   private List<MyUnderlingSignsStateEntity> data = new ArrayList<MyUnderlingSignsStateEntity>();
   private Context context;

   public ListUnderlingStatesAdapter(Context context,
         List<MyUnderlingSignsStateEntity> data) {
      this.context = context;
      this.data = data;
   }

   /**
    * Returns the live list, not a copy, so changes made through it change what the adapter shows.
    */
   public List<MyUnderlingSignsStateEntity> getData() {
      return this.data;
   }

   /**
    * Adds the entries to the end of the held list; the view redraws only once it is notified.
    */
   public void add(List<MyUnderlingSignsStateEntity> data) {
      this.data.addAll(data);
   }

   public void clear() {
      this.data.clear();
   }

   public int getCount() {
      return data.size();
   }

   public Object getItem(int position) {

      return data.get(position);
   }

   public long getItemId(int position) {
      // The position is used as the id.
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder h = null;
      // Child views are inflated and cached only when no row is offered for reuse.
      if (convertView == null) {
         convertView = View.inflate(context,
               R.layout.list_item_underling_states, null);
         h = new ViewHolder();

         h.ivPhoto = (ImageView) convertView
               .findViewById(R.id.iv_calendar_user_photo);
         h.tvName = (TextView) convertView
               .findViewById(R.id.tv_calendar_user_name);
         h.tvItemsNum = (TextView) convertView
               .findViewById(R.id.tv_calendar_items);
         h.tvUnNormal = (TextView) convertView
               .findViewById(R.id.tv_calendar_unnormal);
         h.ibUnSeen = (ImageButton) convertView
               .findViewById(R.id.ib_calendar_unseen);
         convertView.setTag(h);
      } else {
         h = (ViewHolder) convertView.getTag();
      }

      MyUnderlingSignsStateEntity state = data.get(position);
      // The customer id is read on every bind and compared with the entry's id; a match shows a
      // fixed label instead of the entry's name.
      String users_id = SharedPrefUtil.getCustomerId();
      if(users_id.equals(state.getId()))
      {
    	  h.tvName.setText("我");
      }
      else
      {
      h.tvName.setText(state.getName());
      }
      // The count is placed after a literal opening parenthesis and followed by the text of a
      // string resource.
      h.tvItemsNum.setText("("+ state.getNum()+context.getResources().getString(R.string.items_num_right));
      // State "0" shows the unseen button and hides the label. Any other state, including null,
      // hides the button and shows the label chosen from the attres code.
      if ("0".equals(state.getState())) {
         h.ibUnSeen.setVisibility(View.VISIBLE);
         h.tvUnNormal.setVisibility(View.GONE);
      } else if (!"0".equals(state.getState())) {
         h.ibUnSeen.setVisibility(View.GONE);
         h.tvUnNormal.setVisibility(View.VISIBLE);
         String attres = state.getAttres();
         Resources res = context.getResources();
         // Codes 02 to 05 take their text from string resources on a red background. Codes 00 and
         // 01 use literal text on a green background.
         if ("p_att_res_02".equals(attres)) {
            // 迟到
            h.tvUnNormal.setText(res.getString(R.string.sign_state_late));
            h.tvUnNormal.setBackgroundColor(res
                  .getColor(R.color.title_red));
         } else if ("p_att_res_03".equals(attres)) {
            // 早退
            h.tvUnNormal.setText(res.getString(R.string.sign_state_leave_early));
            h.tvUnNormal.setBackgroundColor(res
                  .getColor(R.color.title_red));
         } else if ("p_att_res_04".equals(attres)) {
            // 迟到和早退
            h.tvUnNormal.setText(res
                  .getString(R.string.sign_state_late_and_leave_early));
            h.tvUnNormal.setBackgroundColor(res
                  .getColor(R.color.title_red));
         } else if ("p_att_res_05".equals(attres)) {
            h.tvUnNormal.setText(res.getString(R.string.sign_state_absent));
            h.tvUnNormal.setBackgroundColor(res
                  .getColor(R.color.title_red));
         } else if ("p_att_res_00".equals(attres)) {
            // 正常
            h.tvUnNormal.setText("正常");
            h.tvUnNormal.setBackgroundColor(res
                  .getColor(R.color.green_normal_bg));
         } else if ("p_att_res_01".equals(attres)) {
            // 休息
            h.tvUnNormal.setText("休息");
            h.tvUnNormal.setBackgroundColor(res
                  .getColor(R.color.green_normal_bg));
         } else {
            // An unknown attres code hides the label completely, so a recycled row does not show
            // the previous text or colour.
            h.tvUnNormal.setVisibility(View.GONE);
         }
      }

      // 设置头像
      h.ivPhoto.setTag(state.getPhoto());

      // The path is kept as the image view's tag and given to the loader. When the path is null or
      // empty, the placeholder drawable is set after the load call.
      if (TextUtils.equals((String) h.ivPhoto.getTag(), state.getPhoto())) {
         BitmapUtil.showImgUseUILForNetPath((String) h.ivPhoto.getTag(),
               h.ivPhoto);
         if (TextUtils.isEmpty((String) h.ivPhoto.getTag())) {
            h.ivPhoto.setImageResource(R.drawable.ic_no_photo);
         }
      }
      return convertView;
   }

   /**
    * Caches one row's child views; it is stored as the row's tag when the row is inflated.
    */
   class ViewHolder {
      ImageView ivPhoto;
      TextView tvName;
      TextView tvItemsNum;
      TextView tvUnNormal;
      ImageButton ibUnSeen;
   }

}
