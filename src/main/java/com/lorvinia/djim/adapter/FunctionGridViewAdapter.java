/*
 * Feeds a grid of function entries, each shown as a square cell with an icon and the function's
 * name. getView inflates item_function, sizes the cell to itemWidth on both sides and loads
 * through Glide the icon that FunctionUtils.FUNCTION_MAP holds for the name.
 */
package com.lorvinia.djim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.risen.tclibrary.R;
import com.lorvinia.djim.util.FunctionUtils;

import java.util.List;

/**
 * 功能列表适配器
 */

public class FunctionGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> functionNames;
    private int itemWidth;

    public FunctionGridViewAdapter(Context context, List<String> functionNames, int itemWidth) {
        this.context = context;
        this.functionNames = functionNames;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return functionNames == null ? 0 : functionNames.size();
    }

    @Override
    public Object getItem(int position) {
        return functionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view and holder are made on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_function, null);
        ViewHolder holder = new ViewHolder();

        holder.imgFunction = (ImageView) view.findViewById(R.id.img_function);
        holder.tvFunctionName = (TextView) view.findViewById(R.id.tv_function_name);

        // LinearLayout params fix both width and height to itemWidth, making every cell square.
        view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));

        String functionName = functionNames.get(position);
        Glide.with(context).load(FunctionUtils.FUNCTION_MAP.get(functionName)).into(holder.imgFunction);
        holder.tvFunctionName.setText(functionName);

        return view;
    }

    class ViewHolder {
        public ImageView imgFunction;
        public TextView tvFunctionName;
    }
}
