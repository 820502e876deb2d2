/*
 * Lets the signed-in user edit their mobile, office and short phone numbers, with the fields
 * prefilled from MyApplication. The submit button sends the numbers as URL-encoded query
 * parameters through StringRequestUtil. The button stays disabled while a request is pending and
 * is re-enabled either by the response listener or by the "com.login" receiver, which is
 * registered in setUpViewAndData and removed in onDestroy. When a reply's result is not "false",
 * confirming the dialog writes the new numbers back into MyApplication, broadcasts "editInfo" and
 * closes the screen.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangeInfoActivity extends CommonActivitySupport implements View.OnClickListener{

    private HeadBar head_bar;
    private EditText edit_phone, edit_officephone, edit_virtualphone;
    private TableRow tableRow1, tableRow2, tableRow3;
    private Button btn_selected;
    /**
     * Trimmed field values captured by submit. The success dialog reads them later, so they hold
     * what was sent rather than any later edits.
     */
    private String phone, officephone, virtualphone;
    // StringRequestUtil 请求出错后发出 "com.login" 广播, 提交按钮重新可用
    private BroadcastReceiver requestFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btn_selected.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

    }

    @Override
    public void setUpViewAndData(Bundle saveInstanceState) {
        super.setUpViewAndData(saveInstanceState);
        setContentView(R.layout.layout_changeinfo);
        initView();
        // Registered after initView, so btn_selected is already assigned before the receiver can
        // touch it.
        registerReceiver(requestFailedReceiver, new IntentFilter("com.login"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example if setUpViewAndData never ran. The catch lets onDestroy finish
        // quietly.
        try {
            unregisterReceiver(requestFailedReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private void initView(){
        head_bar = (HeadBar)findViewById(R.id.head_bar);
        edit_phone = (EditText)findViewById(R.id.edit_phone);
        tableRow1 = (TableRow)findViewById(R.id.tableRow1);
        edit_officephone = (EditText)findViewById(R.id.edit_officephone);
        tableRow2 = (TableRow)findViewById(R.id.tableRow2);
        edit_virtualphone = (EditText)findViewById(R.id.edit_virtualphone);
        tableRow3 = (TableRow)findViewById(R.id.tableRow3);
        btn_selected = (Button)findViewById(R.id.btn_selected);

        edit_officephone.setText(MyApplication.getOfficeNum());
        edit_phone.setText(MyApplication.getMobile());
        edit_virtualphone.setText(MyApplication.getVirtualNum());
        head_bar.setTitle("个人信息修改");
        head_bar.setBackIsHide(false);
        // Both the header's back control and the submit button route to onClick below.
        head_bar.setHeadBarOnclick(this);
        btn_selected.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_selected:
                // Disabling the button first blocks duplicate submissions until a response or the
                // failure broadcast re-enables it.
                btn_selected.setEnabled(false);
                submit();
                break;
            case R.id.tvBack:
                finish();
                break;
        }
    }

    /**
     * 提交信息
     */
    private void submit(){
        phone = edit_phone.getText().toString().trim();
        officephone = edit_officephone.getText().toString().trim();
        virtualphone = edit_virtualphone.getText().toString().trim();
        httpUrl();
    }

    /**
     * Percent-encodes a value for a query string, so "+86 10" becomes "%2B86+10". If UTF-8 were
     * unsupported, the raw value is returned instead.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void httpUrl(){
        // EditInfoUrl is concatenated directly with "pendingUserUuid=", so it must already end in
        // "?" or "&". The uuid is appended as is, while the three numbers go through encodeParam.
        String changeUrl = MyApplication.EditInfoUrl + "pendingUserUuid=" + MyApplication.getUuid();
        changeUrl = changeUrl + "&cractMobile="+encodeParam(phone)+"&cractOfficeNum="+encodeParam(officephone)+"&cractShortNum="+encodeParam(virtualphone);
        new StringRequestUtil(this, changeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is a static field on StringRequestUtil, so it is dismissed
                // here by hand after a null check.
                btn_selected.setEnabled(true);
                if(StringRequestUtil.dialog != null){
                    StringRequestUtil.dialog.dismiss();
                }
                LogUtil.d("ChangeInfoActivity","response:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only an explicit result of "false" counts as failure, so a reply with no
                    // result field is treated as success. Both branches read msg, so a reply
                    // without msg throws JSONException and ends in the parse-error dialog.
                    if (jsonObject.has("result") && "false".equals(jsonObject.getString("result"))) {
                        new AlertDialog.Builder(ChangeInfoActivity.this)
                                .setTitle("提示")
                                .setMessage(jsonObject.getString("msg"))
                                .setNegativeButton("确定", null)
                                .show();
                    } else {
                        new AlertDialog.Builder(ChangeInfoActivity.this)
                                .setTitle("提示")
                                .setMessage(jsonObject.getString("msg"))
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The stored copies are updated only after the user
                                        // acknowledges success. Then "editInfo" is broadcast so
                                        // listeners can refresh before this screen closes.
                                        MyApplication.setMobile(phone);
                                        MyApplication.setOfficeNum(officephone);
                                        MyApplication.setVirtualNum(virtualphone);

                                        Intent intent = new Intent();
                                        intent.setAction("editInfo");
                                        sendBroadcast(intent);

                                        finish();
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(ChangeInfoActivity.this)
                            .setTitle("提示")
                            .setMessage("数据解析出错")
                            .setNegativeButton("确定", null)
                            .show();
                }
            }
        });
    }

}
