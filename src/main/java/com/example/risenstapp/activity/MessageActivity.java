/*
 * Shows a header bar titled "消息" with a back button and no right button, above a MessageFragment
 * placed in layout_content that gets the current user name as its "name" argument.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.view.HeadBar;
import com.lorvinia.appchat.MessageFragment;

public class MessageActivity extends CommonActivitySupport implements View.OnClickListener {
    HeadBar headbar;
    LinearLayout layout_content;
    MessageFragment mf;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_message);
        headbar = (HeadBar) findViewById(R.id.headbar);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        headbar.setTitle("消息");
        headbar.setHeadBarOnclick(this);
        headbar.setBackIsHide(false);
        headbar.setRightIsHide(true);
        // Config code 10036 gets a red bar with white title and back text.
        if(MyApplication.CONFIGCODE==10036){
            headbar.setBackground(getResources().getColor(R.color.red01));
            headbar.setLeftText("返回",R.mipmap.bg_white_back);
            headbar.setTitleTextColor(Color.WHITE);
            headbar.setLeftTextColor(Color.WHITE);
        }
        mf = new MessageFragment();
        Bundle b = new Bundle();
        b.putString("name",MyApplication.getName());
        mf.setArguments(b);
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // though that change can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content,mf).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity, then the parent's click handling still runs.
        if(v.getId() == R.id.tvBack){
            finish();
        }
        super.onClick(v);
    }
}
