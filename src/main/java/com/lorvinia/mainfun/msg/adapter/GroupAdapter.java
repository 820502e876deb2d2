/*
 * Turns a list of Group objects into rows built in code. Each row has a name text that takes the
 * remaining width and a red delete label. getView hides the delete label again every time a row is
 * bound. setList only swaps the reference, so the caller must call notifyDataSetChanged itself,
 * and a null list shows as empty. The delete label carries the id R.id.tvDel, so a page can find
 * it inside a row and show it.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.Group;

import java.util.List;

/**
 * 群组列表: 每行显示群名称, 右侧的删除 (R.id.tvDel) 默认隐藏, 长按时由页面显示
 */
public class GroupAdapter extends BaseAdapter {
    private List<Group> list;
    private Context mContext;

    public GroupAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Not guarded against a null list. That case is reached only if a caller asks for a
        // position outside getCount, which is 0 then.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 15dp converted to pixels. For example, at density 2.0 the padding is 30 px, and the
            // delete label gets 30 px at the sides and 10 px at the top and bottom.
            float density = mContext.getResources().getDisplayMetrics().density;
            int padding = (int) (15 * density);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tvName = new TextView(mContext);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.tvName.setTextColor(Color.BLACK);
            // Width 0 with weight 1 makes the name fill whatever space the delete label leaves.
            layout.addView(holder.tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvDel = new TextView(mContext);
            holder.tvDel.setId(R.id.tvDel);
            holder.tvDel.setText("删除");
            holder.tvDel.setTextColor(Color.WHITE);
            holder.tvDel.setBackgroundColor(Color.RED);
            holder.tvDel.setPadding(padding, padding / 3, padding, padding / 3);
            layout.addView(holder.tvDel);
            // The holder is stored on the row's tag, so recycled rows skip building views and
            // lookups.
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(list.get(position).getGroupDesc());
        // 复用的行先收起删除
        holder.tvDel.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvDel;
    }
}
