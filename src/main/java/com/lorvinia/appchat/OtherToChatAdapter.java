/*
 * Displays a chat conversation as list rows, one per UserMsg. getView asks getListViewItem for a
 * layout chosen by message type (1, 2 or 21, 3) and by whether the sender matches sendUserId,
 * finds the row's child views into a holder, and lets bindView fill them. The list must be set
 * through setList first. Rows share state with the hosting OtherToChatActivity: avatar ids are
 * read from it, and each row's tvFileType is put into its static pdMap under the message id. Image
 * and file downloads are handed to FileService through intents whose fileType extra is "download".
 */
package com.lorvinia.appchat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TCApplication;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OtherToChatAdapter extends BaseAdapter{
	private List<UserMsg> list;
	Context mContext;
	OtherToChatActivity activity;
	String sendUserId="";
	LayoutInflater layoutInflater;
	/**
	 * The context is cast to OtherToChatActivity, so any other context throws ClassCastException
	 * here. userid is the own id that every message's sender id is compared against.
	 */
	public OtherToChatAdapter(Context context,String userid){
		mContext=context;
		sendUserId=userid;
		activity=(OtherToChatActivity)context;
		layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapUpload = new HashMap<String,TextView>();
	}
	public Map<String,TextView> mapUpload ;
	
	/**
	 * Replaces the map with a new empty one, dropping every earlier entry.
	 */
	public void setMapUpload(){
		mapUpload = new HashMap<String,TextView>();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before setList is called.
		if(list == null){
			return 0;
		}
		return list.size();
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
		// Each call builds a new holder. A view id that the chosen layout lacks gives a null
		// field, and bindView checks most fields before using them.
		final UserMsg msg = list.get(position);
		final ViewHodler hodler = new ViewHodler();
		View view=getListViewItem(msg.getMsgType(),convertView,msg.getSendUserId());
		hodler.ivSendImg=(ImageView) view.findViewById(R.id.ivSendImg);
		hodler.iv_userhead=(ImageView) view.findViewById(R.id.iv_userhead);
		hodler.imgFileType=(ImageView) view.findViewById(R.id.imgFileType);
		hodler.imgJd=(ImageView) view.findViewById(R.id.imgJd);
		hodler.pSendBar=(ProgressBar) view.findViewById(R.id.pSendBar);
		hodler.tvProgress=(TextView) view.findViewById(R.id.tvProgress);
		hodler.tvFileName=(TextView) view.findViewById(R.id.tvFileName);
		hodler.tvFileSize=(TextView) view.findViewById(R.id.tvFileSize);
		hodler.tvFileType=(TextView) view.findViewById(R.id.tvFileType);
		hodler.tv_sendtime=(TextView) view.findViewById(R.id.tv_sendtime);
		hodler.tv_username=(TextView) view.findViewById(R.id.tv_username);
		hodler.tv_chatcontent=(TextView) view.findViewById(R.id.tv_chatcontent);
		hodler.layoutJd=(LinearLayout) view.findViewById(R.id.layoutJd);
		bindView(hodler,msg,position,view);
		// Each bound row overwrites the entry for its message id, so pdMap keeps the last bound
		// TextView for each message. The entry is null for layouts without tvFileType.
		OtherToChatActivity.pdMap.put(msg.getMsgId(),hodler.tvFileType);
		return view;
	}
	
	private void bindView(ViewHodler hodler,final UserMsg msg,int position,View view){
		if (hodler.tv_sendtime != null){			
			if (String.valueOf(msg.getSendUserName()).equals(sendUserId)){
				hodler.tv_sendtime.setText(String.valueOf(msg.getSendTime()));			
			}else{
				hodler.tv_sendtime.setText(String.valueOf(msg.getSendTime()));
			}
		}
		if (hodler.tv_chatcontent!= null){
			// The "##remind##" marker in the content is swapped for fixed display text before it
			// is shown.
			hodler.tv_chatcontent.setText(String.valueOf(msg.getMsgContent()).replace("##remind##","抖动了一下"));
		}
		if (hodler.tv_username != null){
			// The same own-message test as getListViewItem applies: the id is compared as is and
			// with "/LinkTime" removed. Avatar URLs are DOWNLOADURL + avatar id + ".jpg".
			if (!String.valueOf(msg.getSendUserId()).equals(sendUserId)&&!String.valueOf(msg.getSendUserId()).replace("/LinkTime", "").equals(sendUserId)){
				// If the activity has no receiveAvatar, the avatar id is looked up by the
				// message's receiver name instead.
				if(!"".equals(activity.receiveAvatar)){
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+activity.receiveAvatar+".jpg", hodler.iv_userhead);
				}else{
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+ ((TCComActivity) mContext).getSpAvatarid(msg.getReceiveUserName())+".jpg", hodler.iv_userhead);
				}
				hodler.tv_username.setText(String.valueOf(msg.getSendUserName()));
			}else{
				// For own messages the avatar is loaded only when sendAvatar is non-empty;
				// otherwise the head keeps the layout's image.
				if(!"".equals(activity.sendAvatar)){
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+activity.sendAvatar+".jpg", hodler.iv_userhead);
				}
				hodler.tv_username.setText(OtherToChatActivity.myname);
			}
			if (msg.getSendUserId().contains("linktimegroup.fydj")) {
				
			} else {
				
			}		
		}
		if (msg.getMsgType() == 3){
			String filePath=TCApplication.photoPath;
			// This takes the text after the last "/", so "/sdcard/pics/a.jpg" gives "a.jpg". With
			// no "/", lastIndexOf returns -1 and the whole name is kept.
			String fileName=msg.getFileName().substring(msg.getFileName().lastIndexOf("/")+1, msg.getFileName().length());
			if(hodler.ivSendImg!=null&!msg.getFileName().contains("http://")){

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.outWidth = 100;
				opts.outHeight = 100;
				opts.inSampleSize = 10;
				 Bitmap btp = BitmapFactory.decodeFile(msg.getFileName(), opts);
				hodler.ivSendImg.setImageBitmap(btp);
			}
			// For images from others, a cached copy under TCApplication.photoPath with the same
			// file name is used if it exists. Otherwise FileService is asked to download it with
			// mapIndex set to the row position, and ImageLoader shows the image from its URL in
			// the meantime.
			if (!msg.getSendUserId().equals(sendUserId)){
				File myFile =new File(filePath+"/"+fileName);
				if(myFile.exists()){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.outWidth = 100;
					opts.outHeight = 100;
					 opts.inSampleSize = 10;  
					 Bitmap btp = BitmapFactory.decodeFile(myFile.getPath(), opts);
					hodler.ivSendImg.setImageBitmap(btp);
				}else{
					//下载并显示图片
					Intent intent2 = new Intent(mContext, FileService.class);
									intent2.putExtra("fileName",fileName );
		  							intent2.putExtra("filePath",msg.getFileName());
		    						intent2.putExtra("fileType", "download");
		    						intent2.putExtra("mapIndex",position);
		    						mContext.startService(intent2);
					ImageLoader.getInstance().displayImage(msg.getFileName(), hodler.ivSendImg);
				}
			}

			// The click target is the photoPath copy, so tapping opens photoPath/fileName
			// whichever branch drew the image.
			openBigImg(hodler.ivSendImg, filePath+"/"+fileName);
			
		}else if(msg.getMsgType() == 2|msg.getMsgType() == 21){
			String extension="";
			if(msg.getMsgContent().lastIndexOf(".") != -1){
				extension=msg.getMsgContent().substring(msg.getMsgContent().lastIndexOf(".")+1,msg.getMsgContent().length());
			}
			if(hodler.imgFileType!=null){
				// The icon is chosen from the extension of the display name held in the message
				// content.
				hodler.imgFileType.setBackgroundResource(getImgId(msg.getMsgContent()));
			}
			if(hodler.tvFileName!=null){
				String file_Name=msg.getFileName().substring(msg.getFileName().lastIndexOf("/")+1, msg.getFileName().length());
				// The text shown is the message content, while getFileName holds the file's path
				// or URL.
				hodler.tvFileName.setText(msg.getMsgContent());
			}
			if(hodler.tvFileSize!=null){
				// The size is shown as stored, with only a "k" suffix added.
				hodler.tvFileSize.setText(msg.getFileSize()+"k");
			}
			// Tapping anywhere on a file row opens FileManagerActivity with the message details.
			// The file's URL is passed as fileUrl and the display name as fileName.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,FileManagerActivity.class);
					intent.putExtra("sendName", msg.getSendUserName());
					intent.putExtra("sendTime", msg.getSendTime());
					intent.putExtra("sendId", msg.getSendUserId());
					intent.putExtra("fileName", msg.getMsgContent());
					intent.putExtra("fileSize", msg.getFileSize());
					intent.putExtra("fileUrl",msg.getFileName());
					intent.putExtra("configCode",BasicApplication.CONFIGCODE);
					mContext.startActivity(intent);
				}
			});
			hodler.tvFileType.setVisibility(View.GONE);
		}
	}
	
	private void openBigImg(ImageView v,final String path){
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it= new Intent(android.content.Intent.ACTION_VIEW); 
				Uri uri=Uri.parse("file://"+path);
		        it.setDataAndType(Uri.parse("file://"+path), "image/*"); 
				mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * The extension is the text after the last "."; with no dot the whole name is compared.
	 * Matching is case-sensitive, so "a.DOCX" falls back to ico_filed. log and txt share the xls
	 * icon.
	 */
	private int getImgId(String fileName){
		int imgIc=R.mipmap.ico_filed;
		String fileType=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
		if("docx".equals(fileType)|"doc".equals(fileType)){
			imgIc=R.mipmap.bg_filew;
		}else if("xls".equals(fileType)|"xlsx".equals(fileType)){
			imgIc=R.mipmap.bg_filex;
		}else if("ppt".equals(fileType)|"pptx".equals(fileType)){
			imgIc=R.mipmap.bg_filep;
		}else if("log".equals(fileType)|"txt".equals(fileType)){
			imgIc=R.mipmap.bg_filex;
		}else if("zip".equals(fileType)|"rar".equals(fileType)){
			imgIc=R.mipmap.ico_filez;
		}
		return imgIc;
	}
	public List<UserMsg> getList() {
		return list;
	}
	public void setList(List<UserMsg> list) {
		this.list = list;
	}


	/**
	 * Holds one row's child views. A field stays null when the inflated layout has no view with
	 * that id.
	 */
	public class ViewHodler{
		public ProgressBar pSendBar;
		public TextView tvProgress;
		public TextView tvFileName;
		public TextView tvFileSize;
		public TextView tv_username;
		public TextView tv_sendtime;
		public TextView tv_chatcontent;
		public TextView tvFileType;
		public ImageView ivSendImg;
		public ImageView iv_userhead;
		public ImageView imgFileType;
		public ImageView imgJd;
		LinearLayout layoutJd;
	}
	
	/**
	 * A new view is inflated for types 1, 2/21 and 3 from one of six layouts (sent or received),
	 * and its tag is set to the type. Any other type returns the passed convertView unchanged.
	 */
	private View getListViewItem(int msgType,View convertView,String senderId){
		// The id is compared exactly, also with "/LinkTime" removed, so an id such as "u1/LinkTime"
		// counts as our own message when sendUserId is "u1".
		boolean isOwnMessage = senderId.equals(sendUserId)||senderId.replace("/LinkTime", "").equals(sendUserId);
		if(isOwnMessage){
			//自己发送
			if(msgType == 1){
				convertView = layoutInflater.inflate(R.layout.feedback_send, null);
				convertView.setTag(msgType);
			}else if(msgType == 2 | msgType == 21){
				convertView = layoutInflater.inflate(R.layout.layout_tochatsendfile, null);
				convertView.setTag(msgType);
			}else if(msgType == 3 ){
				convertView = layoutInflater.inflate(R.layout.layout_tochatsendimg, null);
				convertView.setTag(msgType);
			}
		}else{
			//对方发送
			if(msgType == 1){
				convertView = layoutInflater.inflate(R.layout.feedback_receive, null);
				convertView.setTag(msgType);
			}else if(msgType == 2 | msgType == 21){
				convertView = layoutInflater.inflate(R.layout.layout_tochatreceive, null);
				convertView.setTag(msgType);
			}else if(msgType == 3 ){
				convertView = layoutInflater.inflate(R.layout.layout_tochatreceiveimg, null);
				convertView.setTag(msgType);
			}
		}
		return convertView;
	}
	
	/**
	 * On click, the file is looked up under external storage at "/AndroidMobile/" + fileName. A
	 * null intent from openDonwload shows a toast instead of starting an activity.
	 */
	private void openFile(View v,final String fileName,final String type){
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=TCComActivity.openDonwload(Environment.getExternalStorageDirectory()+ "/AndroidMobile/"+fileName,type);
				if(intent==null){
					Toast.makeText(mContext, "该文件无法打开", Toast.LENGTH_SHORT).show();
				}else{
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * The row's tvFileType text acts as its state. When it equals R.string.tsyxz, the click
	 * rebinds the row to open the file, passing mapIndex as the type. Otherwise the text is
	 * changed to R.string.tsxzz, a FileService download starts, and the file is recorded as a
	 * favorite.
	 */
	private void downloadFile(final View v,final String path,final String fileName,final String mapIndex,final String fileSize,final String owner,final String sender,final String sendername){
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LogUtil.d("ToChatAdapter", fileName);
				if(((TextView) v.findViewById(R.id.tvFileType)).getText().toString().equals(mContext.getString(R.string.tsyxz))){
					openFile(v,fileName,mapIndex);
				}else{
					((TextView) v.findViewById(R.id.tvFileType)).setText(mContext.getString(R.string.tsxzz));
					Intent intent = new Intent(mContext, FileService.class);
					intent.putExtra("fileName",fileName );
					intent.putExtra("filePath", path);
					intent.putExtra("fileType", "download");
					intent.putExtra("mapIndex",mapIndex);
					mContext.startService(intent);
					addFavoriteFile(fileName, path, fileSize, owner, sender, sendername);
				}
			}
		});
	}
	/**
	 * Runs on a new thread and returns at once, so the caller gets no result. Any exception is
	 * only printed.
	 */
	public void addFavoriteFile(final String fileName,final String fileUrl,final String fileSize,final String owner,final String sender,final String sendername){
		new Thread(new Runnable() {
			public void run() {
				try {
					String filetype = "doc";
					// A UUID with its four dashes removed gives a 32-character hex id.
					String fileid = UUID.randomUUID().toString().replace("-", "");
					// The values are URL-encoded into the query. filetype is always "doc", and
					// recvtime has 14 digits from yyyyMMddHHmmss.
					String urlStr = TCHttpUrlUtil.addFavoriteFile + "&fileid="
								 	+ fileid + "&filename="+URLEncoder.encode(String.valueOf(fileName), "UTF-8")+"&filetype="+filetype+"&fileurl="+URLEncoder.encode(String.valueOf(fileUrl), "UTF-8")+"&filesize="+URLEncoder.encode(String.valueOf(fileSize), "UTF-8")
								 	+ "&owner="+URLEncoder.encode(String.valueOf(owner), "UTF-8")+"&sender="+URLEncoder.encode(String.valueOf(sender), "UTF-8")+"&sendername="
								 	+ URLEncoder.encode(String.valueOf(sendername), "UTF-8") + "&recvtime=" + TimeUtile.getDate("yyyyMMddHHmmss");
					// The request is a GET, so all the values travel in the URL query.
					new TCHttpUtil().httpGet(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
