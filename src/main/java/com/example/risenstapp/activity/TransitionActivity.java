package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.risenstapp.R;
import com.example.risenstapp.route.ActionUtil;

/**
 * 过渡界面，根据传入参数打开对应视图
 */
public class TransitionActivity extends CommonActivitySupport {
    ActionUtil actionUtil;
    String vduuid = "", vdtitle = "", vdurl = "", appaction = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_transition);
        Intent intent = getIntent();
        vduuid = intent.getStringExtra("vduuid");
        vdtitle = intent.getStringExtra("vdtitle");
        vdurl = intent.getStringExtra("vdurl");
        appaction = intent.getStringExtra("appaction");
        actionUtil = ActionUtil.newInstance(this);
        // dataUrl is set before the call so the opened view can use vdurl.
        actionUtil.dataUrl = vdurl;
        // For vduuid "v1" and the rest empty this passes "openView('v1','','','','')": the config of
        // v1 opens in PushFromActivity with dataUrl. A missing extra is concatenated as the text null.
        actionUtil.getConfigInfo("openView('"+vduuid+"','"+vdtitle+"','"+vdurl+"','"+appaction+"','"+""+"')",
                        "");
    }

}
