/*
 * Lists the names of PopBean items, one text row each, for a popup window. The list must be
 * non-null, because getCount reads its size directly.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.PopBean;

import java.util.List;

public class PopWindowAdapter extends BaseAdapter{
    private Context context;
    private List<PopBean> popBeans;

    public PopWindowAdapter(Context context, List<PopBean> popBeans) {
        this.context = context;
        this.popBeans = popBeans;
    }

    @Override
    public int getCount() {
        return popBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return popBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view==null){
            // A recycled row is reused as it is, and only its text is replaced.
            view = LayoutInflater.from(context).inflate(R.layout.popwindow_list_item, null);
        }
        ((TextView)view.findViewById(R.id.tv_popwindow_item)).setText(popBeans.get(i).name);
        return view;
    }
}
