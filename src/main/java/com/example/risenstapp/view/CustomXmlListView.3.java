package com.example.risenstapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.example.basiclibery.util.LogUtil;
import com.lorvinia.util.TimeUtile;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.model.AttachFile;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.RegularExpressionUtil;
import java.util.ArrayList;
import java.util.Map;

/**
 * 列表表生成器
 */
public class CustomXmlListView<T> extends LinearLayout
        implements FromActivity.PhotoPath, PushFromActivity.PhotoPath,
        XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal, FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData, FromActivity.HeadBarBackOnClick {
    //保存反射赋值类
    public Map<String, FromSubmitConfigModel> mapType;
    /**
     * Values chosen through pickers, keyed by field tag.
     */
    public Map<String, String> peopleMapValue;
    /**
     * Static counters shared by all instances; both start at 0.
     */
    public static int attachmentALL, attachment = 0;//附件的数量
    Activity mContext;
    public LinearLayout llContent;
    LinearLayout llFootView;
    /**
     * Target of a submit held back until its attachments are uploaded.
     */
    private String url_lc, itemId_lc, strAction_lc;
    /**
     * Static, so the setting is shared by every instance.
     */
    private static boolean lc_submit = false;
    private ProgressDialog dialog;
    private StringBuilder areaStringBuilder;
    private ArrayList<AttachFile> attachFiles;
    public static FileObserver mFileObserver;

    ActionUtil actionUtil;
    public static String FILEPATH = "";
    UploadFile uploadFile;
    WindowsManagerUtil wmUtil;


    //底部按钮 View
    private View getButtonView(final int index, final String action, String label, final String itemId, int size, final ConfigModel model, final String finalRequireField) {
        Button b = new Button(mContext);
        b.setSingleLine(true);
        b.setText(label);
        b.setTextSize(16);
        // fontColor must be a form Color.parseColor accepts, such as "#RRGGBB"; other values throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(model.viewDesign.bottom.toolsBar.get(index).fontColor)) {
            b.setTextColor(Color.parseColor(model.viewDesign.bottom.toolsBar.get(index).fontColor));
        } else {
            b.setTextColor(Color.parseColor("#ffffff"));
        }
        //按配置切换脚部按钮颜色
        if (MyApplication.CONFIGCODE == 10019 || MyApplication.CONFIGCODE == 10035 || MyApplication.CONFIGCODE == 10054 || MyApplication.CONFIGCODE == 10033) {
            b.setBackgroundResource(R.drawable.btn_shapred);
        } else {
            b.setBackgroundResource(R.drawable.btn_shap);
        }
        // Above this many buttons each one takes the full row. For example, with 4 buttons on a
        // 1080 px screen each button is 1080 px wide, while 3 buttons are 360 px each.
        int m=4;
        if(MyApplication.CONFIGCODE == 10025||MyApplication.CONFIGCODE == 10053){
            m=3;
        }
        //按钮数达到上限时按钮占满整行
        if (size >= m) {
            size = 1;
        }

        // size must be at least 1, since the width is divided by it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wmUtil.getWindowsWidth() / size, wmUtil.dip2px(45));
        // The footer becomes visible as soon as any button is built.
        llFootView.setVisibility(View.VISIBLE);
        b.setLayoutParams(lp);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A button with an empty action does nothing when clicked.
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                boolean isCheck = true;
                String strAction = action;
                LogUtil.d("CustomXmlListView", "+++++++CustomXmlListView的action=" + strAction);
                // Entries from index 2 on are taken as key=value parameters; index 0 is also
                // checked later for "attachment".
                String[] strsArrayCopy = actionUtil.subTxtArray(action);
                for (int j = 0; j < strsArrayCopy.length; j++) {
                    LogUtil.e("CustomXmlListView", "bottom提交数组:" + strsArrayCopy[j]);
                }
                // MyApplication.filePath is static and is only rebuilt while it is empty. Names
                // are joined with "@@@" and null names are skipped, e.g. a.jpg and b.doc give
                // "a.jpg@@@b.doc".
                if (TextUtils.isEmpty(MyApplication.filePath)) {
                    for (AttachFile attachFile : attachFiles) {
                        if (attachFile.uploadFileNmae != null) {
                            if ("".equals(MyApplication.filePath)) {
                                MyApplication.filePath = attachFile.uploadFileNmae;
                            } else {
                                MyApplication.filePath = MyApplication.filePath + "@@@" + attachFile.uploadFileNmae;
                            }
                        }
                    }
                }
                if (strsArrayCopy.length > 2) {
                    for (int j = 2; j < strsArrayCopy.length; j++) {
                        // A parameter without "=" stops the whole click after a toast.
                        if (strsArrayCopy[j].indexOf("=") == -1) {
                            ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                            return;
                        } else {
                            // A value part that is empty, as in "key=", leaves split with one
                            // element. The click then ends without any message.
                            if (strsArrayCopy[j].split("=").length < 2) {
                                return;
                            }
                            // A value such as "[this.title]" gives the tag "title". The field's
                            // row is found by that tag, and mapType and peopleMapValue are keyed
                            // by the same tag.
                            String s = strsArrayCopy[j].split("=")[1];
                            String s2 = s.replace("[this.", "").replace("]", "");
                            RelativeLayout rl = (RelativeLayout) llContent.findViewWithTag(s2);
                            // With no view carrying the tag, no check is made and only the intent
                            // value substitution below applies.
                            if (rl != null) {
                                LogUtil.e("TAG", "+++++tag=" + s2);
                                if (mapType.containsKey(s2)) {
                                    FromSubmitConfigModel fromSubmitConfigModel = mapType.get(s2);
                                    LogUtil.e("TAG", "+++++tagaction=" + fromSubmitConfigModel.action);

                                    if ("inputTextarea".equals(fromSubmitConfigModel.action)) {
                                        //取出输入的文字
                                        EditText et = (EditText) rl.getChildAt(1);
                                        String string = et.getText().toString().trim();
                                        // When an inputRule exists, checkRules alone decides and
                                        // the required list is not consulted; a failure ends the
                                        // click.
                                        if (fromSubmitConfigModel.inputRule != null) {
                                            if (checkRules(string, fromSubmitConfigModel.inputRule, fromSubmitConfigModel.mTitle)) {
                                                // String.replace changes every occurrence of the
                                                // token in strAction. ASCII commas in the value
                                                // become full-width ones, so the value adds no ","
                                                // to the action.
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], et.getText().toString().replace(",", "，"));
                                            } else {
                                                isCheck = false;
                                                return;
                                            }
                                        } else {
                                            // A field is required when finalRequireField, a
                                            // comma-separated list of mFrom names, contains
                                            // "name,", ",name" or equals the name. For a list of
                                            // "title,date" both fields count; a null list becomes
                                            // the text "null". The same test is repeated in every
                                            // branch below.
                                            boolean s1 = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                            if (s1 & et.getText().toString().trim().length() == 0) {
                                                isCheck = false;
                                                ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            } else {
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], et.getText().toString().replace(",", "，"));
                                            }
                                        }
                                    } else if ("inputTextareaToRight".equals(fromSubmitConfigModel.action)) {
                                        //取出输入的文字
                                        EditText et = (EditText) rl.getChildAt(1);
                                        String string = et.getText().toString().trim().replace(",", "，");
                                        String scanReslutId = fromSubmitConfigModel.scanReslutId;
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (et.getText().toString().trim().length() == 0 & mustFill) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            return;
                                        } else {
                                            if (scanReslutId == null) {
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], string);
                                            } else {
                                                // With scanReslutId set, the value pulled out of the
                                                // text is sent when one is found; otherwise the
                                                // whole text is sent.
                                                String scanResult = RegularExpressionUtil.getScanReslutId(scanReslutId, string);
                                                if (scanResult != null) {
                                                    strAction = strAction.replace(strsArrayCopy[j].split("=")[1], scanResult);
                                                } else {
                                                    strAction = strAction.replace(strsArrayCopy[j].split("=")[1], string);
                                                }
                                            }
                                        }

                                    } else if ("radio".equals(fromSubmitConfigModel.action)) {
                                        RadioGroup radioGroup1 = (RadioGroup) rl.getChildAt(1);
                                        RadioButton radioButton1 = (RadioButton) radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId());
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & radioButton1 == null) {
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isCheck = false;
                                        } else {
                                            // An optional radio group with nothing checked submits
                                            // "". A checked button sends its tag, not its label.
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], radioButton1 == null ? "" : radioButton1.getTag().toString());
                                        }
                                    } else if ("check".equals(fromSubmitConfigModel.action)) {
                                        LinearLayout linearLayout = (LinearLayout) rl.getChildAt(1);
                                        String str1 = "";
                                        // Tags of checked boxes are joined with "@", e.g. A and C
                                        // give "A@C"; none checked gives "".
                                        for (int k = 0; k < linearLayout.getChildCount(); k++) {
                                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(k);
                                            if (checkBox.isChecked()) {
                                                if ("".equals(str1)) {
                                                    str1 = str1 + checkBox.getTag();
                                                } else {
                                                    str1 = str1 + "@" + checkBox.getTag();
                                                }
                                            }
                                        }
                                        strAction = strAction.replace(strsArrayCopy[j].split("=")[1], str1);
                                    } else if ("inputSelectPeople".equals(fromSubmitConfigModel.action)
                                            | "inputSeniorSelectPeople".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(s2))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // A value picked into peopleMapValue wins over the
                                            // shown text, and full-width "；" becomes ";". Shown
                                            // text starting with "请选择" is sent as "".
                                            if (peopleMapValue.containsKey(s2)) {
                                                String s1 = peopleMapValue.get(s2).replace("；", ";");
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            } else {
                                                String string = tv.getText().toString().replace(",", "，");
                                                if (string.startsWith("请选择")) {
                                                    string = "";
                                                }
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], string);
                                            }
                                        }
                                    } else if ("inputSelectedType".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(s2))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // An optional field with no stored value leaves its
                                            // token unchanged here.
                                            if (peopleMapValue.containsKey(s2)) {
                                                String s1 = peopleMapValue.get(s2);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("selectLocation".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);

                                        if (mustFill & (!peopleMapValue.containsKey(s2))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            if (peopleMapValue.containsKey(s2)) {
                                                String s1 = peopleMapValue.get(s2);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("inputRadioTerm".equals(fromSubmitConfigModel.action)) { //选择事项单选按钮自定义配置
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(s2))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        }else {
                                            if (peopleMapValue.containsKey(s2)) {
                                                String s1 = peopleMapValue.get(s2);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("uploadFile".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        // uploadFile, attachFile and uploadPicture all read the
                                        // one shared MyApplication.filePath.
                                        if (mustFill & "".equals(MyApplication.filePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.filePath);
                                        }
                                    } else if ("attachFile".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & "".equals(MyApplication.filePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            Log.e("MyApplication.filePath", MyApplication.filePath);
                                            Log.e("attachFiles", attachFiles.toString());

                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.filePath);
                                        }

                                    } else if ("attachVoiceFile".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & "".equals(MyApplication.voicePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.voicePath);
                                        }
                                    } else if ("inputArea".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // The check reads the shown text, but the value sent
                                            // is areaStringBuilder, or "" when it is null.
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], areaStringBuilder == null ? "" : areaStringBuilder.toString());
                                        }
                                    } else if ("inputDate".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            String str1 = tv.getText().toString();
                                            // Shown text starting with "请选择" counts as unset and
                                            // is sent as "".
                                            if (str1.startsWith("请选择")) {
                                                str1 = "";
                                            }
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], str1);
                                        }
                                    } else if ("inputDateTime".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            String s1 = tv.getText().toString();
                                            if (s1.startsWith("请选择")) {
                                                s1 = "";
                                            }
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                        }
                                    } else if ("inputText".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], tv.getText().toString());
                                        }
                                    } else if ("inputQRCode".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], tv.getText().toString());
                                        }
                                    } else if ("inputDialog".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(s2))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // A present key mapped to null is sent as "".
                                            if (peopleMapValue.get(s2) == null) {
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], "");
                                            } else {
                                                String s1 = peopleMapValue.get(s2);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("uploadPicture".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & "".equals(MyApplication.filePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast("图片不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.filePath);
                                        }
                                    } else if ("inputTextPicture".equals(fromSubmitConfigModel.action)) {
                                        // This field reads child 0, not child 1, and is always
                                        // required whatever finalRequireField says.
                                        EditText editPictureText = (EditText) rl.getChildAt(0);
                                        if (TextUtils.isEmpty(editPictureText.getText().toString())) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast("内容不能为空!");
                                            return;
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], editPictureText.getText().toString().replace(",", "，"));
                                        }
                                    }
                                }
                            }
                            String getInentValue = getIntentValue(strsArrayCopy[j]);
                            LogUtil.e("CustomXmlListView", "getInentValue==" + getInentValue);
                            // Once a field's value has been put into strAction, the original
                            // "key=[this.x]" text is normally gone from it, so this replacement
                            // only takes effect for entries no branch above substituted, such as
                            // fields with no matching view or optional fields left empty.
                            strAction = strAction.replace(strsArrayCopy[j], getInentValue);
                            LogUtil.e("CustomXmlListView", "strAction==" + strAction);
                        }
                    }
                }

                /**
                 * view的[this.itemId]替换
                 * */
                final String action1 = action.contains("[this.itemId]") ? strAction.replace("[this.itemId]", "" + itemId) : strAction;

                // openRSView actions are checked on the unchanged action and sent before isCheck
                // and the attachment counters are looked at, so failed required fields do not stop
                // them.
                if (action.contains("openRSView")) {
                    actionUtil.getConfigInfo(action1, itemId);
                } else if ("".equals(action)) {
                    ((CommonActivitySupport) mContext).toast("参数配置错误!");
                } else {
                    LogUtil.d("CustomXmlListView", "2+++++++CustomXmlListView的action=" + action1);
                    // Most failed checks only set isCheck to false and let the loop go on, so
                    // several toasts may be shown; dispatch is refused here. Only some branches
                    // return at once.
                    if (!isCheck) {
                        return;
                    }
                    // Both counters are static and shared by every instance. Submission waits
                    // until the uploaded count reaches the total; once it does, both are reset to
                    // 0 before dispatch.
                    if (attachment < attachmentALL) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("附件未上传完，请稍候提交！").setNegativeButton("确定", null).show();
                        return;
                    } else {
                        attachment = 0;
                        attachmentALL = 0;
                    }
                    // A non-empty defaultValue turns the click into a confirmation. The action is
                    // sent only from the dialog's button, and "[app.time]" in the message is
                    // replaced by the current HH:mm.
                    if (model.viewDesign.bottom.toolsBar.get(index).defaultValue != null && !"".equals(model.viewDesign.bottom.toolsBar.get(index).defaultValue)) {
                        final DialogUtil du = new DialogUtil(mContext);
                        du.setOnClick(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                du.dismiss();
                                actionUtil.setOnclick(action1, itemId, null, model.viewData.ds_Main.url, "");
                            }
                        });
                        du.viewInfo(R.layout.dialog_cancel, model.viewDesign.bottom.toolsBar.get(index).defaultValue.replace("[app.time]", new TimeUtile().getHHmm()), true, 0);
                    } else {
                        // With lc_submit set and an attachment action, the submit is not sent
                        // here. The observer is stopped, a progress dialog is shown, a receiver
                        // for "com.submitLC" is registered and the target is kept in the _lc
                        // fields before the upload starts. mFileObserver must be set on this path.
                        if (lc_submit && strsArrayCopy[0].contains("attachment")) {
                            mFileObserver.stopWatching();
                            dialog = new ProgressDialog(mContext);
                            dialog.setMessage("正在上传附件,请稍候...");
                            // The dialog cannot be closed by a touch outside it while the upload
                            // runs.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.submitLC");
                            mContext.registerReceiver(receiveBroadCast, filter);
                            strAction_lc = action1;
                            itemId_lc = itemId;
                            url_lc = model.viewData.ds_Main.url;
                            uploadFile.uploadFile(FILEPATH, MyApplication.UPLOADFILE, null);
                            return;
                        }
                        Log.e("attachFiles", action1);
                        actionUtil.setOnclick(action1, itemId, null, model.viewData.ds_Main.url, "");
                    }
                }
            }
        });
        return b;
    }

}
