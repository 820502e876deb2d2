/*
 * Lists address-book entries given as maps, with AddressConfigModel naming which map keys give
 * each row's title and subtitle lines. When cmmNodeType is U the row is a person. Each subtitle
 * entry then becomes a horizontal row whose click hands that entry's onClick to the host
 * activity's phoneAction. Otherwise the row is a department showing only its name. Rows come from
 * setDate, and the list is empty until it is called.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.model.AddressConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class AddressListAdapter extends BaseAdapter{
    Context mContext;
    AddressConfigModel addressConfig;
    /**
     * Null until setDate runs; getCount treats null as an empty list.
     */
    private List<Map<String, Object>> date;

    public AddressListAdapter(Context context,AddressConfigModel addressConfigModel){
        this.mContext = context;
        this.addressConfig = addressConfigModel;
    }
    @Override
    public int getCount() {
        if (date == null) {
            return 0;
        } else {
            return this.date.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Rows read date directly, so the adapter exposes no item objects or ids.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addresslist, null);
        }
        final Map<String, Object> map = date.get(position);
        TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tvTitle);
        LinearLayout llContent = (LinearLayout) ViewHolder.get(convertView, R.id.llContent);
        String title;
        if ("U".equals(StringUtil.getString(addressConfig.viewDesign.body.contentList.cmmNodeType))) { // 显示
            title = addressConfig.viewDesign.body.contentList.person.title;
            llContent.setVisibility(View.VISIBLE);
            final List<AddressConfigModel.ViewDesign.Body.ContentList.Person.Subtitle> subtitle = addressConfig.viewDesign.body.contentList.person.subtitle;
            // A recycled row still holds the subtitle rows of its earlier position, so they are
            // removed before new ones are added.
            llContent.removeAllViews();
            for (int i = 0; i < subtitle.size(); i++) {
                final AddressConfigModel.ViewDesign.Body.ContentList.Person.Subtitle s = subtitle.get(i);
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TextView tv = new TextView(mContext);
                tv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.bg_lvkq), null, null, null);
                // A config value such as [ds.phone] loses its brackets and ds. prefix to become
                // the map key, here phone.
                tv.setText(StringUtil.getString(map.get(s.value.replace("[", "").replace("]", "").replace("ds.", ""))));
                ll.addView(tv);
                // The click casts mContext to AddressListActivity, so the adapter must be built
                // with that activity as its context.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AddressListActivity) mContext).actionUtil.phoneAction(s.onClick,"phone","code","name");
                    }
                });
                llContent.addView(ll);
            }
        } else { // 不显示
            title = addressConfig.viewDesign.body.contentList.department.departmentName;
            llContent.setVisibility(View.GONE);
        }
        title = title.replace("[", "").replace("]", "").replace("ds.", "");
        // The title text is set only when the row map has the key.
        if (map.containsKey(title)) {
            tvTitle.setText(StringUtil.getString(map.get(title)));
        }
        return convertView;
    }

    public void setDate(List<Map<String, Object>> date ) {
        this.date = date;
    }
}
