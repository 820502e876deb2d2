/*
 * Shows one contact's detail page and its dial, SMS, chat and copy actions. setUpViewAndData binds
 * every view and reads the uuid, department and isAct extras from the launching intent. It then
 * shows or hides rows and buttons according to MyApplication.CONFIGCODE and CONFIGZWTCODE, and
 * calls getInfo. getInfo fetches the record, maps it to an OrgAndAct with Gson, fills the rows and
 * hides those whose value is blank. onClick later reads numbers back from those text views and
 * uses talkcode, talkname and personName, so the actions only carry real data once a response has
 * been parsed.
 */
package com.example.risenstapp.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the head bar and every clickable row, so all taps
 * land in onClick and are told apart by view id.
 */
public class TELCallActivity extends CommonActivitySupport{

	HeadBar headbar;
    private TextView tvTitle;
	TextView who,name,nname,tvPost,phonenumber,mail,shortnumber,department,calltext,sendtext, shortSendText,savetext,
	callshorttext,tvOfficeDH,tvOfficePhone,tvOfficeDHcalltext,sendmessagetext;
    private TextView tvName,tvPhonenumber,tvCopyPhone;
    private View line01,line03,line04,line05,line06,line07;
	ImageView callimage,saveimage,sendimage,callshortimage, shortSendImage,ivOfficeDHimage,sendmessageimage;
	
	RelativeLayout calllo,sendmsglo, shortsendmsglo,callofficelo,callshortlo,callofficeshortlo;
	RelativeLayout bgsdhlayout;
    private RelativeLayout zwLayout,bgstelLayout,cornetLayout,sjhLayout,bmLayout;
    private RelativeLayout rlCopyPhone,rlIcParent,rlButtonParent;
    private RelativeLayout icHeadPhoto;
    private LinearLayout llContent, llCallUp, llSendMsg,llSendParent,llCopyPhone;
    private ScrollView slParent;

