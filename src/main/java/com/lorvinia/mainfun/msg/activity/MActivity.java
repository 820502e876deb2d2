/*
 * Hosts a four-page ViewPager of message, contacts, department and group fragments, a tab row that
 * restyles itself on every page change, and a head bar whose right image opens a search box or the
 * group panel depending on the selected page. setBaCkGroudChange maps the page position to the
 * public static itemSelected, which the head-bar click, the handler and the back button then read.
 * Group requests run on background threads and report back through handler: what 0 carries a
 * create reply and what 1 marks a finished group reload. getLocationData reads the local SQLite
 * table common and posts the rows with what 4 to a fragment's own handler. The back button pops
 * entries from the department fragment's mapT and reloads the parent level, or finishes the
 * activity at the top.
 */
package com.lorvinia.mainfun.msg.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.basiclibery.appstatus.AppStatusManager;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.keyboard.KeyboardUtil1;
import com.lorvinia.mainfun.msg.fragment.GroupFrament;
import com.lorvinia.mainfun.msg.fragment.MessageFrament;
import com.lorvinia.mainfun.msg.fragment.TCContactsActFragment;
import com.lorvinia.mainfun.msg.fragment.TCDepartFragment;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCHeadBar;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Activity that also receives the clicks of the tab layouts, the head bar, the group button and
 * the create-group dialog's buttons, all sent to the one onClick.
 */
public class MActivity extends TCComActivity implements View.OnClickListener {

    /**
     * Page order is fixed by initFramentList: 0 messages, 1 contacts, 2 department, 3 groups; the
     * adapter serves pages straight from this list by index.
     */
    private List<Fragment> framentList = new ArrayList<Fragment>();
    RelativeLayout Layout_image1, Layout_image2, Layout_xiaoxi, Layout_quzu;
    RelativeLayout fl;
    FragmentTransaction ft;
    FragmentManager fm;
    TCContactsActFragment shopFragment;
    TCDepartFragment departmentYWFragment;
    GroupFrament group;

    private ViewPager viewPager;
    private ImageView iv_message;
    private ImageView iv_department;
    private ImageView iv_mail_list;
    private ImageView iv_group;
    private TextView tv_message;
    private TextView tv_department;
    private TextView tv_mail_list;
    private TextView tv_group;
    private Button btnGroupMember;
    private RelativeLayout layoutCreate;
    private Button btnCreate;
    private Button btnClear;
    private KeyboardUtil1 keyBoard;
    private viewPagerAdapter pagerAdapter;
    private InputMethodManager inputMethodManager;
    private RelativeLayout KeyboardView;
    public boolean isLocation = true;
    /**
     * Filled from the "uuid" entry of the intent's "id" bundle; parendUuid gets the same value.
     */
    public static String uuid = "";
    public static String parendUuid = "";
    /**
     * Display width in pixels, stored during setUpViewAndData.
     */
    public static int width;
    public static TCHeadBar headBar;
    ProgressDialog pro;
    Bundle savedInstanceState;
    Dialog alertDialog;
    EditText edtGroupName;
    /**
     * Selected mode, set by setBaCkGroudChange: -1 on page 0, 0 on page 1, 1 on page 2, 2 on page
     * 3; setMemberMode and setShopMode set 0 and 1 directly.
     */
    public static int itemSelected;

