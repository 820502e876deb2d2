/*
 * Shows AppInfo objects in the same row layout as AppCenterAdapter, but reads typed fields and
 * keeps a view holder in the row tag. Icon type 0 picks a dictionary resource, and any other type
 * loads an image URL. The operation button shows delete or install and forwards clicks to an
 * OnItemClickListener if one was set.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.listener.OnItemClickListener;
import com.example.risenstapp.model.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppCenterAdapterTest extends BaseAdapter {
    private Context context;
    private List<AppInfo> mAppInfos;
    private OnItemClickListener mListener;
    private IndexDictionaries indexDictionaries;

    public AppCenterAdapterTest(Context context, List<AppInfo> appInfos) {
        this.context = context;
        mAppInfos = appInfos;
        indexDictionaries = new IndexDictionaries();
    }

    /**
     * Replaces the list but does not notify the view, so the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List<AppInfo> appInfos) {
        mAppInfos = appInfos;
    }
    @Override
    public int getCount() {
        return mAppInfos == null ? 0 : mAppInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mAppInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The views are looked up once per inflated row and reused later through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appcenter_item, null);
            vh = new ViewHolder();
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            vh.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            vh.tvDescribe = (TextView) convertView.findViewById(R.id.tvDescribe);
            vh.btOperation = (Button) convertView.findViewById(R.id.btOperation);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = mAppInfos.get(position);
        if ("0".equals(appInfo.getIconType())) {
            vh.ivIcon.setImageResource(indexDictionaries.getMapV(appInfo.getIconUrl()));
        } else {
            ImageLoader.getInstance().displayImage(appInfo.getIconUrl(),vh.ivIcon);
        }
        // The description is trimmed before the empty check, so whitespace-only text also gets the
        // placeholder.
        if (TextUtils.isEmpty(appInfo.getAppDescription().trim())) {
            vh.tvDescribe.setText("暂无描述");
        } else {
            vh.tvDescribe.setText(appInfo.getAppDescription());
        }
        vh.tvTitle.setText(appInfo.getTitle());
        // Only rows with a non-blank action get a delete or install label and a click listener.
        if (!TextUtils.isEmpty(appInfo.getOnClick().trim())) {
            if (appInfo.getOnClick().contains("deleteAPP")) {
                vh.btOperation.setText("删除");
            } else {
                vh.btOperation.setText("安装");
            }
            vh.btOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional, and clicks are dropped when none is set.
                    if (mListener != null) {
                        mListener.onItemClick(view, position, appInfo);
                    }
                }
            });
        }

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    /**
     * Only the title, description, icon and operation button are bound; the update button is not
     * used here.
     */
    public final static class ViewHolder {
        public TextView tvTitle, tvDescribe;
        public ImageView ivIcon;
        public Button btOperation;

    }
}
