/*
 * Supplies rows for the member list from a list of ActAndXiHUOrg set by the activity. Person rows
 * (type "U" or "0") show name, mobile and a checkbox whose state comes from
 * AddGroupMember.mapGroup; other rows show the org full name and the img_SS image. getItem and
 * getItemId return null and 0, so callers read rows through getList.
 */
package com.lorvinia.mainfun.addgroupmember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.List;

public class AddGroupMemberAdapter extends BaseAdapter {

    ViewHolder vHolder;
    List<ActAndXiHUOrg> list;
    LayoutInflater layoutInflater;
    Context context;

    public List<ActAndXiHUOrg> getList() {
        return list;
    }

    /**
     * Stores the reference; the caller must call notifyDataSetChanged afterwards.
     */
    public void setList(List<ActAndXiHUOrg> list) {
        this.list = list;
    }

    public AddGroupMemberAdapter(Context context) {
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list is empty until the first load.
        if (list == null)
            return 0;
        else
            return list.size();

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a fresh row on every call and ignores the recycled view, so each row is built from
     * scratch and the ViewHolder tag is never read back.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ActAndXiHUOrg actAndXiHUOrg = list.get(position);
        vHolder = new ViewHolder();
        view = layoutInflater.inflate(R.layout.layout_addgroupmember, null);

        vHolder.tvActName = (TextView) view.findViewById(R.id.tv_ActName);
        vHolder.tvActOrg = (TextView) view.findViewById(R.id.tv_ActOrg);
        vHolder.tvActduanhao = (TextView) view
                .findViewById(R.id.tv_Actduanhao);
        vHolder.img_SS = (ImageView) view.findViewById(R.id.img_SS);
        view.setTag(vHolder);
        vHolder.checkBox = (CheckBox)view.findViewById(R.id.checkBox);

        if (actAndXiHUOrg != null) {
            if ("U".equals(actAndXiHUOrg.getCmmNodeType()) | ("0".equals(actAndXiHUOrg.getCmmNodeType()))) {
                vHolder.tvActName.setText(actAndXiHUOrg.getCractName());
                vHolder.img_SS.setVisibility(View.GONE);
                vHolder.checkBox.setVisibility(View.VISIBLE);
                // The cast requires the adapter to be built with an AddGroupMember context.
                AddGroupMember activity = (AddGroupMember)context;
                // Checkbox state is derived from mapGroup on each draw, so a tick survives
                // scrolling as long as mapGroup holds the uuid.
                if(AddGroupMember.mapGroup.get(actAndXiHUOrg.getUuid()) != null){
                    vHolder.checkBox.setChecked(true);
                }else{
                    vHolder.checkBox.setChecked(false);
                }
                // 手机不为空，则显示手机号
                if (actAndXiHUOrg.getCractMobile() != null &&!"null".equals(actAndXiHUOrg.getCractMobile())) {
                    vHolder.tvActOrg.setVisibility(View.VISIBLE);
                    vHolder.tvActOrg.setText(actAndXiHUOrg.getCractMobile());
                } else {
                    vHolder.tvActOrg.setVisibility(View.GONE);
                }
                vHolder.tvActduanhao.setVisibility(View.GONE);
            } else {
                vHolder.tvActName.setText(actAndXiHUOrg.getCrorgFullName());
                vHolder.img_SS.setVisibility(View.VISIBLE);
                vHolder.checkBox.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public class ViewHolder {
        public TextView tvActName;
        public TextView tvActOrg;
        public TextView tvActduanhao;
        public ImageView img_SS;
        public CheckBox checkBox;
    }

}
