/*
 * Builds the row views of a configuration-driven form: each public view method takes an index into
 * model.viewDesign.body.formView.components, inflates a layout, fills it from that component's
 * fields and attaches click listeners. Callers get an instance through newInstance, which keeps
 * one cached instance in a static field, so the model and both TextView maps are static and later
 * calls replace them. Most clicks go to ActionUtil: setOnclick for plain actions, and
 * getConfigInfo for actions containing openRSView and for selector and radio rows, which also pass
 * the component id. Selector, location and radio rows put their content TextView into
 * peopleMapText under the component id when that map is present. Radio rows also record the
 * current choice in mapText.
 */
package com.example.risenstapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.TextureMapView;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.MapContainer;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.XmppConnectTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态加载view
 **/

public class GetCustomItemView {

    /**
     * Shared by every instance, and newInstance replaces it on each call. Click listeners keep
     * the component their row was built from.
     */
    static ConfigModel model;

    /**
     * Must be an Activity: both constructors cast it to Activity, and the logout, radio and
     * ChangeValue paths also cast it to CommonActivitySupport, so any other Context throws
     * ClassCastException.
     */
    Context mContext;
    /**
     * Cached instance returned by newInstance. The logout flow in getButtonView sets it to null,
     * so the next newInstance call builds a fresh helper for whichever activity calls it.
     */
    static GetCustomItemView getCustom;
    ActionUtil actionUtil;
    /**
     * Set only by the three-argument constructor. The two-argument constructor leaves it
     * unchanged, so it keeps whatever map an earlier three-argument call stored, or stays null if
     * there was none.
     */
    static Map<String, TextView> peopleMapText;
    /**
     * Every constructor replaces it with an empty map. In getRadioTerm the keys are item codes
     * (the text before the first '=') and the values are the TextViews of the chosen items.
     */
    static Map<String, TextView> mapText;
    /**
     * Used only by getHtmlText, to turn the configured dp margins into pixels.
     */
    WindowsManagerUtil windowsManagerUtil;

    /**
     * Does not touch peopleMapText; see the field comment for what that leaves behind.
     */
    public GetCustomItemView(Context context, ConfigModel models) {
        mContext = context;
        model = models;
        actionUtil = ActionUtil.newInstance((Activity) mContext);
        mapText = new HashMap<>();
        windowsManagerUtil = new WindowsManagerUtil(context);
    }

    /**
     * Same as the two-argument constructor, and also stores the caller's map as the static
     * peopleMapText that the selector and radio rows fill.
     */
    public GetCustomItemView(Context context, ConfigModel models,
                             Map<String, TextView> map) {
        mContext = context;
        model = models;
        actionUtil = ActionUtil.newInstance((Activity) mContext);
        peopleMapText = map;
        mapText = new HashMap<>();
        windowsManagerUtil = new WindowsManagerUtil(context);
    }


    /**
     * Returns the cached instance when it was built for the same context. That instance keeps the context, ActionUtil
     * and WindowsManagerUtil from its first creation; only the model is swapped.
     */
    public static GetCustomItemView newInstance(Context context,
                                                ConfigModel models) {
        // Contexts are compared by identity, so a new instance of the same Activity class gets a
        // new helper, and with it a fresh ActionUtil and an empty mapText.
        if (getCustom == null || getCustom.mContext != context) {
            getCustom = new GetCustomItemView(context, models);
        } else {
            model = models;
        }
        return getCustom;
    }

    /**
     * No cache check: every call builds a new instance, replaces the cached one and resets
     * mapText.
     */
    public static GetCustomItemView newInstance(Context context,
                                                ConfigModel models, Map<String, TextView> map) {
        getCustom = new GetCustomItemView(context, models, map);
        return getCustom;
    }


    /*
     * 设置view--按钮
     */
    public View getButtonView(final int i) {
        //解析xml文件
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_button, null);
        //控件id
        view.setTag(model.viewDesign.body.formView.components.get(i).id);

