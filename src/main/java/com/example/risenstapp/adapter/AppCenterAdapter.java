/*
 * Renders app-center rows from InfoValueModel.data maps. ConfigModel's contentList names the map
 * keys that hold the icon, description, title, click actions, package and version. Each row gets
 * an icon from a local dictionary or an image URL, a description, and an install or delete button.
 * An installed app whose server version code is higher also gets an update button. Button clicks
 * pass the configured action string and the row position to ActionUtil.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.PackageUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class AppCenterAdapter extends BaseAdapter{
    Context mContext;
    ConfigModel xmlModel;
    InfoValueModel ivModel;
    IndexDictionaries indexDictionaries;
    ActionUtil actionUtil;

    public AppCenterAdapter(Context context, ConfigModel configModel, InfoValueModel infoValueModel){
        this.mContext = context;
        this.xmlModel = configModel;
        this.ivModel = infoValueModel;
        this.indexDictionaries = new IndexDictionaries();
        // The context is cast to Activity, so the adapter needs an activity context.
        this.actionUtil = new ActionUtil((Activity) mContext);
    }

    @Override
    public int getCount() {
        if (ivModel == null) {
            return 0;
        }
        if (ivModel.data == null) {
            return 0;
        }
        return ivModel.data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_appcenter_item, null);
        }
        TextView title = (TextView) ViewHolder.get(convertView, R.id.tvTitle);
        ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.ivIcon);
        TextView tvDescribe = (TextView) ViewHolder.get(convertView, R.id.tvDescribe);
        Button install = (Button) ViewHolder.get(convertView, R.id.btOperation);
        Button update = (Button) ViewHolder.get(convertView, R.id.btUpdate);
        // Row data and config are read again on every call; nothing is cached per row.
        final Map<String, Object> data = ivModel.data.get(position);
        ConfigModel.ViewDesign.Body.ContentList contentList = xmlModel.viewDesign.body.contentList;
        // Without a contentList a toast is shown through CommonActivitySupport and the row is
        // returned unfilled.
        if (contentList == null) {
            ((CommonActivitySupport) mContext).toast("配置信息读取错误");
            return convertView;
        }
        // icon
        String icontype = StringUtil.getConfigKey(contentList.icontype);
        // icontype 0 means iconurl names a local resource found through IndexDictionaries; any
        // other value means an image URL loaded by ImageLoader. When the row lacks the icontype
        // key, the config value itself is looked up in the dictionary.
        if (data.containsKey(icontype)) {
            if ("0".equals(data.get(icontype).toString())) {
                String iconurl = StringUtil.getConfigKey(contentList.iconurl);
                if (data.containsKey(iconurl)) {
                    icon.setImageResource(indexDictionaries.getMapV(data.get(iconurl).toString()));
                }

            } else {
                String iconurl = StringUtil.getConfigKey(contentList.iconurl);
                if (data.containsKey(iconurl)) {
                    ImageLoader.getInstance().displayImage(data.get(iconurl).toString(), icon);

                }
            }
        } else {
            icon.setImageResource(indexDictionaries.getMapV(contentList.iconurl));
        }
        // 描述
        String desc = StringUtil.getConfigKey(contentList.description);
        // An empty value shows a placeholder, while a key missing from the row shows the key text
        // itself.
        if (data.containsKey(desc)) {
            if ("".equals(StringUtil.getString(data.get(desc)))) {
                tvDescribe.setText("暂无描述");
            } else {
                tvDescribe.setText(data.get(desc).toString());
            }
        } else {
            tvDescribe.setText(desc);
        }
        // 标题
        String t = StringUtil.getConfigKey(contentList.title);
        if (data.containsKey(t)) {
            title.setText(data.get(t).toString());
        }
        String onClick = StringUtil.getConfigKey(contentList.onClick);

        if (data.containsKey(onClick)) {
            final String addordel = data.get(onClick).toString();
            // An action containing deleteAPP makes the button offer delete; any other action
            // offers install and hides update.
            if (addordel.contains("deleteAPP")) {
                install.setText("删除");
                update.setVisibility(View.GONE);
                String pack = StringUtil.getConfigKey(contentList.packageName);
                if (data.containsKey(pack)) {
                    String packageName = data.get(pack).toString();
                    if (PackageUtil.isApkInstalled(mContext, packageName)) {
                        String appVersion = StringUtil.getConfigKey(contentList.appVersion);
                        if (data.containsKey(appVersion)) {
                            String version = data.get(appVersion).toString();
                            // 服务端版本号大于已安装版本号时显示更新按钮
                            PackageInfo pinfo = PackageUtil.getInstalledApkInfo(mContext, packageName);
                            // Example: server version 12 against installed versionCode 10 shows
                            // Update. The value must be an integer string for parseInt.
                            if (Integer.parseInt(version) > pinfo.versionCode) {
                                update.setText("更新");
                                update.setVisibility(View.VISIBLE);
                            } else {
                                update.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        update.setVisibility(View.GONE);
                    }
                }

            } else {
                install.setText("安装");
                update.setVisibility(View.GONE);
            }
            // The click sends the raw action string and the row position, as text, to ActionUtil.
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionUtil.setOnclick(addordel, null, null, position + "", null);
                }
            });
        }
        // The update button runs the otherClick action, but only when the row holds a non-empty
        // value for it.
        final String otherClick = StringUtil.getConfigKey(contentList.otherClick);
        if (data.containsKey(otherClick)) {
            final String otherc = data.get(otherClick).toString();
            if (!TextUtils.isEmpty(otherc)) {
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionUtil.setOnclick(otherc, null, null, position + "", null);
                    }
                });
            }
        }

        return convertView;
    }
}
