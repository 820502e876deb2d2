/*
 * Builds a complaint and report evaluation form from a ConfigModel passed as JSON in the "model"
 * intent extra, then submits it through a configured action string. initData parses the model;
 * setConfigure inflates one view per form component, tags it with the component id and records its
 * type in mapType, then adds one footer button per toolsBar entry. Pictures picked from the album
 * or camera arrive in onActivityResult, go to submmitPic, which adds a tile, starts an upload and
 * raises attachmentALL. Upload state is shared through statics here and MyApplication.filePath. A
 * button click runs submit, which fills field values into the action string, checks required
 * fields and pending uploads, then hands it to ActionUtil.
 */
package com.example.risenstapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.lorvinia.util.CrameUtils;
import com.example.basiclibery.util.FileUtils;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.model.PopBean;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.PopUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.Star_Bar;
import com.example.risenstapp.view.XCFlowLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 举报投诉评价
 */
public class ReportEvaluationActivity extends CommonActivitySupport implements XCFlowLayout.OnItemClick,ShowImagActivity.PictureDeal{

    /**
     * Container of the inflated form components; submit finds each one again with findViewWithTag
     * using the component id.
     */
    private LinearLayout llContent;
    private HeadBar headBar;
    private ConfigModel model;
    private ArrayList<String> pictureList;
    /**
     * Component id to its type, id and label; submit uses the type to decide how to read the
     * tagged view. A duplicate id keeps only the last component's entry.
     */
    private Map<String, FromSubmitConfigModel> mapType;
    /**
     * Replaced by a fresh ActionUtil instance in submit and in onClick before each action runs.
     */
    public ActionUtil actionUtil;
    /**
     * Used only for the window width when sizing footer buttons; widManagerUtil below is a second
     * instance used for dip conversion.
     */
    private WindowsManagerUtil wmUtil;
    private CrameUtils crameUtils;
    private UploadFile uploadFile;
    private DownLoadFile downLoadFile;
    private WindowsManagerUtil widManagerUtil;
    /**
     * Picture source options; each id is the option's array index as a string, which showPopWindow
     * matches.
     */
    private List<PopBean> popBeanList;
    public static String FILEPATH = "";
    public static FileObserver mFileObserver;
    /**
     * Only reset to 0 in this class; submit compares it with attachmentALL to decide whether
     * uploads are still pending.
     */
    public static int attachment;// 附件上传成功的个数
    /**
     * Raised once per accepted picture in submmitPic, lowered in deletePic for finished uploads,
     * and reset to 0 together with attachment after a submit goes through.
     */
    private static int attachmentALL;// 附件上传的总个数
    /**
     * Output file of the last camera capture; read back when the result with request code 2
     * arrives.
     */
    private File saveFile;
    private String picturePath;
    private LinearLayout llFootView;
    /**
     * Only assigned when the model has an "uploadPicture" component; submmitPic, onSingleClick and
     * deletePicture all rely on it.
     */
    private XCFlowLayout xcflowLayout;

