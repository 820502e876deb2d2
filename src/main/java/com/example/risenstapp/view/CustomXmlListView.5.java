package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.lorvinia.util.CrameUtils;
import com.example.basiclibery.util.FileUtils;
import com.example.basiclibery.util.LogUtil;
import com.lorvinia.util.TimeUtile;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.dialog.BaseDialog;
import com.example.risenstapp.dialog.NormalDialog;
import com.example.risenstapp.model.AttachFile;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.IntentUtil;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath, PushFromActivity.PhotoPath, XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal, FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData, FromActivity.HeadBarBackOnClick {

    Activity mContext;
    View view;
    UploadFile uploadFile;
    public CustomXmlListView<T>.uploadFileBroadCast uploadFileBroadCast;
    private XCFlowLayout xcflowLayout;
    DownLoadFile downLoadFile;
    private ArrayList<String> pictureList;
    WindowsManagerUtil wmUtil;
    private static TextView tvUploadSize;

    LinearLayout llUploadFile;
    public static RecognizerDialog mIatDialog;
    private Map<Integer, String> mIatResults ;
    private String uploadType;
    public Map<String,String> peopleMapValue;
    private StringBuilder areaStringBuilder;
    String province;
    String city;
    String district;//区
    private static String UPLOADTYPE_PICTURE = "uploadtype_picture";

    private ArrayList<AttachFile> attachFiles;

    public File saveFile;
    CrameUtils crameUtils;

    ActionUtil actionUtil;
    public static int attachmentALL;

    private String getIntentValue(String contentValue) {
        IntentUtil.logExtra(mContext);
        if (contentValue.contains("this.")) {
            if (contentValue.indexOf("=") != -1) {
                String[] onValueArry = contentValue.split("=");
                String onValueTem = onValueArry[1];
                onValueTem = onValueTem.replace("this.", "");
                onValueTem = onValueTem.replace("[", "");
                onValueTem = onValueTem.replace("]", "");
                if (mContext.getIntent().hasExtra(onValueTem)) {
                    LogUtil.e("getIntentValue", "11.进去extra" + onValueTem);
                    return contentValue.replace(contentValue.split("=")[1], mContext.getIntent().getStringExtra(onValueTem));
                } else {
                    LogUtil.e("getIntentValue", "22.进去extra" + onValueTem);
                    return contentValue;
                }
            } else {
                return contentValue;
            }
        } else {
            return contentValue;
        }
    }


    private RecognizerDialogListener mRecognizerDialogListener ;

    Handler handler;
    private void timeSelected(final TextView textView, String currentVaule) {
        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                textView.setText(time);
            }
        }, "1970-01-01 01:01", "2026-12-30 24:00");
        timeSelector.show();
        if (!"".equals(String.valueOf(currentVaule)) & !"null".equals(String.valueOf(currentVaule))) {
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(currentVaule, "yyyy-MM-dd HH:mm"));
        } else {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        }
    }

    private void areaSelect(final TextView tvContent, String province, String city, String district) {

        CityConfig.Builder builder = new CityConfig.Builder(mContext);
        builder.title("选择城市").titleTextSize(18).titleTextColor("#585858")
                .titleBackgroundColor("#E9E9E9").confirTextColor("#585858").confirmText("确定").confirmTextSize(16)
                .cancelTextColor("#585858").cancelText("取消").cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS).showBackground(true).visibleItemsCount(5)
                .province("北京").city("北京").district("东城区").provinceCyclic(false).cityCyclic(false).districtCyclic(false)
                .setCustomItemLayout(R.layout.item_city).setCustomItemTextViewId(R.id.item_city_name_tv);
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
            builder.province(province).city(city).district(district);
        }

        CityConfig cityConfig = builder.build();
        CityPickerView.getInstance().setConfig(cityConfig);
        CityPickerView.getInstance().setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                areaStringBuilder = new StringBuilder();
                StringBuilder stringBuilder = new StringBuilder();
                if (province != null) {
                    stringBuilder.append(province.getName());
                    areaStringBuilder.append(province.getName()).append("#").append(province.getId()).append("*");
                }
                if (city != null) {
                    stringBuilder.append(city.getName());
                    areaStringBuilder.append(city.getName()).append("#").append(city.getId()).append("*");
                }
                if (district != null) {
                    stringBuilder.append(district.getName());
                    areaStringBuilder.append(district.getName()).append("#").append(district.getId());
                }
                tvContent.setText(stringBuilder.toString());
            }

            @Override
            public void onCancel() {
                ToastUtils.showLongToast(mContext,"已取消");
            }
        });
        CityPickerView.getInstance().showCityPicker(mContext);
    }

    private void timeSelected(final TextView textView, String currentVaule, TimeSelector.MODE mode) {


        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                String str = TimeUtile.getsimpleDateForString(time, "yyyy-MM-dd");
                textView.setText(str);
            }
        }, "1970-01-01 01:01", "2026-12-30 24:00");
        timeSelector.show();
        timeSelector.setMode(mode);
        if (!"".equals(String.valueOf(currentVaule)) & !"null".equals(String.valueOf(currentVaule))) {
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(currentVaule, "yyyy-MM-dd"));
        } else {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        }

    }

    @SuppressLint("NewApi")
    private void alertDialog(String title,final TextView textView, final String[] stringarry,final String tag,final String[] keyValue) {
        new AlertDialog.Builder(mContext,R.style.diag).
                setItems(stringarry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                textView.setText(stringarry[id]);
                peopleMapValue.put(tag,keyValue[id]);
            }
        }).create().show();
    }

    @Override
    public void setBackOnClick(final ConfigModel configModel) {
        if (attachFiles.size() > 0) {
            for (AttachFile af : attachFiles) {
                if (af.uploadFileNmae != null) {
                    new NormalDialog(mContext,R.style.Common_Dialog, "不放弃", "放弃", "是否放弃对本文件的修改？", new BaseDialog.PriorityListener() {
                                @Override
                                public void refreshPriorityUI(Object priority) {
                                    if (!((Boolean) priority).booleanValue()) {
                                        actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
                                    }
                                }
                            }).show();
                } else {
                    actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
                }
                break;
            }
        } else {
            actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
        }
    }

    private void submmitPic(final String pathList) {
        final String[] split = pathList.split("@@@");
        attachmentALL=split.length;
        String toastWarning = "";
        for (int i = 0; i < split.length; i++) {
            final String path=split[i];
            final View uploadView = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile_item, null);
            final LinearLayout llRightMenu=(LinearLayout)uploadView.findViewById(R.id.llRightMenu);
            final TextView tvAttachFileName=(TextView)uploadView.findViewById(R.id.tvAttachFileName);
            final TextView tvAttachFileSize=(TextView)uploadView.findViewById(R.id.tvAttachFileSize);
            Button btnOpen=(Button)uploadView.findViewById(R.id.btnOpen);
            Button btnDelete=(Button)uploadView.findViewById(R.id.btnDelete);
            ImageView ivIcon=(ImageView)uploadView.findViewById(R.id.ivIcon);
            ivIcon.setImageResource(downLoadFile.getMIMEType(path));
            final File file = new File(path);
            if(file.length()/(1024*1024)>  10){
                if("".equals(toastWarning)) {
                    toastWarning = toastWarning + (file.getName());
                }else{
                    toastWarning =toastWarning+"," + (file.getName());
                }
                continue;
            }
            tvAttachFileName.setText(file.getName());
            if(llUploadFile == null) {
                llUploadFile = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_uploadfile,null).findViewById(R.id.llArrachFile);
            }
            llUploadFile.addView(uploadView, i);
            uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE, tvAttachFileSize);
            uploadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            if(llRightMenu.getVisibility()==View.GONE) {
                                llRightMenu.setVisibility(View.VISIBLE);
                            }else{
                                llRightMenu.setVisibility(View.GONE);
                            }
                }
            });
            btnOpen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    downLoadFile.openDonwload(path);
                }
            });
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String string = tvAttachFileSize.getText().toString();
                    if ("上传成功".equals(string) || "上传失败".equals(string) ||
                            "请求服务器错误".equals(string) || "网络错误,请检查您的网络".equals(string) || "文件写入错误".equals(string) || "上传错误".equals(string)) {
                        String filePathKey=uploadFile.time+"/"+file.getName();
                        if(MyApplication.filePath.contains(filePathKey)){
                            String filePathKey2 = uploadFile.time + "/" + file.getName();
                            String[] SplitfilePath=MyApplication.filePath.split("@@@");
                            String tempfilePath="";
                            for(int i = 0; i < SplitfilePath.length; i++){
                                if(!filePathKey2.equals(SplitfilePath[i])){
                                    if(TextUtils.isEmpty(tempfilePath)){
                                        tempfilePath=tempfilePath+SplitfilePath[i];
                                    }else {
                                        tempfilePath=tempfilePath+"@@@"+SplitfilePath[i];
                                    }
                                }
                            }
                            MyApplication.filePath = tempfilePath;
                        }
                        llUploadFile.removeView(uploadView);
                        attachmentALL--;
                    }else {
                        ((CommonActivitySupport)mContext).toast("文件正在执行上传操作,请稍候再删除...");
                    }
                }
            });

        }
        if(!"".equals(toastWarning)){
            ((CommonActivitySupport)mContext).toast(toastWarning + "该文件太大，无法上传");
        }

    }

    private void xcflowSubmitPic(String pathList) {
        final String[] split = pathList.split("@@@");
        attachmentALL ++;
        String toastWarning = "";
        for (int i = 0; i < split.length; i++) {
            final String path = split[i];
            pictureList.add(0, path);
            View view = LayoutInflater.from(mContext).inflate(R.layout.picture_gridview_item, null);
            ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
            tvUploadSize = (TextView) view.findViewById(R.id.tv_picture_size);
            ImageLoader.getInstance().displayImage("file://" + path, ivPicture);
            final File file = new File(path);
            if(file.length()/(1024*1024)>  10){
                if("".equals(toastWarning)) {
                    toastWarning = toastWarning + (file.getName());
                }else{
                    toastWarning =toastWarning+"," + (file.getName());
                }
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, wmUtil.dip2px(5f), wmUtil.dip2px(5f));
            view.setLayoutParams(params);
            xcflowLayout.addView(view, i);
            if (xcflowLayout.getChildCount() == 6) {
                xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1).setVisibility(GONE);
            }
            uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE, tvUploadSize);


        }if(!"".equals(toastWarning)){
            ((CommonActivitySupport)mContext).toast(toastWarning + "该文件太大，无法上传");
        }

    }
    public void deletePic(String path) {
        String string = tvUploadSize.getText().toString();
        if ("上传成功".equals(string) || "上传失败".equals(string) || "请求服务器错误".equals(string) || "网络错误,请检查您的网络".equals(string) || "文件写入错误".equals(string) || "上传错误".equals(string)) {
            File file = new File(path);
            String filePathKey=uploadFile.time+"/"+file.getName();
            if(MyApplication.filePath.contains(filePathKey)){
                String filePathKey2 = uploadFile.time + "/" + file.getName();
                String[] SplitfilePath=MyApplication.filePath.split("@@@");
                String tempfilePath="";
                for(int i = 0; i < SplitfilePath.length; i++){
                    if(!filePathKey2.equals(SplitfilePath[i])){
                        if(TextUtils.isEmpty(tempfilePath)){
                            tempfilePath=tempfilePath+SplitfilePath[i];
                        }else {
                            tempfilePath=tempfilePath+"@@@"+SplitfilePath[i];
                        }
                    }
                }
                MyApplication.filePath = tempfilePath;
            }
            attachmentALL --;
        }
    }

    public static boolean isDelete(){
        String string="";
        if(tvUploadSize!=null) {
            string = tvUploadSize.getText().toString();
        }
        if ("上传成功".equals(string) || "上传失败".equals(string) || "请求服务器错误".equals(string) || "网络错误,请检查您的网络".equals(string) || "文件写入错误".equals(string) || "上传错误".equals(string)) {
            return true;
        }else {
            return false;
        }

    }

    public class uploadFileBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String filesPath;
            if(intent.getStringExtra("filesPath")==null){
                filesPath = "";
            }else {
                filesPath = intent.getStringExtra("filesPath");
            }
            if ("".equals(filesPath)) {
                return;
            }
            submmitPic(filesPath);
        }
    }
    private void hideProgress() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer.cancel();

            }
        }, 2000);
    }

    /**
     * 本地文件
     */
    private void setUploadFileView() {


        final PopupWindow popupWindow = new PopupWindow(mContext);
        View uploadView = LayoutInflater.from(mContext).inflate(R.layout.layout_uploadfile, null);


        LinearLayout layoutPZ = (LinearLayout) uploadView.findViewById(R.id.layoutPZ);
        LinearLayout layoutTK = (LinearLayout) uploadView.findViewById(R.id.layoutTK);
        LinearLayout layoutWJ = (LinearLayout) uploadView.findViewById(R.id.layoutWJ);


        layoutTK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                crameUtils.album(mContext);
                popupWindow.dismiss();
            }
        });
        layoutPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                camera(mContext);
                popupWindow.dismiss();
            }
        });
        layoutWJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // 动态注册一个广播接收器
                IntentFilter filter = new IntentFilter("com.uploadFile");
                mContext.registerReceiver(uploadFileBroadCast, filter);
                Intent intent = new Intent(mContext, FileUpLoadActivity.class);
                mContext.startActivity(intent);


            }
        });

        popupWindow.setContentView(uploadView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    public void camera(Activity context) {
        try {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            String fileName = FileUtils.setFileName();
            // 详细路劲
            File outDir = new File(BasicApplication.photoPath, fileName + ".jpg");
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(outDir));
            saveFile = outDir;
            context.startActivityForResult(photoIntent, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void getPhotopath() {
        if (UPLOADTYPE_PICTURE.equals(uploadType)) {
            xcflowSubmitPic(saveFile.getPath());
        } else {
            submmitPic(saveFile.getPath());
        }

    }

    @Override
    public void getImagepath(String path) {
        if (UPLOADTYPE_PICTURE.equals(uploadType)) {
            xcflowSubmitPic(path);

        } else {
            submmitPic(path);
        }
    }


    private void setXfyunSpeech(){
        mIatResults.clear();
        setParam();
        mIatDialog.setListener(mRecognizerDialogListener);
        if (null != mIatDialog) {
            mIatDialog.show();
        }
        ((CommonActivitySupport) mContext).toast("请开始说话");
    }

}
