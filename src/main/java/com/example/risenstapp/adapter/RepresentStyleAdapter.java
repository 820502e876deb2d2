/*
 * Renders a list of string maps as rows that show an icon, a title, a person name, a job
 * description and a description, and sends a tap on the row through ActionUtil. The config model's
 * contentList fields decide which map key feeds each view; those fields hold references such as
 * "[ds.title]", which are reduced to a plain key before lookup. setData swaps the list and
 * refreshes it, and until it is called the list reports zero rows. Each getView call rebinds every
 * view and the click listener, so a recycled row view does not keep an earlier row's content.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class RepresentStyleAdapter extends BaseAdapter {

    private Context context ;
    /**
     * Rows of the list, one map per row, keyed by the column names the config references; null
     * until setData is called.
     */
    private List<Map<String, String>> listData;
    private ConfigModel model;
    private ActionUtil actionUtil;

    public RepresentStyleAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
        this.context = context ;
        this.model = model;
        this.actionUtil = actionUtil;
    }

    public void setData(List<Map<String, String>> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be attached before any data arrives.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if(view == null){
            // A recycled view skips inflation, and the steps below reset each of its views, so
            // reuse does not show stale content.
            view = LayoutInflater.from(context).inflate(R.layout.represent_style_item, null);
        }
        RelativeLayout rlParent = (RelativeLayout) ViewHolder.get(view, R.id.rl_parent);
        ImageView ivIcon = (ImageView) ViewHolder.get(view, R.id.iv_icon);
        TextView tvTitle = (TextView) ViewHolder.get(view, R.id.tv_title);
        TextView tvName = (TextView) ViewHolder.get(view, R.id.tv_name);
        TextView tvJobDescription = (TextView) ViewHolder.get(view, R.id.tv_job_description);
        TextView tvDescription = (TextView) ViewHolder.get(view, R.id.tv_description);

        final ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.contentList;
        final Map<String, String> map = listData.get(i);

        //图片类型为远程图片，需要加载网络图片
        if (map.containsKey(String.valueOf(StringUtil.getConfigKey(contentList.iconurl)))){
            LogUtil.e("aaa", String.valueOf(map.get(String.valueOf(StringUtil.getConfigKey(contentList.iconurl)))));
            // The type key comes from stripping the reference markers, so "[ds.picType]" becomes
            // "picType". Only the string "1" in that column loads the url from the network; any
            // other value shows the built-in default, and a missing value does too because
            // String.valueOf(null) gives "null".
            if ("1".equals(String.valueOf(map.get(contentList.icontype.replace("[ds.", "").replace("]",""))))){
                //加载.网络图片
                ImageLoader.getInstance().displayImage(String.valueOf(map.get(String.valueOf(StringUtil.getConfigKey(contentList.iconurl)))), ivIcon, MyApplication.options);
            }else {
                //加载默认图片
                ivIcon.setImageResource(R.mipmap.morentupian);
            }
        }else {
            // Cancelling first stops a network load started for this view's earlier row from
            // finishing later and replacing the default image.
            ImageLoader.getInstance().cancelDisplayTask(ivIcon);
            ivIcon.setImageResource(R.mipmap.morentupian);
        }

        // Each text is cleared when its key is absent, again so a recycled view does not keep the
        // earlier row's text.
        if (map.containsKey(String.valueOf(StringUtil.getConfigKey(contentList.title)))){
            tvTitle.setText(map.get(String.valueOf(StringUtil.getConfigKey(contentList.title))));
        }else {
            tvTitle.setText("");
        }
        if (map.containsKey(String.valueOf(StringUtil.getConfigKey(contentList.personnelName)))){
            tvName.setText(map.get(String.valueOf(StringUtil.getConfigKey(contentList.personnelName))));
        }else {
            tvName.setText("");
        }
        if (map.containsKey(String.valueOf(StringUtil.getConfigKey(contentList.jobDescription)))){
            tvJobDescription.setText(map.get(String.valueOf(StringUtil.getConfigKey(contentList.jobDescription))));
        }else {
            tvJobDescription.setText("");
        }
        if (map.containsKey(String.valueOf(StringUtil.getConfigKey(contentList.description)))){
            tvDescription.setText(map.get(String.valueOf(StringUtil.getConfigKey(contentList.description))));
        }else {
            tvDescription.setText("");
        }

        // The listener is replaced on every bind and closes over this row's map, so a tap acts on
        // the row shown now.
        rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onClick = contentList.onClick.replace("[ds.", "").replace("]","");
                // A row with no value for the onClick column ignores taps.
                if (map.containsKey(onClick)){
                    String str = map.get(onClick);
                    // Web actions get the row's own title value as their title, or "" when the row
                    // lacks one.
                    if (str.contains("openWebView")){
                        String title = "";
                        String titleKey = contentList.title.replace("[ds.", "").replace("]", "");
                        if (map.containsKey(titleKey)){
                            title = map.get(titleKey);
                        }
                        actionUtil.setOnclick(str, title, null,"", "");
                    }else if (str.contains("openRSView")){
                        // The itemId reference is stripped the same way, and the row's value in
                        // that column goes to getConfigInfo along with the action string.
                        String jkurl = String.valueOf(contentList.itemId).replace("[ds.", "").replace("]","");
                        actionUtil.getConfigInfo(str, map.get(jkurl));
                    }else {
                        // Other actions get the row's action value and the raw config title string.
                        actionUtil.setOnclick(str, contentList.title, null,"", "");
                    }
                }
            }
        });

        return view;
    }
}
