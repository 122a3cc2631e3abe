/*
 * Binds VacationEntity records to list rows showing a photo, name, leave type, hours, start and
 * end time and a note, with no approver fields. The adapter works on the caller's list by
 * reference, so clear and add change it in place and the list view redraws only when notified.
 * getView inflates a row once, keeps its child views in a ViewHolder in the row's tag, and on each
 * reuse rebinds every field from the entry at that position.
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

public class ListUnderlingUnderApprovalAdapter extends BaseAdapter {
   /**
    * The caller's list, not a copy; every count, item lookup and bind reads it directly.
    */
   private List<VacationEntity> data;
   private Context context;
   /**
    * Looked up once in the constructor and used to turn type codes into labels.
    */
   private Resources res;

   public ListUnderlingUnderApprovalAdapter(Context context,
         List<VacationEntity> data) {
      this.data = data;
      this.context = context;
      this.res = context.getResources();
   }

   public void clear() {
      // Empties the shared list in place, without notifying the list view.
      data.clear();
   }

   public void add(List<VacationEntity> data) {
      // Appends the new entries after the existing ones in the shared list.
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
      // The position serves as the id, so it follows the slot, not the entry.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder h = null;
      // No row to reuse: inflate one and resolve its child views a single time.
      if (convertView == null) {
         convertView = View.inflate(context,
               R.layout.list_item_under_approval, null);
         h = new ViewHolder();
         h.ivPhoto = (ImageView) convertView
               .findViewById(R.id.iv_under_approvla_photo);
         h.tvName = (TextView) convertView
               .findViewById(R.id.tv_under_approval_name);
         h.tvType = (TextView) convertView
               .findViewById(R.id.tv_under_approval_type);
         h.tvHours = (TextView) convertView
               .findViewById(R.id.tv_under_approval_hours);
         h.tvStime = (TextView) convertView
               .findViewById(R.id.tv_under_approval_stime);
         h.tvEtime = (TextView) convertView
               .findViewById(R.id.tv_under_approval_end_time);
         h.tvNote = (TextView) convertView
               .findViewById(R.id.tv_under_approval_note);
         convertView.setTag(h);
      } else {
         h = (ViewHolder) convertView.getTag();
      }
      VacationEntity vacation = this.data.get(position);
      // 头像
      h.ivPhoto.setTag(vacation.getPhoto());
      // The path goes into the image view's tag and then to the loader. A null or empty path gets
      // the placeholder drawable after the load call.
      if (TextUtils.equals((String) h.ivPhoto.getTag(), vacation.getPhoto())) {
         BitmapUtil.showImgUseUILForNetPath((String) h.ivPhoto.getTag(),
               h.ivPhoto);
         if (TextUtils.isEmpty((String) h.ivPhoto.getTag())) {
            h.ivPhoto.setImageResource(R.drawable.ic_no_photo);
         }
      }
      h.tvName.setText(vacation.getName());
      // The hour value is inserted as is between fixed Chinese text.
      h.tvHours.setText("共" + vacation.getHour() + "小时");
      // Each dash becomes a slash; start and end must be non-null since replace is called on them.
      h.tvStime.setText(vacation.getStime().replace("-", "/"));
      h.tvEtime.setText(vacation.getEtime().replace("-", "/"));
      h.tvNote.setText(vacation.getNote());
      // Known codes map to string resources; an unknown code is shown unchanged, and a null one
      // prints as null inside the brackets.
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
      return convertView;
   }

   /**
    * Child views of one row, cached in its tag so lookups happen only at inflation.
    */
   class ViewHolder {
      TextView tvName;
      TextView tvType;
      TextView tvHours;
      ImageView ivPhoto;
      TextView tvStime;
      TextView tvEtime;
      private TextView tvNote;
   }

}