    LinearLayout layoutHead;
    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and the switch runs there after the default dispatch.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 0:
                    // Any reply text containing "true" counts as success and reloads groups and
                    // members, which then ends in a what 1 message; any other reply (httpGet gives
                    // "" when the request fails) tells that the group was not created (addGroup is
                    // the only sender of what 0 that is called).
                    if (msg.obj.toString().contains("true")){
                        initGroupAndMember();
                    } else {
                        Toast.makeText(MActivity.this, "创建群组失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                // A finished group reload only refreshes the group fragment's list when the group
                // page is the one selected.
                case 1:
                    if (itemSelected==2){
                        group.getGroupList();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate, so the status is already STATUS_NORMAL while the base class
        // runs its creation.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setUpViewAndData(Bundle arg0) {
        super.setUpViewAndData(arg0);
        setContentView(R.layout.activity_adress_xi_hu);
        savedInstanceState = arg0;
        if (null != getIntent() & getIntent().getStringExtra("userName") != null) {
            // The user name is lowercased and gets "@fydj" appended, e.g. "Alice" becomes
            // "alice@fydj"; the group requests later strip that suffix again.
            sendUserId = getIntent().getStringExtra("userName").toLowerCase() + "@fydj";
            setUserName(sendUserId);
        }
        NotificationManager nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消所有的Notification
        nManager.cancelAll();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        Layout_xiaoxi = (RelativeLayout) findViewById(R.id.Layout_xiaoxi);
        Layout_xiaoxi.setOnClickListener(this);
        Layout_quzu = (RelativeLayout) findViewById(R.id.Layout_quzu);
        Layout_quzu.setOnClickListener(this);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_mail_list = (TextView) findViewById(R.id.tv_mail_list);
        tv_group = (TextView) findViewById(R.id.tv_group);

        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_department = (ImageView) findViewById(R.id.iv_department);
        iv_mail_list = (ImageView) findViewById(R.id.iv_mail_list);
        iv_group = (ImageView) findViewById(R.id.iv_group);

        // Starting styles match page 0, the page the pager opens on.
        iv_message.setBackgroundResource(R.mipmap.message);
        iv_department.setBackgroundResource(R.mipmap.department_1);
        iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
        iv_group.setBackgroundResource(R.mipmap.group_1);
        tv_message.setTextColor(Color.parseColor("#4396B2"));
        tv_department.setTextColor(Color.parseColor("#848484"));
        tv_mail_list.setTextColor(Color.parseColor("#848484"));
        tv_department.setTextColor(Color.parseColor("#848484"));
        btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
        btnGroupMember.setOnClickListener(this);
        layoutHead = (LinearLayout) findViewById(R.id.layoutHead);
        // Every page change, by swipe or by setCurrentItem, restyles the tabs and head bar through
        // setBaCkGroudChange.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setBaCkGroudChange(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = this.getIntent();
        // Both static ids get the same bundle value, so each opening of this screen replaces what
        // an earlier one stored.
        if (intent != null && intent.getBundleExtra("id") != null) {
            Bundle bundle = intent.getBundleExtra("id");
            if (bundle != null) {
                uuid = bundle.getString("uuid");
                parendUuid = bundle.getString("uuid");
            }
        }

        // Must run before the adapter is created, because the adapter reads its pages and count
        // from framentList.
        initFramentList();// 初始化viewpager滑动

        this.pagerAdapter = new viewPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        this.KeyboardView = (RelativeLayout) this
                .findViewById(R.id.KeyboardView01);

         width = this.getWindowManager().getDefaultDisplay().getWidth();

        headBar = (TCHeadBar) this.findViewById(R.id.HeadBra01);
        headBar.setTitle(getResources().getString(R.string.tszwt));
        headBar.setWidgetClickListener(this);
        // Hidden at first because page 0 shows no right image; setBaCkGroudChange shows it for
        // pages 1 to 3.
        headBar.getImgRight().setVisibility(View.INVISIBLE);
        headBar.getImgRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the contacts page the right image toggles the contacts search box, showing
                // the soft keyboard when it opens and hiding it when it closes.
                if (itemSelected ==0) {//人员
                    if (TCContactsActFragment.searchView.getVisibility() == View.GONE) {
                        TCContactsActFragment.searchView.setVisibility(View.VISIBLE);
                        TCContactsActFragment.search.requestFocus();
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                0);
                    } else {
                        inputMethodManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                        TCContactsActFragment.searchView.setVisibility(View.GONE);
                    }
                } else if (itemSelected ==1) {//部门
                    // On the department page the custom keyboard view is hidden in both
                    // directions, so it never shows at the same time as the soft keyboard.
                    if (TCDepartFragment.searchView.getVisibility() == View.GONE) {
                        TCDepartFragment.searchView.setVisibility(View.VISIBLE);
                        TCDepartFragment.search.requestFocus();
                        if (KeyboardView.getVisibility() == View.VISIBLE) {
                            KeyboardView.setVisibility(View.GONE);
                            KeyboardUtil1.hideKeyboard();
                        }
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                0);
                    } else {
                        TCDepartFragment.searchView.setVisibility(View.GONE);
                        TCDepartFragment.searchView.setVisibility(View.GONE);
                        if (KeyboardView.getVisibility() == View.VISIBLE) {
                            KeyboardView.setVisibility(View.GONE);
                            KeyboardUtil1.hideKeyboard();
                        }
                        inputMethodManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else if (itemSelected ==2) {//群组
                    // On the group page the right image, set to the group menu icon, shows or
                    // hides the layoutHead panel instead of a search box.
                    if (layoutHead.getVisibility()==View.VISIBLE){
                        layoutHead.setVisibility(View.GONE);
                    }else {
                        layoutHead.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.Layout_image1 = (RelativeLayout) this.findViewById(R.id.Layout_img);
        this.Layout_image1.setOnClickListener(this);
        this.Layout_image2 = (RelativeLayout) this
                .findViewById(R.id.Layout_image04);
        this.Layout_image2.setOnClickListener(this);

        // First load of groups and members; when it ends, handler gets what 1.
        initGroupAndMember();
    }

    /**
     * Highlights the tab at position with the blue text color and greys the other three, sets the
     * right image and title, hides layoutHead and sets itemSelected. Example: position 3 gives the
     * group icon, bg_groupmenus on the right, title titleQZ and itemSelected 2.
     */
    private void setBaCkGroudChange(int position){
        switch (position) {
            case 0:
                iv_message.setBackgroundResource(R.mipmap.message);
                iv_department.setBackgroundResource(R.mipmap.department_1);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
                iv_group.setBackgroundResource(R.mipmap.group_1);
                tv_message.setTextColor(Color.parseColor("#4396B2"));
                tv_department.setTextColor(Color.parseColor("#848484"));
                tv_mail_list.setTextColor(Color.parseColor("#848484"));
                tv_group.setTextColor(Color.parseColor("#848484"));
                headBar.getImgRight().setVisibility(View.INVISIBLE);
                layoutHead.setVisibility(View.GONE);
                itemSelected = -1;
                headBar.setTitle(getStr(R.string.titleXX));
                break;
            case 1:
                iv_message.setBackgroundResource(R.mipmap.message_1);
                iv_department.setBackgroundResource(R.mipmap.department);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
                iv_group.setBackgroundResource(R.mipmap.group_1);
                tv_message.setTextColor(Color.parseColor("#848484"));
                tv_department.setTextColor(Color.parseColor("#4396B2"));
                tv_mail_list.setTextColor(Color.parseColor("#848484"));
                tv_group.setTextColor(Color.parseColor("#848484"));
                headBar.getImgRight().setVisibility(View.VISIBLE);
                headBar.setRightImg(R.drawable.bg_search);
                layoutHead.setVisibility(View.GONE);
                itemSelected = 0;
                headBar.setTitle(getStr(R.string.titleBBM));
                break;
            case 2:
                iv_message.setBackgroundResource(R.mipmap.message_1);
                iv_department.setBackgroundResource(R.mipmap.department_1);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list);
                iv_group.setBackgroundResource(R.mipmap.group_1);
                tv_message.setTextColor(Color.parseColor("#848484"));
                tv_department.setTextColor(Color.parseColor("#848484"));
                tv_mail_list.setTextColor(Color.parseColor("#4396B2"));
                tv_group.setTextColor(Color.parseColor("#848484"));
                headBar.getImgRight().setVisibility(View.VISIBLE);
                layoutHead.setVisibility(View.GONE);
                headBar.setRightImg(R.drawable.bg_search);
                itemSelected = 1;
                headBar.setTitle(getStr(R.string.titleTXL));
                break;
            case 3:
                iv_message.setBackgroundResource(R.mipmap.message_1);
                iv_department.setBackgroundResource(R.mipmap.department_1);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
                iv_group.setBackgroundResource(R.mipmap.group);
                tv_message.setTextColor(Color.parseColor("#848484"));
                tv_department.setTextColor(Color.parseColor("#848484"));
                tv_mail_list.setTextColor(Color.parseColor("#848484"));
                tv_group.setTextColor(Color.parseColor("#4396B2"));
                headBar.getImgRight().setVisibility(View.VISIBLE);
                layoutHead.setVisibility(View.GONE);
                headBar.setRightImg(R.drawable.bg_groupmenus);
                itemSelected = 2;
                headBar.setTitle(getStr(R.string.titleQZ));
                break;

        }
    }
    /**
     * Fills the page list in position order; the contacts, department and group fragments are also
     * kept in fields because onClick and handler call them directly.
     */
    private void initFramentList() {
        MessageFrament messageFrament = new MessageFrament();
        departmentYWFragment = new TCDepartFragment();
        group = new GroupFrament();
        shopFragment = new TCContactsActFragment();

        framentList.add(messageFrament);
        framentList.add(shopFragment);
        framentList.add(departmentYWFragment);
        framentList.add(group);
    }

    /**
     * itemSelected 0 is the value setBaCkGroudChange gives the contacts page (position 1).
     */
    public void setMemberMode() {
        itemSelected = 0;
        headBar.getBtnBack().setVisibility(View.VISIBLE);
    }

    /**
     * itemSelected 1 is the value setBaCkGroudChange gives the department page (position 2).
     */
    public void setShopMode() {
        itemSelected = 1;
        headBar.getBtnBack().setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Layout_img) {
            viewPager.setCurrentItem(1);
            this.setMemberMode();
            // Set after setCurrentItem, so this title replaces the one the page-change listener
            // sets when the page really changes.
            headBar.setTitle(getStr(R.string.titleBBM));

        } else if (id == R.id.Layout_image04) {
            if (KeyboardView.getVisibility() == View.VISIBLE) {
                KeyboardView.setVisibility(View.GONE);
                KeyboardUtil1.hideKeyboard();
            }
            shopFragment.searchView.setVisibility(View.GONE);
            viewPager.setCurrentItem(2);
            this.setShopMode();
            // The department page shows the title the department fragment last stored in
            // titleName.
            headBar.setTitle(TCDepartFragment.titleName);

        } else if (id == R.id.Btn_Back06) {
            // Back navigation: with no department stack the activity closes; otherwise the top
            // entry of mapT is removed and the level below is reloaded or, at the root, the page's
            // own rules decide.
            if (TCDepartFragment.mapT == null) {
                this.finish();
            } else {
                // mapT is keyed by position, 0 to size-1, so the key size-1 is the newest level.
                TCDepartFragment.mapT.remove(Integer.valueOf(TCDepartFragment.mapT.size() - 1));
                this.departmentYWFragment.isSeaChange = false;// 不监听输入框改变
                this.departmentYWFragment.isAddMore = false;// 不开启下拉加载
                this.departmentYWFragment.currentPage = 0;// 重置页数为0
                if (TCDepartFragment.mapT.size() == 0) {
                    if (itemSelected ==0) {
                        boolean flag = true;
                        // Contacts levels are kept in mapPartenUuid under string keys of the level
                        // number; with one level, or no entry under the key equal to the size, the
                        // activity closes. Example: keys "1","2","3" remove "3" and reload the
                        // contacts under the uuid at "2".
                        if (shopFragment.mapPartenUuid.size() == 1) {
                            flag = true;
                        } else {
                            if (shopFragment.mapPartenUuid.get(shopFragment.mapPartenUuid.size() + "") == null) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                        }
                        if (flag) {
                            this.finish();
                        } else {
                            shopFragment.mapPartenUuid.remove(shopFragment.mapPartenUuid.size() + "");//移出最后一个父Uuid
                            String parentUuid = shopFragment.mapPartenUuid.get(shopFragment.mapPartenUuid.size() + "");
                            this.getLocationData("", parentUuid, shopFragment.uiHandler);

                            // Tells the contacts fragment to clear its current list before the
                            // reloaded rows arrive.
                            shopFragment.isClearList = true;// 清除通讯录人员列表
                        }


                    } else if (itemSelected ==1) {

                        // The first back press at the department root reloads the top level with a
                        // fixed parent uuid and an empty search; isDitTimes is then true, so the
                        // next back press closes the activity.
                        if (this.departmentYWFragment.isDitTimes == false) {
                            this.departmentYWFragment.parentUuid="5011D45697FC4CBC8F2E61879F50ACE2";
                            this.departmentYWFragment.searchName = "";
                            headBar.setTitle(getStr(R.string.titleTXL));
                            TCDepartFragment.search.getText().clear();// 清空搜索内容
                            this.getLocationData(this.departmentYWFragment.searchName, this.departmentYWFragment.parentUuid,this.departmentYWFragment.uiHandler);
                            this.departmentYWFragment.isDitTimes = true;
                        } else {
                            this.finish();
                        }

                    } else {

                        this.finish();
                    }

                    // If the department search box is open, both the soft keyboard and the custom
                    // keyboard are hidden; keyBoard is created once, on first need, for the search
                    // field.
                    if (TCDepartFragment.searchView.getVisibility() == View.VISIBLE) {

                        // 隐藏软键盘
                        this.closeInputMethod();
                        // 隐藏自定义键盘
                        if (keyBoard == null) {
                            keyBoard = new KeyboardUtil1(MActivity.this,
                                    (EditText) TCDepartFragment.searchView
                                            .findViewById(R.id.search));
                        }
                        keyBoard.hideKeyboard();
                    }
                } else {
                    // Each mapT entry is "parentUuid,searchName,titleName" and the new top entry
                    // supplies all three. Example: "A,,Dept A" gives parentUuid "A", an empty
                    // search and the title "Dept A".
                    TCDepartFragment.titleName = TCDepartFragment.mapT
                            .get(TCDepartFragment.mapT.size() - 1).split(",")[2];
                    this.departmentYWFragment.searchName = TCDepartFragment.mapT
                            .get(TCDepartFragment.mapT.size() - 1).split(",")[1];
                    this.departmentYWFragment.parentUuid = TCDepartFragment.mapT
                            .get(TCDepartFragment.mapT.size() - 1).split(",")[0];
                    headBar.setTitle(TCDepartFragment.titleName);
                    this.getLocationData(this.departmentYWFragment.searchName, this.departmentYWFragment.parentUuid,
                            this.departmentYWFragment.uiHandler);

                    // A hidden search box is emptied; an open one is refilled with the restored
                    // level's search text and the soft keyboard is closed.
                    if (TCDepartFragment.searchView.getVisibility() == View.GONE) {
                        TCDepartFragment.search.getText().clear();
                    } else {
                        TCDepartFragment.search
                                .setText(TCDepartFragment.mapT
                                        .get(TCDepartFragment.mapT.size() - 1).split(
                                                ",")[1]);
                        this.closeInputMethod();
                    }

                }
                // Turned on again only after the search text was cleared or refilled above, so
                // those programmatic edits happen while it is false.
                this.departmentYWFragment.isSeaChange = true;// 改变输入框监听
            }
        } else if (id == R.id.Layout_xiaoxi) {
            // Restyles first, then moves to page 0; the page-change listener restyles again only
            // if the page actually changed.
            setBaCkGroudChange(0);
            viewPager.setCurrentItem(0);
        } else if (id == R.id.Layout_quzu) {
            viewPager.setCurrentItem(3);
            setBaCkGroudChange(3);
        } else if (id == R.id.btnGroupMember) {
            // Builds the create-group dialog from its own layout; its two buttons send their
            // clicks back to this onClick.
            View view = getLayoutInflater().inflate(R.layout.layout_creategroup,null);
            btnCreate = (Button) view.findViewById(R.id.btnCreate);
            btnCreate.setOnClickListener(this);
            btnClear = (Button) view.findViewById(R.id.btnClear);
            btnClear.setOnClickListener(this);
            edtGroupName = (EditText) view.findViewById(R.id.edtGroupName);

            alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside does not close the dialog, so it closes only through btnCreate with
            // a name or through btnClear.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            // The content view is set after show().
            alertDialog.getWindow().setContentView(view);
            layoutHead.setVisibility(View.GONE);
        } else if (id == R.id.btnCreate) {
            // A name that is blank after trimming is rejected with a toast and the dialog stays
            // open; otherwise the dialog closes at once, before the server replies.
            if (!"".equals(edtGroupName.getText().toString().trim())){
                // The text goes in untrimmed; addGroup trims it before encoding.
                addGroup(edtGroupName.getText()+"");
                alertDialog.dismiss();
            }else{
                Toast.makeText(this,"请输入群名称",Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.btnClear) {
            alertDialog.dismiss();
        }

    }

    /**
     * Hides the soft keyboard for the focused view; when nothing has focus getCurrentFocus gives
     * null, the exception is caught and the call does nothing.
     */
    public void closeInputMethod() {
        try {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this
                            .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
        }
    }

    @Override
    public String Utf8URLencode(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= 0 && ch <= 255) {
                result.append(ch);
            } else {
                byte[] b = new byte[0];
                try {
                    b = Character.toString(ch).getBytes("UTF-8");
                } catch (Exception ex) {
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so 256 is added to negative bytes to get 0 to 255,
                    // e.g. -28 becomes 228, written "E4"; UTF-8 bytes of multi-byte characters are
                    // all at least 0x80, so each gives two hex digits.
                    if (k < 0)
                        k += 256;
                    result.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return result.toString();
    }

    /**
     * 初始化组及人员
     */
    private void initGroupAndMember(){
        // Runs the request off the main thread: GET getGroupsAndUsers for the owner, e.g.
        // "alice@fydj" sends owner=alice, then JsonUtile parses the reply with this activity as
        // context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers";
                    url = url + "&owner=" + getAreaUserName().replace("@fydj", "");
                    TCHttpUtil httpUtil = new TCHttpUtil();
                    String str = httpUtil.httpGet(url);
                    JsonUtile jsonUtile = new JsonUtile(MActivity.this);
                    jsonUtile.parenJson(str);
                    // Sent only after parsing succeeds; if anything throws, the stack trace is
                    // printed and no message is sent.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 添加组
     */
    private void addGroup(final String sGroupName){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A random UUID without dashes gives a 32-character hex group id.
                    String groupId = UUID.randomUUID().toString().replace("-", "");

                    String url = TCHttpUrlUtil.UPDATAGROUP+"?act=createGroup";
                    url += "&groupid=" + groupId;
                    // The trimmed name is URL-encoded as UTF-8, so spaces and non-Latin characters
                    // stay intact in the query.
                    url += "&groupname=" + URLEncoder.encode(sGroupName.trim(), "UTF-8");
                    url += "&members=" + getAreaUserName().replace("@fydj", "");
                    // The current user, without "@fydj", is sent as the only member and as the
                    // manager.
                    url += "&managers=" + getAreaUserName().replace("@fydj", "");

                    TCHttpUtil httpUtil = new TCHttpUtil();
                    String str = httpUtil.httpGet(url);

                    Message msg = handler.obtainMessage(0, str);
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception an empty reply is posted, so the what 0 case shows the
                    // failure toast rather than staying silent.
                    handler.obtainMessage(0, "").sendToTarget();
                }
            }
        }).start();

    }

    /**
     * 修改组
     */
    private void updateGroup(final String sGroupName){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String groupId = UUID.randomUUID().toString().replace("-", "");

                    String url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup";
                    url += "&groupid=" + groupId;
                    url += "&groupname=" + URLEncoder.encode(sGroupName.trim(), "UTF-8");
                    url += "&members=" + getAreaUserName().replace("@fydj", "");
                    url += "&managers=" + getAreaUserName().replace("@fydj", "");

                    TCHttpUtil httpUtil = new TCHttpUtil();
                    String str = httpUtil.httpGet(url);

                    Message msg = handler.obtainMessage(0, str);
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 删除组
     */
    public void deleteGroup( final String groupId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = TCHttpUrlUtil.UPDATAGROUP+"?act=deleteGroup";
                    url += "&groupid=" + groupId;

                    TCHttpUtil httpUtil = new TCHttpUtil();
                    String str = httpUtil.httpGet(url);

                    Message msg = handler.obtainMessage(0, str);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Reads contacts and organisations from the local table common, filtered by an optional search
     * text and parent uuid, and posts the list as what 4 to the given handler; seaName must not be
     * null, and "" means no filter.
     */
    public void getLocationData(String seaName,String uuid, Handler handler) {
        List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();

        // With no open database only a toast is shown and the method returns early, so the handler
        // gets no message at all.
        if (dbSql == null) {
            android.widget.Toast.makeText(this,
                    getResourcesString(R.string.tsbdsjjzsb),
                    android.widget.Toast.LENGTH_LONG).show();
            return;
        } else {
            String sql = "select DISTINCT * from common where 1=1";
            List<String> args = new ArrayList<String>();

            if (!"".equals(seaName.trim())) {
                sql = "select DISTINCT * from common where 1=1 " +
                        "and (crActAndOrgName like ? " +
                        "or crActAndOrgMoblie like ? " +
                        "or cractPyjx like ? " +
                        "or crActAndVirnum like ?)";
                // One pattern, bound four times, matches the text anywhere in name, mobile, the
                // cractPyjx column or virtual number. Example: seaName "li" with uuid "U1" gives
                // args "%li%" four times, then "U1".
                String pattern = "%" + seaName + "%";
                for (int i = 0; i < 4; i++) {
                    args.add(pattern);
                }
            }

            if (!"".equals(uuid)) {
                sql += " and crorgParentUuid=?";
                args.add(String.valueOf(uuid));
            }
            // Grouping by crActAndOrgName keeps one row per name; rows are ordered by type, then
            // by crActOrd.
            sql += " group by crActAndOrgName order by crActAndOrgType,crActOrd asc";
            Log.d("Mactivity",sql);

            File file = new File(databaseFilePath);
            // dbSql is closed at the end of every call, so the file is reopened here before the
            // query.
            if (file.exists()) {
                dbSql = SQLiteDatabase.openOrCreateDatabase(
                        databaseFilePath, null);
            }
            Cursor cs = dbSql.rawQuery(sql, args.toArray(new String[0]));
            while (cs.moveToNext()) {
                ActAndXiHUOrg xiaoxi = new ActAndXiHUOrg();
                xiaoxi.setCractName(cs.getString(cs
                        .getColumnIndex("crActAndOrgName")));
                // The add time is the time of the query from TimeUtile.getDate(), not a value read
                // from the table.
                xiaoxi.setAddTime(TimeUtile.getDate());
                xiaoxi.setCmmNodeType(cs.getString(cs
                        .getColumnIndex("crActAndOrgType")));
                // crActAndOrgPost fills both the full name and the department, and crActAndOrgName
                // fills both the name and the organisation full name.
                xiaoxi.setCractFullName(cs.getString(cs
                        .getColumnIndex("crActAndOrgPost")));

                String cractCode = cs.getString(cs
                        .getColumnIndex("cractCode"));

                xiaoxi.setCractCode(cractCode);
                xiaoxi.setCractCrorgUuid(cs.getString(cs
                        .getColumnIndex("crorgParentUuid")));
                xiaoxi.setCractdepartment(cs.getString(cs
                        .getColumnIndex("crActAndOrgPost")));
                xiaoxi.setCractEmail(cs.getString(cs
                        .getColumnIndex("crActEmail")));
                xiaoxi.setCractMobile(cs.getString(cs
                        .getColumnIndex("crActAndOrgMoblie")));
                xiaoxi.setCractVirtualNum(cs.getString(cs
                        .getColumnIndex("crActAndVirnum")));
                xiaoxi.setUuid(cs.getString(cs
                        .getColumnIndex("crActAndOrgUnid")));
                xiaoxi.setCrorgFullName(cs.getString(cs
                        .getColumnIndex("crActAndOrgName")));
                list.add(xiaoxi);
            }

            // Closing the database here is why the next call must reopen it from databaseFilePath.
            dbSql.close();
            cs.close();
        }
        // An empty result still posts an empty list, so the receiving fragment always gets a what
        // 4 reply once the query has run.
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = list;
        handler.sendMessage(message);
    }

    /**
     * Serves the four fragments from framentList by position; the count is the list size, so the
     * pages follow the order set in initFramentList.
     */
    class viewPagerAdapter extends FragmentPagerAdapter {

        public viewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return framentList.get(position);
        }

        @Override
        public int getCount() {
            return framentList.size();
        }

    }
}
