/*
 * Runs a registration screen with two tabs, member and organization, where the chosen tab decides
 * which form rows show, what the labels and hints say, and which tab is highlighted.
 * setUpViewAndData reads the two tab colors, inflates the layout, binds every view in initView and
 * then sets up the header. The tab clicks store the new mode in registerMode and repaint the form
 * through setRegisterMode. The register button runs submit, which checks the trimmed input against
 * the current mode's rules and stops at the first failure with a toast.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.util.RegularExpressionUtil;
import com.example.risenstapp.view.HeadBar;

public class RegisterActivity2 extends CommonActivitySupport implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstance) {
        super.setUpViewAndData(savedInstance);
        // The colors are read before initView because initView calls setRegisterMode, which paints
        // the tabs with these values. If this ran later, the tabs would be painted with 0, a fully
        // transparent color.
        defaultColor = getResources().getColor(R.color.gray1);
        selectColor = getResources().getColor(R.color.red);
        // The layout must be inflated before initView, because findViewById only finds views in
        // the content that is already set.
        setContentView(R.layout.activity_register2);
        initView();
        initHeadBar();
    }

    private HeadBar headBar;
    private TextView tv_member;
    private View v_member_bottom;
    private RelativeLayout parent_member;

    private TextView tv_organization;
    private View v_organization_bottom;
    private RelativeLayout parent_organization;

    private TextView tv_username;
    private EditText edit_username;
    private TextView tv_pwd;
    private EditText edit_pwd;
    private TextView tv_pwdConfirm;
    private EditText edit_pwdConfirm;
    private TextView tv_registerCode;
    private EditText edit_registerCode;
    private Button btn_register;
    private TextView tv_question;

    private RelativeLayout rl_id, rl_pwd, rl_pwdConfirm, rl_registerCode;
    private View view_id, view_pwd, view_pwdConfirm, view_registerCode;

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        tv_member = (TextView) findViewById(R.id.tv_member);
        v_member_bottom = findViewById(R.id.v_member_bottom);
        parent_member = (RelativeLayout) findViewById(R.id.parent_member);

        tv_organization = (TextView) findViewById(R.id.tv_organization);
        v_organization_bottom = findViewById(R.id.v_organization_bottom);
        parent_organization = (RelativeLayout) findViewById(R.id.parent_organization);

        tv_username = (TextView) findViewById(R.id.tv_username);
        edit_username = (EditText) findViewById(R.id.edit_username);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        tv_pwdConfirm = (TextView) findViewById(R.id.tv_pwdConfirm);
        edit_pwdConfirm = (EditText) findViewById(R.id.edit_pwdConfirm);
        tv_registerCode = (TextView) findViewById(R.id.tv_registerCode);
        edit_registerCode = (EditText) findViewById(R.id.edit_registerCode);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_question = (TextView) findViewById(R.id.tv_question);

        rl_id = (RelativeLayout) findViewById(R.id.rl_id);
        rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        rl_pwdConfirm = (RelativeLayout) findViewById(R.id.rl_pwdConfirm);
        rl_registerCode = (RelativeLayout) findViewById(R.id.rl_registerCode);

        view_id = findViewById(R.id.view_id);
        view_pwd = findViewById(R.id.view_pwd);
        view_pwdConfirm = findViewById(R.id.view_pwdConfirm);
        view_registerCode = findViewById(R.id.view_registerCode);

        // The question view is hidden and gets no click listener, so it takes no part in this
        // screen.
        tv_question.setVisibility(View.GONE);// 隐藏问题反馈
        btn_register.setOnClickListener(this);
        parent_member.setOnClickListener(this);
        parent_organization.setOnClickListener(this);
        // This applies the starting mode when the screen opens, which is member mode because
        // registerMode starts at MEMBER_MODE.
        setRegisterMode(registerMode);
    }


    private void initHeadBar() {
        headBar.setBackgroundResource(R.color.red02);
        headBar.setTitle("注册");
        headBar.setTitleTextColor(Color.parseColor("#ffffff"));
        headBar.setBackIsHide(false);
        // The left side of the header gets no text, only the close icon.
        headBar.setLeftText("", R.mipmap.icon_close1);
        headBar.setHeadBarOnclick(this);
    }

    @Override
    public void onClick(View v) {
        // The bound views are matched by reference. The back view is matched by its id instead,
        // because this activity never binds it; a click on the view with id tvBack only reaches
        // here through setHeadBarOnclick(this).
        if (v == btn_register) {
            submit();
        } else if (v == parent_member) {
            registerMode = MEMBER_MODE;
            setRegisterMode(registerMode);
        } else if (v == parent_organization) {
            registerMode = ORGANIZATION_MODE;
            setRegisterMode(registerMode);
        } else if (v.getId() == R.id.tvBack) {
            finish();
        }
    }

    /**
     * registerMode always holds one of these two values. Only the tab handlers in onClick change
     * it, and both then call setRegisterMode.
     */
    private static final int MEMBER_MODE = 1;
    private static final int ORGANIZATION_MODE = 2;
    private int registerMode = MEMBER_MODE;
    private int selectColor;
    private int defaultColor;

    /**
     * 切换注册方式
     */
    private void setRegisterMode(int mode) {

        // Member mode shows the password, confirmation and divider rows that organization mode
        // hides, so switching back and forth restores them. Any mode other than the two constants
        // leaves every view unchanged.
        if (mode == MEMBER_MODE) {
            rl_pwdConfirm.setVisibility(View.VISIBLE);
            rl_pwd.setVisibility(View.VISIBLE);
            view_pwd.setVisibility(View.VISIBLE);
            view_pwdConfirm.setVisibility(View.VISIBLE);
            tv_username.setText("身份证号码");
            edit_username.setHint("仅支持中国国籍身份证");
            edit_pwd.setHint("请输入密码");
            edit_pwdConfirm.setHint("请再次输入密码");
            edit_registerCode.setHint("请输入注册码");
            tv_organization.setTextColor(defaultColor);
            v_organization_bottom.setBackgroundColor(defaultColor);
            tv_member.setTextColor(selectColor);
            v_member_bottom.setBackgroundColor(selectColor);

        } else if (mode == ORGANIZATION_MODE) {
            // Organization mode hides the password rows but does not clear their text or hints.
            // submit never reads those fields in this mode.
            rl_pwdConfirm.setVisibility(View.GONE);
            rl_pwd.setVisibility(View.GONE);
            view_pwd.setVisibility(View.GONE);
            view_pwdConfirm.setVisibility(View.GONE);
            tv_username.setText("团组织名称");
            edit_username.setHint("请输入团组织名称");
            edit_registerCode.setHint("请输入注册码");
            tv_organization.setTextColor(selectColor);
            v_organization_bottom.setBackgroundColor(selectColor);
            tv_member.setTextColor(defaultColor);
            v_member_bottom.setBackgroundColor(defaultColor);
        }
    }

    private void submit() {
        // Every field is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String username = edit_username.getText().toString().trim();
        String registerCode = edit_registerCode.getText().toString().trim();
        String pwd = edit_pwd.getText().toString().trim();
        String pwdConfirm = edit_pwdConfirm.getText().toString().trim();

        if (registerMode == MEMBER_MODE) {
            // In member mode all four fields are required, and this check runs before the format
            // checks. So a blank form gets the generic message, not the ID-card message.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(registerCode)
                    || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
                toast("注册信息不能为空！");
                return;
            }

            // After the emptiness check, the username must pass the 18-digit ID card check from
            // RegularExpressionUtil.
            if (!RegularExpressionUtil.isIDCard18(username)) {
                toast("请输入正确的身份证信息");
                return;
            }
            // The passwords are compared after trimming, so "abc " and "abc" count as matching.
            if (!pwd.equals(pwdConfirm)) {
                showToast("两次密码不一致！");
                return;
            }
        } else if (registerMode == ORGANIZATION_MODE) {
            // In organization mode only the name and the register code are required, and no format
            // check is applied to either.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(registerCode)) {
                toast("注册信息不能为空！");
                return;
            }
        }
    }

}
