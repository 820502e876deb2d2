/*
 * Shows the group screen: it clears pending notifications, hosts an OtherGroupFrament that lists
 * groups, and lets the user create a group through a small dialog. setUpViewAndData builds the
 * views, adds the fragment and starts initGroupAndMember. That method fetches the owner's groups
 * and users on a worker thread, passes the JSON to JsonUtile, then signals the main-thread handler
 * so the fragment re-reads its list. Creating a group sends a request on another thread and, when
 * the reply contains "true", repeats that fetch. One onClick serves the header, the create button
 * and both dialog buttons, which share the dialog and name field kept as fields.
 */
package com.lorvinia.appchat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.basiclibery.BasicApplication;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 群组页面
 */
public class GroupActivity extends TCComActivity implements View.OnClickListener{
	public static TCHeadBar headBar;
	FragmentManager fragmentManager;
	OtherGroupFrament group;
	LinearLayout layoutHead;
	Bundle savedInstanceState;
	RelativeLayout rlContent;
	private Button btnGroupMember;
	private Button btnCreate; //创建按钮
	private Button btnClear; //取消按钮
	EditText edtGroupName; //群名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_group);
		
		// Opening the screen cancels every notification this app has posted, not only group ones.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		
		this.savedInstanceState = this.savedInstanceState;
		group = new OtherGroupFrament();
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
		btnGroupMember.setOnClickListener(this);
		layoutHead = (LinearLayout) findViewById(R.id.layoutHead);
		headBar = (TCHeadBar) findViewById(R.id.HeadBra01); 
		headBar.setTitle("群组");
		headBar.setWidgetClickListener(this);
		
		// Config 10036 gets a red header with its right icon hidden; every other config shows the
		// menu icon, whose listener below toggles layoutHead.
		if(BasicApplication.CONFIGCODE==10036){
			headBar.setHeadBarBackground(getResources().getColor(R.color.red01));
			headBar.getImgRight().setVisibility(View.INVISIBLE);
		}else{
			headBar.setRightImg(R.drawable.bg_groupmenus);
		}
		headBar.getImgRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layoutHead.getVisibility()==View.VISIBLE){
					layoutHead.setVisibility(View.GONE);
				}else{
					layoutHead.setVisibility(View.VISIBLE);
				}
			}
		});
		fragmentManager = getSupportFragmentManager(); 
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
        Bundle bundle = new Bundle();
        bundle.putString("phonebookurl", BasicApplication.PHONEBOOK);
        // The phone book address reaches the fragment as the argument "phonebookurl", set before
        // the fragment is added.
        group.setArguments(bundle);
        fragmentTransaction.add(R.id.rlContent, group);
        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved, at the cost of the transaction being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        initGroupAndMember();
	}

	/**
	 *  //关闭键盘事件   
	 */
	@SuppressLint("NewApi") 
	public void closeInputMethod() {
		// If no view has focus, getCurrentFocus() is null and the resulting exception is
		// swallowed, so the call simply does nothing.
		try { 
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) { 
		}
	}
	
	private void initGroupAndMember(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TCHttpUtil tui=new TCHttpUtil();
					// The owner is the area user name with "@fydj" removed, e.g. "user01@fydj"
					// becomes "user01".
					String url=TCHttpUrlUtil.UPDATAGROUP+"?act=getGroupsAndUsers&owner="+getAreaUserName().replace("@fydj","");
					String jsonStr=tui.httpGet(url);
					new JsonUtile(GroupActivity.this).parenJson(jsonStr);
					// Message 0 is sent only if the request and parsing did not throw; any message
					// makes the handler reload the fragment's list on the main thread.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Created during construction on the main thread, so dispatchMessage runs there, where
	 * touching the fragment's adapter is allowed.
	 */
	Handler handler=new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			group.getGroupList();
		};
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btnGroupMember) { //创建群组
			// Each tap builds a fresh dialog view and rebinds btnCreate, btnClear and
			// edtGroupName, whose clicks route back into this same onClick.
			View view=getLayoutInflater().inflate(R.layout.layout_creategroup, null);
			btnCreate=(Button) view.findViewById(R.id.btnCreate);//创建按钮
			btnCreate.setOnClickListener(this);
			btnClear =(Button) view.findViewById(R.id.btnClear);//取消按钮
			btnClear.setOnClickListener(this);
			edtGroupName = (EditText) view.findViewById(R.id.edtGroupName);
			alertDialog = new Dialog(this); 
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
			alertDialog.getWindow().setContentView(view);
			layoutHead.setVisibility(View.GONE);
		} else if (id == R.id.Btn_Back06) {
			closeInputMethod();
			finish();
		} else if (id == R.id.btnCreate) {
			// 创建群组
			if(!"".equals(edtGroupName.getText().toString().trim())){
				addGroup(edtGroupName.getText()+"");
				alertDialog.dismiss();
			}else{
				Toast.makeText(this, "请输入群名称", Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.btnClear) {
			//关闭创建群组对话框
			alertDialog.dismiss();
		}
	}
	Dialog alertDialog;

	/**
	 * 创建群组
	 * @param sGroupName
	 */
	private void addGroup(final String sGroupName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A random UUID without its four dashes gives a 32-character hex group id.
					String sGroupId = UUID.randomUUID().toString().replace("-", "");
					// The name is URL-encoded as UTF-8, and the current user is sent as both the
					// sole member and the manager.
					String url = TCHttpUrlUtil.UPDATAGROUP + "?act=createGroup&groupid=" + sGroupId + "&groupname="+URLEncoder.encode(sGroupName.trim(), "UTF-8")+"&members="+getAreaUserName().replace("@fydj","")+"&managers="+getAreaUserName().replace("@fydj","");
					TCHttpUtil tui = new TCHttpUtil();
					// Success is judged by the reply containing "true"; on success the groups are
					// fetched again, which starts yet another thread.
					if(tui.httpGet(url).toString().contains("true")){
						initGroupAndMember();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
