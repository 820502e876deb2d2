/*
 * Shows a list popup built from a JSON page config. The constructor parses the config with Gson.
 * onCreate builds an optional title and a ListView bound to ListDialogAdapter, then getData
 * fetches the rows through StringRequestUtil and hands them to the adapter. Clicking a row
 * dismisses the dialog and passes that row's action to ActionUtil. The Activity must be a
 * CommonActivitySupport, because both the URL and the error toast come from casting it.
 */
package com.example.risenstapp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.ListDialogAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 列表弹框(openAlertView): 页面配置的 viewData 给出列表数据地址, contentList 给出每项的标题、图标和点击动作
 */
public class ListDialog extends BaseDialog {
    private Activity mContext;
    private ConfigModel model;
    private ActionUtil actionUtil;
    private ListDialogAdapter adapter;
    private List<Map<String, String>> listData;

    public ListDialog(Activity context, int theme, String modelData, ActionUtil actionUtil) {
        super(context, theme);
        this.mContext = context;
        this.actionUtil = actionUtil;
        // The config is parsed once here; onCreate, getData and onItemSelected all read this model
        // and expect viewDesign.body and viewData.ds_Main to be present.
        this.model = new Gson().fromJson(modelData, ConfigModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The title row is added only when top exists and its title is non-empty; otherwise the
        // list fills the dialog.
        if (model.viewDesign.top != null && !TextUtils.isEmpty(model.viewDesign.top.title)) {
            TextView tvTitle = new TextView(mContext);
            tvTitle.setText(model.viewDesign.top.title);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(17);
            // Converts 12 dp to pixels, e.g. 12 × density 3.0 gives 36 px on all four sides.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            tvTitle.setPadding(padding, padding, padding, padding);
            layout.addView(tvTitle);
        }
        ListView listView = new ListView(mContext);
        adapter = new ListDialogAdapter(mContext, model.viewDesign.body.contentList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions line up with listData because getData gives the adapter this
                // same list.
                onItemSelected(listData.get(position));
            }
        });
        layout.addView(listView);
        setContentView(layout);
        getData();
    }

    /**
     * 取列表数据
     */
    private void getData() {
        // The configured ds_Main.url is turned into a full address by the hosting activity's
        // getHttpUrl.
        final String url = ((CommonActivitySupport) mContext).getHttpUrl(model.viewData.ds_Main.url);
        new StringRequestUtil(mContext, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes the shared loading dialog that StringRequestUtil keeps in a static field,
                // before the response is checked.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(url, response, mContext, "FromListData");
                // On a parse failure, or a reply without data, the rows already shown stay and
                // only a toast appears.
                if (data == null || data.data == null) {
                    ((CommonActivitySupport) mContext).toast("数据读取错误");
                    return;
                }
                listData = data.data;
                adapter.setData(listData);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点击一项: onClick 为 [ds.xxx] 时动作取自该项数据, 否则就是配置的动作
     */
    private void onItemSelected(Map<String, String> row) {
        ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.contentList;
        String onClickKey = StringUtil.getConfigKey(contentList.onClick);
        // containsKey picks the case: when the row has the key that StringUtil.getConfigKey
        // derives from onClick, the row's value is the action; otherwise the configured onClick
        // text is run unchanged.
        String action = row.containsKey(onClickKey) ? row.get(onClickKey) : contentList.onClick;
        // The title uses the same key lookup but has no fallback, so it is null when the row lacks
        // that key.
        String title = row.get(StringUtil.getConfigKey(contentList.title));
        // The popup is dismissed before setOnclick runs, so it is closed before the action opens
        // anything new.
        dismiss();
        actionUtil.setOnclick(action, title, null, "", "");
    }
}
