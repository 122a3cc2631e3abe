/*
 * Binds a list of VacationEntity records to list rows, one row per entry. Each row shows a photo,
 * name, leave type, hours, start and end time, a note, approver details and an approval-state
 * icon. The adapter keeps the caller's list by reference, so clear and add change that same list,
 * and the list view only redraws after it is notified of the change. getView inflates a row the
 * first time, caches its child views in a ViewHolder stored as the row's tag, and on every later
 * reuse rebinds all fields from the entry at that position.
 */
package com.zentalin.dkm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.dkm.R;
import com.zentalin.dkm.entity.VacationEntity;
import com.zentalin.dkm.util.BitmapUtil;

import java.util.List;

public class ListUnderlingApprovalListAdapter extends BaseAdapter {

   /**
    * This is the caller's list, not a copy. getCount, getItem and getView all read it, so changes
    * made through clear, add or by the caller appear on the next redraw.
    */
   private List<VacationEntity> data;
   private Context context;
   /**
    * Fetched once from the context and used only to look up the leave-type labels.
    */
   private Resources res;

   public ListUnderlingApprovalListAdapter(Context context,
         List<VacationEntity> data) {
      this.data = data;
      this.context = context;
      this.res = context.getResources();
   }

   /**
    * Empties the shared list in place; nothing here notifies the list view.
    */
   public void clear() {
      data.clear();
   }

   /**
    * Appends the given entries after the existing ones, so 3 rows plus 2 added gives 5.
    */
   public void add(List<VacationEntity> data) {
      this.data.addAll(data);
   }

   @Override
   public int getCount() {

      return this.data.size();
   }

   @Override
   public Object getItem(int position) {
      return this.data.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The position doubles as the id, so an id follows the slot rather than the entry after
      // clear or add.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder h = null;
      // A null convertView means there is no row to reuse, so one is inflated and its children are
      // looked up once. A recycled row already carries its holder in the tag.
      if (convertView == null) {
         convertView = View.inflate(context,
               R.layout.list_item_underling_approval_list, null);
         h = new ViewHolder();
         h.ivPhoto = (ImageView) convertView
               .findViewById(R.id.ic_vacation_approvla_photo);
         h.tvName = (TextView) convertView
               .findViewById(R.id.tv_vacation_approval_name);
         h.tvType = (TextView) convertView
               .findViewById(R.id.tv_vacation_approval_type);
         h.tvHours = (TextView) convertView
               .findViewById(R.id.tv_vacation_approval_hours);
         h.tvStime = (TextView) convertView
               .findViewById(R.id.tv_vacation_stime);
         h.tvEtime = (TextView) convertView
               .findViewById(R.id.tv_vacation_end_time);
         h.tvNote = (TextView) convertView
               .findViewById(R.id.tv_vacation_approval_note);
         h.tvAppName = (TextView) convertView
               .findViewById(R.id.tv_vacation_approvaled_approvaler);
         h.tvAppTime = (TextView) convertView
               .findViewById(R.id.tv_vacation_approvaled_time);
         h.tvAppnote = (TextView) convertView
               .findViewById(R.id.tv_vacation_approvaled_options);
         h.ivAppState = (ImageView) convertView
               .findViewById(R.id.ic_vacation_approvaled_state);
         convertView.setTag(h);
      } else {
         h = (ViewHolder) convertView.getTag();
      }
      VacationEntity vacation = this.data.get(position);
      // 头像
      h.ivPhoto.setTag(vacation.getPhoto());
      // The photo path is stored as the image view's tag and passed to the loader. When the path
      // is null or empty, the placeholder drawable is set after the load call.
      if (TextUtils.equals((String) h.ivPhoto.getTag(), vacation.getPhoto())) {
         BitmapUtil.showImgUseUILForNetPath((String) h.ivPhoto.getTag(),
               h.ivPhoto);
         if (TextUtils.isEmpty((String) h.ivPhoto.getTag())) {
            h.ivPhoto.setImageResource(R.drawable.ic_no_photo);
         }
      }
      h.tvName.setText(vacation.getName());
      // The hour value is placed between fixed Chinese text as is, with no rounding or formatting.
      h.tvHours.setText("共" + vacation.getHour() + "小时");
      // Every dash becomes a slash, so a value with two dashes gets two slashes. Both times must
      // be non-null because replace is called on them.
      h.tvStime.setText(vacation.getStime().replace("-", "/"));
      h.tvEtime.setText(vacation.getEtime().replace("-", "/"));

      h.tvNote.setText(vacation.getNote());

      // Known type codes are swapped for string resources. Any other code falls through unchanged,
      // and a null type prints as null inside the brackets.
      String type = vacation.getType();
      if ("p_vattype_00".equals(type)) {
         type = res.getString(R.string.vacation_reason_shijia);
      } else if ("p_vattype_01".equals(type)) {
         type = res.getString(R.string.vacation_reason_biingjia);
      } else if ("p_vattype_02".equals(type)) {
         type = res.getString(R.string.vacation_reason_nianjia);
      } else if ("p_vattype_03".equals(type)) {
         type = res.getString(R.string.vacation_reason_tiaoxiu);
      } else if ("p_vattype_04".equals(type)) {
         type = res.getString(R.string.vacation_reason_hunjia);
      } else if ("p_vattype_05".equals(type)) {
         type = res.getString(R.string.vacation_reason_chanjia);
      } else if ("p_vattype_06".equals(type)) {
         type = res.getString(R.string.vacation_reason_kanhujia);
      } else if ("p_vattype_07".equals(type)) {
         type = res.getString(R.string.vacation_reason_sangjia);
      }
      // 请假类型
      h.tvType.setText("【" + type + "】");
      // The approver name, time and note are written only when both the approver and the approval
      // time are non-empty. Otherwise they are cleared, so a recycled row keeps none of another's.
      if (!TextUtils.isEmpty(vacation.getAppuser())
            && !TextUtils.isEmpty(vacation.getApptime())) {
         h.tvAppName
               .setText(vacation.getAppuser() + " " + context.getString(R.string.approval));
         h.tvAppTime.setText(vacation.getApptime().replace("-", "/"));
         h.tvAppnote.setText(vacation.getAppnote());
      } else {
         h.tvAppName.setText("");
         h.tvAppTime.setText("");
         h.tvAppnote.setText("");
      }
      // Only the exact string "1" shows the agree icon; any other value, including null, shows the
      // other icon. Because both branches set an image, a recycled row never keeps the old one.
      String state = vacation.getState();
      // 批准状态
      if ("1".equals(state)) {
         h.ivAppState.setImageResource(R.drawable.ic_agree);
      } else {
         h.ivAppState.setImageResource(R.drawable.ic_not_agree);
      }

      return convertView;
   }

   /**
    * Holds one row's child views in its tag, so findViewById runs only when that row is inflated.
    */
   class ViewHolder {
      TextView tvName;
      TextView tvType;
      TextView tvHours;
      ImageView ivPhoto;
      TextView tvStime;
      TextView tvEtime;
      private TextView tvNote;
      private TextView tvAppName;
      private TextView tvAppTime;
      private ImageView ivAppState;
      private TextView tvAppnote;
   }
}
