package com.example.risenstapp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileObserver;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;
import com.lorvinia.util.CrameUtils;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.dialog.BaseDialog;
import com.example.risenstapp.dialog.NormalDialog;
import com.example.risenstapp.model.AttachFile;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.PopBean;
import com.example.risenstapp.model.SpeechBean;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.JsonToParser;
import com.example.risenstapp.util.PopUtil;
import com.example.risenstapp.util.RegularExpressionUtil;
import com.example.risenstapp.wps.WPSUtil;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath, PushFromActivity.PhotoPath,
        XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal, FromActivity.HeadBarOnClick,
        ActionUtil.ChangeActivityData, FromActivity.HeadBarBackOnClick {
    /**
     * Static, so all instances share one WPS service connection and one open handle per document
     * type.
     */
    public static OfficeService officeService = null;
    public static Presentation mPresentation = null;
    public static boolean isBound = false;
    public static Workbook mWorkBook = null;
    public static Document mDoc = null;
    public static PDFReader mPdfReader = null;
    public CustomXmlListView<T>.uploadWPSFileBroadCast uploadWPSFileBroadCast;
    public static boolean isChangedFlag = false;
    public static  int attachmentALL = 0;
    private static boolean lc_submit;
    public static RecognizerDialog mIatDialog;
    Activity mContext;
    private int wpsIndex;
    private ArrayList<String> pictureList;
    private List<PopBean> popBeanList;
    private TextView tvContent;
    private ArrayList<AttachFile> attachFiles;
    private String uploadType; // 上传 类型
    private static String UPLOADTYPE_PICTURE = "uploadtype_picture";
    private ProgressDialog dialog;
    private XCFlowLayout xcflowLayout;
    // 听写结果，按句序号保存
    private Map<Integer, String> mIatResults;
    private String mEngineType;

    CrameUtils crameUtils;
    UploadFile uploadFile;

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mIatDialog.setParameter("params", null);
        // 设置听写引擎
        mIatDialog.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIatDialog.setParameter("result_type", "json");
        // 设置语言
        mIatDialog.setParameter("language", "zh_cn");
        // 设置语言区域
        mIatDialog.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIatDialog.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIatDialog.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIatDialog.setParameter("asr_ptt", "1");
        // 设置音频格式和保存路径
        mIatDialog.setParameter("audio_format","wav");
        mIatDialog.setParameter("asr_audio_path", mContext.getExternalFilesDir(null)+"/msc/iat.wav");
    }

    private String printResult(RecognizerResult results) {
        String text = JsonToParser.parseIatResult(results.getResultString());
        Gson gson = new Gson();
        SpeechBean bean = gson.fromJson(results.getResultString(), SpeechBean.class);
        ArrayList<SpeechBean.WsBean> ws = (ArrayList<SpeechBean.WsBean>) bean.getWs();
        // A result with the same sentence number replaces the earlier text, so partial results for
        // one sentence do not repeat.
        mIatResults.put(bean.getSn(), text);
        StringBuffer resultBuffer = new StringBuffer();
        // Sentences are joined in the map's key iteration order.
        for (Integer key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();
    }

    /**
     * 弹出pop
     */
    private void showPopWindow() {
        final PopUtil popUtil = PopUtil.getInstance((Activity) mContext, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, popBeanList);
        popUtil.show();
        popUtil.setListener(new PopUtil.OnDatePopClickListener() {
            @Override
            public void onClick(PopUtil view, PopBean popBean) {

                String id = popBean.id;

                popUtil.dismiss();
                // "0" picks from the album and "1" takes a photo. Any other id only closes the
                // popup.
                if ("0".equals(id)) {
                    crameUtils.album(mContext);
                } else if ("1".equals(id)) {
                    camera((Activity) mContext);
                }

            }
        });
    }

    /**
     * 点击图片
     *
     * @param view
     */
    @Override
    public void onSingleClick(View view, int index) {
        // （XCFlowLayout.OnItemClick）
        uploadType = UPLOADTYPE_PICTURE;
        // The last child of the flow layout is the add button, so a click on it opens the source
        // picker. Any other index opens the viewer at that picture.
        if (index == xcflowLayout.getChildCount() - 1) {
            showPopWindow();
        } else {
            Intent intent = new Intent(mContext, ShowImagActivity.class);
            intent.putExtra("curPage", index);
            intent.putStringArrayListExtra("pictureList", pictureList);
            mContext.startActivity(intent);
        }
    }


    /**
     * 删除图片
     *
     * @param index
     */
    @Override
    public void deletePicture(int index) {
        // The path is read first because removing the entry shifts the list.
        String picPath = pictureList.get(index);
        // The view and the list entry are removed at the same index to keep pictureList aligned
        // with the layout's children.
        xcflowLayout.removeViewAt(index);
        pictureList.remove(index);

        // The trailing add button may have been hidden, and a deletion leaves room for another
        // picture.
        View childAt = xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1);
        if (childAt.getVisibility() == View.GONE) {
            childAt.setVisibility(View.VISIBLE);
        }
        // 清除
        deletePic(picPath);

    }

    @Override
    public void setOnClick(ConfigModel.ViewDesign.Top.RightButton right) {
        // 其他数据提交
        headBarButtonSubmit(right);
    }

    @Override
    public void changeData(String data) {

        // Null or empty data leaves the current text and visibility unchanged.
        if (tvContent != null && !TextUtils.isEmpty(data)) {
            tvContent.setVisibility(VISIBLE);
            tvContent.setText(data);
        }

    }



    private void openDocument(String path) {
        // Returns quietly while no service is connected, so the thread's own binding branch is not
        // reached from this path.
        if (officeService == null) {
            return;
        }
        new LoadDocThread(path, 1).start();
    }

    private void openPDFDoc(String path) {
        if (officeService == null) {
            return;
        }
        new LoadPDFDocThread(path).start();
    }

    /**
     * Unlike the document and PDF paths, this starts the loader even without a service; the thread
     * then binds on its own.
     */
    private void openPresentation(String path) {
        new LoadPresentationThread(path).start();
    }

    private void openWorkBook(String path) {
        new LoadWorkBookThread(path).start();
    }

    // 绑定wps服务
    private boolean bindOfficeService() {
        // Called from the loader threads, so the waits and sleeps here block a worker thread, not
        // the UI thread.
        synchronized (this) {
            Intent intent = new Intent();
            // Starts the WPS app and then its wake screen before binding, so the service can be up
            // when bindService is called.
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.second_dev.StartAppActivity");
            intent.setAction("cn.wps.moffice.second_dev.StartApp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // 注册金山文档启动广播
            IntentFilter kingsoftstartup = new IntentFilter("cn.wps.moffice.service.startup");
            BroadcastReceiver startupReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("cn.wps.moffice.service.startup".equals(intent.getAction())) {
                        synchronized (this) {
                            this.notifyAll();
                        }
                    }
                }
            };
            mContext.registerReceiver(startupReceiver, kingsoftstartup);

            //启动wps的唤醒界面
            Intent wakeupIntent = new Intent();
            wakeupIntent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.service.MOfficeWakeActivity");
            wakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(wakeupIntent);

            //阻塞等待广播
            synchronized (this) {
                try {
                    // Waits at most 500 ms, so binding goes on even if no startup broadcast
                    // arrives in time.
                    this.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mContext.unregisterReceiver(startupReceiver);

            isChangedFlag = false;
            // 此处是OfficeService绑定逻辑
            final Intent serviceIntent = new Intent("cn.wps.moffice.service.OfficeService");
            serviceIntent.setPackage("com.kingsoft.moffice_pro");
            serviceIntent.putExtra("DisplayView", true);
            mContext.startService(serviceIntent);
            boolean isConn = false;
            // Makes up to ten bind attempts 500 ms apart, about five seconds at most. An interrupt
            // ends the retries early.
            for (int i = 0; i < 10; i++) {
                isConn = mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                if (isConn) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    break;
                }
            }
            if (!isConn) {
                // 表明连接失败， 直接退出服务
                mContext.unbindService(connection);
                return false;
            }
            return true;
        }
    }

    public static void stopService() {
        // Resets only the flag and the document handles. officeService and the binding stay as
        // they are.
        isBound = false;
        mDoc = null;
        mPdfReader = null;
        mPresentation = null;
        mWorkBook = null;
    }

    /* *
     * 上传wps文件
     * @param filesPath
     * */
    private void submmitWPSFile(String filesPath) {

        String oversizedFile = "";// 超过十M大小的文件
        // Paths are joined with "@@@". A string without the separator yields a single path.
        String[] files = filesPath.split("@@@");// 1个或多个文件
        // Counts every path, oversized ones included, so it can exceed the number of uploads
        // actually started.
        attachmentALL = files.length; //总共的文件提交个数
        for (int j = 0; j < files.length; j++) {
            String file = files[j];
            File file1 = new File(file);
            // Integer division floors to whole megabytes, so only files of 11 MB or more are
            // rejected. 11,010,048 bytes gives 10 and is uploaded; 11,534,336 gives 11 and is not.
            // A missing file has length 0 and is still passed on to upload.
            long l = file1.length() / (1024 * 1024);
            if (l > 10) {
                if ("".equals(oversizedFile)) {
                    oversizedFile+= file1.getName();
                }else {
                    oversizedFile+= ","+file1.getName();
                }
            }else {

            uploadFile.uploadFile(file1.getPath(), MyApplication.UPLOADFILE);//上传，并传递本地地址
            }

        }
        if (!"".equals(oversizedFile)){
            ((CommonActivitySupport) mContext).toast(oversizedFile + "该文件太大，无法上传");
        }

    }

    /**
     * 显示dialog
     *
     * @param content
     */
    private void showProgressDialog(String content) {

        // One dialog is created and reused. Later calls only change the message.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(content);

        dialog.show();
    }

    /**
     * 取消 dialog
     */
    private void dismissProgressDialog() {
        // Precondition: showProgressDialog has run at least once, otherwise dialog is null.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    class LoadDocThread extends Thread {
        String path;
        int flag;
        boolean isShow = true;

        public LoadDocThread(String path, int flag) {
            this.path = path;
            this.flag = flag;
        }

        public LoadDocThread(String path, int flag, boolean isShow) {
            this.path = path;
            this.flag = flag;
            this.isShow = isShow;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }
            try {
                //打开wps文档
                Intent viewIntent = WPSUtil.getOpenIntent(mContext, path, true);

                // Flag 1 opens an existing file through the WPS documents list. Flag 0 creates a
                // new one at path.
                if (1 == flag) {
                    Intent watermarkIntent = officeService.getDocuments().getDocumentIntent(path, "", viewIntent);
                    if (watermarkIntent != null) {
                        watermarkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(watermarkIntent);
                    }
                    // The handle is taken only after the viewer activity is started, and is reset
                    // to null if a remote call fails.
                    mDoc = officeService.getDocuments().waitForDocument(path);
                } else if (flag == 0) {
                    mDoc = officeService.newDocument(path, viewIntent);
                }

                mDoc.getApplication();

            } catch (RemoteException e) {
                mDoc = null;
                e.printStackTrace();
            }
        }
    }

    class LoadPDFDocThread extends Thread {
        String path;

        public LoadPDFDocThread(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }

            try {
                // 获取pdf的intent之后，设置其他用户操作选项
                Intent pdfIntent = WPSUtil.getPDFOpenIntent(mContext, path, true);

                //可以通过给予文件路径获得后续的所有操作
                Intent readerIntent = officeService.getPDFReaders().getPDFReaderIntent(path, "", pdfIntent);
                readerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(readerIntent);
                // A null reader only shows a toast. The viewer already started stays open.
                mPdfReader = officeService.getPDFReaders().waitForPDFReader(path);
                if (mPdfReader == null) {
                    WPSUtil.showToast(mContext, "PDF对象获取失败");
                }

            } catch (RemoteException e) {
                mPdfReader = null;
                e.printStackTrace();
            }
        }
    }

    class LoadPresentationThread extends Thread {
        String mFilePath;

        public LoadPresentationThread(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }

            try {
                Intent viewIntent = WPSUtil.getOpenIntent(mContext, mFilePath, true);
                Intent intent = officeService.getPresentations().getPresentationIntent(mFilePath, "", viewIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mPresentation = officeService.getPresentations().waitForPresentation(mFilePath);

            } catch (RemoteException e) {
                mPresentation = null;
                e.printStackTrace();
            }
        }
    }

    class LoadWorkBookThread extends Thread {
        String mFilePath;

        public LoadWorkBookThread(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }

            try {
                Intent viewIntent = WPSUtil.getOpenIntent(mContext, mFilePath, true);
                Intent intent = officeService.getWorkbooks().getBookExIntent(mFilePath, "", viewIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mWorkBook = officeService.getWorkbooks().waitForWorkbook(mFilePath);

            } catch (RemoteException e) {
                mWorkBook = null;
                e.printStackTrace();
            }
        }
    }

    public class uploadWPSFileBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.uploadWPSFile".equals(intent.getAction())) {
                // wpsIndex must point into attachFiles before this broadcast arrives. The same
                // attachment receives both the saved path and the uploaded name.
                AttachFile attachFile = attachFiles.get(wpsIndex);
                String filesPath = "";
                if (intent.getStringExtra("filesPath") == null) {
                    filesPath = "";
                } else {
                    filesPath = intent.getStringExtra("filesPath");
                }

                // 0 成功，1 上传失败，2 请求服务器错误，3 网络错误，4 文件写入错误，5 上传错误
                if ("".equals(filesPath)) {
                    // A missing state reads as -1 and matches no branch, so any progress dialog
                    // stays showing.
                    int state = intent.getIntExtra("state", -1);
                    if (state == 0) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("上传成功");
                        attachFile.uploadFileNmae = uploadFile.time + "/" + attachFile.fileName;
                        MyApplication.filePath = "";

                        // Rebuilds the shared path list from every attachment uploaded so far,
                        // joined with "@@@", e.g. "t1/a.doc@@@t2/b.xls". Attachments not yet
                        // uploaded are left out.
                        for (AttachFile attachFile1 : attachFiles) {
                            if (attachFile1.uploadFileNmae != null) {
                                if ("".equals(MyApplication.filePath)) {
                                    MyApplication.filePath = MyApplication.filePath + attachFile1.uploadFileNmae;
                                } else {
                                    MyApplication.filePath = MyApplication.filePath + "@@@" + attachFile1.uploadFileNmae;
                                }
                            }

                        }

                    } else if (state == 1) {
                        dismissProgressDialog();
                        NormalDialog normalDialog = new NormalDialog(mContext, R.style.Common_Dialog, null, null, "上传失败，是否重新上传？", new BaseDialog.PriorityListener() {
                            @Override
                            public void refreshPriorityUI(Object isNext) {
                                if ((boolean) isNext) {
                                    showProgressDialog("正在上传附件,请稍候...");
                                    // A retry resends the attachment's last saved local path.
                                    submmitWPSFile(attachFile.localFilePath);
                                }
                            }
                        });
                        normalDialog.show();
                    } else if (state == 2) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("请求服务器错误");
                    } else if (state == 3) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("网络错误,请检查您的网络");
                    } else if (state == 4) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("文件写入错误");
                    } else if (state == 5) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("上传错误");
                    }
                } else {
                    // The saved path and the edit flag are always stored, but the upload starts
                    // only when Constants.isWpsSave is true.
                    attachFile.localFilePath = filesPath;
                    attachFile.isEdit = Constants.isWpsSave;
                    if (Constants.isWpsSave) {

                        showProgressDialog("正在上传附件,请稍候...");
                        submmitWPSFile(filesPath);
                    }

                }
            }
        }
    }

    /**
     * 检查规则
     *
     * @param text
     * @param rule
     * @param key
     * @return
     */
    private boolean checkRules(String text, Map<String, String> rule, String key) {
        // rule must contain "valueRule", a comma-separated list of rule names checked in order.
        // The first failing one shows a toast and ends the check with false.
        String[] keys = rule.get("valueRule").split(",");
        for (int i = 0; i < keys.length; i++) {
            // A non-null result from getRegular is applied directly: an empty string means the
            // field is required, and any other string is a pattern. A null result means the name
            // is looked up in rule itself.
            String regularExpression = RegularExpressionUtil.getRegular(keys[i]);
            if (regularExpression != null) {
                if ("".equals(regularExpression)) {
                    if (!(text.length() > 0)) {
                        ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "不能为空！");
                        return false;
                    }
                } else if (!TextUtils.isEmpty(regularExpression)) {
                    // find() accepts a match anywhere in the text, so a pattern must be anchored
                    // to constrain the whole input.
                    if (!Pattern.compile(regularExpression).matcher(text).find()) {
                        ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "输入不合法，请重新输入！");
                        return false;
                    }
                }
            } else {
                if (regularExpression == null && rule.containsKey(keys[i])) {
                    String s = rule.get(keys[i]);
                    if (!TextUtils.isEmpty(s)) {
                        if ("regularExpression".equals(keys[i])) {
                            if (!Pattern.compile(s).matcher(text).find()) {
                                ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + rule.get("alertMsg"));
                                return false;
                            }
                        } else if ("maxLength".equals(keys[i])) {
                            // Length is counted in UTF-16 chars. The limit must parse as an
                            // integer, or this throws.
                            if (text.length() > Integer.parseInt(s)) {
                                ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容不超过" + Integer.parseInt(s) + "个字");
                                return false;
                            }
                        } else if ("minLength".equals(keys[i])) {
                            if (text.length() < Integer.parseInt(s)) {
                                ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容大于" + Integer.parseInt(s) + "个字");
                                return false;
                            }
                        } else if ("contentRange".equals(keys[i])) {
                            // Expects "min,max", both inclusive. With "1,100", the text "150" or
                            // "abc" is rejected; a value without a comma is ignored.
                            String[] m = s.split(",");
                            if (m.length > 1) {
                                int min = Integer.parseInt(m[0]);
                                int max = Integer.parseInt(m[1]);
                                try {
                                    int c = Integer.parseInt(text);
                                    if (!(c >= min && c <= max)) {
                                        ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容范围在" + min + "到" + max);
                                        return false;
                                    }
                                } catch (Exception e) {
                                    ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容范围在" + min + "到" + max);
                                    return false;
                                }
                            }
                        }

                    }
                }
            }

        }
        return true;
    }


    public static class SDCardFileObserver extends FileObserver {

        // 监听指定路径的指定事件
        public SDCardFileObserver(String eventTypeorPath, int mask) {
            super(eventTypeorPath, mask);
        }

        // 监听指定路径的所有事件
        public SDCardFileObserver(String eventTypeorPath) {
            super(eventTypeorPath);
        }

        @Override
        public void onEvent(int event, String path) {
            // Only the low twelve bits hold the event type. Masking drops flag bits such as the
            // directory marker, so events on directories still match the cases below.
            event &= 0xfff;
            switch (event) {
                case FileObserver.ACCESS:
                    // event: 文件或目录被访问, path:
                    System.out.println("event: 文件或目录被访问, path: " + path);
                    break;
                case FileObserver.DELETE:
                    // event: 文件或目录被删除, path:
                    System.out.println("event: 文件或目录被删除, path: " + path);
                    break;
                case FileObserver.MODIFY:
                    // event: 文件或目录被修改, path:
                    System.out.println("event: 文件或目录被修改, path: " + path);
                    // A modification sets the static lc_submit flag, which is shared by every
                    // instance.
                    lc_submit = true;

                    break;
                case FileObserver.OPEN:
                    // event: 文件或目录被打开, path:
                    System.out.println("event: 文件或目录被打开, path: " + path);
                    break;
                default:
                    break;
            }
        }
    }
}
