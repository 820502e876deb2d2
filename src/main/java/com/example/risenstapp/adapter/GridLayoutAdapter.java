/*
 * Binds a list of app-button row maps to RecyclerView items, each showing a title and icon and
 * firing a configured action on click. The AppButtonList config names the row keys for title,
 * icon, icon type and action, which setTitle, setIcon and setOnClick resolve through
 * StringUtil.getConfigKey for each row. onBindViewHolder also alternates side margins by position
 * so neighbouring items are separated by an even gap. Every view type ends up with the same
 * left-icon layout.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;

import java.util.List;
import java.util.Map;

public class GridLayoutAdapter extends RecyclerView.Adapter {

    private ConfigModel.ViewDesign.Body.AppButtonList appButtonModel;
    private List<Map<String,String>> appButtonListData;

    private Context context;
    /**
     * Defaults to 0 and is returned for every position by getItemViewType.
     */
    private int itemViewType;

    private static int LEFT_ICON_BY_TEXT = 1;  //左图右文

    private ActionUtil actionUtil;
    private IndexDictionaries dictionaries;
    private WindowsManagerUtil windowsManagerUtil;

    public GridLayoutAdapter(Context c, ConfigModel.ViewDesign.Body.AppButtonList model, List<Map<String,String>> data){
        context = c;
        appButtonModel = model;
        appButtonListData = data;
        initData();
    }

    private void initData(){
        // Needs an Activity context; any other Context throws ClassCastException on this cast.
        actionUtil = new ActionUtil((Activity)context);
        dictionaries = new IndexDictionaries();
        windowsManagerUtil = new WindowsManagerUtil(context);
        // A null or empty itemType leaves the type at 0, which also gets the left-icon layout. A non-numeric
        // value throws NumberFormatException.
        if (!TextUtils.isEmpty(appButtonModel.itemType)){
            itemViewType = Integer.parseInt(appButtonModel.itemType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == LEFT_ICON_BY_TEXT){
            View view = LayoutInflater.from(context).inflate(R.layout.left_icon_by_text_item,parent,false);
            return new ViewHolderType1(view);
        }

        // Any type other than LEFT_ICON_BY_TEXT, including the default 0, falls through to the
        // same layout as the branch above.
        return new ViewHolderType1(LayoutInflater.from(context).inflate(R.layout.left_icon_by_text_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Map<String,String> itemData = appButtonListData.get(position);
        if (holder instanceof  ViewHolderType1){
            ViewHolderType1 holderType = (ViewHolderType1)holder;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)holderType.itemView.getLayoutParams();
            // Even indices get a 2.5dp right margin and odd indices a 2.5dp left margin, so
            // positions 0 and 1 meet with a 5dp gap; every item also gets 5dp below. Example:
            // position 1 gives (1+1)%2 == 0, so the left-margin branch runs.
            if ((position+1)%2 == 0){
                lp.setMargins(windowsManagerUtil.dip2px(2.5f),0,0,windowsManagerUtil.dip2px(5));
            }else{
                lp.setMargins(0,0,windowsManagerUtil.dip2px(2.5f),windowsManagerUtil.dip2px(5));
            }

            // Setting the params again makes the item view apply the changed margins.
            holderType.itemView.setLayoutParams(lp);

            //设置标题
            setTitle(holderType.tvTitle,itemData);
            //标识图标
            setIcon(holderType.icon,itemData);
            //点击事件
            setOnClick(holderType.itemView,itemData);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public int getItemCount() {
        return  appButtonListData == null ? 0 : appButtonListData.size();
    }

    private void setTitle(TextView tv,Map<String,String> data){
        String title = StringUtil.getConfigKey(appButtonModel.title);
        // The title is set only when the row has the configured key; otherwise the text view keeps
        // whatever it already held.
        if (data.containsKey(title)){
            tv.setText(data.get(title));
        }
    }

    private void setIcon(ImageView icon, Map<String,String> data){
        String iconUrl = StringUtil.getConfigKey(appButtonModel.iconUrl);
        String iconType = StringUtil.getConfigKey(appButtonModel.iconType);
        if (data.containsKey(iconUrl)){
            // "1" under the icon-type key loads the value as a URL or path; anything else is
            // looked up in IndexDictionaries and loaded as a drawable resource id. Nothing is
            // loaded when the row lacks the icon key.
            if ("1".equals(data.get(iconType))){
                Glide.with(context).load(data.get(iconUrl)).into(icon);
            }else{
                Glide.with(context).load(Integer.valueOf(dictionaries.getMapV(data.get(iconUrl)))).into(icon);
            }
        }
    }

    private void setOnClick(View view, final Map<String,String> data){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onlick = StringUtil.getConfigKey(appButtonModel.onClick);
                String title = StringUtil.getConfigKey(appButtonModel.title);

                // Rows without the action key ignore clicks. Both ActionUtil calls receive the
                // row's title value as the second argument, not an item id as in
                // FromNewListAdapter.
                if (data.containsKey(onlick)){
                    if (data.get(onlick).contains("openRSView")){
                        actionUtil.getConfigInfo(data.get(onlick),data.get(title));
                    }else{
                        actionUtil.setOnclick(data.get(onlick),data.get(title),null,"","");
                    }
                }
            }
        });
    }

    /**
     * Holds the icon and title views of left_icon_by_text_item so each bind reuses them.
     */
    class ViewHolderType1 extends RecyclerView.ViewHolder{

        public ImageView icon;

        public TextView tvTitle;

        public ViewHolderType1(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.iv_icon);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
        }
    }
}