    /**
     * Record id appended straight after PHONEBOOKDETAIL; it stays "" when the intent has no "uuid"
     * extra.
     */
    String uuid="";
	String departmentName ="";
	Button btnSendMsg;
    /**
     * Filled from the parsed record and null until then, which is why the send-message branch
     * checks talkcode before opening a chat.
     */
    String talkcode;
    String talkname;
    /**
     * The value "D" switches the page to organization mode in setUpViewAndData; any other value or
     * null keeps the person layout.
     */
    private String isAct;
	OrgAndAct m = null;
	/**
	 * Holds "name&&&code", the format the compose action in onClick passes as inputSelectPeopleID;
	 * it stays null if either part is missing.
	 */
	private String personName;
    /**
     * Allows exactly one silent re-login and reload after an unparsable response. It is reset
     * before getInfo in setUpViewAndData and cleared before the retry, so a second failure shows
     * the error toast instead of looping.
     */
    private boolean canRetryLogin = true;//记录是否重新请求
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_telcall);
		headbar = (HeadBar) findViewById(R.id.headbar);
		headbar.setBackIsHide(false);
		headbar.setRightIsHide(true);
		headbar.setTitle("个人详情");
        headbar.setRightBackground(R.mipmap.icon_selectedmessage);
		headbar.setHeadBarOnclick(this);

		bgsdhlayout = (RelativeLayout) findViewById(R.id.bgsdhlayout);
		who=(TextView)findViewById(R.id.who);
		name=(TextView)findViewById(R.id.name);
        nname=(TextView)findViewById(R.id.nname);
        tvPost=(TextView)findViewById(R.id.tvPost);
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        btnSendMsg.setOnClickListener(this);
        
		phonenumber=(TextView)findViewById(R.id.phonenumber);
		shortnumber=(TextView)findViewById(R.id.shortnumber);
		callimage=(ImageView)findViewById(R.id.callimage);
		saveimage=(ImageView)findViewById(R.id.saveimage);
        saveimage.setOnClickListener(this);
		sendimage=(ImageView)findViewById(R.id.sendimage);
        ivOfficeDHimage=(ImageView)findViewById(R.id.ivOfficeDHimage);
		sendmessageimage=(ImageView)findViewById(R.id.sendmessageimage);
		callshortimage=(ImageView)findViewById(R.id.callshortimage);
		department=(TextView)findViewById(R.id.department);
		callshorttext=(TextView)findViewById(R.id.callshorttext);
		shortSendText =(TextView)findViewById(R.id.shortsendtext);
		calltext=(TextView)findViewById(R.id.calltext);
		sendtext=(TextView)findViewById(R.id.sendtext);
		savetext=(TextView)findViewById(R.id.savetext);
        tvOfficePhone=(TextView)findViewById(R.id.tvOfficePhone);
        tvOfficeDH=(TextView)findViewById(R.id.tvOfficeDH);
        tvOfficeDHcalltext=(TextView)findViewById(R.id.tvOfficeDHcalltext);
		sendmessagetext=(TextView)findViewById(R.id.sendmessagetext);
		mail=(TextView)findViewById(R.id.mail);

        callofficelo=(RelativeLayout)findViewById(R.id.callofficelo);
        callofficelo.setOnClickListener(this);
        callofficeshortlo=(RelativeLayout)findViewById(R.id.callofficeshortlo);
        callofficeshortlo.setOnClickListener(this);
        calllo=(RelativeLayout)findViewById(R.id.calllo);
        calllo.setOnClickListener(this);
        callshortlo=(RelativeLayout)findViewById(R.id.callshortlo);
        callshortlo.setOnClickListener(this);
		sendmsglo=(RelativeLayout)findViewById(R.id.sendmsglo);
        sendmsglo.setOnClickListener(this);
		shortsendmsglo=(RelativeLayout)findViewById(R.id.shortsendmsglo);
        shortsendmsglo.setOnClickListener(this);

        bmLayout= (RelativeLayout) findViewById(R.id.bmlayout);
        bgstelLayout=(RelativeLayout)findViewById(R.id.bgstellayout);
        zwLayout=(RelativeLayout)findViewById(R.id.zwlayout);
        cornetLayout=(RelativeLayout)findViewById(R.id.dhlayout);

		rlCopyPhone=(RelativeLayout)findViewById(R.id.rl_copy_phone);
        rlCopyPhone.setOnClickListener(this);
		tvCopyPhone=(TextView)findViewById(R.id.tv_copy_phone);
        tvName=(TextView)findViewById(R.id.tv_name);
        tvPhonenumber=(TextView)findViewById(R.id.tv_phonenumber);

        line01=findViewById(R.id.line01);
        line03=findViewById(R.id.line03);
        line04=findViewById(R.id.line04);
        line05=findViewById(R.id.line05);
        line06=findViewById(R.id.line06);
        line07=findViewById(R.id.line07);
        tvTitle= (TextView) findViewById(R.id.tv_title);
        rlIcParent= (RelativeLayout) findViewById(R.id.rl_ic_parent);
        shortSendImage= (ImageView) findViewById(R.id.shortsendimage);
        icHeadPhoto= (RelativeLayout) findViewById(R.id.ic);
        llContent= (LinearLayout) findViewById(R.id.ll_content);
        llSendParent= (LinearLayout) findViewById(R.id.ll_send_parent);
        sjhLayout= (RelativeLayout) findViewById(R.id.sjhlayout);
        slParent= (ScrollView) findViewById(R.id.sl_parent);
        rlButtonParent= (RelativeLayout) findViewById(R.id.rl_button_parent);
        llCallUp= (LinearLayout) findViewById(R.id.ll_call_up);
        llSendMsg= (LinearLayout) findViewById(R.id.ll_send_msg);
        llCopyPhone= (LinearLayout) findViewById(R.id.ll_copy_phone);
		// Each extra replaces its default only when present, so missing extras leave uuid and
		// departmentName as "" and isAct as null.
		Intent intent=getIntent();
		if(intent!=null){
			if(intent.getStringExtra("uuid")!=null){
				uuid=intent.getStringExtra("uuid");
			}
			if(intent.getStringExtra("department")!=null){
				departmentName=intent.getStringExtra("department");
			}
            if(intent.getStringExtra("isAct")!=null){
                isAct=intent.getStringExtra("isAct");
                if("D".equals(isAct)){//组织
                    // In organization mode the labels and title are switched, and the department,
                    // office phone, post, SMS and short-number rows and their divider lines are
                    // hidden; line06 is left visible.
                    tvName.setText("组织机构");
                    tvPhonenumber.setText("联系电话");
                    tvTitle.setText("组织信息");
                    bmLayout.setVisibility(View.GONE);
                    bgstelLayout.setVisibility(View.GONE);
                    zwLayout.setVisibility(View.GONE);
                    sendmsglo.setVisibility(View.GONE);
                    cornetLayout.setVisibility(View.GONE);

                    line01.setVisibility(View.GONE);
                    line03.setVisibility(View.GONE);
                    line04.setVisibility(View.GONE);
                    line05.setVisibility(View.GONE);
                    line07.setVisibility(View.GONE);
                }
            }
		}
        // These checks run in order and later ones win. The button is first hidden unless
        // CONFIGZWTCODE is 10000, then shown with a compose label when CONFIGCODE is 10000. For
        // example, CONFIGZWTCODE 0 with CONFIGCODE 10000 ends up visible.
        if (MyApplication.CONFIGZWTCODE != 10000) {
            btnSendMsg.setVisibility(View.GONE);
        }
        if (MyApplication.CONFIGCODE==10000) {
            btnSendMsg.setVisibility(View.VISIBLE);
            btnSendMsg.setText("发送交流探讨");
        }
        // For these two codes the per-row call and SMS icons give way to the bottom button bar
        // llSendParent, and the page is recoloured. Code 10033 also swaps the SMS button for a
        // copy-phone button.
        if(MyApplication.CONFIGCODE==10036||MyApplication.CONFIGCODE==10033){
            headbar.setBackground(getResources().getColor(R.color.red));
            headbar.setTitleTextColor(Color.WHITE);
            headbar.setLeftTextColor(Color.WHITE);
            headbar.setLeftText("", R.mipmap.icon_white_back);
            tvTitle.setTextColor(getResources().getColor(R.color.black));
            calllo.setVisibility(View.GONE);
            sendmsglo.setVisibility(View.GONE);
            callshortlo.setVisibility(View.GONE);
            shortsendmsglo.setVisibility(View.GONE);
            icHeadPhoto.setBackgroundResource(R.mipmap.icon_headphoto3_orange);
            who.setTextColor(getResources().getColor(R.color.black));
            btnSendMsg.setVisibility(View.GONE);
            llSendParent.setVisibility(View.VISIBLE);
            if(MyApplication.CONFIGCODE==10033){
                llSendMsg.setVisibility(View.GONE);
                llCopyPhone.setVisibility(View.VISIBLE);
            }
            slParent.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            rlIcParent.setBackgroundColor(getResources().getColor(R.color.white));
            tvTitle.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            llContent.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            rlButtonParent.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
        }
        if(MyApplication.CONFIGCODE==10068){
            headbar.setLeftText("", R.mipmap.icon_back);
        }
        // The bottom-bar listeners are attached for every config; only visibility decides whether
        // a button can be tapped.
        llCallUp.setOnClickListener(this);
        llSendMsg.setOnClickListener(this);
        llCopyPhone.setOnClickListener(this);

        // Re-enabled here so that each fresh setup gets its one retry.
        canRetryLogin = true;
		getInfo();
    }

	private void getInfo() {
		// The extra parameters start with "&", so they extend whatever query string
		// PHONEBOOKDETAIL plus uuid already forms; the configs not listed send the bare URL.
		String url=MyApplication.PHONEBOOKDETAIL+uuid;
		if(MyApplication.CONFIGCODE==10016||MyApplication.CONFIGCODE==10014||MyApplication.CONFIGCODE==10015||MyApplication.CONFIGCODE==10053){
			url = url +"&strMap.ownerUuid="+MyApplication.getUuid();
		}else if(MyApplication.CONFIGCODE==10020){
            url = url +"&levelcode=000600&strMap.ownerUuid="+MyApplication.getUuid();
        }else if(MyApplication.CONFIGCODE==10036){
            url = url +"&strMap.hiddenField=true&strMap.ownerUuid="+MyApplication.getUuid();
        }
		new StringRequestUtil(this, url, new Response.Listener<String>() {

			public void onResponse(String s) {
			    // The loading dialog is a static field of StringRequestUtil; closing it before
			    // parsing means it closes even when the parsing below throws.
			    if(StringRequestUtil.dialog!=null){
                    StringRequestUtil.dialog.dismiss();
                }
				try{
					JSONObject json=new JSONObject(s);
                    OrgAndAct m = null;
					// Both a response wrapped under "records" and a bare object are accepted, and
					// both are mapped the same way to OrgAndAct.
					if (json.has("records")){
						m=new Gson().fromJson(json.getString("records"), new TypeToken<OrgAndAct>(){}.getType());
					}else{
						m=new Gson().fromJson(s, new TypeToken<OrgAndAct>(){}.getType());
					}

					// Any exception from here on, such as a JSON error or dereferencing a null
					// record, jumps to the catch block and leaves the remaining rows in their
					// layout state.
					who.setText(String.valueOf(m.getCractName()));
					name.setText(m.getCractName());
                    // String.valueOf turns a null post into "null", so a missing post, the literal
                    // text "null" and an empty string all hide the post row and its divider.
                    if("null".equals(String.valueOf(m.getCractPost()))||"".equals(m.getCractPost())){
                        zwLayout.setVisibility(View.GONE);
                        line03.setVisibility(View.GONE);
                    }else {
                        tvPost.setText(String.valueOf(m.getCractPost()));
                    }
                    // The avatar shows the last two characters of the name. A 5-character name
                    // gives substring(3,5); a 1-character name gives max(0,-1)=0, so the whole
                    // name; a null name becomes "null" and shows "ll".
                    nname.setText(String.valueOf(m.getCractName()).substring(Math.max(0, String.valueOf(m.getCractName()).length()-2), String.valueOf(m.getCractName()).length()));
                    talkcode = String.valueOf(m.getCractCode());
                    talkname = String.valueOf(m.getCractName());
					// With no mobile number the call, save and SMS icons are hidden, and the
					// bottom call and SMS buttons are greyed and disabled. This keeps onClick from
					// dialling or texting the placeholder text.
					if("".equals(String.valueOf(m.getCractMobile())) | "null".equals(String.valueOf(m.getCractMobile()))){
						phonenumber.setText("未填写");
                        calllo.setVisibility(View.GONE);
						savetext.setVisibility(View.GONE);
						saveimage.setVisibility(View.GONE);
						sendmsglo.setVisibility(View.GONE);
                        if(MyApplication.CONFIGCODE==10036||MyApplication.CONFIGCODE==10048){
                            sjhLayout.setVisibility(View.GONE);
                            line06.setVisibility(View.GONE);
                        }
                        llCallUp.setBackgroundResource(R.drawable.cor_gray_selector);
                        llSendMsg.setBackgroundResource(R.drawable.cor_gray_selector);
                        llCallUp.setEnabled(false);
                        llSendMsg.setEnabled(false);
					}else {
						// With a mobile number present, the copy row is shown only when CONFIGCODE
						// is 10037.
						phonenumber.setText(m.getCractMobile());
                        if(MyApplication.CONFIGCODE==10037){
                            rlCopyPhone.setVisibility(View.VISIBLE);
                        }
                    }
					// A blank office short number hides its whole row without a placeholder, so
					// callofficeshortlo cannot be tapped.
					if("".equals(String.valueOf(m.getCractOfficeShort())) | "null".equals(String.valueOf(m.getCractOfficeShort()))){
						bgsdhlayout.setVisibility(View.GONE);
                        line05.setVisibility(View.GONE);
					}else {
                        tvOfficeDH.setText(m.getCractOfficeShort());
                    }
                    // A blank virtual number gets the placeholder and loses its call and copy
                    // icons; only config 10036 also hides the row itself.
                    if("null".equals(String.valueOf(m.getCractVirtualNum())) | "".equals(String.valueOf(m.getCractVirtualNum()))){
						shortnumber.setText("未填写");
                        callshortlo.setVisibility(View.GONE);
						shortsendmsglo.setVisibility(View.GONE);
                        if(MyApplication.CONFIGCODE==10036){
                            cornetLayout.setVisibility(View.GONE);
                            line07.setVisibility(View.GONE);
                        }
					}else {
						shortnumber.setText(m.getCractVirtualNum());
					}
                    // The office phone is taken in order of priority: cractOfficeNum if non-empty,
                    // otherwise FEW.cractOfficePhone when FEW exists, otherwise the placeholder
                    // with the call row hidden.
                    if(m.getCractOfficeNum()!=null&&!"".equals(m.getCractOfficeNum())){
                        tvOfficePhone.setText(m.getCractOfficeNum());
                    }else if(m.FEW!=null){
                        if(m.FEW==null | "null".equals(String.valueOf(m.FEW.cractOfficePhone)) | "".equals(String.valueOf(m.FEW.cractOfficePhone))){
                            tvOfficePhone.setText("未填写");
                            callofficelo.setVisibility(View.GONE);
                            if(MyApplication.CONFIGCODE==10036){
                                bgstelLayout.setVisibility(View.GONE);
                                line04.setVisibility(View.GONE);
                            }
                        }else {
                            tvOfficePhone.setText(m.FEW.cractOfficePhone);
                        }
                    }else if(m.getCractOfficeNum()==null||"".equals(m.getCractOfficeNum())){
                        tvOfficePhone.setText("未填写");
                        callofficelo.setVisibility(View.GONE);
                        if(MyApplication.CONFIGCODE==10036){
                            bgstelLayout.setVisibility(View.GONE);
                            line04.setVisibility(View.GONE);
                        }
                    }
                    // The same "null" and empty checks as above decide whether the department path
                    // or the placeholder is shown.
                    if("null".equals(String.valueOf(m.relevanceOrgPath))|"".equals(String.valueOf(m.relevanceOrgPath))){
                        department.setText("未填写");
                    }else {
                        if(MyApplication.CONFIGCODE==10002){
                            // Only for CONFIGCODE 10002. The path is split on "$", escaped because
                            // split takes a regex, and each part keeps the text before its first
                            // "-". The parts are joined with "/" and the last one gets no
                            // separator, so "A-1$B$C-2" becomes "A/B/C".
                            if(m.relevanceOrgPath.contains("$")){
                                StringBuilder builder = new StringBuilder();
                                String[] s1;
                                s1=m.relevanceOrgPath.split("\\$");
                                for(int i=0;i<s1.length;i++){
                                    if(s1[i].indexOf("-")!=-1){
                                        builder.append(s1[i].substring(0,s1[i].indexOf("-")));
                                    }else {
                                        builder.append(s1[i]);
                                    }
                                    if(i==s1.length-1){
                                    }else {
                                        builder.append("/");
                                    }
                                }
                                department.setText(builder.toString());
                            }else {
                                department.setText(m.relevanceOrgPath);
                            }
                        }else {
                            department.setText(m.relevanceOrgPath);
                        }
                    }
                    // Only a null email counts as missing; an empty string is shown as it is, with
                    // the email icon left visible.
                    if (m.getCractEmail()==null){
						mail.setText("未填写");
						sendmessageimage.setVisibility(View.GONE);
						sendmessagetext.setVisibility(View.GONE);
					}else {
						mail.setText(m.getCractEmail());
					}
                    if(m.getCractName()!=null&&m.getCractCode()!=null){
                        personName =m.getCractName()+"&&&"+m.getCractCode();
                    }
				} catch (Exception e) {
				    // For this config the stored user name and password are sent to the login URL
				    // once. The reply's content is not inspected: any response clears the flag and
				    // runs getInfo again.
				    if(MyApplication.CONFIGCODE==10036&&canRetryLogin){
                        // 重新在后台获取一次user参数
                        String s2 = MyApplication.LOGIN + "?cractCode="+CommonActivitySupport.preferencesUserInfo.getString("userName","")
                                +"&cractPassword="+CommonActivitySupport.preferencesUserInfo.getString("passWord","");
                        new StringRequestUtil(TELCallActivity.this, s2, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                canRetryLogin = false;
                                getInfo();
                            }
                        });
                    }else {
                        // Reached for the other configs or after the single retry has been used.
                        Toast.makeText(TELCallActivity.this, "数据返回结果出错", Toast.LENGTH_SHORT).show();
                    }
				}
			}
		},"正在加载数据，请稍后...");
	}

    public void chat()
    {
        Intent intent = new Intent(TELCallActivity.this, ToChatActivity.class);
        intent.putExtra("friendName1", talkcode+"@fydj");//聊天对象
        intent.putExtra("receiveName", talkname);//聊天对象
        startActivity(intent);
    }

    
	/**
	 * Dispatches on the tapped view's id after the base class has handled the click. Every dial
	 * and SMS branch uses the number text currently shown, so it depends on what getInfo wrote.
	 */
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId()==R.id.tvBack) {
			finish();
		}else if(v.getId()==R.id.calllo){
			Intent it = new Intent();  
		      // ACTION_DIAL only opens the dialer with the number pre-filled; the user still has
		      // to place the call.
		      it.setAction(Intent.ACTION_DIAL);    
		      it.setData(Uri.parse("tel:"+phonenumber.getText()));   
		      startActivity(it); 
		}else if(v.getId()==R.id.callofficelo){
            Intent it = new Intent();
            it.setAction(Intent.ACTION_DIAL);
            it.setData(Uri.parse("tel:"+tvOfficePhone.getText()));
            startActivity(it);
        }else if(v.getId()==R.id.callshortlo){
            Intent it = new Intent();
            it.setAction(Intent.ACTION_DIAL);
            it.setData(Uri.parse("tel:"+shortnumber.getText()));
            startActivity(it);
        }else if(v.getId()==R.id.callofficeshortlo){
            Intent it = new Intent();
            it.setAction(Intent.ACTION_DIAL);
            it.setData(Uri.parse("tel:"+tvOfficeDH.getText()));
            startActivity(it);
        }else if (v.getId()==R.id.ivRight) {
            Intent intent = new Intent(TELCallActivity.this, ToChatActivity.class);
            intent.putExtra("friendName1", "demo-account@demo");//聊天对象
            intent.putExtra("receiveName", "示例账号");//聊天对象
            startActivity(intent);
        }else if (v.getId()==R.id.btnSendMsg) {
            // For CONFIGCODE 10000 the compose screen is opened through ActionUtil with an
            // openRSView expression. If no response has been parsed yet, personName is null and
            // the expression carries "null".
            if (MyApplication.CONFIGCODE== 10000) {
				String s = "openRSView('YHZXJLTT','撰写','inputSelectPeopleID="+personName+"')";//传参格式：inputSelectPeopleID=名字&&&账号
				new ActionUtil(this).getConfigInfo(s,"");
			}else if (talkcode != null) {
				 Intent intent = new Intent(TELCallActivity.this, ToChatActivity.class);
		            intent.putExtra("friendName1", talkcode.toLowerCase() + "@fydj");//聊天对象
		            intent.putExtra("receiveName", talkname);//聊天对象
                    intent.putExtra("configCode", MyApplication.CONFIGCODE);
		            startActivity(intent);
			}
        }else if (v.getId()==R.id.sendmsglo) {
			Intent it5 = new Intent();  
	        // ACTION_SENDTO with an "smsto:" URI opens an SMS composer addressed to the shown
	        // mobile number.
	        it5.setAction(Intent.ACTION_SENDTO);    
	        it5.setData(Uri.parse("smsto:"+phonenumber.getText()));   
	        startActivity(it5); 
		}else if(v.getId() == R.id.shortsendmsglo){
			// Despite its name, this row copies the short number to the clipboard instead of
			// sending a message.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(shortnumber.getText());
			Toast.makeText(TELCallActivity.this, "复制成功", Toast.LENGTH_SHORT).show();

		}else if(v.getId() == R.id.rl_copy_phone){
			// Copies the mobile number; the row is only visible for CONFIGCODE 10037 and only when
			// a number exists.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(phonenumber.getText());
			Toast.makeText(TELCallActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
		}else if(v.getId()==R.id.ll_call_up) {//拨打电话
            // The bottom-bar buttons repeat the row actions. They are disabled when the mobile
            // number is blank, so this never dials the placeholder text.
            Intent it = new Intent();
            it.setAction(Intent.ACTION_DIAL);
            it.setData(Uri.parse("tel:" + phonenumber.getText()));
            startActivity(it);
        }else if(v.getId()==R.id.ll_send_msg) {//发送短信
            Intent it5 = new Intent();
            it5.setAction(Intent.ACTION_SENDTO);
            it5.setData(Uri.parse("smsto:" + phonenumber.getText()));
            startActivity(it5);
        }else if(v.getId() == R.id.ll_copy_phone){//复制电话
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(phonenumber.getText());
            Toast.makeText(TELCallActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
        }
	}

}
