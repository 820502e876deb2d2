/*
 * Shows a report card's parts in a RecyclerView, with each part's tag, points and description
 * taken from a map. The map keys come from StringUtil.getConfigKey applied to the card's part
 * settings in the config. setFlcModel and setPartList must both run before binding. Neither
 * notifies the view, so the caller must refresh after changing the list.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;

import java.util.List;
import java.util.Map;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.ViewHolder> {

    private Context mContext;
    private List<Map<String, Object>> partList;
    private LayoutInflater inflater;
    private ConfigModel flcModel;
    /**
     * Scratch fields reused across lookups; key is read again when a part is clicked.
     */
    private String key;
    private String value;

    public PointsAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setFlcModel(ConfigModel flcModel) {
        this.flcModel = flcModel;
    }

    @Override
    public PointsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_points, null, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PointsAdapter.ViewHolder viewHolder, int i) {
        // The last part hides its divider; INVISIBLE keeps that row the same height as the others.
        if (i == partList.size() - 1) {
            viewHolder.view_divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.view_divider.setVisibility(View.VISIBLE);
        }
        Map<String, Object> partData = partList.get(i);
        setDataToPart(partData, viewHolder);
    }

    public void setPartList(List<Map<String, Object>> partList) {
        this.partList = partList;
    }

    @Override
    public int getItemCount() {
        return partList == null ? 0 : partList.size();
    }

    private void setDataToPart(final Map<String, Object> partData, ViewHolder holder) {
        final ConfigModel.ViewDesign.Body.ReportCard.Part part = flcModel.viewDesign.body.reportCard.part;
        key = StringUtil.getConfigKey(part.pointsTag);
        // Each text is set only when its config key is non-empty, and a missing map value shows as
        // "null".
        if (!StringUtil.isEmpty(key)) {
            holder.tv_pointsTag.setText(String.valueOf(partData.get(key)));
        }
        key = StringUtil.getConfigKey(part.points);
        if (!StringUtil.isEmpty(key)) {
            holder.tv_points.setText(String.valueOf(partData.get(key)));
        }
        key = StringUtil.getConfigKey(part.description);
        if (!StringUtil.isEmpty(key)) {
            holder.tv_description.setText(String.valueOf(partData.get(key)));
        }
        key = StringUtil.getConfigKey(part.descBackground);
        if (!StringUtil.isEmpty(key)) {
            value = String.valueOf(partData.get(key));
            if (!StringUtil.isEmpty(value)) {
                // The value must be a colour string that Color.parseColor accepts, such as
                // "#FF8800", or the call throws IllegalArgumentException.
                holder.tv_description.setBackgroundColor(Color.parseColor(value));
            }
        }
        // The listener reads key when clicked, not now. This is the last assignment in every bind,
        // so key still holds the onClick key at click time.
        key = StringUtil.getConfigKey(part.onClick);
        holder.layout_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtil.isEmpty(key)) {
                    // A new ActionUtil is built on each click, and the context must be an
                    // Activity.
                    ActionUtil actionUtil = new ActionUtil(((Activity) mContext));
                    actionUtil.setOnclick(String.valueOf(partData.get(key)));
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_pointsTag;
        public TextView tv_points;
        public TextView tv_description;
        private RelativeLayout layout_part;
        private View view_divider;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_pointsTag = (TextView) rootView.findViewById(R.id.tv_pointsTag);
            this.tv_points = (TextView) rootView.findViewById(R.id.tv_points);
            this.tv_description = (TextView) rootView.findViewById(R.id.tv_description);
            this.layout_part = (RelativeLayout) rootView.findViewById(R.id.layout_part);
            this.view_divider = rootView.findViewById(R.id.view_divider);
        }

    }
}
