/*
 * A debug screen for editing the server endpoints, list titles, a numeric config code and VPN
 * connection settings, keeping them in the private "DebugInfo" preferences file between runs.
 * During setup it binds the views and refills them from the file only when a previous save exists.
 * The link button parses the two numeric fields, copies every value into static fields of
 * MyApplication, commits each entry to the file and then opens IndexActivity. The clear button
 * wipes the file and empties every field, but leaves the MyApplication values as they are.
 */
package com.example.risenstapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.basiclibery.appstatus.AppStatusManager;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;

public class A_DebugActivity extends CommonActivitySupport {
    EditText edtCONFIGZWTCODE;
    EditText edtINDEXCONFIG;
    EditText edtSTRURL;//首页
    EditText edtLOGIN;//登录
    EditText edtPHONEBOOK;//通讯录
    EditText edtPHONEBOOKDETAIL;
    EditText edtUPLOADFILE;
    EditText edtALLPHONEBOOKTITLE;//全部通讯录标题
    EditText edtPHONEBOOKTITLE;//单个通讯录标题
    EditText edtVpn;//vpn地址
    EditText edtProt;//vpn端口
    EditText edtVpnUserName;//vpn用户名
    EditText edtVpnPWD;//vpn密码
    SharedPreferences sf;
    SharedPreferences.Editor editor;
    Button btnLink;//连接
    Button btnClear;//清空所有调试信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status is set before super.onCreate, so it is already normal while the base class
        // runs its own onCreate.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_a_debug);
        // The editor is created once here and shared by saveDebugInfo and the clear button.
        sf=getSharedPreferences("DebugInfo",Context.MODE_PRIVATE);
        editor=sf.edit();
        init();
        // The link button writes every key at once, so the presence of INDEXCONFIG means a full
        // set was saved. After a clear this key is gone, and the fields stay blank.
        if( sf.contains("INDEXCONFIG")){
            setEdtValue();
        }
    }

    private void init(){
        edtVpn=(EditText)findViewById(R.id.edtVpn);
        edtProt=(EditText)findViewById(R.id.edtProt);
        edtVpnUserName=(EditText)findViewById(R.id.edtVpnUserName);
        edtVpnPWD=(EditText)findViewById(R.id.edtVpnPWD);
        edtCONFIGZWTCODE=(EditText) findViewById(R.id.edtCONFIGZWTCODE);
        edtSTRURL=(EditText)findViewById(R.id.edtSTRURL);
        edtINDEXCONFIG=(EditText) findViewById(R.id.edtINDEXCONFIG);
        edtLOGIN=(EditText)findViewById(R.id.edtLOGIN);
        edtPHONEBOOK=(EditText)findViewById(R.id.edtPHONEBOOK);
        edtPHONEBOOKDETAIL=(EditText)findViewById(R.id.edtPHONEBOOKDETAIL);
        edtUPLOADFILE=(EditText)findViewById(R.id.edtUPLOADFILE);
        edtALLPHONEBOOKTITLE=(EditText)findViewById(R.id.edtALLPHONEBOOKTITLE);
        edtPHONEBOOKTITLE=(EditText)findViewById(R.id.edtPHONEBOOKTITLE);
        btnLink=(Button)findViewById(R.id.btnLink);
        // Both buttons report to this activity, and onClick tells them apart by view id.
        btnLink.setOnClickListener(this);
        btnClear=(Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);
    }

    private void saveDebugInfo(String key,String value){
        // commit writes to disk synchronously on each call, so the link button performs 13
        // separate writes.
        editor.putString(key,value).commit();
    }

    private String getDebugInfo(String key){
        // A missing key yields an empty string, so the field shows blank rather than null.
        return sf.getString(key,"");
    }

    private void setEdtValue(){
        edtCONFIGZWTCODE.setText(getDebugInfo("CONFIGZWTCODE"));
        edtINDEXCONFIG.setText(getDebugInfo("INDEXCONFIG"));
        // The URL field is stored under the key "INDEX", not under its field name. This key must
        // match the ones used when saving and when setting MyApplication.INDEX.
        edtSTRURL.setText(getDebugInfo("INDEX"));
        edtLOGIN.setText(getDebugInfo("LOGIN"));
        edtPHONEBOOK.setText(getDebugInfo("PHONEBOOK"));
        edtPHONEBOOKDETAIL.setText(getDebugInfo("PHONEBOOKDETAIL"));
        edtUPLOADFILE.setText(getDebugInfo("UPLOADFILE"));
        edtALLPHONEBOOKTITLE.setText(getDebugInfo("ALLPHONEBOOKTITLE"));
        edtPHONEBOOKTITLE.setText(getDebugInfo("PHONEBOOKTITLE"));
        edtVpn.setText(getDebugInfo("VPN_IP"));
        edtProt.setText(getDebugInfo("VPN_PORT"));
        edtVpnUserName.setText(getDebugInfo("USER"));
        edtVpnPWD.setText(getDebugInfo("PASSWD"));
    }
    @Override
    public void onClick(View view){
        super.onClick(view);
        if(view.getId()==R.id.btnLink){
            // Both numbers start from their current values, so a failed parse below leaves
            // MyApplication unchanged for that setting.
            int configZwtCode=MyApplication.CONFIGZWTCODE;
            int vpnPort=MyApplication.VPN_PORT;
            try {
                // Integer.valueOf also throws on input outside int range. For example,
                // "99999999999" is caught here and the old code is kept.
                configZwtCode=Integer.valueOf(edtCONFIGZWTCODE.getText().toString());
            } catch (NumberFormatException e) {
                //空或非数字时保留原值
            }
            try {
                vpnPort=Integer.valueOf(edtProt.getText().toString());
            } catch (NumberFormatException e) {
                //空或非数字时保留原值
            }
            MyApplication.CONFIGZWTCODE=configZwtCode;
            MyApplication.INDEXCONFIG=edtINDEXCONFIG.getText().toString();//首页配置
            MyApplication.INDEX=edtSTRURL.getText().toString();//首页
            MyApplication.LOGIN=edtLOGIN.getText().toString();//登陆
            MyApplication.PHONEBOOK=edtPHONEBOOK.getText().toString();//通讯录
            MyApplication.PHONEBOOKDETAIL=edtPHONEBOOKDETAIL.getText().toString();
            MyApplication.UPLOADFILE=edtUPLOADFILE.getText().toString();
            MyApplication.ALLPHONEBOOKTITLE=edtALLPHONEBOOKTITLE.getText().toString();//全部通讯录标题
            MyApplication.PHONEBOOKTITLE=edtPHONEBOOKTITLE.getText().toString();//单个通讯录标题
            MyApplication.VPN_IP=edtVpn.getText().toString();//vpn地址
            MyApplication.VPN_PORT=vpnPort;//vpn端口
            MyApplication.USER=edtVpnUserName.getText().toString();//vpn用户名
            MyApplication.PASSWD=edtVpnPWD.getText().toString();//vpn用户密码
            // CONFIGCODE gets a fixed value on every link, whatever the form holds. None of the
            // branches in AddressBookActivity test for this value, so they take their default
            // paths.
            MyApplication.CONFIGCODE=100000000;
            // The raw text is saved, not the parsed number. Input that failed to parse is still
            // stored and reappears in the form, although the static field kept its old value.
            saveDebugInfo("CONFIGZWTCODE",edtCONFIGZWTCODE.getText().toString());
            saveDebugInfo("INDEXCONFIG",edtINDEXCONFIG.getText().toString());
            saveDebugInfo("INDEX",edtSTRURL.getText().toString());
            saveDebugInfo("LOGIN",edtLOGIN.getText().toString());
            saveDebugInfo("PHONEBOOK",edtPHONEBOOK.getText().toString());
            saveDebugInfo("PHONEBOOKDETAIL",edtPHONEBOOKDETAIL.getText().toString());
            saveDebugInfo("UPLOADFILE",edtUPLOADFILE.getText().toString());
            saveDebugInfo("ALLPHONEBOOKTITLE",edtALLPHONEBOOKTITLE.getText().toString());
            saveDebugInfo("PHONEBOOKTITLE",edtPHONEBOOKTITLE.getText().toString());
            saveDebugInfo("VPN_IP",edtVpn.getText().toString());
            saveDebugInfo("VPN_PORT",edtProt.getText().toString());
            saveDebugInfo("USER",edtVpnUserName.getText().toString());
            saveDebugInfo("PASSWD",edtVpnPWD.getText().toString());
            // All static fields are written before the start, so IndexActivity sees the new
            // values. This activity is not finished and stays on the back stack.
            startActivity(new Intent(A_DebugActivity.this,IndexActivity.class));
        }

        if(view.getId()==R.id.btnClear){
            // clear removes every key, including INDEXCONFIG, so the next setup skips the restore.
            // The MyApplication fields are not reset.
            editor.clear().commit();
            edtCONFIGZWTCODE.setText("");
            edtINDEXCONFIG.setText("");
            edtSTRURL.setText("");
            edtLOGIN.setText("");
            edtPHONEBOOK.setText("");
            edtPHONEBOOKDETAIL.setText("");
            edtUPLOADFILE.setText("");
            edtALLPHONEBOOKTITLE.setText("");
            edtPHONEBOOKTITLE.setText("");
            edtVpn.setText("");
            edtProt.setText("");
            edtVpnUserName.setText("");
            edtVpnPWD.setText("");
        }
    }
}
