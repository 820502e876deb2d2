/*
 * Shows place search results as rows with the name and address on the left and a check mark on the
 * right of the chosen row. The rows are built in code and reused through a ViewHolder kept in the
 * view tag. The chosen row is an index that callers read and change; changing it redraws the list.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 选择地点列表: 每行显示地点名称和地址, 选中的一行后面打勾。
 */
public class SelectLocationAdapter extends BaseAdapter {

    private Context context;
    private List<PoiItem> poiItems;
    /**
     * An index into poiItems, not an item. With an empty list or an index past the end, no row
     * shows the mark.
     */
    private int chosenIndex = 0; // 选中的行, 默认第一行

    public SelectLocationAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    public int getChosenIndex() {
        return chosenIndex;
    }

    public void setChosenIndex(int chosenIndex) {
        this.chosenIndex = chosenIndex;
        // Redraws the visible rows so the mark moves at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return poiItems == null ? 0 : poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // 12dp converted by hand and truncated: at density 2.75 it is 33 pixels.
            int padding = (int) (12 * density);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(padding, padding, padding, padding);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.tvTitle = new TextView(context);
            holder.tvTitle.setTextSize(16);
            holder.tvTitle.setTextColor(Color.parseColor("#333333"));
            holder.tvSnippet = new TextView(context);
            holder.tvSnippet.setTextSize(13);
            holder.tvSnippet.setTextColor(Color.GRAY);
            texts.addView(holder.tvTitle);
            texts.addView(holder.tvSnippet);
            // Width 0 with weight 1 gives the text column all the width the check mark does not
            // use, so long addresses wrap instead of pushing the mark off the row.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.tvChosen = new TextView(context);
            holder.tvChosen.setText("✓");
            holder.tvChosen.setTextSize(18);
            holder.tvChosen.setTextColor(Color.parseColor("#1E90FF"));
            row.addView(holder.tvChosen);
            // The holder travels with the row so a recycled row skips the lookups and
            // construction.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem poiItem = poiItems.get(position);
        holder.tvTitle.setText(poiItem.getTitle());
        holder.tvSnippet.setText(poiItem.getSnippet());
        // INVISIBLE keeps the mark's space in every row, so the text columns have the same width
        // whether or not a row is chosen.
        holder.tvChosen.setVisibility(position == chosenIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvSnippet;
        TextView tvChosen;
    }
}
