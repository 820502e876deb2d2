/*
 * Shows a chat conversation described by a ConfigModel JSON, loads its message rows from a
 * configured URL, and polls that URL again one minute after each successful load. Text goes out
 * through the send URL template of the second form component. Pictures and files first send a
 * message through that same template, then are posted as multipart data to
 * MyApplication.UPLOADFILE on a worker thread. MyHandler joins these steps: gallery, camera and
 * upload-broadcast paths reach it with a type suffix, and the upload thread reports its outcome
 * back to it on the main thread. Adapter builds each row from the first form component's field
 * keys, picking one of six layouts by sender and file type.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.util.CrameUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * 聊天界面
 */
@SuppressLint("ValidFragment")
public class TabIMFragment extends Fragment implements OnClickListener{
	/**
	 * Parsed screen configuration: component 0 holds the keys Adapter reads from each row, and
	 * component 1 holds the send URL template and the id placeholder it replaces.
	 */
	ConfigModel model;
	CrameUtils crameUtils;
	XListView xListView;
	EditText edtIMContent;
	Button btnSendMsg;
	LinearLayout layoutTK,layoutPZ,layoutWJ,layoutFoot;
	View view;
	DownLoadFile dlf;
    Timer timer;
    ImageView slectfile;
    
  //存储从服务器获取到的数据
  	Adapter adapter;
  	/**
  	 * Latest parsed message list, replaced as a whole on each load; Adapter treats a null list, or
  	 * a null data.data, as zero rows.
  	 */
  	FromListData data;
  	/**
  	 * Long-press menu of the most recently pressed row, kept in a field so FreshBroadcastReceiver
  	 * can dismiss it before reloading.
  	 */
  	PopupWindow pw;

	ActionUtil actionUtil;
	
	/**
	 * Created in onCreateView on the main thread, so its messages run there even when the upload
	 * thread posts them: what 1 is upload success, 2 is upload failure, 3 starts a picture or file
	 * message.
	 */
	MyHandler myhandler;
	
  	/**
  	 * Holds the single pending poll; pollingMsgList clears it before posting a new one.
  	 */
  	Handler handler;
  	/**
  	 * Set in onDestroy and checked when a queued poll fires, so a poll that is still queued does
  	 * nothing after the fragment is destroyed.
  	 */
  	boolean isout = false;
	UploadBroadcastReceiver ubr;
	DownloadBroadCastRecriver dbcr;
	FreshBroadcastReceiver fbcr;
	/**
	 * The system uses this constructor when it recreates the fragment; model is then null and
	 * onCreate rebuilds it from the "model" argument.
	 */
	public TabIMFragment() {
	}