        // The label may contain HTML and is rendered through Html.fromHtml.
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        //内容
        tvTitle.setText(Html.fromHtml(model.viewDesign.body.formView.components
                .get(i).lable));
        ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);

        //图片显示
        ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg);
        //内部显示文字
        TextView tvRight = (TextView) view.findViewById(R.id.tvRight);

        // iconType "1" means iconUrl is an image address loaded by ImageLoader. Otherwise iconUrl
        // is the key into IndexDictionaries (String.valueOf turns a null iconUrl into "null").
        String iconType = model.viewDesign.body.formView.components.get(i).iconType;
        String iconUrl = model.viewDesign.body.formView.components.get(i).iconUrl;
        //iconType 1为 图片地址
        if ("1".equals(String.valueOf(iconType))) {
            ImageLoader.getInstance().displayImage(String.valueOf(iconUrl),
                    ivImg, MyApplication.options);
        } else {
            ivImg.setImageResource(new IndexDictionaries()
                    .getMapV(String.valueOf(iconUrl)));
        }
        //对齐格式
        if ("top".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.TOP);
        } else if ("center".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.CENTER);
        } else if ("bottom".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.BOTTOM);
        }

        // Only the exact string "false" makes the row read-only, with the arrow hidden and no
        // listener. Any other value makes the whole row clickable.
        if ("false".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).isEdited))) {
            ivNext.setVisibility(View.INVISIBLE);
        } else {
            final ConfigModel.ViewDesign.Body.FormView.Components components =
                    model.viewDesign.body.formView.components.get(i);
            // The checks use contains and run in order, so any onClick containing "close" opens
            // the logout dialog even if it also names another action. editPwd and the final branch
            // both end in setOnclick. onClick must not be null here, because contains is called on
            // it.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    //判断点击关闭
                    if (components.onClick.contains("close")) {
                        // The listener given to this dialog performs the full logout.
                        final DialogUtil dialogUtil = new DialogUtil(((CommonActivitySupport) mContext));
                        dialogUtil.setOnClick(new View.OnClickListener() {

                            // Runs in this order: clear preferences and the application's data and
                            // config caches, reset the gesture and fingerprint lock flags, clear
                            // the disc and memory image caches, close the chat connection, dismiss
                            // the dialog, log out of the VSG state, open IndexActivity, drop the
                            // cached helper, then finish the current activity.
                            @Override
                            public void onClick(View v) {
                                // 清除缓存
                                SPUtil.clear(mContext);
                                MyApplication.removeCaching();
                                MyApplication.removeConfigCaching();
                                //重置手势，指纹等状态
                                ShareUtils.setIsLock(mContext, false);
                                ShareUtils.setIsFingerprintLock(mContext, false);
                                //清除图片缓存
                                ImageLoader.getInstance().clearDiscCache();
                                ImageLoader.getInstance().clearMemoryCache();
                                //断开即时通讯
                                XmppConnectTool.closeConnection();

                                dialogUtil.dismiss();
                                ((MyApplication) ((CommonActivitySupport) mContext)
                                        .getApplication()).logoutVSGState((CommonActivitySupport) mContext);
                                //回到首页
                                mContext.startActivity(new Intent(
                                        mContext, IndexActivity.class));
                                // The cached helper still refers to the activity being finished,
                                // so it is cleared here. The next newInstance call will then
                                // create a new one.
                                getCustom = null;
                                ((CommonActivitySupport) mContext).finish();
                            }
                        });
                        dialogUtil.viewInfo(R.layout.dialog_cancel, "确定要退出登录并且清除所有缓存吗?", true, 0);

                    } else if (components.onClick.contains("editPwd")) {
                        actionUtil.setOnclick(components.onClick);
                    } else if (components.onClick.contains("openRSView")) {
                        actionUtil.getConfigInfo(components.onClick, "");
                    } else {
                        // onClick为按钮返回值
                        actionUtil.setOnclick(components.onClick);
                    }

                }
            });
        }
        return view;
    }

    /*
     * 自定义按钮 <非基本格式>
     *
     */
    public View getOnClickButtonView(final int i) {
        // Unlike getButtonView, this row has no isEdited check, and the listener is set on the
        // title text alone, not on the whole row.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_onclick_button, null);

        view.setTag(model.viewDesign.body.formView.components.get(i).id);
        //内容TextView
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        //设置 文字颜色，背景等
        if (!TextUtils.isEmpty(model.viewDesign.body.formView.components
                .get(i).fontColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a known colour
            // name. Any other non-empty string throws IllegalArgumentException.
            tvTitle.setTextColor(Color.parseColor(model.viewDesign.body.formView.components
                    .get(i).fontColor));
        }
        if (!TextUtils.isEmpty(model.viewDesign.body.formView.components
                .get(i).backgroundColor)) {
            view.setBackgroundColor(Color.parseColor(model.viewDesign.body.formView.components
                    .get(i).backgroundColor));
        }
        //获取内容
        if (model.viewDesign.body.formView.components.get(i).value != null
                && !model.viewDesign.body.formView.components
                .get(i).value.contains("[")) {
            // A value that contains "[" is not shown. Example: "Save" is displayed, "[x]" leaves
            // the layout's text, and null falls through to defaultValue below.
            tvTitle.setText(model.viewDesign.body.formView.components
                    .get(i).value);
        }
        // Covers both null and "". Runs after the check above, so an empty value always ends up
        // showing defaultValue.
        if (TextUtils.isEmpty(model.viewDesign.body.formView.components
                .get(i).value)) {
            tvTitle.setText(model.viewDesign.body.formView.components
                    .get(i).defaultValue);
        }
        //是否显示控件
        if ("false".equals(model.viewDesign.body.formView.components.get(i).isShow)) {
            view.setVisibility(View.GONE);
        }
        //点击事件
        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);
        // Actions containing openRSView go through getConfigInfo with an empty id, and every other
        // action goes to setOnclick.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否为  openRSView
                if (components.onClick.contains("openRSView")) {
                    actionUtil.getConfigInfo(components.onClick, "");
                } else {
                    actionUtil.setOnclick(components.onClick);
                }
            }
        });
        return view;
    }

    //设置Html文字
    public View getHtmlText(final int i) {

        // Same colour and visibility rules as getOnClickButtonView, plus a font size, five
        // alignment options and margins.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_htmltext, null);
        view.setTag(model.viewDesign.body.formView.components.get(i).id);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        if (!TextUtils.isEmpty(model.viewDesign.body.formView.components
                .get(i).fontColor)) {
            tvTitle.setTextColor(Color.parseColor(model.viewDesign.body.formView.components
                    .get(i).fontColor));
        }
        if (!TextUtils.isEmpty(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).fontSize))) {
            // fontSize must be a whole number, so "14" works and "14.5" throws
            // NumberFormatException. The one-argument setTextSize reads it in sp.
            tvTitle.setTextSize(Integer.parseInt(StringUtil.getString(model.viewDesign.body.formView.components
                    .get(i).fontSize)));
        }

        if (!TextUtils.isEmpty(model.viewDesign.body.formView.components.get(i).backgroundColor)) {
            view.setBackgroundColor(Color.parseColor(model.viewDesign.body.formView.components.get(i).backgroundColor));
        }
        //设置内容
        if (!model.viewDesign.body.formView.components
                .get(i).value.contains("[")) {
            // value is dereferenced without a null check, so this component type needs a non-null
            // value. As in getOnClickButtonView, text containing "[" is not rendered.
            tvTitle.setText(Html.fromHtml(model.viewDesign.body.formView.components
                    .get(i).value));
        }
        if ("false".equals(model.viewDesign.body.formView.components.get(i).isShow)) {
            view.setVisibility(View.GONE);
        }
        //设置对齐方式
        if ("top".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.TOP);
        } else if ("center".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.CENTER);
        } else if ("bottom".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.BOTTOM);
        } else if ("left".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.LEFT);
        } else if ("right".equals(StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).valign))) {
            tvTitle.setGravity(Gravity.RIGHT);
        }

        // Margins are configured as dp strings. An empty string means 0. Example: leftMargin "10"
        // becomes dip2px(10) pixels, and the other three sides become 0 if they are unset.
        String leftit = StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).leftMargin);
        String bottomit = StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).bottomMargin);
        String topit = StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).topMargin);
        String rightit = StringUtil.getString(model.viewDesign.body.formView.components
                .get(i).rightMargin);


        int left = 0;
        int bottom = 0;
        int top = 0;
        int right = 0;
        if (!TextUtils.isEmpty(leftit)) {
            left = Integer.parseInt(leftit);
        }
        if (!TextUtils.isEmpty(bottomit)) {
            bottom = Integer.parseInt(bottomit);
        }
        if (!TextUtils.isEmpty(topit)) {
            top = Integer.parseInt(topit);
        }
        if (!TextUtils.isEmpty(rightit)) {
            right = Integer.parseInt(rightit);
        }
        // The cast requires tvTitle's parent in view_htmltext to be a RelativeLayout. The params
        // object is changed in place, then set again so the view takes the new margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        //设置边距
        layoutParams.setMargins(windowsManagerUtil.dip2px(left), windowsManagerUtil.dip2px(top),
                windowsManagerUtil.dip2px(right), windowsManagerUtil.dip2px(bottom));
        // 将新的布局参数应用到View
        tvTitle.setLayoutParams(layoutParams);
        return view;
    }

    //电话
    public View getCallPhone(final int i) {
        // Shows label and value. Unless isEdited is "false", it also shows a call button that
        // opens the dialer.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_callphone, null);
        //显示label
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        //显示value
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        //电话按钮
        TextView tvCallPhone = (TextView) view.findViewById(R.id.tvCallPhone);
        //信息
        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);

        //id放入view
        view.setTag(components.id);
        //设置lable
        tvTitle.setText(StringUtil.getString(components.lable));
        //设置value
        tvContent.setText(StringUtil.getString(components.value));
        //id放入view
        tvContent.setTag(components.id);

        // Only the exact string "false" hides the call button. Otherwise the listener reads
        // components.value when clicked.
        if ("false".equals(components.isEdited)) {
            tvCallPhone.setVisibility(View.GONE);
        } else {
            //设置 只有按钮 打电话按钮
            tvCallPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
                    // Example: value "12345" gives the URI "tel:12345".
                    intent.setData(Uri.parse("tel:"
                            + StringUtil.getString(components.value)));
                    mContext.startActivity(intent);
                }
            });

        }
        return view;
    }

    //显示内容 （号码）
    public View getPhoneBookText(final int i, final Map<String, Object> map) {

        // map is the contact record for this row. Its cractName, cractCode, cractMobile,
        // crActAndVirnum, cractOfficeNum and cractOfficeShort entries feed the chat and
        // save-contact buttons.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_phonebookdetail, null);
        TextView phoneNumberTv = (TextView) view.findViewById(R.id.tv_phonenumber);
        TextView tvTitle = (TextView) view.findViewById(R.id.phonenumber);

        RelativeLayout saveBtn = (RelativeLayout) view.findViewById(R.id.rl_save_phone);
        RelativeLayout  copyBtn = (RelativeLayout) view.findViewById(R.id.rl_copy_phone);

        RelativeLayout imBtn = (RelativeLayout) view.findViewById(R.id.layout_sendmessage);
        RelativeLayout  phoneCall = (RelativeLayout) view.findViewById(R.id.calllo);
        RelativeLayout  msCall = (RelativeLayout) view.findViewById(R.id.sendmsglo);


        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);
        view.setTag(components.id);

        //设置 号码文字
        phoneNumberTv.setText(StringUtil.getString(components.lable));
        //设置内容
        tvTitle.setText(("".equals(StringUtil.getString(components.value)) ? "未填写"
                : StringUtil.getString(components.value)));
        //获取功能操作
        String func = components.plusFunc;


        // plusFunc is a free-form string matched by substring, and each token found shows its
        // button. Example: "phone,copy" shows the call and copy buttons. The "email" token
        // controls the chat button imBtn.
        if (!TextUtils.isEmpty(func) && !"null".equals(func)) {
            //判断功能操作
            if(func.contains("ems")){
                msCall.setVisibility(View.VISIBLE);
            }
            if(func.contains("copy")){
                copyBtn.setVisibility(View.VISIBLE);
            }
            if(func.contains("email")){
                imBtn.setVisibility(View.VISIBLE);
            }
            if(func.contains("save")){
                saveBtn.setVisibility(View.VISIBLE);
            }
            if(func.contains("phone")){
                phoneCall.setVisibility(View.VISIBLE);
            }

        }

        // Runs after the plusFunc checks, so an empty value hides all five buttons whatever
        // plusFunc says.
        if (TextUtils.isEmpty(StringUtil.getString(components.value))) {
            msCall.setVisibility(View.GONE);
            copyBtn.setVisibility(View.GONE);
            imBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            phoneCall.setVisibility(View.GONE);
        }

        phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"
                        + StringUtil.getString(components.value)));
                mContext.startActivity(intent);
            }
        });
        // With CONFIGCODE 10000 this opens a configured compose view, passing the contact's name
        // and code joined by "&&&". Otherwise it opens ToChatActivity with the lower-cased code
        // plus a fixed suffix. Example: code "AB12" becomes "ab12@fydj".
        imBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.CONFIGCODE == 10000) {
                    String value = map.get("cractName") + "&&&" + map.get("cractCode");

                    String oClick = "openRSView('YHZXJLTT','撰写','inputSelectPeopleID=" + value + "')";
                    ActionUtil actionUtil = new ActionUtil((Activity) mContext);
                    actionUtil.getConfigInfo(oClick, "");
                } else {
                    Intent intent = new Intent(mContext, ToChatActivity.class);
                    intent.putExtra("friendName1", String.valueOf(map.get("cractCode")).toLowerCase() + "@fydj");
                    intent.putExtra("receiveName", String.valueOf(map.get("cractName")));
                    intent.putExtra("configCode", MyApplication.CONFIGCODE);
                    mContext.startActivity(intent);
                }
            }
        });
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the value.
        msCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_SENDTO);
                intent1.setData(Uri.parse("smsto:"
                        + StringUtil.getString(components.value)));
                mContext.startActivity(intent1);
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the android.content ClipboardManager, whose setText stores plain text.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(StringUtil.getString(components.value));
                Toast.makeText(mContext,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a contact with two mobile entries and two work-phone entries taken from
                // map. Nothing is saved when the name is empty. The toast reports the boolean that
                // addContact returns.
                ContactUtil.ContactEntity entity = new ContactUtil.ContactEntity();
                entity.setName(StringUtil.getString(map.get("cractName")));
                List<String> mobile = new ArrayList<>();
                mobile.add(StringUtil.getString(map.get("cractMobile")));
                mobile.add(StringUtil.getString(map.get("crActAndVirnum")));
                entity.setMobile(mobile);

                List<String> worePhone = new ArrayList<>();
                worePhone.add(StringUtil.getString(map.get("cractOfficeNum")));
                worePhone.add(StringUtil.getString(map.get("cractOfficeShort")));
                entity.setWorkPhone(worePhone);

                if (!TextUtils.isEmpty(entity.getName())){
                    boolean isSuccess = ContactUtil.addContact(mContext, entity);
                    ToastUtils.showShortToast(mContext,"保存联系人" + (isSuccess?"成功":"失败"));
                }
            }
        });
        return view;
    }

    /*
* 时间、浏览选人控件
*/
    public View getSelectedView(final int i) {

        // Shows a label and a one-line value with a hint. When the row is editable, a click asks
        // ActionUtil to open the configured picker, passing this component's id.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_timeview, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);

        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);
        //设置id
        tvContent.setTag(components.id);
        view.setTag(components.id);
        // 设置Lable
        tvTitle.setText(components.lable);
        // 设置内容
        tvContent.setText(components.value);
        tvContent.setHint(components.defaultValue);

        // A single line with a middle ellipsis keeps both ends of a long selection visible.
        tvContent.setLines(1);
        tvContent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Lets the holder of peopleMapText find this row's content view by component id. A later
        // row with the same id replaces the earlier entry.
        if (peopleMapText != null) {
            peopleMapText.put(model.viewDesign.body.formView.components
                    .get(i).id, tvContent);
        }

        if ("false".equals(components.isEdited)) {
            ivNext.setVisibility(View.INVISIBLE);
        } else {
            ivNext.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Unlike the button rows, the component id is passed as the second argument,
                    // so the action is tied to this row.
                    actionUtil.getConfigInfo(components.onClick, components.id);
                }
            });

        }
        return view;
    }

    /*
* 地址选择
*/
    public View getSelectedLocationView(final int i) {

        // Built exactly like getSelectedView from the same layout. The two differ only in which
        // component type the caller maps to them.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_timeview, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);

        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);
        tvContent.setTag(components.id);
        view.setTag(components.id);
        tvTitle.setText(components.lable);
        tvContent.setText(components.value);
        tvContent.setHint(components.defaultValue);
        tvContent.setLines(1);
        tvContent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        if (peopleMapText != null) {
            peopleMapText.put(model.viewDesign.body.formView.components
                    .get(i).id, tvContent);
        }
        if ("false".equals(components.isEdited)) {
            ivNext.setVisibility(View.INVISIBLE);
        } else {
            ivNext.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    actionUtil.getConfigInfo(components.onClick, components.id);
                }
            });
        }
        return view;
    }

    /*
     * 单选控件
     */
    public View getRadioTerm(final int i, final CustomXmlListView customXmlListView) {
        // items takes the form "code=text=action;code=text=action". Each entry becomes a child row
        // whose hint is the text part. Without items, only the title row is returned.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_term, null);
        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.llTerm);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(components.lable);
        view.setTag(components.id);
        if (components.items == null) {
            return view;
        }
        String[] str = components.items.split(";");
        for (int j = 0; j < str.length; j++) {
            View childView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_term_item, null);
            final TextView childTV = (TextView) childView
                    .findViewById(R.id.tvItem);
            // An entry without "=" shows a toast and stops the loop. Entries already added stay,
            // and the rest are skipped.
            if(str[j].indexOf("=")==-1){
                Toast.makeText(mContext, "Items配置错误", Toast.LENGTH_SHORT).show();
                return view;
            }
            // The limit -1 keeps trailing empty strings, so "A=" still yields an element [1], here
            // the empty string.
            childTV.setHint(str[j].split("=", -1)[1]);
            layout.addView(childView);
            final String finalStr = str[j];
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String item = finalStr.split("=")[0];
                    String selectedText = "";
                    // selectedText ends as the text of the first selected item that shows something,
                    // or "" if none does.
                    for (String key : mapText.keySet()) {
                        selectedText = mapText.get(key).getText().toString();
                        if (!"".equals(selectedText)) {
                            break;
                        }
                    }

                    // Plain & evaluates both sides, which have no side effects. The result is true
                    // when some item is already registered and this item is not one of them.
                    boolean otherItemSelected = mapText.size() > 0
                            & !mapText.containsKey(item);

                    // A confirmation is needed only when another item is registered and at least
                    // one registered view shows text. Otherwise the choice is applied at once in
                    // the else branch.
                    if (!"".equals(selectedText) & otherItemSelected) {
                        final DialogUtil dialog = new DialogUtil(mContext);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //清空
                                for (String key : mapText.keySet()) {
                                    mapText.get(key).setText("");
                                }
                                mapText.clear();
                                if (peopleMapText != null) {
                                    peopleMapText.put(components.id, childTV);
                                }
                                //处理值
                                int index1 = finalStr.indexOf("=");
                                if (index1 != -1) {
                                    int index2 = finalStr.indexOf("=",
                                            index1 + 1);
                                    String onClickStr = finalStr
                                            .substring(index2 + 1);
                                    ChangeValue changeValue = new ChangeValue(onClickStr, customXmlListView).invoke();
                                    // A malformed key=value pair aborts here. The old selection is
                                    // already cleared, peopleMapText already holds the new item but
                                    // mapText does not, and the dialog stays open.
                                    if (changeValue.isAborted()) return;
                                    onClickStr = changeValue.getOnClickStr();
                                    //发请求查询
                                    actionUtil.getConfigInfo(onClickStr,
                                            components.id);


                                }
                                // After confirmation mapText holds only the newly chosen item.
                                mapText.put(item, childTV);
                                dialog.dismiss();
                            }
                        });
                        dialog.viewInfo(R.layout.dialog_cancel,
                                "您已选择了其他选项，确定重新选择吗？", true, 0);
                    } else {
                        //存值
                        int index1 = finalStr.indexOf("=");
                        // Same action handling as the dialog path, with no clearing: the clicked
                        // item is added next to any registered items that show no text.
                        if (index1 != -1) {
                            int index2 = finalStr.indexOf("=", index1 + 1);
                            String onClickStr = finalStr
                                    .substring(index2 + 1);

                            ChangeValue changeValue = new ChangeValue(onClickStr, customXmlListView).invoke();
                            if (changeValue.isAborted()) return;
                            onClickStr = changeValue.getOnClickStr();
                            //发请求查询
                            actionUtil.getConfigInfo(onClickStr,
                                    components.id);

                        }
                        mapText.put(item, childTV);
                    }
                    // Runs as soon as the item is clicked when no confirmation is needed. With the
                    // dialog, peopleMapText is updated only once the reselect is confirmed.
                    if (peopleMapText != null && !(!"".equals(selectedText) & otherItemSelected)) {
                        peopleMapText.put(components.id, childTV);
                    }
                }
            });
        }
        return view;
    }


    /*
     * 地图控件
     */
    public View getMapView(final int i) {
        // Inflates the location layout and publishes its map view, address text, container and
        // icon to static fields of FromActivity, which drives them. A view the layout lacks leaves
        // the previous static value in place, and the last map row inflated wins.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.location_layout, null);
        final ConfigModel.ViewDesign.Body.FormView.Components components =
                model.viewDesign.body.formView.components.get(i);
        TextView address_tv = (TextView) view.findViewById(R.id.address_tv);
        TextureMapView mapview = (TextureMapView) view.findViewById(R.id.mapview);
        MapContainer mapContainer = (MapContainer)view.findViewById(R.id.map_container);
        ImageView image = (ImageView) view.findViewById(R.id.location_iv);
        if(mapview != null){
            FromActivity.mapView = mapview;
        }
        if(address_tv != null){
            FromActivity.addressTv = address_tv;
        }
        if(mapContainer != null){
            FromActivity.mapContainer = mapContainer;
        }
        if(image != null){
            FromActivity.imageIcon = image;
        }
        view.setTag(components.id);

        return view;
    }


    /**
     * Fills "[this.tag]" placeholders in a radio item's action from inputDialog fields in the
     * list. isAborted() returns true when the action must not be sent.
     */
    private class ChangeValue {
        /**
         * Set by invoke on every return path, so it reflects only the latest call.
         */
        private boolean aborted;
        private String onClickStr;
        private CustomXmlListView customXmlListView;

        public ChangeValue(String onClickStr, CustomXmlListView customXmlListView) {
            this.onClickStr = onClickStr;
            this.customXmlListView = customXmlListView;
        }

        boolean isAborted() {
            return aborted;
        }

        public String getOnClickStr() {
            return onClickStr;
        }

        /**
         * Elements from index 2 on are read as key=value pairs. A value such as "[this.f1]" gives
         * the tag "f1". If llContent holds a RelativeLayout with that tag and mapType marks it as
         * inputDialog, every occurrence of "[this.f1]" in the action is replaced with
         * peopleMapValue's entry, or with "" if there is none.
         */
        public ChangeValue invoke() {
            String[] array = StringUtil.subTxtArray(onClickStr);
            if (array != null && array.length > 2) {
                for (int i = 2; i < array.length; i++) {
                    // A pair without "=" shows a toast and aborts. The action must then not be
                    // sent.
                    if (array[i].indexOf("=") == -1) {
                        ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                        aborted = true;
                        return this;
                    }
                    // split drops trailing empty strings, so "name=" gives a single element. That
                    // aborts without a toast.
                    if (array[i].split("=").length < 2) {
                        aborted = true;
                        return this;
                    }
                    // Example: "name=[this.f1]" gives the tag "f1". For "a=b=c" only "b" is used.
                    String tag = array[i].split("=")[1].replace("[this.", "").replace("]", "");

                    RelativeLayout relativeLayout = (RelativeLayout) customXmlListView.llContent.findViewWithTag(tag);
                    if (relativeLayout != null) {
                        LogUtil.e("TAG", "+++++tag=" + tag);
                        if (customXmlListView.mapType.containsKey(tag)) {
                            // The mapType entry for an inputDialog tag must be a
                            // FromSubmitConfigModel, or this cast throws.
                            if ("inputDialog".equals(((FromSubmitConfigModel) customXmlListView.mapType.get(tag)).action)) {
                                if (customXmlListView.peopleMapValue.get(tag) != null) {
                                    onClickStr = onClickStr.replace(array[i].split("=")[1], String.valueOf(customXmlListView.peopleMapValue.get(tag)));
                                } else {
                                    onClickStr = onClickStr.replace(array[i].split("=")[1], "");
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no pair failed, so the caller may send the rewritten action.
            aborted = false;
            return this;
        }

    }


}
