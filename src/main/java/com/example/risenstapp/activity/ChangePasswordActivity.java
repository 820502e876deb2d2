/*
 * Runs the change-password form. After checking that all three fields are filled and that the two
 * new entries match, it builds a request URL with the URL-encoded old, new and confirm passwords
 * and sends it through StringRequestUtil. The header comes from a ConfigModel passed as JSON in
 * the "model" extra when one is present; otherwise it shows a fixed title with a back button.
 * Optional "url" and "startType" extras override the endpoint and decide whether success logs the
 * user out to IndexActivity or just closes the screen. MyApplication.CONFIGCODE selects several
 * variants of styling and parameter names.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordActivity extends CommonActivitySupport implements View.OnClickListener {

    private HeadBar headBar;
    private EditText edit_oldPassword, edit_newPassword, edit_confirmPassword;
    private Button btn_confirm;
    /**
     * The endpoint from the "url" extra. When it is null or empty, MyApplication.ResetPasswordUrl
     * is used instead.
     */
    private String pwdUrl;
    /**
     * A value of -1 means no startType extra was given, and only that case triggers logout after a
     * successful change.
     */
    private int startType = -1;
    private ConfigModel mConfigModel;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle saveInstanceState) {
        super.setUpViewAndData(saveInstanceState);
        setContentView(R.layout.layout_changepassword);
        edit_oldPassword = (EditText) findViewById(R.id.edit_oldpassword);
        edit_newPassword = (EditText) findViewById(R.id.edit_newpassword);
        edit_confirmPassword = (EditText) findViewById(R.id.edit_confirmpassword);
        headBar = findViewById(R.id.HeadBra);
        btn_confirm = (Button) findViewById(R.id.btn_selected);
        btn_confirm.setOnClickListener(this);
        String model = getIntent().getStringExtra("model");
        // Without a model extra, mConfigModel stays null, which later makes the back button simply
        // finish.
        if (!StringUtil.isEmpty(model)) {
            mConfigModel = new Gson().fromJson(model, ConfigModel.class);
            headBar.setTopInfo(mConfigModel.viewDesign.top);
            headBar.setHeadBarOnclick(this);
        } else {
            headBar.setTitle("修改密码");
            headBar.setBackIsHide(false);
        }
        headBar.setHeadBarOnclick(this);
        // Code-specific tweaks: 10068 gets an icon-only back button, 10035 gets a red confirm
        // button and 10047 gets a visible password-rule hint.
        if (MyApplication.CONFIGCODE == 10068) {
            headBar.setLeftText("", R.mipmap.icon_back);
        }
        if (MyApplication.CONFIGCODE == 10035) {
            btn_confirm.setBackgroundColor(Color.RED);
        }
        if (getIntent().hasExtra("url")) {
            pwdUrl = getIntent().getStringExtra("url");
        }

        if (getIntent().hasExtra("startType")) {
            startType = getIntent().getIntExtra("startType", -1);
        }

        if (MyApplication.CONFIGCODE == 10047) {
            TextView tv_warn = findViewById(R.id.tv_warn);
            tv_warn.setVisibility(View.VISIBLE);
            tv_warn.setText("注：密码必须6位以上，且含有数字和字母！");
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from the confirm button and from the header's tvBack both arrive here.
        if (view.getId() == R.id.btn_selected) {
            String old = edit_oldPassword.getText().toString().trim();
            String newPassword = edit_newPassword.getText().toString().trim();
            String  confirm_new = edit_confirmPassword.getText().toString().trim();
            // The checks run after trimming, so input made only of spaces counts as empty, and
            // leading or trailing spaces are never sent.
            if(("").equals(old) || ("").equals(newPassword) || ("").equals(confirm_new)){
                new AlertDialog.Builder(ChangePasswordActivity.this)
                        .setTitle("提示")
                        .setMessage("密码不能为空！")
                        .setNegativeButton("确定", null)
                        .show();
            }else {
                if(!newPassword.equals(confirm_new)){
                    new AlertDialog.Builder(ChangePasswordActivity.this)
                            .setTitle("提示")
                            .setMessage("两次输入的密码不一致！")
                            .setNegativeButton("确定", null)
                            .show();
                }else {
                    // The base URL must end in "?" or "&" because parameters are appended
                    // directly. pendingUserUuid is added without encoding.
                    String changeUrl = pwdUrl;
                    if (TextUtils.isEmpty(changeUrl)) {
                        changeUrl = MyApplication.ResetPasswordUrl;
                    }
                    changeUrl += "pendingUserUuid=" + MyApplication.getUuid() + "&oldPwd=" + encodeParam(old) + "&newPwd=" + encodeParam(newPassword);
                    // These four codes expect the confirmation under cfmPwds and all others under
                    // cfmPwd. For example, CONFIGCODE 10051 with "abc123" yields
                    // "...&newPwd=abc123&cfmPwds=abc123".
                    if (MyApplication.CONFIGCODE == 10037 ||
                            MyApplication.CONFIGCODE == 10033||
                            MyApplication.CONFIGCODE == 10051 ||
                            MyApplication.CONFIGCODE == 10068) {
                        changeUrl = changeUrl + "&cfmPwds=" + encodeParam(confirm_new);
                    } else {
                        changeUrl = changeUrl + "&cfmPwd=" + encodeParam(confirm_new);
                    }
                    new StringRequestUtil(this, changeUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The static progress dialog from StringRequestUtil is closed before
                            // any result dialog is shown.
                            if(StringRequestUtil.dialog != null){
                                StringRequestUtil.dialog.dismiss();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a result equal to "false" is treated as failure. Success
                                // and failure both display msg, and a missing msg falls through to
                                // the parse-error dialog.
                                if (jsonObject.has("result") && "false".equals(jsonObject.getString("result"))) {
                                    new AlertDialog.Builder(ChangePasswordActivity.this)
                                            .setTitle("提示")
                                            .setMessage(jsonObject.getString("msg"))
                                            .setNegativeButton("确定", null)
                                            .show();
                                } else {
                                    new AlertDialog.Builder(ChangePasswordActivity.this)
                                            .setTitle("提示")
                                            .setMessage(jsonObject.getString("msg"))
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // With no startType, success sends a "close"
                                                    // broadcast, clears the stored password through
                                                    // saveUserNameAndPassWord and opens IndexActivity.
                                                    // With any startType, the screen just closes.
                                                    if (startType == -1) {
                                                        Intent intent = new Intent("close");
                                                        sendBroadcast(intent);
                                                        //密码清除
                                                        saveUserNameAndPassWord("passWord", "");

                                                        Intent intent1 = new Intent(ChangePasswordActivity.this, IndexActivity.class);
                                                        startActivity(intent1);
                                                    }
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new AlertDialog.Builder(ChangePasswordActivity.this)
                                        .setTitle("提示")
                                        .setMessage("数据解析出错")
                                        .setNegativeButton("确定", null)
                                        .show();
                            }
                        }
                    });
                }
            }
        } else if (view.getId() == R.id.tvBack) {
            // Without a ConfigModel the back button only closes the screen. Otherwise the
            // configured left-button action, its caption, the menus and the template id are passed
            // to actionUtil.
            if (mConfigModel == null) {
                finish();
            } else {
                actionUtil.setOnclick(mConfigModel.viewDesign.top.leftButton.onClick, mConfigModel.viewDesign.top.leftButton.caption, mConfigModel.viewDesign.menus, "", mConfigModel.viewTemplate.id);
            }
        }
    }

    /**
     * Applies the same percent-encoding as the other query values, so "a b&c" becomes "a+b%26c".
     * On UnsupportedEncodingException the raw value is used.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