	public TabIMFragment(String model) {
		Gson gson = new Gson();
		this.model=gson.fromJson(model, ConfigModel.class);
		// Kept as an argument, so a fragment the system rebuilds gets its config back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString("model", model);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the no-argument constructor leaves model null; the string constructor has already
		// parsed it.
		if (model == null) {
			model = new Gson().fromJson(getArguments().getString("model"), ConfigModel.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_tab_im, container, false);
		actionUtil=new ActionUtil(getActivity());		
		xListView= (XListView) view.findViewById(R.id.xListView);
		edtIMContent= (EditText) view.findViewById(R.id.edtIMContent);
		// Swaps the send button and the attach icon: non-blank text shows send, blank text shows
		// attach, and any edit hides the attachment footer. It uses btnSendMsg, slectfile and
		// layoutFoot, which are looked up further down, so it depends on no text change firing
		// before this method finishes.
		edtIMContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!"".equals(s.toString().trim())){
					// Checking GONE first means only the first non-blank keystroke toggles the two
					// views.
					if(btnSendMsg.getVisibility() == View.GONE){
						btnSendMsg.setVisibility(View.VISIBLE);
						slectfile.setVisibility(View.GONE);
					}
				}else{
					btnSendMsg.setVisibility(View.GONE);
					slectfile.setVisibility(View.VISIBLE);
				}
				layoutFoot.setVisibility(View.GONE);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnSendMsg= (Button) view.findViewById(R.id.btnSendMsg);
		btnSendMsg.setOnClickListener(this);	
		layoutFoot= (LinearLayout) view.findViewById(R.id.layoutFoot);
		layoutTK= (LinearLayout) view.findViewById(R.id.layoutTK);
		layoutTK.setOnClickListener(this);	
		layoutPZ= (LinearLayout) view.findViewById(R.id.layoutPZ);
		layoutPZ.setOnClickListener(this);	
		layoutWJ= (LinearLayout) view.findViewById(R.id.layoutWJ);
		layoutWJ.setOnClickListener(this);	
		slectfile= (ImageView) view.findViewById(R.id.slectfile);
		slectfile.setOnClickListener(this);	
		adapter=new Adapter();
		xListView.setAdapter(adapter);
		// Pulling is disabled, so the list changes only through polling, sending, a finished
		// upload, or the refresh broadcast.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		handler = new Handler();
		myhandler = new MyHandler();
		crameUtils=new CrameUtils();
		dlf = new DownLoadFile(getActivity());
		// The first load also starts the 60-second poll cycle once it succeeds.
		getFromDate();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The three receivers are kept in fields so onDetach can unregister the same instances;
		// they listen for "com.uploadFile", "com.download" and "com.refreshdata".
		ubr=new UploadBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.uploadFile");
		activity.registerReceiver(ubr, filter);
		
		dbcr=new DownloadBroadCastRecriver();
		IntentFilter dfilter=new IntentFilter();
		dfilter.addAction("com.download");
		DownLoadFile.registerReceiver(activity, dbcr, dfilter);
		
		fbcr=new FreshBroadcastReceiver();
		IntentFilter rfilter=new IntentFilter();
		rfilter.addAction("com.refreshdata");
		activity.registerReceiver(fbcr, rfilter);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(ubr);
		getActivity().unregisterReceiver(dbcr);
		getActivity().unregisterReceiver(fbcr);
		super.onDetach();
	}

