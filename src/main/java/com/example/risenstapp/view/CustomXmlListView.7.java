package com.example.risenstapp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.pdfviewerdemo.ScanPDFActivity;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.wps.WPSUtil;

import java.io.File;
import java.util.Map;

public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath, PushFromActivity.PhotoPath, XCFlowLayout.OnItemClick,
        ShowImagActivity.PictureDeal, FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData, FromActivity.HeadBarBackOnClick {

    ActionUtil actionUtil;
    DownLoadFile downLoadFile;
    Activity mContext;
    public Map<String, TextView> peopleMapText;
    public Map<String, String> peopleMapValue;
    TextView tvProgress;
    public CustomXmlListView<T>.uploadFileBroadCast uploadFileBroadCast;
    WindowsManagerUtil wmUtil;
    private View clickingView;

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String inputTag = intent.getStringExtra("inputTag");
            // Only the first matching extra is handled, so "data" takes priority over the other
            // kinds.
            if (intent.hasExtra("data")) {

                String value = intent.getStringExtra("data");
                if (peopleMapText.get(inputTag) == null) {
                    return;
                }
                // A value of exactly "&&&" clears this field's text and empties the whole value
                // map, not just this tag's entry.
                if("&&&".equals(value)){
                    peopleMapText.get(inputTag).setText("");
                    peopleMapValue.clear();
                }else{
                    if (peopleMapText.containsKey(inputTag)) {
                        peopleMapValue.put(inputTag, value);
                        // For "Name&&&id", the field shows "Name" while the full string is stored.
                        peopleMapText.get(inputTag).setText(value.split("&&&")[0]);
                    }
                }
            } else if (intent.hasExtra("FromQRCode")) {
                // The scanned text is dropped when no target field is set.
                if (textView != null) {
                    textView.setText(intent.getStringExtra("FromQRCode"));
                }
            } else if (intent.hasExtra("inputSelectedType")) {
                if (inputTag == null) {
                    return;
                }
                String value = intent.getStringExtra("inputSelectedType");
                // The value must contain "&&&", or index 1 throws; "Name&&&42" shows "Name" and
                // stores "42". Only a null tag is checked, so the tag must also already be in
                // peopleMapText.
                peopleMapText.get(inputTag).setText(value.split("&&&")[0]);
                peopleMapValue.put(inputTag, value.split("&&&")[1]);
                    //这些模板的值去掉全角括号及其中的内容
                    if (MyApplication.CONFIGCODE == 10035 || MyApplication.CONFIGCODE == 10033) {
                        String quitSelectValue = value;
                        int index1 = value.indexOf("（");
                        int index2 = value.indexOf("）");
                        if (index1 != -1 && index2 != -1) {
                            String startStr = value.substring(0, value.indexOf("（"));
                            String endStr = value.substring(value.indexOf("）") + 1);
                            quitSelectValue = startStr + endStr;
                        }
                        peopleMapValue.put(inputTag, quitSelectValue);
                    }
            } else if (intent.hasExtra("selectLocation")) {
                if (inputTag == null) {
                    return;
                }
                String value = intent.getStringExtra("selectLocation");
                // Only the part before "@@@" is shown, and the whole string is stored.
                peopleMapText.get(inputTag).setText(value.split("@@@")[0]);
                peopleMapValue.put(inputTag, value);
            } else if ("com.submitLC".equals(intent.getAction())) {
                // The dialog must have been created before this action arrives.
                dialog.dismiss();
                actionUtil.setOnclick(strAction_lc, itemId_lc, null, url_lc, "");
            }
        }
    }

    private String url_lc;
    private String itemId_lc;
    private String strAction_lc;
    private ProgressDialog dialog;

    public class uploadFileBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filesPath = "";
            if (intent.getStringExtra("filesPath") == null) {
                filesPath = "";
            } else {
                filesPath = intent.getStringExtra("filesPath");
            }
            // A missing extra counts as empty, and then nothing is uploaded.
            if ("".equals(filesPath)) {
                return;
            }
            //上传图片
            submmitPic(filesPath);
        }

    }

    TextView textView;
    private String downloadType;
    private String editDownloadType;

    public class DownLoadReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            double value = intent.getDoubleExtra("data", 0);
            LogUtil.d("CustomXmlListView", "donwload" + value + "%" + intent.getStringExtra("fileUrl"));
            String fileUrl = intent.getStringExtra("fileUrl");
            // The value is a fraction from 0 to 1, despite the "%" in the log; on a
            // 1080-pixel-wide window, 0.5 gives a 540-pixel bar.
            int newWidth = (int) (wmUtil.getWindowsWidth() * value);
            tvProgress.setLayoutParams(new LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            if (value >= 1) {
                //如果下载完成就隐藏进度圈圈
                hideProgress();
                // With no download type set, the file opens the generic way. Type "4" on either
                // field opens WPS files by kind, and anything that isn't PDF, presentation or
                // spreadsheet opens as a document. Other types open nothing.
                if (TextUtils.isEmpty(downloadType) && TextUtils.isEmpty(editDownloadType)) {
                    downLoadFile.openDonwload(fileUrl);
                } else if (("4".equals(downloadType) || "4".equals(editDownloadType)) && WPSUtil.IsWPSFile(new File(fileUrl))) {
                    if (WPSUtil.isPDFFile(fileUrl)) {
                        openPDFDoc(fileUrl);
                    } else if (WPSUtil.isPptFile(fileUrl)) {
                        openPresentation(fileUrl);
                    } else if (WPSUtil.isExcelFile(fileUrl)) {
                        openWorkBook(fileUrl);
                    } else {
                        openDocument(fileUrl);
                    }
                }
            }
        }
    }

    public class DownLoadPDFReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            double value = intent.getDoubleExtra("data", 0);
            Log.d("CustomXmlListView", "donwload" + value + "%" + intent.getStringExtra("fileUrl"));
            String fileUrl = intent.getStringExtra("fileUrl");
            int newWidth = (int) (wmUtil.getWindowsWidth() * value);
            tvProgress.setLayoutParams(new LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            if (value >= 1) {
                //如果下载完成就隐藏进度圈圈
                hideProgress();
                if (clickingView != null) {
                    clickingView.setEnabled(true);
                }
                //打开PDF
                if (fileUrl.endsWith(".pdf")) {
                    Intent intentPdf = new Intent(mContext, ScanPDFActivity.class);
                    intentPdf.putExtra("filePaths", fileUrl);
                    mContext.startActivity(intentPdf);
                }
            }
        }
    }

}
