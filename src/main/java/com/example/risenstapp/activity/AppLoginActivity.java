/*
 * Builds a login-style page from a JSON config passed in the "model" extra. init parses the
 * config, applies the header and walks the form components. For each component it records a
 * FromSubmitConfigModel under the component id in mapType. For the "QRCodeText" and "sendButton"
 * types it also inflates a view and appends it to llContent. The send button and both header
 * buttons route their configured onClick strings through ActionUtil.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class AppLoginActivity extends CommonActivitySupport {

    private HeadBar headBar;
    private LinearLayout llContent;
    private IndexDictionaries dictionaries;
    private ConfigModel model;
    /**
     * 存储组件id和对应的配置对象
     */
    private Map<String, FromSubmitConfigModel> mapType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.app_login_activity);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        headBar = (HeadBar) findViewById(R.id.headBar);
        init();
    }

    private void init() {
        mapType = new HashMap<>();
        dictionaries = new IndexDictionaries();
        String s = getIntent().getStringExtra("model");
        model = new Gson().fromJson(s, ConfigModel.class);
        // A missing extra leaves model null; the page then shows only a toast, an unconfigured
        // header and an empty content area.
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        // The header is configured before the form, and both read the same parsed model.
        setHeadBarConfig(model);
        setConfigure(model);
    }

    /**
     * 设置头部信息
     */
    private void setHeadBarConfig(ConfigModel model) {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    /**
     * 设置局部控件
     */
    private void setConfigure(ConfigModel model) {
        // Views are appended in config order, so the form shows components top to bottom as they
        // are listed.
        for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
            FromSubmitConfigModel fromSubmitConfigModel = new FromSubmitConfigModel();
            fromSubmitConfigModel.action = model.viewDesign.body.formView.components.get(i).component;
            fromSubmitConfigModel.mFrom = model.viewDesign.body.formView.components.get(i).id;
            fromSubmitConfigModel.mTitle = model.viewDesign.body.formView.components.get(i).lable;
            mapType.put(model.viewDesign.body.formView.components.get(i).id, fromSubmitConfigModel);
            View view = getContentView(model.viewDesign.body.formView.components.get(i));
            // Component types other than the two handled ones return null and add nothing to the
            // layout.
            if (view != null)
                llContent.addView(view);
        }
    }

    /**
     * 根据组件类型创建视图
     */
    private View getContentView(final ConfigModel.ViewDesign.Body.FormView.Components component) {
        View view = null;
        if ("QRCodeText".equals(component.component)) {
            view = LayoutInflater.from(this).inflate(R.layout.qr_code_text, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            if (!TextUtils.isEmpty(component.lable)) {
                tv_title.setText(component.lable);
            }
            // iconType "1" loads iconUrl as an image address. Any other non-empty iconType treats
            // iconUrl as a key into IndexDictionaries for a built-in drawable. An empty iconType
            // leaves the layout's default icon.
            if (!TextUtils.isEmpty(component.iconType)) {
                if ("1".equals(component.iconType)) {//自定义图标
                    if (!TextUtils.isEmpty(component.iconUrl)) {
                        ImageLoader.getInstance().displayImage(component.iconUrl, iv_icon, MyApplication.options);
                    }
                } else {//工程图标
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(component.iconUrl)));
                }
            }
        } else if ("sendButton".equals(component.component)) {
            view = LayoutInflater.from(this).inflate(R.layout.app_login_button, null);
            Button button = (Button) view.findViewById(R.id.button);
            if (!TextUtils.isEmpty(component.backgroundColor)) {
                // Color.parseColor throws IllegalArgumentException on a value it cannot read, so
                // config colours must use a form it accepts, such as "#FF0000".
                button.setBackgroundColor(Color.parseColor(component.backgroundColor));
            }
            if (!TextUtils.isEmpty(component.fontColor)) {
                button.setTextColor(Color.parseColor(component.fontColor));
            }
            if (!TextUtils.isEmpty(component.lable)) {
                button.setText(component.lable);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the component's onClick together with the screen's "id" extra;
                    // getExtras() returns null if the launching intent carried no extras.
                    actionUtil.setOnclick(component.onClick, getIntent().getExtras().getString("id"), null, "", "");
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A fresh ActionUtil is created on each click, before either branch uses it.
        actionUtil = ActionUtil.newInstance(this);
        switch (v.getId()) {
            case R.id.tvBack://点击左侧按钮
                actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
                        model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
                break;
            case R.id.ivRight://点击右侧按钮
                // Right-button actions containing "openRSView" go through getConfigInfo; all
                // others go through setOnclick, like the left button.
                if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
                } else {
                    actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption,
                            model.viewDesign.menus, "", model.viewTemplate.id);
                }
                break;
        }
    }
}
