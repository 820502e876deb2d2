package com.example.risenstapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.GetCustomItemView;
import com.example.risenstapp.util.NetworkAvailable;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Map;

/**
 * Renders a form from a ConfigModel into llContent, plus an optional logo header, voice button and
 * bottom toolbar. It also builds submit URLs from the values typed into that form.
 */
public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath, PushFromActivity.PhotoPath, XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal, FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData, FromActivity.HeadBarBackOnClick {
    Activity mContext;
    private InitListener mInitListener;
    View view;

    WindowsManagerUtil wmUtil;
    LinearLayout llFootView;
    ActionUtil actionUtil;

    private IndexDictionaries dictionaries;
    private ImageView ivLogo;
    private TextView tvLogoTitle;
    private RelativeLayout rlLogo;
    private String isSpeech;

    /**
     * Keyed by component id. setAdapter adds to it without clearing, so entries from earlier calls
     * stay, and a repeated id keeps the last component.
     */
    public Map<String, FromSubmitConfigModel> mapType;
    public Map<String, TextView> peopleMapText;

    /**
     * Builds the submit URL from a form button's onClick and sends it. Entries from index 2 of
     * subTxtArray are key=value parameters. "[this.id]" values are filled from the matching form
     * field, and an empty plain text field stops the submit with a toast.
     */
    private void sendButtonSubmit(ConfigModel.ViewDesign.Body.FormView.Components config) {
        String backUrl = config.onClick;
        String[] backBtn = actionUtil.subTxtArray(config.onClick);
        String requireField = config.requireField;
        if (backBtn.length > 2) {
            for (int i = 2; i < backBtn.length; i++) {
                LogUtil.e("CustomXmlListView", "===" + backBtn[i]);
                if (backBtn[i].indexOf("=") == -1) {
                    if(!config.onClick.contains("openWebView")) {
                        ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                        return;
                    }
                } else {
                    if(backBtn[i].contains("this")){
                        // The value part names the form field. For example, "title=[this.memo]"
                        // gives the tag "memo". split keeps only the text between the first and
                        // second "=". An entry ending in "=" has no [1] and throws
                        // ArrayIndexOutOfBoundsException.
                        String tag = backBtn[i].split("=")[1].replace("[this.","").replace("]","");
                        // Finds the row whose tag setAdapter set to this component id. A missing
                        // row leaves the placeholder for getIntentValue.
                        RelativeLayout rlInput = llContent.findViewWithTag(tag);
                        if(rlInput != null){
                            if (mapType.containsKey(tag)) {
                                FromSubmitConfigModel fromSubmit = mapType.get(tag);
                                if ("inputEditText".equals(fromSubmit.action)) {
                                    EditText etInput = (EditText) rlInput.getChildAt(0);
                                    if(TextUtils.isEmpty(etInput.getText().toString())){
                                        ((CommonActivitySupport) mContext).toast("内容不能为空！");
                                        return;
                                    }
                                    backUrl = backUrl.replace(backBtn[i].split("=")[1],etInput.getText().toString());
                                }else if ("inputTextarea".equals(fromSubmit.action)) {
                                    EditText etInput = (EditText) rlInput.getChildAt(1);
                                    // requireField is a comma list of component ids. The id is
                                    // required if it is the whole list or sits next to a comma, as
                                    // "memo" does in "title,memo". String.valueOf turns a null
                                    // list into "null", which matches no real id.
                                    boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                    boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                    boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                    if ((a | b | c) & etInput.getText().toString().trim().length() == 0) {
                                        ((CommonActivitySupport) mContext).toast(fromSubmit.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                    }else {
                                        // ASCII commas in the typed text become full-width "，"
                                        // before going into backUrl.
                                        backUrl = backUrl.replace(backBtn[i].split("=")[1], etInput.getText().toString().replace(",","，"));
                                    }
                                }else if ("uploadPicture".equals(fromSubmit.action)) {
                                    boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                    boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                    boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                    if ((a | b | c) & "".equals(MyApplication.filePath)) {
                                        ((CommonActivitySupport) mContext).toast("图片不能为空!");
                                    }else{
                                        backUrl = backUrl.replace(backBtn[i].split("=")[1], MyApplication.filePath);
                                    }
                                }
                            }
                        }
                    }
                    // For an entry already filled from a form field, backBtn[i] no longer occurs
                    // in backUrl, so this replace only changes entries left untouched above. Every
                    // entry with "=" still reaches it.
                    String value = getIntentValue(backBtn[i]);
                    backUrl = backUrl.replace(backBtn[i], value);
                }
            }
        }
        if (config.onClick.contains("[this.itemId]")) {
            // getStringExtra returns null when "onclickItemId" is absent, and String.replace
            // throws NullPointerException on a null replacement.
            backUrl = backUrl.replace("[this.itemId]", mContext.getIntent().getStringExtra("onclickItemId"));
        }
        // openRSView targets go straight to getConfigInfo and skip the empty-onClick and
        // attachment checks below.
        if (config.onClick.contains("openRSView")) {
            actionUtil.getConfigInfo(backUrl, mContext.getIntent().getStringExtra("onclickItemId"));
        } else {
            if ("".equals(config.onClick)) {
                ((CommonActivitySupport) mContext).toast("参数配置错误!");
            } else {
                Log.e("FileSize", "attachment = " + attachment);
                Log.e("FileSize", "attachmentALL = " + attachmentALL);
                // Submit waits until every counted attachment is uploaded. For example, 2 of 3
                // done shows the dialog and keeps the counters.
                if (attachment < attachmentALL) {
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("附件未上传完，请稍候提交！").setNegativeButton("确定", null).show();
                } else {
                    // The counters go back to zero only when the submit goes ahead.
                    attachment = 0;
                    attachmentALL = 0;
                    actionUtil.setOnclick(backUrl, mContext.getIntent().getStringExtra("onclickItemId"), null, "", "");
                }
            }
        }
    }

    /**
     * Same flow for the header bar's right button, reading text, picture and location fields. Each
     * failed check here returns before anything is sent.
     */
    @Override
    public void headBarButtonSubmit(ConfigModel.ViewDesign.Top.RightButton rightButton) {
        String backUrl = rightButton.onClick;
        String[] backBtn = actionUtil.subTxtArray(rightButton.onClick);
        String requireField = rightButton.requireField;
        if (backBtn.length > 2) {
            for (int i = 2; i < backBtn.length; i++) {
                // There is no openWebView exemption here: any entry without "=" cancels the whole
                // submit.
                if (backBtn[i].indexOf("=") == -1) {
                    ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                    return;
                } else {
                    // Unlike sendButtonSubmit, every entry with "=" is looked up as a field, with
                    // or without "this". For a plain value the tag is the value itself, so
                    // "type=2" looks for a row tagged "2".
                    String tag = backBtn[i].split("=")[1].replace("[this.","").replace("]","");
                    RelativeLayout rlInput = llContent.findViewWithTag(tag);
                    if(rlInput != null){
                        if (mapType.containsKey(tag)) {
                            FromSubmitConfigModel fromSubmit = mapType.get(tag);
                            if ("inputEditText".equals(fromSubmit.action)) {
                                EditText etInput = (EditText) rlInput.getChildAt(0);
                                if(TextUtils.isEmpty(etInput.getText().toString())){
                                    ((CommonActivitySupport) mContext).toast("内容不能为空！");
                                    return;
                                }
                                backUrl = backUrl.replace(backBtn[i].split("=")[1],etInput.getText().toString());
                            }else if ("inputTextPicture".equals(fromSubmit.action)) {
                                EditText etInput = (EditText) rlInput.getChildAt(0);
                                if(TextUtils.isEmpty(etInput.getText().toString())){
                                    ((CommonActivitySupport) mContext).toast("内容不能为空!");
                                    return;
                                }
                                backUrl = backUrl.replace(backBtn[i].split("=")[1],etInput.getText().toString().replace(",","，"));
                            } else if ("uploadPicture".equals(fromSubmit.action)) {
                                boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                // Here a required picture with an empty MyApplication.filePath
                                // stops the submit.
                                if ((a|b|c) & "".equals(MyApplication.filePath)) {
                                    ((CommonActivitySupport) mContext).toast("图片不能为空!");
                                    return;
                                }else{
                                    backUrl = backUrl.replace(backBtn[i].split("=")[1], MyApplication.filePath);
                                }
                            }else if ("inputLocationText".equals(fromSubmit.action)) {
                                // Location rows hold their text in child 1 and text rows in child
                                // 0. The index must match the row layout built for that component.
                                TextView etInput = (TextView) rlInput.getChildAt(1);
                                boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                if ((a | b | c) & TextUtils.isEmpty(etInput.getText().toString())) {
                                    ((CommonActivitySupport) mContext).toast("内容不能为空!");
                                    return; // 录入内容为空
                                } else {
                                    backUrl = backUrl.replace(backBtn[i].split("=")[1], etInput.getText().toString());
                                }
                            }
                        }
                    }
                    String value = getIntentValue(backBtn[i]);
                    backUrl = backUrl.replace(backBtn[i], value);
                }
            }
        }
        if (rightButton.onClick.contains("[this.itemId]")) {
            backUrl = backUrl.replace("[this.itemId]", mContext.getIntent().getStringExtra("onclickItemId"));
        }
        if (rightButton.onClick.contains("openRSView")) {
            actionUtil.getConfigInfo(backUrl, mContext.getIntent().getStringExtra("onclickItemId"));
        } else {
            if ("".equals(rightButton.onClick)) {
                ((CommonActivitySupport) mContext).toast("参数配置错误!");
            } else {
                if (attachment < attachmentALL) {
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("图片未上传完，请稍候提交！").setNegativeButton("确定", null).show();
                } else {
                    attachment = 0;
                    attachmentALL = 0;
                    actionUtil.setOnclick(backUrl, mContext.getIntent().getStringExtra("onclickItemId"), null, "", "");
                }
            }
        }
    }

    /**
     * Holds one row per component, each tagged with its component id.
     */
    public LinearLayout llContent;

    public void clearContentView() {
        this.llContent.removeAllViews();
    }

    /**
     * Null views are ignored.
     */
    public void addContentView(View inflate) {
        if (inflate != null) {
            llContent.addView(inflate);
        }
    }

    /**
     * These are static, so every instance shares one pair of counters. setAdapter and an accepted
     * submit reset both.
     */
    public static int attachment = 0;
    public static int attachmentALL = 0;

    /**
     * @param configModel block界面布局的对象
     *                    调用方式 instance.setAdapter(configModel);
     */
    public void setAdapter(ConfigModel configModel) {
        this.setAdapter(configModel, true, null);
    }

    /**
     * @param configModel block界面布局的对象
     * @param needClearUI 是否先清空已有组件
     * @param results     phoneBookText组件使用的数据
     *                    调用方式 instance.setAdapter(configModel,false,result);
     */
    public void setAdapter(final ConfigModel configModel, boolean needClearUI, final Map<String, Object> results) {
        // The counters reset on every build, so uploads counted for an earlier form do not block
        // this one.
        attachment = 0;
        attachmentALL = 0;
        // Clearing happens before the null check, so a null config with needClearUI still empties
        // the form.
        if (needClearUI) llContent.removeAllViews();
        if (configModel == null) {
            return;
        }
        for (int i = 0; i < configModel.viewDesign.body.formView.components.size(); i++) {
            FromSubmitConfigModel fromSubmit = new FromSubmitConfigModel();
            fromSubmit.action = configModel.viewDesign.body.formView.components.get(i).component;
            fromSubmit.mFrom = configModel.viewDesign.body.formView.components.get(i).id;
            fromSubmit.mTitle = configModel.viewDesign.body.formView.components.get(i).lable;
            fromSubmit.inputRule = configModel.viewDesign.body.formView.components.get(i).inputRule;
            fromSubmit.scanReslutId = configModel.viewDesign.body.formView.components.get(i).scanReslutId;
            mapType.put(configModel.viewDesign.body.formView.components.get(i).id, fromSubmit);
            View view = null;

            // A null isShow becomes "null". Only the exact text "false" hides the row.
            String isShow = String.valueOf(configModel.viewDesign.body.formView.components.get(i).isShow);
            if ("inputButton".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getButtonView(i);
            } else if ("inputCallPhone".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getCallPhone(i);
            } else if ("phoneBookText".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getPhoneBookText(i, results);
            } else if ("inputSelectedType".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getSelectedView(i);
            } else if ("inputRadioTerm".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getRadioTerm(i, this);
            } else if ("selectLocation".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getSelectedLocationView(i);
            } else if ("NewButton".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getOnClickButtonView(i);
            } else if ("htmlText".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getHtmlText(i);
            } else if (!"".equals(FromActivity.inputSelectPeopleID) && "inputSelectPeople".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = getContentView(i, configModel.viewDesign.body.formView.components.get(i).component, configModel.viewDesign.body.formView.components.get(i).id
                        , FromActivity.inputSelectPeopleID, configModel.viewDesign.body.formView.components.get(i).lable, configModel.viewDesign.body.formView.components.get(i).isEdited
                        , configModel.viewDesign.body.formView.components.get(i).items
                        , configModel.viewDesign.body.formView.components.get(i).lines
                        , FromActivity.orgUuid, configModel.viewDesign.body.formView.components.get(i).valign
                        , configModel.viewDesign.body.formView.components.get(i).parameter, configModel.viewDesign.body.formView.components.get(i).defaultAction, configModel.viewDesign.body.formView.components.get(i).pictureURL
                        , configModel.viewDesign.body.formView.components.get(i).fontColor, configModel.viewDesign.body.formView.components.get(i).hintText, configModel.viewDesign.body.formView.components.get(i).inputType, configModel.viewDesign.body.formView.components.get(i));
            } else {
                view = getContentView(i, configModel.viewDesign.body.formView.components.get(i).component
                        , configModel.viewDesign.body.formView.components.get(i).id
                        , configModel.viewDesign.body.formView.components.get(i).value
                        , configModel.viewDesign.body.formView.components.get(i).lable
                        , configModel.viewDesign.body.formView.components.get(i).isEdited
                        , configModel.viewDesign.body.formView.components.get(i).items
                        , configModel.viewDesign.body.formView.components.get(i).lines
                        , FromActivity.orgUuid
                        , configModel.viewDesign.body.formView.components.get(i).valign
                        , configModel.viewDesign.body.formView.components.get(i).parameter
                        , configModel.viewDesign.body.formView.components.get(i).defaultAction
                        , configModel.viewDesign.body.formView.components.get(i).pictureURL
                        , configModel.viewDesign.body.formView.components.get(i).fontColor
                        , configModel.viewDesign.body.formView.components.get(i).hintText
                        , configModel.viewDesign.body.formView.components.get(i).inputType
                        , configModel.viewDesign.body.formView.components.get(i));
            }
            if ("false".equals(isShow)) view.setVisibility(GONE);
            if (view != null) {
                // The tag is the component id, which the submit methods pass to findViewWithTag to
                // read the field back.
                view.setTag(configModel.viewDesign.body.formView.components.get(i).id);

                llContent.addView(view);

                TextView tvTitle = null;//控制标题的对象
                if (view.findViewById(R.id.tvTitle) != null) {
                    tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                }
                // String.valueOf lets both null and "" be skipped. Any other text goes to
                // Color.parseColor, which throws IllegalArgumentException if it is not a color
                // such as "#ff0000".
                if (tvTitle != null & !"".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontColor))
                        & !"null".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontColor))) {
                    tvTitle.setTextColor(Color.parseColor(configModel.viewDesign.body.formView.components.get(i).fontColor));
                }
                if (tvTitle != null & !"".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontSize))
                        & !"null".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontSize))) {
                    // fontSize must be a whole number, which setTextSize reads as sp. A value like
                    // "14.5" throws NumberFormatException.
                    tvTitle.setTextSize(Integer.parseInt(configModel.viewDesign.body.formView.components.get(i).fontSize));
                }
                if (!"".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).marginsTop))
                        & !"null".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).marginsTop))) {
                    // These params replace the row's own: width fills the parent, and height is
                    // fixed at wmUtil.dip2px(50) whatever the row holds.
                    LayoutParams layoutParams = new LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            wmUtil.dip2px(50));
                    // marginsTop is used as raw pixels, not dp, so "20" gives a 20 px gap.
                    layoutParams.setMargins(0, Integer.parseInt(configModel.viewDesign.body.formView.components.get(i).marginsTop), 0, 0);
                    view.setLayoutParams(layoutParams);

                }
            }
        }
        // isSpeech is only overwritten when the config sets it, so a value from an earlier call
        // stays in effect.
        if(configModel.viewDesign.body.formView.isSpeech != null) this.isSpeech = configModel.viewDesign.body.formView.isSpeech;
        if("true".equals(isSpeech)){
            xfYunVoice.setVisibility(VISIBLE);
            // The dialog is static and is replaced on every call that turns speech on.
            mIatDialog = new RecognizerDialog(mContext, mInitListener);
            xfYunVoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetworkAvailable.isNetworkAvailable(mContext)){
                        setXfyunSpeech();
                    }else{
                        ((CommonActivitySupport) mContext).toast("当前网络不可用");
                    }
                }
            });
        }
        if (configModel.viewDesign.body.CarouselList != null) {
            rlLogo.setVisibility(VISIBLE);
            // iconType "1" means iconUrl is an image address. Any other value treats it as a key
            // into dictionaries for a local drawable.
            if("1".equals(configModel.viewDesign.body.CarouselList.iconType)){
                ImageLoader.getInstance().displayImage(configModel.viewDesign.body.CarouselList.iconUrl, ivLogo, MyApplication.options);
            }else{
                ivLogo.setImageResource(dictionaries.getMapV(configModel.viewDesign.body.CarouselList.iconUrl));
            }
            tvLogoTitle.setText(configModel.viewDesign.body.CarouselList.title);
            if(configModel.viewDesign.body.CarouselList.fontColor != null && !"".equals(configModel.viewDesign.body.CarouselList.fontColor)) tvLogoTitle.setTextColor(Color.parseColor(configModel.viewDesign.body.CarouselList.fontColor));
        }
        if (configModel.viewDesign.bottom != null && configModel.viewDesign.bottom.toolsBar != null) {
            llFootView.removeAllViews();
            // Up to Count - 1 tools get their own buttons; at Count or more they move into a popup
            // behind one "操作" button. With Count 4, three tools show inline and four use the
            // popup.
            int Count = MyApplication.CONFIGCODE == 10025 || MyApplication.CONFIGCODE == 10053 ? 3 : 4;
            if (configModel.viewDesign.bottom.toolsBar.size() < Count) {
                for (int i = 0; i < configModel.viewDesign.bottom.toolsBar.size(); i++) {
                    final View footBar = getButtonView(i, configModel.viewDesign.bottom.toolsBar.get(i).onClick
                            , configModel.viewDesign.bottom.toolsBar.get(i).caption, mContext.getIntent().getStringExtra("onclickItemId")
                            , configModel.viewDesign.bottom.toolsBar.size(), configModel, configModel.viewDesign.bottom.toolsBar.get(i).requireField);
                    if (footBar != null) llFootView.addView(footBar);
                }
            } else {
                Button button = new Button(mContext);
                button.setText("操作");
                button.setTextSize(16);
                button.setTextColor(Color.parseColor("#ffffff"));
                if (MyApplication.CONFIGCODE == 10019) {
                    button.setBackgroundResource(R.drawable.btn_shapred);
                } else {
                    button.setBackgroundResource(R.drawable.btn_shap);
                }

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(wmUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                button.setLayoutParams(layout);
                llFootView.setVisibility(VISIBLE);
                final int size = configModel.viewDesign.bottom.toolsBar.size();
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WindowsManagerUtil windowsManagerUtil = new WindowsManagerUtil(mContext);
                        View popupWindowView = LayoutInflater.from(mContext).inflate(com.example.risenstapp.R.layout.pop_button, null);
                        // The popup has one 46dp row per tool, so 5 tools give a popup 230dp high.
                        PopupWindow popupwindow = new PopupWindow(popupWindowView, wmUtil.getWindowsWidth(), size * windowsManagerUtil.dip2px(46), true);
                        // A non-null background lets outside touches dismiss the popup on older
                        // Android versions.
                        popupwindow.setBackgroundDrawable(new BitmapDrawable());
                        popupwindow.setFocusable(true);
                        popupwindow.setOutsideTouchable(true);
                        LinearLayout llButton = (LinearLayout) popupWindowView.findViewById(R.id.llButton);
                        // The tool buttons are rebuilt for a new popup on every click.
                        for (int i = 0; i < configModel.viewDesign.bottom.toolsBar.size(); i++) {
                            final View footBar = getButtonView(i, configModel.viewDesign.bottom.toolsBar.get(i).onClick
                                    , configModel.viewDesign.bottom.toolsBar.get(i).caption, mContext.getIntent().getStringExtra("onclickItemId")
                                    , configModel.viewDesign.bottom.toolsBar.size(), configModel, configModel.viewDesign.bottom.toolsBar.get(i).requireField);
                            if (footBar != null) llButton.addView(footBar);
                        }
                        // The popup is raised by 46dp from the bottom of the window.
                        popupwindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, windowsManagerUtil.dip2px(46));//设置layout在PopupWindow中显示的位置
                    }
                });
                llFootView.addView(button);
            }
        }else{
            // Without a toolbar, the voice button is pinned to the bottom-right of its
            // RelativeLayout parent.
            if("true".equals(isSpeech)){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                xfYunVoice.setLayoutParams(layoutParams);
            }
        }
    }

    // 讯飞语音听写对话框
    public static RecognizerDialog mIatDialog;
    private ImageView xfYunVoice;

}
