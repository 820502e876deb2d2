/*
 * Fills a grid of app-style buttons from data maps, finding the title, font size, count badge,
 * icon, background image and click action through names in the config model's buttonList.
 * setDataList and setmConfigModel must both be called before the grid binds; getCount guards only
 * the data. getView reuses a ViewHolder from the view tag, and bindView resolves each configured
 * name with StringUtil.getConfigKey. Each click builds a new ActionUtil from the context, so the
 * context must be an Activity.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class PersonGridAdapter extends BaseAdapter {
    
    private LayoutInflater layoutInflater;
    public List<Map<String,Object>> dataList;
    private Context mContext;
    private ConfigModel mConfigModel;
    private IndexDictionaries dictionaries;

    public void setmConfigModel(ConfigModel mConfigModel) {
        this.mConfigModel = mConfigModel;
    }

    public PersonGridAdapter(Context mContext){
        this.mContext =mContext;
        layoutInflater=LayoutInflater.from(this.mContext);
        dictionaries=new IndexDictionaries();
    }

    /**
     * Does not notify observers; the caller must refresh the grid.
     */
    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return dataList == null ? null : dataList.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup arg2) {

        ViewHolder holder = null;
        // The holder lives in the view's tag, so recycled cells skip the findViewById calls.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.layout_person_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(pos, holder);

        return convertView;
    }
    
    private String key;
    
    private void bindView(int pos , final ViewHolder holder) {
        final Map<String, Object> data = dataList.get(pos);
        // Reading viewDesign here throws NullPointerException if setmConfigModel was never called.
        final ConfigModel.ViewDesign.Body.AppButtonList buttonList = mConfigModel.viewDesign.body.buttonList;
        if (buttonList==null){
            return;
        }

        key = StringUtil.getConfigKey(buttonList.fontSize);
        if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(String.valueOf(data.get(key)))){

            // Float.parseFloat throws NumberFormatException on a size that is not a number.
            holder.tv_appname.setTextSize(Float.parseFloat(String.valueOf(data.get(key))));

        }

        key = StringUtil.getConfigKey(buttonList.title);
        holder.tv_appname.setText(String.valueOf(data.get(key)));

        key = StringUtil.getConfigKey(buttonList.hintCount);
        if (!StringUtil.isEmpty(key)){
            String hintCount = String.valueOf(data.get(key));

            // A count of "0" or an empty value hides the badge.
            if ("0".equals(hintCount) || StringUtil.isEmpty(hintCount)){

                holder.tvNum.setVisibility(View.GONE);
            }else {
                holder.tvNum.setVisibility(View.VISIBLE);

                // Counts longer than two characters show as "99+": "7" and "42" appear as they
                // are, while "150" becomes "99+".
                if(hintCount.length()>2){

                    holder.tvNum.setText("99+");

                } else {
                    holder.tvNum.setText(hintCount);
                }
            }

        }


        key = StringUtil.getConfigKey(buttonList.iconType);
        // With no iconType key configured the icon is not touched, so a recycled cell keeps its
        // earlier icon.
        if (!StringUtil.isEmpty(key)){
            if ("1".equals(String.valueOf(data.get(key)))){

                key = StringUtil.getConfigKey(buttonList.iconUrl);
                ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), holder.iv_appicon, MyApplication.options);
            }else {
                //内置图片字典
                key = StringUtil.getConfigKey(buttonList.iconUrl);
                holder.iv_appicon.setBackgroundResource(dictionaries.getMapV(String.valueOf(data.get(key))));

            }
        }
        
        key = StringUtil.getConfigKey(buttonList.background);
        // The expected image URL is stored on the view, keyed by the view's own id, before
        // loading, so the async callback can compare against it.
        holder.gridview_item.setTag(R.id.gridview_item, String.valueOf(data.get(key)));
        if (!StringUtil.isEmpty(key)){
            if (!TextUtils.isEmpty(String.valueOf(data.get(key)))){

                // Clears the old background, so a recycled tile does not show the previous row's
                // image while the new one loads.
                holder.gridview_item.setBackground(null);
                ImageLoader.getInstance().loadImage(String.valueOf(data.get(key)), MyApplication.options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
 
                        // A recycled tile may have been bound to another URL before this load
                        // finished; only a matching tag receives the bitmap, so a late result for
                        // an earlier row is dropped.
                        if (imageUri.equals(holder.gridview_item.getTag(R.id.gridview_item))) {
                            holder.gridview_item.setBackground(new BitmapDrawable(loadedImage));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }
        }

        key = StringUtil.getConfigKey(buttonList.onClick);
        if (!StringUtil.isEmpty(key)){
            if (!TextUtils.isEmpty(String.valueOf(data.get(key)))){

                holder.gridview_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String action = String.valueOf(data.get(key));
                        String tilteKey = StringUtil.getConfigKey(buttonList.title);
                        // The value passed as the item id is the row's title, read through the
                        // title key.
                        String itemId = String.valueOf(data.get(tilteKey));
                        // Any action containing "openRSView" goes to getConfigInfo; all other
                        // actions go to setOnclick.
                        if (action.contains("openRSView")){

                            new ActionUtil((Activity) mContext).getConfigInfo(action, itemId);

                        }else {
                            new ActionUtil((Activity) mContext).setOnclick(action, itemId, null,"","");
                        }
                    }
                });
            }
        }
        
    }


    public static class ViewHolder {
        public View rootView;
        public ImageView iv_appicon;
        public TextView tvNum;
        public TextView tv_appname;
        public RelativeLayout gridview_item;

        public ViewHolder(View rootView) {
            this.rootView=rootView;
            this.tvNum = (TextView) rootView.findViewById(R.id.tvNum);
            this.iv_appicon = (ImageView) rootView.findViewById(R.id.iv_appicon);
            this.tv_appname 	= (TextView) rootView.findViewById(R.id.tv_appname);
            this.gridview_item = (RelativeLayout)rootView.findViewById(R.id.gridview_item);

        }
    }
}
