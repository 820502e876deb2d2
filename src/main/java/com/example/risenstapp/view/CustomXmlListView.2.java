package com.example.risenstapp.view;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.AttachFile;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AudioRecoderUtils;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.PackageUtil;
import com.example.risenstapp.util.StringToListMap;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.htmlimg.URLImageGetter;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.example.risenstapp.wps.SettingPreference;
import com.example.risenstapp.wps.WPSUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.zxinglibrary.TCMipcaActivityCapture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertical form built from configured components, one row per field. It also takes the activity
 * callbacks for photos, header clicks and data changes.
 */
public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath,
        PushFromActivity.PhotoPath,
        XCFlowLayout.OnItemClick,
        ShowImagActivity.PictureDeal,
        FromActivity.HeadBarOnClick,
        ActionUtil.ChangeActivityData,
        FromActivity.HeadBarBackOnClick {

    private String xfYunTag;
    public Map<String, TextView> peopleMapText;
    public Map<String, String> peopleMapValue;
    private String downloadType, editDownloadType;
    public CustomXmlListView<T>.DownLoadPDFReceiveBroadCast pdfReceiveBroadCast;
    /**
     * Set once a download receiver is registered, so later downloads reuse it.
     */
    private boolean hasDownLoadReceiveBroadCast;
    /**
     * Edit-capable attachments (download or edit type "4") in build order, shared by every
     * attachment row of this view.
     */
    private ArrayList<AttachFile> attachFiles;
    private int wpsIndex;
    private TextView tvContent;
    private String uploadType;
    private static String UPLOADTYPE_FILE = "uploadtype_file";
    private IndexDictionaries dictionaries;
    private View clickingView;
    private XCFlowLayout xcflowLayout;
    public static boolean isBound;
    ActionUtil actionUtil;
    AlertDialog adVolume;
    String city;
    String district;
    DownLoadFile downLoadFile;
    StringToListMap listMap;
    LinearLayout llPro;
    LinearLayout llUploadFile;
    LinearLayout llUploadVoice;
    AudioRecoderUtils mAudioRecoderUtils;
    Activity mContext;
    MediaPlayer mMediaPlayer;
    String province;
    TextView textView;
    TextView tvJsr;
    UploadFile uploadFile;
    File voiceFile;
    /**
     * Maps each voice item view to the file recorded for it.
     */
    Map<View, File> voices;
    WindowsManagerUtil wmUtil;
    /**
     * Display text of each field by mFrom, filled by getContentView.
     */
    Map<String, String> layoutMap = new HashMap<>();
    String strJsrId = "";
    String attatfile = "";
    String attatvoice = "";

    /**
     * Builds one form row chosen by inputType, or by components.component when no inputType branch
     * matches. String flags are compared as text: "false" disables, and "1" selects the
     * alternative behaviours.
     */
    private View getContentView(int position, String inputType, final String mFrom, String mFromContent, String mTitle, String pEnabled, final String items, final String pLines, final String uid, String gravity, final String parameter, String defaultAction, final String pictureURL, final String fontColor, final String hint, final String pInputType, final ConfigModel.ViewDesign.Body.FormView.Components components) {
        // layoutMap keeps the display text of every field by mFrom: "无" for null content,
        // otherwise the content with HTML stripped.
        if (mFromContent == null)
            layoutMap.put(mFrom, "无");
        else
            layoutMap.put(mFrom, Html.fromHtml(mFromContent).toString());
        // The fixed 50dp height is applied only to the picker-style rows that call
        // setLayoutParams(params).
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, wmUtil.dip2px(50));
        View view = null;
        final String enabled = pEnabled;
        final String lines = pLines;
        final String inputTypeValue = pInputType;
        if ("inputDateTime".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvTitle.setText(Html.fromHtml(mTitle));
            // String.valueOf(null) is "null", so this skips both null content and the literal text
            // "null".
            if (!"null".equals(String.valueOf(mFromContent))) {
                tvContent.setText(mFromContent);
            }
            // The tag is the Spanned returned by Html.fromHtml, not the String mFrom. Only the
            // outer row view gets the plain String tag, at the end.
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);
            // A disabled row gets grey text, a hidden arrow and no click listener, so its picker
            // can never open.
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeSelected(tvContent, tvContent.getText().toString());
                    }
                });
            }

        } else if ("inputDate".equals(inputType)) {
            //日期只日期
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent))) {
                tvContent.setText(mFromContent);
            }
            doView(components, view, ivNext, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // YMD mode picks a date with no time part.
                        timeSelected(tvContent, tvContent.getText().toString(), TimeSelector.MODE.YMD);
                    }
                });
            }
        } else if ("inputArea".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent))) {
                // Area content is '*'-separated pieces, each holding a name before '#'. Example
                // "A#1*B#2*C#3" shows "ABC" and sets province "A", city "B", district "C". Every
                // piece must contain '#', and there must be at least three pieces, or the
                // substring and index calls below throw.
                if (mFromContent.contains("*") && mFromContent.contains("#")) {
                    String[] content = mFromContent.split("\\*");
                    StringBuilder contentBuilder = new StringBuilder();
                    for (int p = 0; p < content.length; p++) {
                        content[p] = content[p].substring(0, content[p].indexOf("#"));
                        contentBuilder.append(content[p]);
                    }
                    province = content[0];
                    city = content[1];
                    district = content[2];
                    tvContent.setText(contentBuilder.toString());
                }
            }
            doView(components, view, ivNext, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker starts from the province, city and district last parsed. They
                        // are instance fields, so every area row in this view shares them.
                        areaSelect(tvContent, province, city, district);
                    }
                });
            }
        } else if ("inputDialog".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvTitle.setText(Html.fromHtml(mTitle));
            // String.valueOf turns null into "null", which is not empty. Content "key=label" shows
            // the label and plain text shows as is. A '=' must be followed by text, or ss[1] is
            // out of range.
            if (!StringUtil.isEmpty(String.valueOf(mFromContent))) {
                if (mFromContent.contains("=")) {
                    String[] ss = mFromContent.split("=");
                    tvContent.setText(ss[1]);
                } else {
                    tvContent.setText(mFromContent);
                }
                // Keeps the shown text per field in peopleMapValue. Empty content removes the
                // field's entry.
                peopleMapValue.put(mFrom, tvContent.getText().toString().trim());
            } else {
                peopleMapValue.remove(mFrom);
            }
            doView(components, view, ivNext, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);

            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("null".equals(String.valueOf(items)) | "".equals(String.valueOf(items))) {
                            ((CommonActivitySupport) mContext).toast("无数据源");
                            return;
                        }
                        // items is "key=label" pairs joined by commas. Example "1=Yes,0=No" gives
                        // labels {Yes, No} and keys {1, 0}. An entry without '=' only toasts and
                        // leaves null at its index in both arrays.
                        String[] s = items.split(",");
                        String[] strlay = new String[s.length];
                        String[] strlayKey = new String[s.length];

                        for (int i = 0; i < s.length; i++) {
                            if (s[i].indexOf("=") == -1) {
                                ((CommonActivitySupport) mContext).toast("数据源格式有误");
                                continue;
                            }
                            strlay[i] = s[i].split("=")[1];
                            strlayKey[i] = s[i].split("=")[0];
                        }
                        // Both half-width and full-width colons are stripped from the title for
                        // the dialog heading.
                        alertDialog("请选择"
                                + mTitle.replace(":", "").replace("：", ""), tvContent, strlay, mFrom, strlayKey);
                    }
                });
            }

        } else if ("inputTextarea".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_edtview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            EditText tvContent = (EditText) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            tvContent.setHint("请输入");
            if (!TextUtils.isEmpty(fontColor)) {
                tvTitle.setTextColor(Color.parseColor(fontColor));
            }
            // lableFontColor is applied after fontColor, so it wins when both are set.
            // Color.parseColor throws on text it cannot parse.
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            if (!TextUtils.isEmpty(hint)) {
                tvContent.setHint(hint);
            }
            if (!TextUtils.isEmpty(inputTypeValue)) {
                if ("number".equals(inputTypeValue)) {
                    tvContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
            if (!TextUtils.isEmpty(mFromContent)) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            if (!TextUtils.isEmpty(lines)) {
                // lines must be integer text, or Integer.valueOf throws NumberFormatException.
                tvContent.setMinLines(Integer.valueOf(lines));
            }
            if (gravity != null) {
                if ("top".equals(gravity)) {
                    tvContent.setGravity(Gravity.TOP);
                } else if ("center".equals(gravity)) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if ("bottom".equals(gravity)) {
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            }
            tvContent.setTag(mFrom);
            tvContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // xfYunTag records the mFrom of the last textarea to gain focus. Losing focus
                    // does not clear it.
                    if (b == true) {
                        xfYunTag = mFrom;
                    }
                }
            });
        } else if ("inputWebView".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_webview, null);
            WebView webView = (WebView) view.findViewById(R.id.web);
            Integer.parseInt(lines);
            webView.loadUrl(mFromContent);
            // Returning true after loadUrl keeps followed links inside this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setTag(mFrom);
        } else if ("inputText".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextIsSelectable(true);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            // For these two config codes the content hint is blanked.
            if (MyApplication.CONFIGCODE == 10002 || MyApplication.CONFIGCODE == 10061) {
                tvContent.setHint("");
            }
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!TextUtils.isEmpty(mFromContent)) {
                // From API 24, the overload with a mode flag is used. Both paths let
                // URLImageGetter fetch <img> sources into tvContent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvContent.setText(Html.fromHtml(mFromContent, Html.FROM_HTML_MODE_LEGACY, new URLImageGetter(tvContent), null));
                } else {
                    tvContent.setText(Html.fromHtml(mFromContent, new URLImageGetter(tvContent), null));
                }
            }
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            // Disabled here keeps the normal colour and only hides the arrow, unlike the picker
            // rows.
            if ("false".equals(StringUtil.getString(enabled))) {
                tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                ivNext.setVisibility(View.INVISIBLE);
            }
            // These checks run in order and each overwrites the text, so "position" wins over
            // "latitude", which wins over "longitude".
            if (mFromContent.contains("longitude")) {
                tvContent.setText(MyApplication.LONGITUDE);
            }
            if (mFromContent.contains("latitude")) {
                tvContent.setText(MyApplication.LATITUDE);
            }
            if (mFromContent.contains("position")) {
                tvContent.setText(MyApplication.ADDRESS);
            }

            tvContent.setTag(Html.fromHtml(mFrom));

        } else if ("labelText".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_labeltext, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(Html.fromHtml(mTitle));
        } else if ("inputTextHeadView".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_head_view, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            if (!TextUtils.isEmpty(components.lable)) {
                tv_content.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tv_content.setText(components.value);
            }
            // iconType "1" loads iconUrl with ImageLoader. Any other type looks iconUrl up in
            // dictionaries as a resource key. Both values must be non-empty.
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, iv_icon, MyApplication.options);
                } else {
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
        } else if ("attachFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile, null);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if ("1".equals(components.attchFileLabelHide)) {
                tvTitle.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            LinearLayout llArrachFile = (LinearLayout) view.findViewById(R.id.llArrachFile);
            if (mFromContent != null) {
                // Values may themselves contain commas, so a piece without '=' is taken as part of
                // the piece before it. It is rejoined with a full-width comma. Example
                // "fileName=a,b,fileUrl=u" becomes "fileName=a，b,fileUrl=u". A first piece with no
                // '=' is dropped.
                String[] str = mFromContent.split(",");
                ArrayList<String> newStr = new ArrayList<>();
                for (int i = 0; i < str.length; i++) {
                    if (!str[i].contains("=")) {
                        if (i >= 1) {
                            str[i - 1] += ("，" + str[i]);
                            newStr.remove(newStr.size() - 1);
                            newStr.add(str[i - 1]);
                        }
                    } else {
                        newStr.add(str[i]);
                    }
                }
                attatfile = "";
                for (int i = 0; i < newStr.size(); i++) {
                    if (i == newStr.size() - 1) {
                        attatfile += newStr.get(i);
                    } else {
                        attatfile += newStr.get(i) + ",";
                    }
                }
            }
            // Both "" and "[]" mean no attachments. attachFileNullShow "1" hides the list;
            // otherwise a grey "无" placeholder is shown.
            if ("".equals(attatfile) | "[]".equals(attatfile)) {
                if ("1".equals(components.attachFileNullShow)) {
                    llArrachFile.setVisibility(GONE);
                } else {
                    TextView textView = new TextView(mContext);
                    textView.setText("无");
                    textView.setTextColor(Color.parseColor("#979797"));
                    textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    llArrachFile.addView(textView);
                }
            } else {
                LogUtil.i("CustomXmlListView", "defaltAction==" + defaultAction);
                List<Map<String, String>> mapList = listMap.getListMap(attatfile);
                for (int i = 0; i < mapList.size(); i++) {
                    final View rlAttachFile = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile_item, null);
                    final Map map = mapList.get(i);
                    final TextView tvAttachFileName = (TextView) rlAttachFile.findViewById(R.id.tvAttachFileName);
                    final TextView tvAttachFileSize = (TextView) rlAttachFile.findViewById(R.id.tvAttachFileSize);
                    TextView tv_edit = (TextView) rlAttachFile.findViewById(R.id.tv_edit);
                    ImageView ivIcon = (ImageView) rlAttachFile.findViewById(R.id.ivIcon);
                    ImageView ivfgx = (ImageView) rlAttachFile.findViewById(R.id.ivfgx);
                    ivIcon.setImageResource(downLoadFile.getMIMEType((String) map.get("fileName")));
                    if (map.containsKey("fileName")) {
                        tvAttachFileName.setText(Html.fromHtml((String) map.get("fileName")).toString());
                    }
                    if (map.containsKey("fileSize")) {
                        tvAttachFileSize.setText((String) map.get("fileSize"));
                    }
                    // The separator under the last attachment is hidden.
                    if (i == mapList.size() - 1) {
                        ivfgx.setVisibility(View.INVISIBLE);
                    }
                    // finalI indexes both the row and attachFiles. attachFiles only gets entries
                    // whose downloadType or editDownloadType is "4", so the two line up only while
                    // every earlier row here also qualified. Example: rows [type 0, type 4] put
                    // the type-4 file at attachFiles index 0 while finalI is 1.
                    final int finalI = i;
                    tvAttachFileName.setTextColor(Color.BLUE);
                    tvAttachFileName.setTextSize(15.0f);
                    tvAttachFileName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvAttachFileName.getPaint().setAntiAlias(true);
                    if (map.containsKey("isShowEditModelButton") && "1".equals((String) map.get("isShowEditModelButton"))) {
                        tv_edit.setVisibility(View.VISIBLE);
                        if (map.containsKey("buttonTitle")) {
                            tv_edit.setText(((String) map.get("buttonTitle")).toString());
                        }
                    }
                    llArrachFile.addView(rlAttachFile);
                    // Only download or edit type "4" entries are kept for editing. localFilePath
                    // is left unset, so the first open of each goes through a download.
                    if ((map.containsKey("downloadType") || map.containsKey("editDownloadType")) && ("4".equals(map.get("downloadType")) || "4".equals(map.get("editDownloadType")))) {
                        AttachFile attachFile = new AttachFile();
                        attachFile.fileName = (String) map.get("fileName");
                        attachFile.fileUrl = (String) map.get("fileUrl");
                        attachFile.isEdit = false;
                        attachFiles.add(attachFile);
                    }

                    tv_edit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both type fields are cleared on every click, so the download that
                            // starts sees only the type set by this click.
                            downloadType = "";
                            editDownloadType = "";
                            if (map.containsKey("editDownloadType") && "4".equals((String) map.get("editDownloadType"))) {
                                boolean wpsExist = PackageUtil.isApkInstalled(mContext, "com.kingsoft.moffice_pro");
                                if (!wpsExist) {
                                    ((CommonActivitySupport) mContext).toast("暂未安装wps编辑软件");
                                } else {
                                    AttachFile attachFile = attachFiles.get(finalI);
                                    wpsIndex = finalI;
                                    // wpsIndex records which attachFiles entry is being edited.
                                    // isWpsSave is reset before each open.
                                    Constants.isWpsSave = false;
                                    isBound = true;
                                    if (isBound) {
                                        SettingPreference settingPreference = new SettingPreference(mContext);
                                        // User name and edit mode are written to the settings
                                        // before the file is opened.
                                        settingPreference.setSettingParam("UserName",MyApplication.getName());
                                        settingPreference.setSettingParam("OpenMode", "EditMode");
                                    }
                                    if (attachFile.localFilePath == null) {
                                        // With no local copy yet, this downloads the edit version:
                                        // openEditUrl and editFileSize, not fileUrl and fileSize.
                                        editDownloadType = (String) map.get("editDownloadType");
                                        // The flag keeps this instance to a single download
                                        // receiver however many rows or clicks trigger a download.
                                        if (!hasDownLoadReceiveBroadCast) {
                                            hasDownLoadReceiveBroadCast = true;
                                            DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction("com.download");
                                            mContext.registerReceiver(downLoadReceiveBroadCast, filter);
                                        }
                                        downLoadFile.donwloadFile((String) map.get("openEditUrl"), (String) map.get("fileName"), String.valueOf(map.get("editFileSize")));
                                        llPro.setVisibility(View.VISIBLE);
                                    } else {
                                        // With a local copy present, the open call is chosen by
                                        // file kind. A file WPSUtil does not accept does nothing.
                                        if (WPSUtil.IsWPSFile(new File(attachFile.localFilePath))) {
                                            if (WPSUtil.isPDFFile(attachFile.localFilePath)) {
                                                openPDFDoc(attachFile.localFilePath);
                                            } else if (WPSUtil.isPptFile(attachFile.localFilePath)) {
                                                openPresentation(attachFile.localFilePath);
                                            } else if (WPSUtil.isExcelFile(attachFile.localFilePath)) {
                                                openWorkBook(attachFile.localFilePath);
                                            } else {
                                                openDocument(attachFile.localFilePath);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    rlAttachFile.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadType = "";
                            editDownloadType = "";
                            if (map.containsKey("downloadType")) {
                                // An empty downloadType downloads the file and hands it to
                                // pdfReceiveBroadCast. The tapped row stays disabled through
                                // clickingView so it cannot start a second download.
                                if (TextUtils.isEmpty((String) map.get("downloadType"))) {
                                    if (pdfReceiveBroadCast == null)
                                        pdfReceiveBroadCast = new DownLoadPDFReceiveBroadCast();
                                    IntentFilter filter1 = new IntentFilter();
                                    filter1.addAction("com.download");
                                    mContext.registerReceiver(pdfReceiveBroadCast, filter1);
                                    downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                    llPro.setVisibility(View.VISIBLE);
                                    clickingView = rlAttachFile;
                                    clickingView.setEnabled(false);
                                } else if ("1".equals(map.get("downloadType"))) {//图片在线展示
                                    Intent intent = new Intent(mContext, ScanPicActivity.class);
                                    if (pictureURL == null) {
                                        intent.putExtra("pictureURL", (String) map.get("fileUrl"));
                                        if ("1".equals(components.attachFileType)) {
                                            intent.putExtra("temp", "1");
                                            intent.putExtra("orientation", components.orientation);
                                        }
                                        intent.putExtra("inputTag", mFrom);
                                    } else {
                                        intent.putExtra("pictureURL", pictureURL);
                                        intent.putExtra("inputTag", mFrom);
                                    }
                                    mContext.startActivityForResult(intent, 666);
                                } else if ("0".equals(map.get("downloadType"))) {
                                    // The bounds check matters because attachFiles can hold fewer
                                    // entries than there are rows. Any index miss falls through to
                                    // a plain download.
                                    if (attachFiles.size() >= 1 && attachFiles.size() - 1 >= finalI) {
                                        AttachFile attachFile = attachFiles.get(finalI);
                                        if (attachFile.localFilePath != null) {
                                            downLoadFile.openDonwload(attachFile.localFilePath);
                                        } else {
                                            if (!hasDownLoadReceiveBroadCast) {
                                                hasDownLoadReceiveBroadCast = true;
                                                DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                                IntentFilter filter = new IntentFilter();
                                                filter.addAction("com.download");
                                                mContext.registerReceiver(downLoadReceiveBroadCast, filter);
                                            }
                                            downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                            llPro.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (!hasDownLoadReceiveBroadCast) {
                                            hasDownLoadReceiveBroadCast = true;
                                            DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction("com.download");
                                            mContext.registerReceiver(downLoadReceiveBroadCast, filter);
                                        }
                                        downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                        llPro.setVisibility(View.VISIBLE);
                                    }
                                } else if ("2".equals(map.get("downloadType"))) {
                                    Intent intent = new Intent(mContext, WebViewActivity.class);
                                    intent.putExtra("title", (String) map.get("fileName"));
                                    intent.putExtra("url", (String) map.get("fileUrl"));
                                    mContext.startActivity(intent);
                                } else if ("4".equals(map.get("downloadType"))) {
                                    boolean wpsExist = PackageUtil.isApkInstalled(mContext, "com.kingsoft.moffice_pro");
                                    if (!wpsExist) {
                                        ((CommonActivitySupport) mContext).toast("暂未安装wps编辑软件");
                                    } else {
                                        AttachFile attachFile = attachFiles.get(finalI);
                                        wpsIndex = finalI;
                                        Constants.isWpsSave = false;
                                        isBound = true;
                                        if (isBound) {
                                            SettingPreference settingPreference = new SettingPreference(mContext);
                                            settingPreference.setSettingParam("UserName",MyApplication.getName());
                                            settingPreference.setSettingParam("OpenMode", "EditMode");
                                        }
                                        if (attachFile.localFilePath == null) {
                                            downloadType = (String) map.get("downloadType");
                                            if (!hasDownLoadReceiveBroadCast) {
                                                hasDownLoadReceiveBroadCast = true;
                                                DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                                IntentFilter filter = new IntentFilter();
                                                filter.addAction("com.download");
                                                mContext.registerReceiver(downLoadReceiveBroadCast, filter);
                                            }
                                            downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                            llPro.setVisibility(View.VISIBLE);
                                            LogUtil.e("attachFile", "TEst");
                                        } else {
                                            if (WPSUtil.IsWPSFile(new File(attachFile.localFilePath))) {
                                                if (WPSUtil.isPDFFile(attachFile.localFilePath)) {
                                                    openPDFDoc(attachFile.localFilePath);
                                                } else if (WPSUtil.isPptFile(attachFile.localFilePath)) {
                                                    openPresentation(attachFile.localFilePath);
                                                } else if (WPSUtil.isExcelFile(attachFile.localFilePath)) {
                                                    openWorkBook(attachFile.localFilePath);
                                                } else {
                                                    openDocument(attachFile.localFilePath);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!hasDownLoadReceiveBroadCast) {
                                    hasDownLoadReceiveBroadCast = true;
                                    DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                    IntentFilter filter = new IntentFilter();
                                    filter.addAction("com.download");
                                    mContext.registerReceiver(downLoadReceiveBroadCast, filter);
                                }
                                downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                llPro.setVisibility(View.VISIBLE);
                                LogUtil.e("attachFile", "TEst");
                            }
                        }
                    });
                    // When attachFileType is "1", the first attachment opens while the form is
                    // still being built. This must stay after setOnClickListener, or performClick
                    // finds no listener.
                    if ("1".equals(components.attachFileType) && i == 0) {
                        LogUtil.e("CustomXmlListView", "attachFileType==" + components.attachFileType);
                        rlAttachFile.performClick();
                    }
                }
            }
            tvTitle.setText(mTitle);
            llArrachFile.setTag(mFrom);
        } else if ("MassageAlert".equals(inputType)) {
            view = new LinearLayout(mContext);
            LinearLayout llContent = (LinearLayout) view;
            llContent.setOrientation(VERTICAL);
            List<Map<String, String>> mapList2 = null;
            if (mFromContent != null && !"[]".equals(mFromContent)) {
                String[] strArr = mFromContent.split(",");
                ArrayList<String> strList = new ArrayList<>();
                ArrayList<Integer> connectStrIndex = new ArrayList<>();
                // Same rejoining as for attachFile, but with an ASCII comma. Example
                // "head=a,b,value=v" gives the entries "head=a,b" and "value=v". A piece at index
                // 0 without '=' has no earlier piece to join to.
                for (int i = 0; i < strArr.length; i++) {
                    if (!strArr[i].contains("=")) {
                        connectStrIndex.add(i);
                        if (i >= 1) {
                            // find the start of the current run of consecutive pieces without "="
                            int start = -1;
                            // Walks back through the recorded indexes. The run starts at the first
                            // index whose predecessor is not exactly one less.
                            for (int j = connectStrIndex.size() - 1; j >= 0; j--) {
                                if (j == 0) {
                                    start = connectStrIndex.get(j);
                                    break;
                                } else if (connectStrIndex.get(j) - connectStrIndex.get(j - 1) != 1) {
                                    start = connectStrIndex.get(j);
                                    break;
                                }
                            }
                            for (int j = start; j <= i; j++) {
                                strArr[start - 1] += ("," + strArr[j]);
                            }
                            strList.remove(strList.size() - 1);
                            strList.add(strArr[start - 1]);
                        }
                    } else {
                        strList.add(strArr[i]);
                    }
                }
                attatfile = "";
                for (int i = 0; i < strList.size(); i++) {
                    if (i == strList.size() - 1) {
                        attatfile += strList.get(i);
                    } else {
                        attatfile += strList.get(i) + ",";
                    }
                }
            } else if ("[]".equals(mFromContent)) {
                // "[]" hides the whole block.
                view.setVisibility(GONE);
            }
            mapList2 = listMap.getMapList2(attatfile);
            for (int i = 0; i < mapList2.size(); i++) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.item_messagealert, null);
                final ImageView iconLeft = (ImageView) item.findViewById(R.id.iv_left);
                TextView tvRight = (TextView) item.findViewById(R.id.tv_right);
                TextView tvTop = (TextView) item.findViewById(R.id.tv_top);
                TextView tvBottom = (TextView) item.findViewById(R.id.tv_bottom);
                View lineBottom = item.findViewById(R.id.line_bottom);
                final ImageView tagImage = (ImageView) item.findViewById(R.id.iv_tag);
                final Map map = mapList2.get(i);
                // Keys map as value to the bottom text, head to the top, defaultValue to the
                // right, and lable to the left icon URL.
                if (map.containsKey("value")) {
                    tvBottom.setText(String.valueOf(map.get("value")));
                }
                if (map.containsKey("head")) {
                    tvTop.setText(String.valueOf(map.get("head")));
                }
                if (map.containsKey("defaultValue")) {
                    tvRight.setText(String.valueOf(map.get("defaultValue")));
                }
                if (map.containsKey("lable")) {
                    ImageLoader.getInstance().displayImage(String.valueOf(map.get("lable")), iconLeft, MyApplication.options);
                }
                if (i == mapList2.size() - 1) {
                    lineBottom.setVisibility(GONE);
                }
                llContent.addView(item);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item without an onClick key does nothing when tapped.
                        if (map.containsKey("onClick")) {
                            actionUtil.setOnclick(String.valueOf(map.get("onClick")));
                        }
                    }
                });
            }
        } else if ("radio".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_rdogroup, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            RadioGroup rgGroup = (RadioGroup) view.findViewById(R.id.rdoGp);
            rgGroup.setTag(mFrom);
            if (!"null".equals(String.valueOf(items)) & !"".equals(String.valueOf(items))) {
                String[] s = items.split(",");
                for (int i = 0; i < s.length; i++) {
                    RadioButton rdo = new RadioButton(mContext);
                    String a = s[i];
                    rdo.setText(a.split("=")[1]);
                    rdo.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    rdo.setTag(a.split("=")[0]);
                    rgGroup.addView(rdo);
                    if (i == 0) {
                        // check() uses the id RadioGroup gives a button when it is added. So this
                        // must come after addView, and it makes the first option the default.
                        rgGroup.check(rdo.getId());
                    }
                }
            }
        } else if ("check".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_checkbox, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            LinearLayout llGroup = (LinearLayout) view.findViewById(R.id.layout_check);
            llGroup.setTag(mFrom);
            if (!"null".equals(String.valueOf(items)) & !"".equals(String.valueOf(items))) {
                String[] s = items.split(",");
                for (int i = 0; i < s.length; i++) {
                    CheckBox ckb = new CheckBox(mContext);
                    String a = s[i];
                    ckb.setText(a.split("=")[1]);
                    ckb.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    ckb.setTag(a.split("=")[0]);
                    llGroup.addView(ckb);
                }
                // Content is a comma-separated list of option keys to tick. Each key must match an
                // option tag, or findViewWithTag returns null.
                if (!StringUtil.isEmpty(String.valueOf(mFromContent))) {
                    String[] ss = mFromContent.split(",");
                    for (int i = 0; i < ss.length; i++) {
                        CheckBox ckb = (CheckBox) llGroup.findViewWithTag(ss[i]);
                        ckb.setChecked(true);
                    }
                }
            } else {
                // With no items, the row gets a single pre-ticked box tagged with the field name.
                CheckBox ckb = new CheckBox(mContext);
                ckb.setTag(mFrom);
                ckb.setChecked(true);
                llGroup.addView(ckb);
            }
        } else if ("inputSelectPeople".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            // Content of the form "names&&&ids" shows the names part, keeps the ids part in
            // strJsrId and stores the full string in peopleMapValue. Example "A&&&id1" shows "A"
            // and sets strJsrId to "id1". Without "&&&", or with an empty names part, only the
            // hint is set.
            if (mFromContent.indexOf("&&&") == -1) {
                tvContent.setHint("请选择"
                        + mTitle.replace(":", "").replace("：", ""));
            } else if ("".equals(mFromContent.split("&&&")[0])) {
                tvContent.setHint("请选择"
                        + mTitle.replace(":", "").replace("：", ""));
            } else {
                tvContent.setText(mFromContent.split("&&&")[0]);
                strJsrId = mFromContent.split("&&&")[1];
                peopleMapValue.put(mFrom, mFromContent);
            }
            peopleMapText.put(mFrom, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                // The click handler is attached only while FromActivity.inputSelectPeopleID is
                // empty. Otherwise the row never opens a selector.
                if ("".equals(FromActivity.inputSelectPeopleID)) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // parameter is comma-separated key=value pairs, and each value runs up
                            // to the next comma. Example "addressBook=1,addressTop=0" yields
                            // addressBook "1" and addressTop "0"; absent keys are sent as "".
                            if (parameter != null && !"".equals(parameter)) {
                                try {
                                    Intent intent = new Intent(mContext, SelectActivity.class);
                                    String addressBook = "";
                                    String addressSelect = "";
                                    String addressTop = "";
                                    String addressUnique = "";
                                    if (parameter.contains("addressBook=")) {
                                        addressBook = parameter.split("addressBook=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressSelect=")) {
                                        addressSelect = parameter.split("addressSelect=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressTop=")) {
                                        addressTop = parameter.split("addressTop=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressUnique=")) {
                                        addressUnique = parameter.split("addressUnique=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressUnique=")) {
                                        addressUnique = parameter.split("addressUnique=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("strMap.ownerUuid=")) {
                                        String ownerUuid = parameter.split("strMap.ownerUuid=")[1].split(",")[0];
                                        // ownerUuid is forwarded with its key prefix kept, e.g.
                                        // "strMap.ownerUuid=x".
                                        intent.putExtra("strMap.ownerUuid", "strMap.ownerUuid=" + ownerUuid);
                                    }
                                    intent.putExtra("addressBook", addressBook);
                                    intent.putExtra("addressSelect", addressSelect);
                                    intent.putExtra("addressTop", addressTop);
                                    intent.putExtra("addressUnique", addressUnique);
                                    // Passes the stored "names&&&ids" string for this field, or
                                    // null if none was recorded.
                                    intent.putExtra("actAndOrgInfo", peopleMapValue.get(mFrom));
                                    intent.putExtra("inputTag", mFrom);
                                    intent.putExtra("onClickUrl", components.onClick);
                                    mContext.startActivityForResult(intent, 666);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //选择人
                                tvJsr = tvContent;
                                ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.jsr");
                                mContext.registerReceiver(receiveBroadCast, filter);
                                Intent intent = new Intent(mContext, SelectMuchActivity.class);
                                intent.putExtra("selectpart", "onlyPerson");
                                intent.putExtra("selecttype", "check");
                                intent.putExtra("orgId", uid);
                                intent.putExtra("actAndOrgInfo", mFromContent);
                                intent.putExtra("inputTag", mFrom);
                                intent.putExtra("onClickUrl", components.onClick);
                                mContext.startActivityForResult(intent, 666);
                            }

                        }
                    });
                }
            }
        } else if ("inputSeniorSelectPeople".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            // Unlike inputSelectPeople, the prompt goes in as text rather than a hint, and the
            // incoming content is never shown.
            tvContent.setText("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTag(Html.fromHtml(mFrom));
            peopleMapText.put(mFrom, tvContent);
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvJsr = tvContent;
                        ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.jsr");
                        mContext.registerReceiver(receiveBroadCast, filter);
                        Intent intent = new Intent(mContext, SelectMuchActivity.class);
                        intent.putExtra("selectpart", "onlyPerson");
                        intent.putExtra("selecttype", "check");
                        if (parameter != null && !"".equals(parameter)) {
                            if (parameter.contains("addressUnique=")) {
                                // addressUnique=0 switches the selector to single choice; any
                                // other value keeps multiple choice.
                                if ("0".equals(parameter.split("addressUnique=")[1].split(",")[0])) {
                                    intent.putExtra("selecttype", "radio");
                                }
                            }
                        }
                        intent.putExtra("seniorSelectPeople", mFromContent);
                        intent.putExtra("inputTag", mFrom);
                        mContext.startActivityForResult(intent, 666);
                    }
                });
            }
        } else if (inputType.contains("inputFileHandle")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_filehandle, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            tvContent.setTag(Html.fromHtml(mFrom));
        } else if ("inputNowlink".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_nowlink, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            tvContent.setTag(Html.fromHtml(mFrom));
        } else if ("uploadFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_uploadfile, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvAddAttachFile = (TextView) view.findViewById(R.id.tvAddAttachFile);
            tvAddAttachFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvAddAttachFile.setTextColor(Color.BLUE);
            tvTitle.setText(mTitle);
            llUploadFile = (LinearLayout) view.findViewById(R.id.llArrachFile);
            tvAddAttachFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uploadType has to be set before setUploadFileView runs.
                    uploadType = UPLOADTYPE_FILE;
                    setUploadFileView();
                }
            });
        } else if ("voiceFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_voiceupload, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final TextView tvAddAttachVoice = (TextView) view.findViewById(R.id.tvAddAttachVoice);
            tvAddAttachVoice.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            llUploadVoice = (LinearLayout) view.findViewById(R.id.llArrachVoice);
            // Press and hold to record. DOWN shows the half-transparent 500x500 dialog and starts
            // recording; UP stops, saves and adds an item. Returning true consumes DOWN, so this
            // listener also gets the matching UP.
            tvAddAttachVoice.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            adVolume.show();
                            Window window = adVolume.getWindow(); //得到对话框的窗口．
                            WindowManager.LayoutParams wl = window.getAttributes();
                            wl.alpha = 0.5f; //这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
                            window.setAttributes(wl);
                            adVolume.getWindow().setLayout(500, 500);
                            tvAddAttachVoice.setText("松开上传");
                            mAudioRecoderUtils.startRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                            adVolume.dismiss();
                            tvAddAttachVoice.setText("按住录音");
                            // 结束录音（保存录音文件）
                            int length = (int) (mAudioRecoderUtils.stopRecord() / 1000);
                            if (length == 0) {
                                length = 1;
                            }
                            final View llAttachVoiceItem = LayoutInflater.from(mContext).inflate(R.layout.view_attachvoice_item, null);
                            voices.put(llAttachVoiceItem, voiceFile);
                            RelativeLayout rlContent = (RelativeLayout) llAttachVoiceItem.findViewById(R.id.rlContent);
                            rlContent.setLayoutParams(new LayoutParams(wmUtil.getWindowsWidth(), -1));
                            TextView tvAttachVoiceName = (TextView) llAttachVoiceItem.findViewById(R.id.tvAttachVoiceName);
                            TextView tvLength = (TextView) llAttachVoiceItem.findViewById(R.id.tvLength);
                            tvLength.setText(length + "″");
                            final Button button = (Button) llAttachVoiceItem.findViewById(R.id.bPlay);
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A single MediaPlayer is shared by every voice item in
                                        // this view. Tapping play while anything is playing
                                        // releases it instead, so the button toggles. A new player
                                        // is created only when the field is null.
                                        if (mMediaPlayer == null) {
                                            mMediaPlayer = new MediaPlayer();
                                            mMediaPlayer.setDataSource(voices.get(llAttachVoiceItem).getPath());
                                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    // Releasing on completion and nulling the field is
                                                    // what lets the next tap on play create a fresh
                                                    // player.
                                                    mMediaPlayer.release();
                                                    mMediaPlayer = null;
                                                    button.setBackgroundResource(R.mipmap.voice_play);
                                                }
                                            });
                                            mMediaPlayer.prepare();// 准备
                                            mMediaPlayer.start();// 开始播放
                                            button.setBackgroundResource(R.mipmap.voice_pause);
                                        } else {
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            button.setBackgroundResource(R.mipmap.voice_play);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Button button2 = (Button) llAttachVoiceItem.findViewById(R.id.bStop);
                            button2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                            });
                            Button button3 = (Button) llAttachVoiceItem.findViewById(R.id.bDelete);
                            button3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // MyApplication.voicePath holds "time/name" entries joined by
                                    // "@@@". Deleting drops the entry for this item's file.
                                    // Example: "t/a@@@t/b" with "t/b" removed becomes "t/a".
                                    if (MyApplication.voicePath.contains(uploadFile.time + "/" + voices.get(llAttachVoiceItem).getName())) {
                                        String str = uploadFile.time + "/" + voices.get(llAttachVoiceItem).getName();
                                        String[] strs = MyApplication.voicePath.split("@@@");
                                        String strNew = "";
                                        for (int i = 0; i < strs.length; i++) {
                                            if (str.equals(strs[i]))
                                                continue;
                                            if (i == 0) {
                                                strNew += strs[i];
                                            } else {
                                                strNew += ("@@@" + strs[i]);
                                            }
                                        }
                                        MyApplication.voicePath = strNew;
                                    }
                                    llUploadVoice.removeView(llAttachVoiceItem);
                                }
                            });
                            TextView tvNouse = (TextView) llAttachVoiceItem.findViewById(R.id.tvNouse);
                            // The item is uploaded and shown only if a recording file exists. The
                            // voices entry above is stored either way.
                            if (voiceFile != null) {
                                tvAttachVoiceName.setText(voiceFile.getName());
                                uploadFile.uploadFile(voiceFile.getPath(), MyApplication.UPLOADFILE, tvNouse);
                                llUploadVoice.addView(llAttachVoiceItem);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } else if ("attachVoiceFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_voiceupload, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final TextView tvAddAttachVoice = (TextView) view.findViewById(R.id.tvAddAttachVoice);
            tvAddAttachVoice.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvAddAttachVoice.setVisibility(View.GONE);
            tvTitle.setText(mTitle);
            llUploadVoice = (LinearLayout) view.findViewById(R.id.llArrachVoice);
            if (mFromContent != null) {
                attatvoice = mFromContent.replace(",", "，");
            }
            if ("".equals(attatvoice) | "[]".equals(attatvoice)) {
                TextView textView = new TextView(mContext);
                textView.setText("无");
                textView.setTextColor(Color.parseColor("#979797"));
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                llUploadVoice.addView(textView);
            } else {
                List<Map<String, String>> mapList = listMap.getListMap(attatvoice);
                for (int i = 0; i < mapList.size(); i++) {
                    final Map map = mapList.get(i);
                    View rlAttachVoice = LayoutInflater.from(mContext).inflate(R.layout.view_attachvoice_item, null);
                    voices.put(rlAttachVoice, voiceFile);
                    TextView tvAttachVoiceName = (TextView) rlAttachVoice.findViewById(R.id.tvAttachVoiceName);
                    if (map.containsKey("fileName")) {
                        tvAttachVoiceName.setText(Html.fromHtml((String) map.get("fileName")).toString());
                    }
                    final Button bPlay = (Button) rlAttachVoice.findViewById(R.id.bPlay);
                    bPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (mMediaPlayer == null) {
                                    mMediaPlayer = new MediaPlayer();
                                    Uri uri = Uri.parse((String) map.get("fileUrl"));
                                    mMediaPlayer.setDataSource(mContext, uri);
                                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            bPlay.setBackgroundResource(R.mipmap.voice_play);
                                        }
                                    });
                                    mMediaPlayer.prepare();// 准备
                                    mMediaPlayer.start();// 开始播放
                                    bPlay.setBackgroundResource(R.mipmap.voice_pause);
                                } else {
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    bPlay.setBackgroundResource(R.mipmap.voice_play);
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Button bStop = (Button) rlAttachVoice.findViewById(R.id.bStop);
                    bStop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        }
                    });
                    Button bDelete = (Button) rlAttachVoice.findViewById(R.id.bDelete);
                    // This read-only list hides both delete and record; only play and stop remain.
                    bDelete.setVisibility(View.GONE);
                    llUploadVoice.addView(rlAttachVoice);
                }
            }
        } else if ("inputQRCode".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvContent.setText(Html.fromHtml(mFromContent));
            tvContent.setTag(Html.fromHtml(mFrom));
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new "com.jsr" receiver is registered on every tap. The scanner's
                        // result goes to request code 1, and textView marks the row to fill.
                        ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.jsr");
                        mContext.registerReceiver(receiveBroadCast, filter);
                        textView = tvContent;
                        Intent intent = new Intent(mContext, TCMipcaActivityCapture.class);
                        intent.putExtra("FromQRCode", "[this.qRCode]");
                        mContext.startActivityForResult(intent, 1);
                    }
                });

            }
        } else if ("tagTextarea".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_textview, null);
            RelativeLayout llinearLayout = (RelativeLayout) view.findViewById(R.id.llinearLayout);
            TextView tv_Title = (TextView) view.findViewById(R.id.tvTitle);
            // This assigns the tvContent field, not a local, so the last tagTextarea built is the
            // one the field refers to.
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tv_Title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.backgroundColor)) {
                llinearLayout.setBackgroundColor(Color.parseColor(components.backgroundColor));
            }
            if (!TextUtils.isEmpty(components.fontColor)) {
                tv_Title.setTextColor(Color.parseColor(components.fontColor));
            }
            if (!TextUtils.isEmpty(components.fontSize)) {
                tv_Title.setTextSize(Float.parseFloat(components.fontSize));
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tv_Title.setText(components.lable);
            }
            // value is set after lable, so it replaces lable when both are present. The same order
            // holds in the other branches that read both.
            if (!TextUtils.isEmpty(components.value)) {
                tv_Title.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.lines) && !"0".equals(components.lines)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_Title.getLayoutParams();
                // Height is lines times 90 pixels, not dp. Example: "3" gives 270 px. Empty or "0"
                // keeps the layout's own height.
                layoutParams.height = Integer.valueOf(components.lines) * 90;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                tv_Title.setLayoutParams(layoutParams);
                tv_Title.setGravity(Gravity.TOP);
            }
        } else if ("sendButton".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_send_button, null);
            Button bt_send = (Button) view.findViewById(R.id.bt_send);
            bt_send.setText(mTitle);
            if (!TextUtils.isEmpty(fontColor)) {
                bt_send.setTextColor(Color.parseColor(fontColor));
            }
            if (!TextUtils.isEmpty(components.backgroundColor)) {
                bt_send.setBackgroundColor(Color.parseColor(components.backgroundColor));
            }
            bt_send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is submitted unless the component has an onClick configured.
                    if (!TextUtils.isEmpty(components.onClick)) {
                        sendButtonSubmit(components);
                    }
                }
            });
        } else if ("inputTextMulti".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_textview_multi, null);
            TextView tv_activity_title = (TextView) view.findViewById(R.id.tv_activity_title);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_activity_title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_content.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.lableTitle)) {
                tv_activity_title.setText(components.lableTitle);
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tv_title.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tv_content.setText(components.value);
            }
        } else if ("view".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_background, null);
        } else if ("inputTextIcon".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_text_icon, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView iv_function_icon = (ImageView) view.findViewById(R.id.iv_function_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_content.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, iv_icon, MyApplication.options);
                } else {
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }

            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tv_content.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.rightIcon)) {
                iv_function_icon.setVisibility(VISIBLE);
                iv_function_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.rightIcon)));
                // onclickItemId is read from the activity's intent once, when the row is built.
                final String onclickItemId = mContext.getIntent().getStringExtra("onclickItemId");
                iv_function_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionUtil.getConfigInfo(components.onClick, onclickItemId);
                    }
                });
            }
        } else if ("inputTextarea01".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_textarea01, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_content.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_title.setText(components.lable);
            tv_content.setText(components.value);
        } else if ("inputTextLeftIcon".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_left_icon, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvContent.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContent.setText(components.value);
            }

        } else if ("inputEditText".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_edittext_view, null);
            EditText inputContent = (EditText) view.findViewById(R.id.tvContent);
            inputContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.hintText)) {
                inputContent.setHint(components.hintText);
            }
            if (!TextUtils.isEmpty(lines)) {
                inputContent.setMinLines(Integer.valueOf(lines));
            }
            if (gravity != null) {
                if ("top".equals(gravity)) {
                    inputContent.setGravity(Gravity.TOP);
                } else if ("center".equals(gravity)) {
                    inputContent.setGravity(Gravity.CENTER);
                } else if ("bottom".equals(gravity)) {
                    inputContent.setGravity(Gravity.BOTTOM);
                }
            }
        } else if ("uploadPicture".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.xcflow_layout, null);
            xcflowLayout = (XCFlowLayout) view.findViewById(R.id.xcflowLayout);
            View pictureItem = LayoutInflater.from(mContext).inflate(R.layout.picture_gridview_item, null);
            LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Leaves a 5dp gap to the right of and below the initial item.
            params1.setMargins(0, 0, wmUtil.dip2px(5), wmUtil.dip2px(5));
            pictureItem.setLayoutParams(params1);
            xcflowLayout.addView(pictureItem);
            // Item clicks in the flow layout come back to this view through
            // XCFlowLayout.OnItemClick.
            xcflowLayout.setOnItemClick(this);
        } else if ("inputTextPicture".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_picture, null);
            EditText edContent = (EditText) view.findViewById(R.id.ed_content);
            edContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.hintText)) {
                edContent.setHint(components.hintText);
            }
            if (!TextUtils.isEmpty(components.lines)) {
                edContent.setMinLines(Integer.parseInt(components.lines));
            }
        } else if ("inputLocationText".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_location_text, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, iv_icon, MyApplication.options);
                } else {
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvContent.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContent.setText(components.value);
            }
            // 展示当前位置
            if (!"null".equals(MyApplication.getUserInfoValue("addrStr"))) {
                tvContent.setText(MyApplication.getUserInfoValue("addrStr"));
            } else {
                tvContent.setText("杭州市西湖区");
            }
        } else if ("pureText".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pure_text, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
        } else if ("inputTextareaStar".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_textarea_star, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            Star_Bar starBar = (Star_Bar) view.findViewById(R.id.star_bar);
            // The star bar accepts drags and snaps to whole marks. value must parse as a float.
            starBar.setIsMoved(true);
            starBar.setIntegerMark(true);
            if (!TextUtils.isEmpty(components.lable)) {
                tv.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                starBar.setStarMark(Float.parseFloat(components.value));
            }
        } else if ("view".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_background, null);
        } else if ("inputTextareaToRight".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_edtview_to_right, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            EditText tvContent = (EditText) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!TextUtils.isEmpty(fontColor)) {
                tvTitle.setTextColor(Color.parseColor(fontColor));
            }
            // enabled "false" blocks editing and skips the hint. An empty enabled also skips the
            // hint.
            if (!TextUtils.isEmpty(enabled)) {
                if ("false".equals(enabled)) {
                    tvContent.setEnabled(false);
                } else if (!TextUtils.isEmpty(hint)) {
                    tvContent.setHint(hint);
                }
            }
            ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
            if (!TextUtils.isEmpty(components.leftIconUrl)) {
                if (!TextUtils.isEmpty(components.leftIconType)) {
                    ivLeft.setVisibility(View.VISIBLE);
                    if ("1".equals(components.leftIconType)) {
                        ImageLoader.getInstance().displayImage(components.leftIconUrl, ivLeft, MyApplication.options);
                    } else {
                        ivLeft.setImageResource(dictionaries.getMapV(String.valueOf(components.leftIconUrl)));
                    }
                }
            } else {
                ivLeft.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(inputTypeValue)) {
                if ("number".equals(inputTypeValue)) {
                    tvContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
            if (!TextUtils.isEmpty(mFromContent)) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            if (!TextUtils.isEmpty(lines)) {
                tvContent.setMinLines(Integer.valueOf(lines));
            }
            if (gravity != null) {
                if ("top".equals(gravity)) {
                    tvContent.setGravity(Gravity.TOP);
                } else if ("center".equals(gravity)) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if ("bottom".equals(gravity)) {
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            }
            tvContent.setTag(mFrom);
        }

        // Each built row is tagged with the plain mFrom string so it can be found by field name.
        // When no branch matches, null is returned.
        if (view != null) {
            LogUtil.e("mFrom", mFrom);
            view.setTag(mFrom);
        }
        return view;
    }

    /**
     * Shared tweaks for picker rows. "right" right-aligns the content. A left icon needs both URL
     * and type; it hides the arrow and sets 5/10/5 dp margins.
     */
    private void doView(ConfigModel.ViewDesign.Body.FormView.Components components, View view, ImageView ivNext, TextView tvContent) {
        if ("right".equals(components.gravity)) {
            tvContent.setGravity(Gravity.RIGHT);
        }
        ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
        if (!TextUtils.isEmpty(components.leftIconUrl) && !TextUtils.isEmpty(components.leftIconType)) {
            ivLeft.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.GONE);
            // The cast needs tvContent's parent to be a RelativeLayout, as in view_timeview.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
            //设置右边距
            WindowsManagerUtil wmapi = new WindowsManagerUtil(mContext);
            params.setMargins(0, wmapi.dip2px(5), wmapi.dip2px(10), wmapi.dip2px(5));
            tvContent.setLayoutParams(params);
            // Icon type "1" means leftIconUrl is loaded from the network. Any other type treats it
            // as a key into dictionaries that yields a drawable resource id.
            if ("1".equals(components.leftIconType)) {
                ImageLoader.getInstance().displayImage(components.leftIconUrl, ivLeft, MyApplication.options);
            } else {
                ivLeft.setImageResource(dictionaries.getMapV(String.valueOf(components.leftIconUrl)));
            }
        }
    }

}
