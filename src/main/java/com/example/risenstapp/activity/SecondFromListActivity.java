/*
 * Drives a list screen built from a JSON ConfigModel passed in the intent. It sets up the head bar
 * and an optional search box, then on every resume fetches list data, parses it into
 * InfoValueModel and binds it to SecondFromListAdapter. Tab taps, search queries and ActionUtil's
 * changeData callback all end in getData, while the url field holds the address reloaded on
 * resume. Camera, gallery and crop results write the cropped image to actionUtil.imgFile and
 * upload it on a background thread. MyHandler then runs on the UI thread to call actionUtil.LCUrl
 * and reload the list.
 */
package com.example.risenstapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SecondFromListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondFromListActivity extends CommonActivitySupport implements ActionUtil.ChangeActivityData,FileSearchView.startSearch{
    HeadBar headBar;
    ConfigModel model;
    ListView listview;
    LinearLayout llHeadMenus;
    HorizontalScrollView headhs;
    View vBottomFgx;// 菜单页item下面分割线
    TextView selectTvTitle;// 点击之后高亮显示
    /**
     * Address reloaded by onResume and after submissions; set from ds_Main at setup and replaced
     * by a tab's action address when that tab is tapped.
     */
    String url="";
    ActionUtil actionUtil;
    WindowsManagerUtil windowsManagerUtil;
    FromActivity.ReceiveBroadCast receiveBroadCast;
    InfoValueModel infoValueModel;
    /**
     * Created on the main thread in setUpViewAndData, so messages sent from the upload thread are
     * handled on the UI thread.
     */
    private MyHandler mHandler;
    /**
     * Written by uploadFile before its thread starts, then read both by that thread for the save
     * path and by MyHandler to rebuild LCUrl, so both use the same folder name.
     */
    private String time="";//上传图片时使用来存储信息的名称
    private String urlString="";//地址拼接 ,缓存使用
    private FileSearchView fileSearch;
    /**
     * Item id passed to the adapter and substituted for the prjdtUuid parameter when a result with
     * code 1 comes back.
     */
    String onclickItemId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_secondfromlist);
        // ActionUtil gets this activity as its ChangeActivityData listener, so actions it runs can
        // call changeData below to reload the list from another address.
        actionUtil=new ActionUtil(this);
        actionUtil.setChangeActivityData(this);
        mHandler=new MyHandler();
        windowsManagerUtil=new WindowsManagerUtil(this);
        String StringModel=getIntent().getStringExtra("model");
        onclickItemId=getIntent().getStringExtra("onclickItemId");
        model=new Gson().fromJson(StringModel,ConfigModel.class);
        // initView must run before initValue because initValue writes into headBar.
        initView();
        initValue();
        if (model.viewDesign.body.search!=null){
            initSearchView();
        }
        // url is assigned here and first read when onResume calls getData.
        url=model.viewData.ds_Main.url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData(url);
    }

    private void initView(){
        headBar=findViewById(R.id.headBar);
        listview=findViewById(R.id.listview);
        llHeadMenus =findViewById(R.id.llHeadMenus);
        headhs=findViewById(R.id.headhs);
    }
    /**
     * Left and right head-bar buttons stay hidden unless the config defines them;
     * setHeadBarOnclick routes their taps to onClick below.
     */
    private void initValue(){
        if (!getIntent().hasExtra("model")){
            toast("初始化失败,请稍候重试");
            return;
        }
        headBar.setTitle(model.viewDesign.top.title);
        if (model.viewDesign.top.leftButton!=null){
            headBar.setLeftText(model.viewDesign.top.leftButton.caption);
            headBar.setBackIsHide(false);
        }
        if (model.viewDesign.top.rightButton!=null){
            headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
            headBar.setRightIsHide(false);
        }
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }
    /**
     * Only called when the config has a search section; the view is revealed and reports queries
     * back through startSearch.
     */
    private void initSearchView() {
        fileSearch =findViewById(R.id.fileSearch);
        fileSearch.setVisibility(View.VISIBLE);
        fileSearch.setSearch(model.viewDesign.body.search);
        fileSearch.setStartSearch(this);
    }
    /**
     * Builds one tab view per bodyTop entry; it runs after data has loaded because tab captions
     * can include counts from infoValueModel.records.
     */
    private void addHeadMenus(){
        // 得到菜单栏
        final List<ConfigModel.ViewDesign.Body.BodyTop>tabLayout=model.viewDesign.body.bodyTop;
        // With no tab config the scroll strip is hidden and vBottomFgx stays null, so every later
        // load calls this method again and hides the strip again.
        if(tabLayout==null||tabLayout.size()==0) {
            headhs.setVisibility(View.GONE);
            return;
        }
        for (int i=0;i<tabLayout.size();i++){
            final View view= getLayoutInflater().inflate(R.layout.view_tab_item,null);// 代表顶端tab view
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(10,RelativeLayout.LayoutParams.FILL_PARENT);// 使用10可要可不要，
            // Example: on a 1080-pixel-wide window, 3 tabs get 360 each and fill the width, while
            // 6 tabs get 270 each and total 1620, so the HorizontalScrollView scrolls.
            if (tabLayout.size()>4){
                params.width=windowsManagerUtil.getWindowsWidth()/4;// 如果fragment数多于四个，设置成横向可滚动
            }else {
                params.width=windowsManagerUtil.getWindowsWidth()/tabLayout.size();// 不可滚动
            }
            final TextView title=view.findViewById(R.id.tvTitle);
            View vBottom=view.findViewById(R.id.vBottom);
            // The first tab starts selected, and its underline and title become the current
            // selection that a click later clears.
            if (i==0){
                vBottomFgx =vBottom;// 选择第一个
                selectTvTitle =title;
                vBottom.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.colorPrimary));
            }else {
                vBottom.setVisibility(View.GONE);
            }
            if (infoValueModel.records==null){
                title.setText(tabLayout.get(i).caption);
            }else {
                // 判断infovalueModel里面是否有count对应的key
                String count=StringUtil.getConfigKey(tabLayout.get(i).count);
                if (count!=null&&infoValueModel.records.containsKey(count)){
                    Object values=infoValueModel.records.get(count);
                    title.setText(tabLayout.get(i).caption+" ("+values+")");
                }
            }
            view.setLayoutParams(params);
            llHeadMenus.addView(view);

            // Captured copy of the loop index for use inside the click listener.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the highlight: the previous selection is reset to black with its
                    // underline hidden, then the tapped view's title and underline become the
                    // selection.
                    vBottomFgx.setVisibility(View.GONE);// 最底层横线去掉
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle=v.findViewById(R.id.tvTitle);// 切换选中的标题
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    vBottomFgx=v.findViewById(R.id.vBottom);// 显示选中项的下划线
                    vBottomFgx.setVisibility(View.VISIBLE);
                    // The tab action runs before its format is checked; only when it splits into
                    // at least two parts does url take the second part, so later resumes reload
                    // this tab.
                    actionUtil.setOnclick(tabLayout.get(finalI).onClick,tabLayout.get(finalI).caption,null,"","");
                    String[] actionParts= actionUtil.subTxtArray(tabLayout.get(finalI).onClick);
                    if (actionParts.length<2){
                        toast("数据配置错误!");
                        return;
                    }
                    url=actionParts[1];
                }
            });

        }
    }

    /**
     * urlString keeps the full address built by getHttpUrl and also serves as the cache key handed
     * to AnalyseJsonUtil with the response.
     */
    private void getData(final String dataUrl){
        urlString= getHttpUrl(dataUrl);
        new StringRequestUtil(this, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (StringRequestUtil.dialog!=null){
                    StringRequestUtil.dialog.dismiss();
                }
                // A null result means the response could not be parsed, and the current list and
                // tabs are left unchanged.
                infoValueModel= (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString,response,SecondFromListActivity.this,"InfoValueModel");
                if (infoValueModel==null){
                    return;
                }
                // A new adapter is built on every successful load, so the list always reflects the
                // latest response.
                SecondFromListAdapter adapter=new SecondFromListAdapter(SecondFromListActivity.this,model,infoValueModel,actionUtil,onclickItemId);
                listview.setAdapter(adapter);
                // vBottomFgx is set only when the first tab is inflated, so the tabs are built
                // once after the first successful load and are not duplicated on reloads.
                if (vBottomFgx==null){
                    addHeadMenus();
                }
            }
        },"正在加载,请稍候...");
    }

    /**
     * Back finishes the screen; the right button does nothing when its action is the text "null"
     * or empty, sends openRSView( actions to getConfigInfo, and passes every other action to
     * setOnclick along with the menus and template id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.tvBack){// 返回
            finish();
        }else if (v.getId()==R.id.ivRight){// 打开新菜单
            if ("null".equals(model.viewDesign.top.rightButton.onClick)|""  .equals(model.viewDesign.top.rightButton.onClick)){
                return;
            }
           if (model.viewDesign.top.rightButton.onClick.contains("openRSView(")){
               actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption);
           }else {
               actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption,
                       model.viewDesign.menus, "", model.viewTemplate.id);
           }
        }
    }

    /**
     * 裁剪图片
     */
    private void startPhotoZoom(Uri uri, int length) {
        // Requests a square crop of length by length pixels with return-data set, so the cropped
        // bitmap comes back in the result extras under "data" with request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪切的宽高
        intent.putExtra("outputX", length);
        intent.putExtra("outputY", length);
        intent.putExtra("return-data", true);
        startActivityForResult(intent,3);   }

    /**
     * Request code 1 is a camera shot already saved in actionUtil.imgFile, 2 is a gallery pick,
     * and both go on to cropping; 3 is the crop result, which is saved and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1){ // 拍照
            if (actionUtil.imgFile!=null){
                if (actionUtil.imgFile.exists()){
                    startPhotoZoom(Uri.fromFile(actionUtil.imgFile),300);
                }
            }
        }else if (requestCode==2){// 相册
            if (data!=null){
                startPhotoZoom(data.getData(),300);
            }
        }else if (requestCode==3){// 相册剪切
            if (data!=null){
                Bitmap  bitmap = data.getExtras().getParcelable("data");
                saveCropPic(bitmap);
            }
        }
        // The result-code check is separate from the request-code chain; any result code other
        // than 1 reloads the list from url.
        if (resultCode==1){
            if (data.hasExtra("result")){
                String EID=data.getStringExtra("result");
                String onclick= model.viewDesign.top.rightButton.onClick;
                String[] urlArray=actionUtil.subTxtArray(onclick);
                String actionUrl = urlArray[1];
                String url2 = "";
                // Splitting on & removes the separators, so they are put back between the pieces
                // when they are joined.
                String[] param = actionUrl.split("&");
                for (int i = 0; i < param.length; i++) {
                    if (param[i].contains("personCode")) {
                        param[i] = param[i].split("=")[0] + "=" + EID;
                    }
                    if (param[i].contains("prjdtUuid")) {
                        param[i] = param[i].split("=")[0] + "=" +onclickItemId;
                    }
                    url2 += (i > 0 ? "&" : "") + param[i];
                }
                // The dialog blocks the screen until the GET answers, and either listener
                // dismisses it.
                final ProgressDialog dialog = new ProgressDialog(SecondFromListActivity.this);
                dialog.setMessage("正在提交数据,请稍候...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.GET,  SecondFromListActivity.this.Utf8URLencode(url2),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                LogUtil.d("debug", "response -> " + response);
                                dialog.dismiss();
                                // After a successful submit, the list is refreshed from the
                                // current url.
                                getData(url);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.e("debug", error.getMessage(), error);
                        toast("提交失败");
                    }
                });

                RequestQueue queue=Volley.newRequestQueue(this);
                queue.add(stringRequest);
            }
        }else {
            getData(url);
        }
    }
    /**
     * Compresses the bitmap as PNG, which is lossless, so the quality argument has no effect, and
     * overwrites actionUtil.imgFile with the bytes, replacing any camera image stored there.
     */
    private void saveCropPic(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(actionUtil.imgFile);
            fileOutputStream.write(stream.toByteArray());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SecondFromListActivity.this,"图片上传失败",Toast.LENGTH_LONG).show();
            return;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs only when writing the file succeeded.
        uploadFile(actionUtil.imgFile.getPath(),MyApplication.UPLOADFILE); // 先上传文件
    }
    /**
     * Runs the upload on a new thread because network I/O is not allowed on the main thread; the
     * outcome comes back only through mHandler, with what 0 for success and 1 for failure.
     */
    public void uploadFile(final String filePath, final String uploadUrl) {

        Date date = new Date();
        SimpleDateFormat sy = new SimpleDateFormat("yyyyMMddHHmmss");
        Random random = new Random(date.getTime());


        // i ranges over 1 to 10; time is the 14-digit timestamp followed by i times 1000 as text,
        // so for i = 3 the suffix is 3000.
        int i = random.nextInt(10) + 1;
        time = sy.format(date)+i * 1000;
        new Thread(){
            @Override
            public void run(){
                HttpURLConnection connection = null;
                DataOutputStream dos = null;
                DataInputStream dis = null;
                try {
                    URL url = new URL(uploadUrl);

                    File file = new File(filePath);
                    connection =
                            (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    connection.setRequestProperty("Charsert", "UTF-8");
                    String boundary = "---------7d4a6d158c9";
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(30000);
                    connection.connect();
                    dos = new DataOutputStream( connection.getOutputStream());

                    // The part delimiter lines written below are the boundary with two extra
                    // leading dashes, as multipart form data requires, and this closing line adds
                    // two trailing dashes as well.
                    String endLine = "\r\n--" + boundary + "--\r\n";

                    // The server receives this folder and file name in the savePath field;
                    // MyHandler builds the same time and file name into LCUrl.
                    String Uplodpath = "/"+time + "/" +file.getName();

                    StringBuilder head = new StringBuilder();
                    head.append("-----------7d4a6d158c9\r\n");
                    head.append("Content-Disposition: form-data; name=\"savePath\"\r\n\r\n" + Uplodpath + "\r\n");
                    head.append("-----------7d4a6d158c9\r\n");
                    head.append("Content-Disposition: form-data;name=\"risenUpload\";"
                            + "filename=\"" + file.getName() + "\"\r\n");
                    head.append("Content-Type:application/octet-stream\r\n\r\n");
                    dos.write(head.toString().getBytes("UTF-8"));
                    dis = new DataInputStream(new FileInputStream(file));
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    // Streams the file in 1024-byte chunks, so the whole image is never held in
                    // memory at once.
                    while ((len = dis.read(buffer)) != -1) {
                        dos.write(buffer, 0, len);
                    }

                    dis.close();
                    dos.write(endLine.getBytes());
                    dos.flush();
                    dos.close();
                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 counts as success; any other code or any exception sends what
                    // 1.
                    if (responseCode == 200) {
                        Message m = new Message();
                        m.what = 0;
                        mHandler.sendMessage(m);
                        return;
                    } else {
                        Message m = new Message();
                        m.what = 1;
                        mHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    LogUtil.i("uploadFile", e.toString());
                    Message m = new Message();
                    m.what = 1;
                    mHandler.sendMessage(m);
                } finally {
                    closeQuietly(dis);
                    closeQuietly(dos);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        }.start();

    }
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread because mHandler was created there, so toasts and Volley calls made
     * here are allowed.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) { // 上传图片成功，调用接口

                // Example: a LCUrl of save?path=[this.path] loses its brackets, keeps the text
                // before "this" and becomes save?path= followed by time, a slash and the file
                // name.
                if (actionUtil.LCUrl.contains("this.")) {
                    String path = actionUtil.LCUrl.replace("[","").replace("]","");
                    String split[] = path.split("this");

                    actionUtil.LCUrl = split[0] +time + "/" + actionUtil.imgFile.getName();
                }
                RequestQueue requestQueue = Volley.newRequestQueue(SecondFromListActivity.this);
                String url=actionUtil.LCUrl;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogUtil.i("TEST", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("success")) {
                                Object success = jsonObject.get("success");
                                // A success toast and a list reload happen only when "success"
                                // equals the string "true"; other values end silently, and
                                // unparsable JSON shows the failure toast.
                                if ("true".equals(success)) {
                                    Toast.makeText(SecondFromListActivity.this,"图片上传成功",Toast.LENGTH_LONG).show();
                                    getData(SecondFromListActivity.this.url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SecondFromListActivity.this,"图片上传失败",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(SecondFromListActivity.this,"图片上传失败",Toast.LENGTH_LONG).show();
                    }
                });

                // Allows 50 seconds per attempt and one retry before the error listener runs.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } else if (msg.what == 1) {
                Toast.makeText(SecondFromListActivity.this,"图片上传失败",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Called by ActionUtil with an action string; the second part is loaded directly but not
     * stored in url, so the next resume reloads the previous address.
     */
    @Override
    public void changeData(String oldPath) {
        String[] arr = actionUtil.subTxtArray(oldPath);
        if (arr.length < 2) {
            toast("数据配置错误!");
            return;
        }
        getData(arr[1]);}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when one was assigned, since unregistering a receiver
        // that was never registered throws.
        if (receiveBroadCast!=null){
            unregisterReceiver(receiveBroadCast);
        }
    }
    /**
     * The query is URL-encoded as UTF-8 before it is placed in the search address; if encoding
     * fails, the raw query is used.
     */
    @Override
    public void startSearch(String query) {
        try {
            query = URLEncoder.encode(query, "UTF-8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        searchUrlLink(query);
    }

    private void searchUrlLink(String search) {
        // A search config without a url ignores queries; otherwise the this.searchWhere
        // placeholder takes the encoded query, and like changeData this does not change the url
        // reloaded on resume.
        if (TextUtils.isEmpty(model.viewDesign.body.search.url)) {
            return;
        }
        String url = model.viewDesign.body.search.url.replace("this.searchWhere", search);

        getData(url);
    }
}