	public static TabIMFragment newInstance(String model) {
		return new TabIMFragment(model);
	}
	/**
	 * Builds the list URL from the ds_Main config through the activity's getHttpUrl, parses the
	 * reply as FromListData, refreshes the list scrolled to the bottom, then schedules the next
	 * poll.
	 */
	public void getFromDate(){
		String url = ((CommonActivitySupport)getActivity()).getHttpUrl(model.viewData.ds_Main.url);
		StringRequestUtil sru=new StringRequestUtil(getActivity(), url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				LogUtil.e("- -", "- - - - - - - - - - - - - - - - - -");
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				// A null parse shows a toast and returns before pollingMsgList, so polling stops
				// until a send, a finished upload or a refresh broadcast calls this method again.
				data=(FromListData) AnalyseJsonUtil.AnalyseJson(url, arg0, getActivity(), "FromListData");
				if (null==data) {
					((CommonActivitySupport)getActivity())
							.toast("数据读取错误");
					return;
				}else{
					adapter.notifyDataSetChanged();
					xListView.setStackFromBottom(true);
					//让ListView定位到底部
					xListView.setSelection(xListView.getBottom());
					pollingMsgList();
				}
			}
		});
	}
	
	//轮询
	private void pollingMsgList() {
		// Clearing first keeps at most one poll queued: if a send reloads the list 20 s into a
		// cycle, the countdown restarts at 60 s from that reload instead of adding a second timer.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isout){
					getFromDate();
				}
			}
		}, 60000);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isout = true;
	}
	
	/**
	 * Checks the input and the config, fills component 1's sendUrl template with the message text
	 * and type 0, sends it, and reloads the list when the reply arrives.
	 */
	private void sendDate() {
		// The empty check trims the text, but the untrimmed text is what gets encoded and sent, so
		// leading and trailing spaces are kept.
		if(edtIMContent.getText().toString().trim().length()==0){
			((CommonActivitySupport)getActivity())
			.toast("不能发送空消息");
			return;
		}
		if(model.viewDesign.body.formView.components==null){
			((CommonActivitySupport)getActivity())
			.toast("信息配置错误");
			return;
		}
		// Component 1 is required, so at least two components must be configured.
		if(model.viewDesign.body.formView.components.size()<2){
			((CommonActivitySupport)getActivity())
			.toast("信息配置错误");
			return;
		}
		String configUrl="";
		try {
			// Example: with sendUrl "send?c=this.msg&t=this.sendMsgType", component id "msg" and
			// text "hi there", the result is "send?c=hi+there&t=0", because URLEncoder turns the
			// space into "+".
			configUrl = model.viewDesign.body.formView.components.get(1).sendUrl.replace("this."+model.viewDesign.body.formView.components.get(1).id, URLEncoder.encode(edtIMContent.getText().toString() , "UTF-8")).replace("this.sendMsgType", "0");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String url = ((CommonActivitySupport)getActivity()).getHttpUrl(configUrl);
		StringRequestUtil sru=new StringRequestUtil(getActivity(), url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				// Clearing the field fires the text watcher, which hides the send button and shows
				// the attach icon again.
				edtIMContent.setText("");
				getFromDate();
			}
		},"正在发送,请稍候...");
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnSendMsg){
			sendDate();
		}else if(v.getId()==R.id.slectfile){
			// This only opens the footer; typing or a successful upload (MyHandler what 1) closes
			// it.
			if(layoutFoot.getVisibility()==View.GONE){
				layoutFoot.setVisibility(View.VISIBLE);
			}
		}else if(v.getId()==R.id.layoutTK){
			// The album and camera results come back through onActivityResult below.
			crameUtils.album(this);
		}else if(v.getId()==R.id.layoutPZ){
			crameUtils.camera(this);
		}else if(v.getId()==R.id.layoutWJ){
			Intent intent=new Intent();
			intent.setClass(getActivity(), FileUpLoadActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选图返回
		if(requestCode==4&&resultCode==getActivity().RESULT_OK&&data!=null ){
			Uri pathUri=data.getData();
			String dataPath=crameUtils.getPath(getActivity(), pathUri);
			Message msg=new Message();
			msg.what=3;
			// The "&&&1" suffix carries send type 1 into MyHandler case 3; for example
			// "/sdcard/DCIM/a.jpg&&&1" splits into the path and "1".
			msg.obj=dataPath+"&&&1";
			myhandler.sendMessage(msg);
			return;
		}
		// 拍照返回
		if(requestCode==2&&resultCode==getActivity().RESULT_OK ){
			// The camera branch does not check the returned intent, because it reads the photo
			// from crameUtils.saveFile.
			String dataPath=crameUtils.saveFile.getAbsolutePath();
			Message msg=new Message();
			msg.what=3;
			msg.obj=dataPath+"&&&1";
			myhandler.sendMessage(msg);
			return;
		}
	}
	// 以multipart表单方式上传文件
	private void uploadfile(final String dataPath,final String time) {
		// Runs on a new thread, because HttpURLConnection blocks. It streams a savePath field and
		// the file as a multipart POST, then posts MyHandler what 1 for HTTP 200 and what 2 for
		// any other response code.
		new Thread(){
			
		@Override
		public void run() {
			super.run();
			try{
			// Each part line below starts with "--" plus this boundary, which is the eleven-dash
			// line written before each part; end_data closes the body with "--" plus boundary plus
			// "--".
			String boundary = "---------7d4a6d158c9"; 
			String urlPath = MyApplication.UPLOADFILE;
			URL url = new URL(urlPath); 
			File file=new File(dataPath);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary); 
			conn.setReadTimeout(30000);  
            conn.setConnectTimeout(30000); 
			conn.connect();
			DataOutputStream out=new DataOutputStream(conn.getOutputStream());
			byte[] end_data = ("\r\n--" + boundary + "--\r\n").getBytes(); 
			StringBuilder sb=new StringBuilder();
			// The timestring here is the same one MyHandler put into the sent message name, so the
			// stored path is "/" + timestring + "/" + the file name.
			String savePath="/"+time+"/"+file.getName();
			sb.append("-----------7d4a6d158c9\r\n");
			sb.append("Content-Disposition: form-data; name=\"savePath\"\r\n\r\n");
			sb.append(savePath+"\r\n");
			sb.append("-----------7d4a6d158c9\r\n");
			// The file goes in a part named "risenUpload", with its plain file name and an
			// octet-stream content type.
			sb.append("Content-Disposition: form-data;name=\"risenUpload\";filename=\"");
			sb.append(file.getName()+"\"\r\n");	
            sb.append("Content-Type:application/octet-stream\r\n\r\n");  
            byte[] data=sb.toString().getBytes("UTF-8");
           	out.write(data);
           	DataInputStream fis=new DataInputStream(new FileInputStream(file));
           	int bytes=0;
			byte[] buffer=new byte[1024];
			double uploadBytes=0;
			double fileLength=file.length();
            Long currentTime=Calendar.getInstance().getTimeInMillis();
           	// Copies the file in 1024-byte chunks; for an empty file the loop never runs and only
           	// the headers and end_data are sent.
           	while((bytes=fis.read(buffer))!=-1){
           		out.write(buffer, 0, bytes);
           		uploadBytes+=bytes;	
           		DecimalFormat df=new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
           		// Worked number: 512 of 2048 bytes gives 0.25, which "###.00" formats as ".25"; US
           		// symbols keep "." as the separator, so Float.parseFloat can read it.
           		float bfb=Float.parseFloat(df.format(uploadBytes/fileLength));
           		currentTime=Calendar.getInstance().getTimeInMillis();
           	}
           	fis.close();
           	out.write(end_data);
           	out.flush();
           	out.close();
           	// Only 200 counts as success; 500, 404 and every other code end in what 2.
           	if(conn.getResponseCode()==500){
    			Message msg=new Message();
    			msg.what=2;
    			myhandler.sendMessage(msg);
    			return;
    		}
    		if(conn.getResponseCode()==404){
    			Message msg=new Message();
    			msg.what=2;
    			myhandler.sendMessage(msg);
    			return;
    		}
    		if(conn.getResponseCode()==200){
    			Message msg=new Message();
    			msg.what=1;
    			myhandler.sendMessage(msg);
    			return;
    		}
    		if(conn.getErrorStream()!=null){
    			
    			Message msg=new Message();
    			msg.what=2;
    			myhandler.sendMessage(msg);
    			return;
    		}
    		Message msg=new Message();
			msg.what=2;
			myhandler.sendMessage(msg);

		}catch(Exception e){
			e.printStackTrace();
		}
        
	}
		}.start();
}
	/**
	 * Receives messages from the activity results, the upload receiver and the upload thread, and
	 * calls getActivity and the views on the main thread.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				layoutFoot.setVisibility(View.GONE);
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				getFromDate();
				break;
			// Only a toast; the list is not reloaded after a failed upload.
			case 2:
				Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				String url = "";
				Time t=new Time();
				t.setToNow();
				int year=t.year;
				int month=t.month;
				int day=t.monthDay;
				int hour=t.hour;
				int minute=t.minute;
				int second=t.second;
				String y=String.valueOf(year);
				String m=String.valueOf(month);
				String d=String.valueOf(day);
				String h=String.valueOf(hour);
				String mm=String.valueOf(minute);
				String s=String.valueOf(second);
				// Each field except the year is padded to two digits, for example minute 7 becomes
				// "07", so a four-digit year gives a 14-digit timestring.
				m=m.length()<2?"0"+m:m;
				d=d.length()<2?"0"+d:d;
				h=h.length()<2?"0"+h:h;
				mm=mm.length()<2?"0"+mm:mm;
				s=s.length()<2?"0"+s:s;
				final String timestring=y+m+d+h+mm+s;
				try {
					// Example: obj "/sdcard/DCIM/a.jpg&&&1" takes "/a.jpg" from the last slash on,
					// prefixes the timestring and encodes the slash as "%2F", then puts "1" in
					// place of this.sendMsgType.
					url = model.viewDesign.body.formView.components.get(1).sendUrl.replace("this."+model.viewDesign.body.formView.components.get(1).id, URLEncoder.encode(timestring+msg.obj.toString().split("&&&")[0].substring(msg.obj.toString().split("&&&")[0].lastIndexOf("/")) , "UTF-8")).replace("this.sendMsgType", msg.obj.toString().split("&&&")[1]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final String path=msg.obj.toString().split("&&&")[0];
				final String u=((CommonActivitySupport)getActivity()).getHttpUrl(url);
				LogUtil.e("sendfileurl", u);
				// The message is sent first, and the file upload starts only after the server
				// replies, using the same path and timestring.
				StringRequestUtil sru=new StringRequestUtil(getActivity(), u, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
							uploadfile(path, timestring);
					}
				});
				break;
			}
		}
		
	}

	
	/**
	 * Builds each row from the map at its position. Field keys come from component 0's config
	 * values with "[", "]" and "ds." removed, and values found in no row are shown as literal
	 * text.
	 */
	class Adapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// A null list or a null data.data gives zero rows, so the list can be shown before the
			// first load finishes.
			if(data == null){
				return 0;
			}
			if(data.data ==null){
				return 0;
			}
			return data.data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> rowData = data.data.get(position);
			String imType;
			// If the row has a column named by the stripped imType key (for example "[ds.x]"
			// becomes "x"), that row's value is used; otherwise the configured imType text itself
			// is tested.
			if(rowData.containsKey(StringUtil.getString(model.viewDesign.body.formView.components.get(0).imType.replace("[", "").replace("]", "").replace("ds.", "")))){
				imType=rowData.get(StringUtil.getString(model.viewDesign.body.formView.components.get(0).imType.replace("[", "").replace("]", "").replace("ds.", "")));
			}else{
				imType=model.viewDesign.body.formView.components.get(0).imType;
			}
			String fileType=rowData.get(model.viewDesign.body.formView.components.get(0).fileType.replace("[", "").replace("]", "").replace("ds.", ""));
			// A value containing "1" picks the other-party layouts, anything else picks the user's
			// own layouts; fileType "0", "1" and "2" select text, picture and file.
			if(imType.contains("1")){
				if("0".equals(fileType)){
					// A new view is inflated on every call, and the recycled convertView passed in
					// is not reused.
					convertView=getActivity().getLayoutInflater().inflate( R.layout.layout_othermsg, null);
				}else if("1".equals(fileType)){
					convertView=getActivity().getLayoutInflater().inflate( R.layout.layout_otherpic, null);
				}else if("2".equals(fileType)){
					convertView=getActivity().getLayoutInflater().inflate( R.layout.layout_otherfile, null);
				}
			}else{

				if("0".equals(fileType)){
					convertView=getActivity().getLayoutInflater().inflate( R.layout.layout_mymsg, null);
				}else if("1".equals(fileType)){
					convertView=getActivity().getLayoutInflater().inflate( R.layout.layout_mypic, null);
				}else if("2".equals(fileType)){
					convertView=getActivity().getLayoutInflater().inflate( R.layout.layout_myfile, null);
				}
			}
			TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			TextView tvMsgContext = (TextView) convertView.findViewById(R.id.tvMsgContext);
			TextView tvIsRead = (TextView) convertView.findViewById(R.id.tvIsRead);
			TextView time=(TextView) convertView.findViewById(R.id.tvtime);
			TextView filename=(TextView) convertView.findViewById(R.id.namefile);
			ImageView imgFile=(ImageView) convertView.findViewById(R.id.imgfile);
			ImageView imgcontext=(ImageView) convertView.findViewById(R.id.imgContext);
			//根据配置字段,加载数据
			
			time.setText((CharSequence)rowData.get(model.viewDesign.body.formView.components.get(0).topLable.replace("this.", "")));
			// If the row has a column with this name its value is shown; otherwise the config text
			// is shown as the user name.
			String userName=model.viewDesign.body.formView.components.get(0).userName.replace("[", "").replace("]", "").replace("ds.", "");
			if(rowData.containsKey(userName)){
				tvUserName.setText((CharSequence)rowData.get(userName));	
			}else{
				tvUserName.setText(userName);	
			}
			final List<HeadMenusModel.LongClickMenus.Items> items=model.viewDesign.menus.longClickMenus.items;
			if(items!=null&&items.size()>0){
				// Each row's own item id is captured here, so a menu action acts on the row that
				// was long-pressed.
				final String itemId=rowData.get(StringUtil.getConfigKey(model.viewDesign.body.formView.components.get(0).itemId));
				OnLongClickListener longClickListener=new  OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						// A new popup is built on each long press, with one button per configured
						// item and a cancel button last.
						View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_dialog, null);
						pw = new  PopupWindow(bottomView);
						pw.setWidth(LayoutParams.MATCH_PARENT);
						pw.setHeight(LayoutParams.WRAP_CONTENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						LinearLayout layout=(LinearLayout) bottomView.findViewById(R.id.dialoglayout);
						for(int i=0;i<items.size();i++){
							Button btnItem=new Button(getActivity());
							LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.setMargins(0, 1, 0, 0);
							btnItem.setLayoutParams(ll);
							btnItem.setText(items.get(i).caption);
							btnItem.setBackgroundColor(Color.parseColor("#ffffff"));
							final int index=i;
							btnItem.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The placeholder "[this.itemId]" in the item's onClick string
									// is replaced with this row's id before ActionUtil runs it.
									actionUtil.setOnclick(items.get(index).onClick.replace("[this.itemId]", itemId), null, null, null, null);
								}
							});
							layout.addView(btnItem);
						}
						
						Button btnClean=new Button(getActivity());
						LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.setMargins(0, 5, 0, 0);
						btnClean.setLayoutParams(ll);
						btnClean.setText("取消");
						btnClean.setBackgroundColor(Color.parseColor("#ffffff"));
						btnClean.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pw.dismiss();
							}
						});
						layout.addView(btnClean);
						pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				};
				// Only the user's own messages get the menu, on the view that matches their file
				// type.
				if(!imType.contains("1")){
					if("0".equals(fileType)){
						tvMsgContext.setOnLongClickListener(longClickListener);
					}else if("1".equals(fileType)){
						imgcontext.setOnLongClickListener(longClickListener);
					}else if("2".equals(fileType)){
					imgFile.setOnLongClickListener(longClickListener);
					}	
				}
			}
			if("0".equals(fileType)){
				String value=model.viewDesign.body.formView.components.get(0).value.replace("[", "").replace("]", "").replace("ds.", "");
				if(rowData.containsKey(value)){
					tvMsgContext.setText((CharSequence)rowData.get(value));
				}else{
					tvMsgContext.setText(value);
				}
			}else if("1".equals(fileType)){
				String state=rowData.get(model.viewDesign.body.formView.components.get(0).state.replace("[", "").replace("]", "").replace("ds.", ""));
				final String fileUrlKey=model.viewDesign.body.formView.components.get(0).fileUrl.replace("[", "").replace("]", "").replace("ds.", "");
				final String fileNameKey=model.viewDesign.body.formView.components.get(0).value.replace("[", "").replace("]", "").replace("ds.", "");
				final String url=rowData.get(fileUrlKey);
				final String filename_=rowData.get(fileNameKey);
				final String fileSize=rowData.get(model.viewDesign.body.formView.components.get(0).fileSize.replace("[", "").replace("]", "").replace("ds.", ""));
				// State "0" shows the image and lets a tap download it; state "1" and any other
				// value only set a fixed background.
				if("0".equals(state)){
					ImageLoader.getInstance().displayImage(rowData.get(fileUrlKey), imgcontext);
					imgcontext.setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							dlf.donwloadFile(url, filename_, fileSize);
						}
					});
				}else if("1".equals(state)){
					imgcontext.setBackgroundResource(R.mipmap.icon_yjs);
				}else{
					imgcontext.setBackgroundResource(R.mipmap.morentupian);
				}

			}else if("2".equals(fileType)){
				String state=rowData.get(model.viewDesign.body.formView.components.get(0).state.replace("[", "").replace("]", "").replace("ds.", ""));
				String fileNameKey=model.viewDesign.body.formView.components.get(0).value.replace("[", "").replace("]", "").replace("ds.", "");
				String fileUrlKey=model.viewDesign.body.formView.components.get(0).fileUrl.replace("[", "").replace("]", "").replace("ds.", "");
				final String fileSize=rowData.get(model.viewDesign.body.formView.components.get(0).fileSize.replace("[", "").replace("]", "").replace("ds.", ""));
				final String url=rowData.get(fileUrlKey);
				final String filename_=rowData.get(fileNameKey);
				// For files, state "0" shows the name and lets a tap download it; "1" shows an
				// uploading notice and any other value shows a failure notice.
				if("0".equals(state)){
					filename.setText((CharSequence)rowData.get(fileNameKey));
					imgFile.setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							dlf.donwloadFile(url, filename_, fileSize);
						}
					});
				}else if("1".equals(state)){
					filename.setText("文件上传中，请稍后......");
				}else{
					filename.setText("文件上传失败！");
				}
			}
			String label=StringUtil.getString(model.viewDesign.body.formView.components.get(0).lable);
			label=label.replace("[", "");
			label=label.replace("]", "");
			label=label.replace("ds.", "");
			// tvIsRead is checked for null before it is used, and it is hidden when the row has no
			// read-status column.
			if(tvIsRead!=null&rowData.containsKey(label)){
				// A blank value and "全部已读" both display as "全部已读" in grey; any other value is
				// shown in blue and becomes clickable.
				if(("".equals(rowData.get(label).trim()))|("全部已读").equals(rowData.get(label).trim())){
					tvIsRead.setText("全部已读");
					tvIsRead.setTextColor(Color.parseColor("#b2b2b2"));
				}else{
					tvIsRead.setText((CharSequence)rowData.get(label));
					tvIsRead.setTextColor(Color.parseColor("#38adff"));
					tvIsRead.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the row has a column named by the onClick config key, that
							// column's value is the action; otherwise the key text itself is used.
							// Both cases need the itemId column to be present.
							final String onclick=StringUtil.getConfigKey(model.viewDesign.body.formView.components.get(0).onClick);
							final String itemId=StringUtil.getConfigKey(model.viewDesign.body.formView.components.get(0).itemId);
							//如果onclick与items对应的key值是是动态取值的，则取出onclick对应的值，然后将其放到actionUtil中去跳转
							if(rowData.containsKey(itemId)){
								if(rowData.containsKey(onclick)){
									actionUtil.getConfigInfo(rowData.get(onclick), rowData.get(itemId));
								}else{
									actionUtil.getConfigInfo(onclick, rowData.get(itemId));
								}
							}else{
								Toast.makeText(getActivity(), "onClick或者items配置错误", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}else{
				if(tvIsRead!=null){
					tvIsRead.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		}
	
	/**
	 * File paths from this broadcast take the same route as picked pictures, with send type 2
	 * instead of 1.
	 */
	class UploadBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String filepath=arg1.getStringExtra("filesPath");
			Message msg=new Message();
			msg.what=3;
			msg.obj=filepath+"&&&2";
			myhandler.sendMessage(msg);
		}
	}
	 /**
	  * Logs each progress value; once "data" reaches 1 or more, the downloaded file is opened
	  * through DownLoadFile.
	  */
	 class DownloadBroadCastRecriver extends BroadcastReceiver{
			@Override
			public void onReceive(Context arg0, Intent arg1) {
			double data=arg1.getDoubleExtra("data", 0);
				LogUtil.d("donwload", data+"%"+arg1.getStringExtra("fileUrl"));
				if(data>=1){
					String fileUrl = arg1.getStringExtra("fileUrl");
					dlf.openDonwload(fileUrl);
				}
			}
		}
	 /**
	  * Closes any open long-press menu before reloading, so a menu is never left over rows that
	  * have changed.
	  */
	 class FreshBroadcastReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if(pw!=null&&pw.isShowing()){
					pw.dismiss();
				}
			getFromDate();
			}
		}
}