    private static TextView tvUploadSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        // The layout and view lookups must come before initData, because setModel adds children to
        // llContent and llFootView and configures headBar.
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.report_evaluation_activity);
        initView();
        initData();
    }

    private void initView() {
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        headBar = (HeadBar) findViewById(R.id.headBar);
        llFootView = (LinearLayout) findViewById(R.id.llFootView);
    }

    /**
     * Creates every collection and helper before setModel runs, since setConfigure writes into
     * mapType and the footer and picture code need the helpers. If the JSON does not parse into a
     * model, a toast is shown and the form stays empty.
     */
    private void initData() {
        pictureList = new ArrayList<>();
        wmUtil = new WindowsManagerUtil(this);
        crameUtils = new CrameUtils();
        uploadFile = new UploadFile(this);
        downLoadFile = new DownLoadFile(this);
        widManagerUtil = new WindowsManagerUtil(this);
        popBeanList = new ArrayList<>();
        // Registers this activity with the preview screen so a deletion there calls back into
        // deletePicture.
        ShowImagActivity.setPictureListener(this);
        mapType = new HashMap<>();
        actionUtil = ActionUtil.newInstance(this);
        initPopData();

        String modelJson = getIntent().getStringExtra("model");
        Gson gson = new Gson();
        model = gson.fromJson(modelJson, ConfigModel.class);
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        setModel(model);
    }

    /**
     * Keeps the array order meaningful: entry 0 opens the album and entry 1 the camera in
     * showPopWindow.
     */
    private void initPopData() {
        // 图片选项
        String[] stringArray = this.getResources().getStringArray(R.array.picture_option);
        for (int i = 0; i < stringArray.length; i++) {
            PopBean bean = new PopBean();
            bean.id = String.valueOf(i);
            bean.name = stringArray[i];
            popBeanList.add(bean);
        }
    }

    private void setModel(ConfigModel model) {
        setHeadBarConfig(model);
        setConfigure(model);
    }

    private void setHeadBarConfig(ConfigModel model) {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    /**
     * For each component, its config goes into mapType before its view is built, so even
     * components with an unknown type are recorded. Buttons are added only when toolsBar is
     * present.
     */
    private void setConfigure(ConfigModel model) {
        View contentView; // 功能菜单View
        // 菜单主体部分
        for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
            FromSubmitConfigModel fromSubmitConfigModel = new FromSubmitConfigModel();
            fromSubmitConfigModel.action = model.viewDesign.body.formView.components.get(i).component;
            fromSubmitConfigModel.mFrom = model.viewDesign.body.formView.components.get(i).id;
            fromSubmitConfigModel.mTitle = model.viewDesign.body.formView.components.get(i).lable;
            mapType.put(model.viewDesign.body.formView.components.get(i).id,fromSubmitConfigModel);
            contentView = getContentView(model.viewDesign.body.formView.components.get(i));
            if (contentView != null) {
                llContent.addView(contentView);
            }
        }
        // 添加底部按钮View
        View buttonView; // 底部按钮View
        if (model.viewDesign.bottom.toolsBar != null) {
            for (int i = 0; i < model.viewDesign.bottom.toolsBar.size(); i++) {
                buttonView = getButtonView(i, model.viewDesign.bottom.toolsBar.get(i),
                        model.viewDesign.bottom.toolsBar.size());
                if (buttonView != null) {
                    llFootView.addView(buttonView);
                }
            }
        }

    }

    /**
     * 设置菜单样式文件
     */
    private View getContentView(ConfigModel.ViewDesign.Body.FormView.Components components) {
        View itemView = null;
        if ("inputTextPicture".equals(components.component)) {
            itemView = LayoutInflater.from(this).inflate(R.layout.input_text_picture, null);
            EditText editText = (EditText) itemView.findViewById(R.id.ed_content);
            if (!TextUtils.isEmpty(components.hintText)) {
                editText.setHint(components.hintText);
            }
            if (!TextUtils.isEmpty(components.lines)) {
                editText.setMinLines(Integer.parseInt(components.lines));
            }

        } else if ("uploadPicture".equals(components.component)) {
            itemView = LayoutInflater.from(this).inflate(R.layout.xcflow_layout, null);
            xcflowLayout = (XCFlowLayout) itemView.findViewById(R.id.xcflowLayout);
            // The add-picture tile is added first; later pictures are inserted at index 0, so it
            // always stays the last child.
            View addPictureView = LayoutInflater.from(this).inflate(R.layout.picture_gridview_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, widManagerUtil.dip2px(5), widManagerUtil.dip2px(5));
            addPictureView.setLayoutParams(params);
            xcflowLayout.addView(addPictureView);
            /**点击事件*/
            xcflowLayout.setOnItemClick(this);
        } else if ("view".equals(components.component)) {
            itemView = LayoutInflater.from(this).inflate(R.layout.view_background, null);
        } else if ("pureText".equals(components.component)) {
            itemView = LayoutInflater.from(this).inflate(R.layout.pure_text, null);
            TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            if (!TextUtils.isEmpty(components.lable)) {
                tv_title.setText(components.lable);
            }
        } else if ("inputTextareaStar".equals(components.component)) {
            itemView = LayoutInflater.from(this).inflate(R.layout.input_textarea_star, null);
            TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            Star_Bar starBar = (Star_Bar) itemView.findViewById(R.id.star_bar);
            starBar.setIsMoved(false);
            starBar.setIntegerMark(true);
            if (!TextUtils.isEmpty(components.lable)) {
                tv_title.setText(components.lable);
            }
        }
        if (itemView != null) {
            // The tag is the component id, which submit uses to find this view again.
            itemView.setTag(components.id);
        }
        return itemView;
    }

    /**
     * 设置底部按钮样式文件
     */
    private View getButtonView(final int index, final ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar, int length) {
        Button button = new Button(this);
        button.setText(toolsBar.caption);
        button.setTextSize(16);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setBackgroundColor(Color.parseColor(toolsBar.backgroundColor));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wmUtil.getWindowsWidth() / length,
                LinearLayout.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(layoutParams);
        // The footer is made visible only here, so it stays in its layout state when there are no
        // buttons.
        llFootView.setVisibility(View.VISIBLE);
        /**点击事件*/
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(index, toolsBar);
            }
        });
        return button;
    }

    /**
     * Entries from index 2 of the split action are key=value parameters. When a value like
     * "[this.c1]" names a tagged component, every occurrence of that token in onClickString is
     * replaced with the field's content. requireField is a comma-separated id list; a null one
     * becomes "null" through String.valueOf, so no field is then required. A failed check shows a
     * toast and clears isRightData, but the loop keeps going, so several toasts can appear.
     */
    private void submit(int index, ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar) {
        String onClickString = toolsBar.onClick;
        String[] strings = actionUtil.subTxtArray(toolsBar.onClick);
        String requireField = toolsBar.requireField;
        boolean isRightData = true;
        actionUtil = ActionUtil.newInstance(this);
        if (strings.length > 2) {
            RelativeLayout relativeLayout = null;
            for (int i = 2; i < strings.length; i++) {
                // 判断key是否有对等的value
                if (strings[i].indexOf("=") == -1) {
                    toast("按钮的键值对格式错误,缺少\"=\"符号");
                    return;
                }
                // For "content=[this.c1]" this yields "c1", the tag and mapType key of the
                // component.
                String actionTxt = strings[i].split("=")[1].replace("[this.", "").replace("]", "");
                // 根据Tag查找模板中的某个布局的引用
                relativeLayout = (RelativeLayout) llContent.findViewWithTag(actionTxt);
                if (relativeLayout != null && mapType.containsKey(actionTxt)) {
                    FromSubmitConfigModel actionConfig = mapType.get(actionTxt);
                    if ("inputTextPicture".equals(actionConfig.action)) {
                        // Depends on the EditText being the first child of the layout's root,
                        // which must be a RelativeLayout for the cast above.
                        EditText editText = (EditText) relativeLayout.getChildAt(0);
                        if ((String.valueOf(requireField).contains(actionConfig.mFrom + ",") | String.valueOf(requireField)
                                .contains("," + actionConfig.mFrom)
                                | String.valueOf(requireField).equals(actionConfig.mFrom))
                                & editText.getText().toString().trim().length() == 0) {
                            toast("内容不能为空!");
                            isRightData = false;
                        } else {
                            // Swaps the "[this.id]" placeholder in the action string for the typed
                            // text, so the action later receives the user's input in place of the
                            // token. Commas become full-width, since the action string is split on ",".
                            onClickString = onClickString.replace(strings[i].split("=")[1], editText.getText().toString().replace(",", "，"));
                        }
                    } else if("inputTextareaStar".equals(actionConfig.action)){
                        // Depends on the star bar being the second child of the
                        // input_textarea_star root.
                        Star_Bar starBar = (Star_Bar) relativeLayout.getChildAt(1);
                        if ((String.valueOf(requireField).contains(actionConfig.mFrom + ",") | String.valueOf(requireField)
                                .contains("," + actionConfig.mFrom)
                                | String.valueOf(requireField).equals(actionConfig.mFrom))
                                & starBar.getStarMark() <= 0) {
                            toast(actionConfig.mTitle.replace(":","").replace("：","") + "不能为空!");
                            isRightData = false;
                        } else{
                            onClickString = onClickString.replace(strings[i].split("=")[1],
                                    String.valueOf(starBar.getStarMark()));
                        }
                    }else if ("uploadPicture".equals(actionConfig.action)) {
                        if ((String.valueOf(requireField).contains(actionConfig.mFrom + ",") | String.valueOf(requireField)
                                .contains("," + actionConfig.mFrom)
                                | String.valueOf(requireField).equals(actionConfig.mFrom))
                                &"".equals(MyApplication.filePath)) {
                            toast("图片不能为空!");
                            isRightData = false;
                        }else{
                            onClickString = onClickString.replace(strings[i].split("=")[1],
                                    MyApplication.filePath);
                        }
                    }
                }

                // Resolves "key=this.extra" entries from intent extras. For an entry already
                // filled from a component, the original entry text is no longer in onClickString,
                // so this replace changes nothing.
                String value = getIntentValue(strings[i]);
                onClickString = onClickString.replace(strings[i], value);
            }
        }
        String onClickStr;
        // Null onclickItemId becomes the text "null" through the string concatenation.
        if(toolsBar.onClick.contains("[this.itemId]")){
            onClickStr = onClickString.replace("[this.itemId]", ""+getIntent().getStringExtra("onclickItemId"));
        }else{
            onClickStr = onClickString;
        }
        if(toolsBar.onClick.contains("openRSView")){
            actionUtil.getConfigInfo(onClickStr, getIntent().getStringExtra("onclickItemId"));
        }else if("".equals(toolsBar.onClick)){
            toast("参数配置错误!");
        }else {
            Log.e("attachment",attachment+"");
            Log.e("attachmentALL",attachmentALL+"");
            if(isRightData) {
                // Example: two pictures added give attachmentALL 2; with only one reported done,
                // attachment is 1, so 1 < 2 shows the wait dialog and nothing is sent.
                if (attachment < attachmentALL) {
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("图片未上传完，请稍候提交！")
                            .setNegativeButton("确定", null).show();
                } else {
                    attachment = 0;
                    attachmentALL = 0;
                    actionUtil.setOnclick(onClickStr, getIntent().getStringExtra("onclickItemId"), null,
                            model.viewData.ds_Main.url, "");
                }
            }
        }
    }

    /**
     * Only the part after the first "=" is used as the extra name, minus "this.". For
     * "id=this.code" with extra code "A7" the result is "id=A7". When no such extra exists, the
     * entry is returned unchanged.
     */
    private String getIntentValue(String str) {
        if (str.contains("this.")) {
            if (str.indexOf("=") != -1) {
                String key = str.split("=")[1].replace("this.", "");
                String string = str;
                if (getIntent().hasExtra(key)) {
                    string = string.replace(str.split("=")[1], getIntent().getStringExtra(key));
                }
                return string;
            }
        }
        return str;
    }

    /**
     * 显示popWindow
     */
    private void showPopWindow() {
        final PopUtil popUtil = PopUtil.getInstance(this, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, popBeanList);
        popUtil.show();
        popUtil.setListener(new PopUtil.OnDatePopClickListener() {
            @Override
            public void onClick(PopUtil util, PopBean popBean) {
                String id = popBean.id;
                popUtil.dismiss();
                if ("0".equals(id)) {
                    crameUtils.album(ReportEvaluationActivity.this);
                } else if ("1".equals(id)) {
                    camera();
                } else if ("2".equals(id)) {
                }
            }
        });

    }

    /**
     * 拍照
     */
    public void camera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File saveFileName;
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String fileName = FileUtils.setFileName();
            saveFileName = new File(BasicApplication.photoPath, fileName + ".jpg");
            Uri selectUri = Uri.fromFile(saveFileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, selectUri);
            saveFile = saveFileName;
            startActivityForResult(intent, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    private void submmitPic(String picURI) {
        // picURI may carry several paths joined by "@@@"; attachmentALL is raised by one for
        // each file that is uploaded.
        String[] paths = picURI.split("@@@");
        String fileSizeOver = "";
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            picturePath = path;
            final View addPictureView = LayoutInflater.from(this).inflate(R.layout.picture_gridview_item, null);
            ImageView imageView = (ImageView) addPictureView.findViewById(R.id.iv_picture);

            ImageLoader.getInstance().displayImage("file://" + path, imageView);
            File file = new File(path);

            // Integer division in MiB: a 10.9 MiB file gives 10 and is accepted, an 11 MiB file
            // gives 11 and is rejected.
            if(file.length() / (1024*1024) > 10){
                if ("".equals(fileSizeOver)){
                    fileSizeOver=fileSizeOver + file.getName();
                }else{
                    fileSizeOver=fileSizeOver + "," + file.getName();
                }
            }else{
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, widManagerUtil.dip2px(5), widManagerUtil.dip2px(5));
                addPictureView.setLayoutParams(params);
                // Inserting the tile and the path both at index 0 keeps each tile's position equal
                // to its pictureList index, which onSingleClick and deletePicture rely on.
                xcflowLayout.addView(addPictureView, 0);
                pictureList.add(0, path);
                attachmentALL++;
                // Five pictures plus the add tile make six children; the add tile, the last child,
                // is then hidden so no more can be added.
                if (xcflowLayout.getChildCount() == 6) {
                    xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1).setVisibility(View.GONE);
                }
                // This static label is overwritten for every uploaded tile, so deletePic(String) and
                // isDelete only ever read the status of the most recently uploaded picture.
                tvUploadSize = (TextView) addPictureView.findViewById(R.id.tv_picture_size);
                // The label is handed to the upload, and deletePic later reads its text as the
                // upload status.
                uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE,tvUploadSize);
            }
		}
        if (!"".equals(fileSizeOver)){
            toast(fileSizeOver + "该文件太大，无法上传");
        }
    }

    /** 删除图片*/
    public void deletePic(final String filePath){
        deletePic(filePath, tvUploadSize.getText().toString());
    }

    private void deletePic(final String filePath, String status){

        if ("上传成功".equals(status)||"上传失败".equals(status)||"请求服务器错误".equals(status)||
                "网络错误,请检查您的网络".equals(status)||"文件写入错误".equals(status)||"上传错误".equals(status)){
            File file = new File(filePath);
            if (MyApplication.filePath.contains(uploadFile.time + "/" + file.getName())) {
                String onePic = uploadFile.time + "/" + file.getName();
                String[] split = MyApplication.filePath.split("@@@");
                String remaining = "";
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if (!onePic.equals(s)){
                        if("".equals(remaining)){
                            remaining = remaining + s;
                        }else{
                            remaining = remaining + "@@@" + s;
                        }
                    }
                }
                MyApplication.filePath = remaining;
            }
            // Lowered for failed uploads too, so a failed picture that is deleted no longer holds
            // back submit.
            attachmentALL-- ;
        }
    }

    /**
     * Static so other screens can ask it; with no picture uploaded yet the label is null and the
     * answer is false.
     */
    public static boolean isDelete(){
        String sizeText = "";
        if(tvUploadSize != null){
            sizeText = tvUploadSize.getText().toString();
        }
        if ("上传成功".equals(sizeText)||"上传失败".equals(sizeText)||"请求服务器错误".equals(sizeText)||
                "网络错误,请检查您的网络".equals(sizeText)||"文件写入错误".equals(sizeText)||"上传错误".equals(sizeText)){
            return true;
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static label only when it belongs to this instance, so the static field no
        // longer points at this activity's view and another instance's label is left alone.
        if (tvUploadSize != null && tvUploadSize.getContext() == this) {
            tvUploadSize = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is handled as the album pick and 2 as the camera capture started in
        // camera().
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && null != data) {
            // 系统相册获取

            Uri selectedImage = data.getData();
            String pictureURI = crameUtils.getPath(this,selectedImage);
            submmitPic(pictureURI);
        } else if(requestCode == 2 && resultCode == Activity.RESULT_OK){

            // The camera result carries no path, so the file chosen in camera() is used; the data
            // intent is not needed.
            String pictureURI = saveFile.getPath();
            submmitPic(pictureURI);
        }
    }

    /**
     * Only the back and right header buttons are handled here, after super.onClick. A right button
     * action containing "openRSView" is routed through getConfigInfo; every other action goes
     * through setOnclick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        actionUtil = ActionUtil.newInstance(this);
        if (v.getId() == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
                    model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {
            if(model.viewDesign.top.rightButton.onClick.contains("openRSView")){
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
            }else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption,
                        model.viewDesign.menus, "", model.viewTemplate.id);
            }
        }
    }

    @Override
    public void onSingleClick(View v, int index) {
        // The add tile is always the last child, because pictures are inserted at index 0, ahead of
        // it; any other index opens a preview.
        if (index == xcflowLayout.getChildCount() - 1) {
            //选择照片
            showPopWindow();
        } else {
            //预览照片
            Intent intent = new Intent(this, ShowImagActivity.class);
            intent.putExtra("curPage", index);
            // The preview gets the whole list and the start index, which matches the tapped tile's
            // position.
            intent.putStringArrayListExtra("pictureList", pictureList);
            startActivity(intent);
        }
    }

    /**
     * Called back from ShowImagActivity with a position that indexes both the tiles and
     * pictureList. The status is read before the tile is removed, and this tile's own label is
     * used rather than the last uploaded one.
     */
    @Override
    public void deletePicture(int position) {
        String filePath = pictureList.get(position);
        String status = ((TextView) xcflowLayout.getChildAt(position).findViewById(R.id.tv_picture_size))
                .getText().toString();
        xcflowLayout.removeViewAt(position);
        pictureList.remove(position);
        // After removal, the last child is the add tile again; it is shown in case the
        // five-picture limit had hidden it.
        View view = xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1);
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
        deletePic(filePath, status);
    }
}
