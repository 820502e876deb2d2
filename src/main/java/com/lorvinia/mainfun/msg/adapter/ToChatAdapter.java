/*
 * Feeds a chat list with message rows: for each message it inflates a sent or received layout by
 * message type, then fills in text, avatar, image or file details. getView looks up every child
 * view into a fresh holder, and bindView fills it. For images and files, bindView also wires click
 * handlers that open an image viewer, open FileManagerActivity or start a FileService download.
 * The context must be a ToChatActivity, because both constructors cast it and bindView reads its
 * avatar fields. Each row's tvFileType view is recorded in ToChatActivity.pdMap under the message
 * id. Until setList supplies messages, getCount reports zero rows.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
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

public class ToChatAdapter extends BaseAdapter{
	private List<UserMsg> list;
	Context mContext;
	/**
	 * Compared with each message's sender id, directly or with "/LinkTime" removed, to choose the
	 * sent-side layout, the own avatar and the own name.
	 */
	String sendUserId="";
	LayoutInflater layoutInflater;
	/**
	 * Created empty by both constructors; setMapUpload drops any entries by swapping in a new
	 * empty map.
	 */
	public Map<String, TextView> mapUpload;
	ToChatActivity activity;
	/**
	 * Stays 0 when the two-argument constructor is used; it is only forwarded to
	 * FileManagerActivity as the "configCode" extra.
	 */
	private int configCode;

	public ToChatAdapter(Context context,String sendUserId){
		this.mContext=context;
		this.sendUserId=sendUserId;
		// Throws ClassCastException if the context is not a ToChatActivity.
		activity=(ToChatActivity) context;
		layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapUpload=new HashMap<String, TextView>();
	}
	public ToChatAdapter(Context mContext, String sendUserId, int configCode) {
		this.mContext=mContext;
		this.sendUserId=sendUserId;
		activity=(ToChatActivity) mContext;
		layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapUpload=new HashMap<String, TextView>();
		this.configCode = configCode;
	}

	public void setMapUpload() {
		mapUpload=new HashMap<String, TextView>();
	}

	@Override
	public int getCount() {
		if(list==null)return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects or ids, so callers reach messages through getList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserMsg msg=list.get(position);
		// The holder is rebuilt on every call rather than stored as a tag, because getListViewItem
		// inflates a new layout for types 1, 2, 21 and 3.
		ViewHodler hodler=new ViewHodler();
		convertView=getListViewItem(msg.getMsgType(),convertView,msg.getSendUserId());
		hodler.ivSendImg=(ImageView)convertView.findViewById(R.id.ivSendImg);
		hodler.iv_userhead=(ImageView)convertView.findViewById(R.id.iv_userhead);
		hodler.imgFileType=(ImageView)convertView.findViewById(R.id.imgFileType);
		hodler.imgJd=(ImageView)convertView.findViewById(R.id.imgJd);
		hodler.pSendBar =(ProgressBar) convertView.findViewById(R.id.pSendBar);
		hodler.tvProgress =(TextView) convertView.findViewById(R.id.tvProgress);
		hodler.tvFileName =(TextView) convertView.findViewById(R.id.tvFileName);
		hodler.tvFileSize=(TextView) convertView.findViewById(R.id.tvFileSize);
		hodler.tvFileType=(TextView) convertView.findViewById(R.id.tvFileType);
		hodler.tv_sendtime=(TextView) convertView.findViewById(R.id.tv_sendtime);
		hodler.tv_username=(TextView) convertView.findViewById(R.id.tv_username);
		hodler.tv_chatcontent=(TextView) convertView.findViewById(R.id.tv_chatcontent);
		hodler.layoutJd=(LinearLayout) convertView.findViewById(R.id.layoutJd);
		bindView(hodler,msg,position,convertView);
		// Keeps the latest tvFileType per message id; it is null when the inflated layout has no
		// such view.
		ToChatActivity.pdMap.put(msg.getMsgId(), hodler.tvFileType);
		return convertView;
	}

	private void bindView(final ViewHodler holder, final UserMsg msg, int position,View convertView) {
		if (holder.tv_sendtime!=null){
			// Both branches set the same text, so the send time shows whoever sent the message.
			if(String.valueOf(msg.getSendUserName()).equals(sendUserId)){
				holder.tv_sendtime.setText(String.valueOf(msg.getSendTime()));
			}else{
				holder.tv_sendtime.setText(String.valueOf(msg.getSendTime()));
			}
		}
		if (holder.tv_chatcontent!=null){
			// Replaces the "##remind##" marker with a phrase meaning "shook once"; String.valueOf
			// turns null content into "null".
			holder.tv_chatcontent.setText(String.valueOf(msg.getMsgContent()).replace("##remind##", "抖动了一下"));
		}
		if (holder.tv_username!=null){
			// Sender is the current user: show sendAvatar and ToChatActivity.myname. Otherwise
			// show receiveAvatar, or an avatar id looked up by receiver name, plus the sender
			// name. Avatar URLs are DOWNLOADURL + id + ".jpg".
			if(String.valueOf(msg.getSendUserId()).equals(sendUserId)||String.valueOf(msg.getSendUserId()).replace("/LinkTime","").equals(sendUserId)){

				if(!"".equals(activity.sendAvatar)) {
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+activity.sendAvatar+".jpg", holder.iv_userhead);
				}
				holder.tv_username.setText(ToChatActivity.myname);
			}else{
				if(!"".equals(activity.receiveAvatar)) {
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+activity.receiveAvatar+".jpg", holder.iv_userhead);
				}else{
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL+((TCComActivity)mContext).getSpAvatarid(msg.getReceiveUserName())+".jpg", holder.iv_userhead);
				}
				holder.tv_username.setText(String.valueOf(msg.getSendUserName()));
			}

			msg.getSendUserId().contains("linktimegroup.fydj");
		}
		if(msg.getMsgType()==3){//图片
			final String photoPath=TCApplication.photoPath;
			// Takes the part after the last "/", e.g. "a/b/c.jpg" gives "c.jpg"; a name without
			// "/" is kept whole, since -1 + 1 starts at 0.
			String imgName =msg.getFileName().substring(msg.getFileName().lastIndexOf("/")+1,msg.getFileName().length());
			if(holder.ivSendImg!=null){
				if(!msg.getFileName().contains("http://")){
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.outWidth=100;
					options.outHeight=100;
					holder.ivSendImg.setImageBitmap(BitmapFactory.decodeFile(msg.getFileName(),options));
				}
			}
			// For others' images, a cached copy under photoPath is decoded with inSampleSize 10,
			// so a 1000x800 image becomes about 100x80. Otherwise FileService is asked to download
			// it with the row position as mapIndex, and ImageLoader shows the remote image
			// meanwhile.
			if(!msg.getSendUserId().equals(sendUserId)){
				File file=new File(photoPath+"/"+imgName);
				if(file.exists()){
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.outWidth=100;
					options.outHeight=100;
					options.inSampleSize=10;
					holder.ivSendImg.setImageBitmap(BitmapFactory.decodeFile(file.getPath(),options));
				}else{
					Intent intent=new Intent(mContext,FileService.class);
					intent.putExtra("fileName", imgName);
					intent.putExtra("filePath", msg.getFileName());
					intent.putExtra("fileType", "download");
					intent.putExtra("mapIndex", position);
					mContext.startService(intent);
					ImageLoader.getInstance().displayImage(msg.getFileName(), holder.ivSendImg);

				}
			}
			openBigImg(holder.ivSendImg,photoPath+"/"+imgName);

		}else if(msg.getMsgType()==2||msg.getMsgType()==21){//文件
			String fileName=msg.getMsgContent();
			String fileType="";
			// Extension is the text after the last dot; with no dot it stays empty.
			if(fileName.lastIndexOf(".")!=-1){
				int startIndex=fileName.lastIndexOf(".")+1;
				fileType=fileName.substring(startIndex,fileName.length());
			}
			if(holder.imgFileType!=null){//设置文件类型icon
				holder.imgFileType.setBackgroundResource(getImgId(msg.getMsgContent()));
			}
			if(holder.tvFileName!=null){//设置文件名称
				String ff=msg.getFileName().substring(msg.getFileName().lastIndexOf("/")+1,msg.getFileName().length());
				holder.tvFileName.setText(msg.getMsgContent());
			}
			if(holder.tvFileSize!=null){//设置文件大小
				// The size is shown as stored with "k" appended, e.g. 250 becomes "250k".
				holder.tvFileSize.setText(msg.getFileSize()+"k");
			}

			//点击文件，打开文件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FileManagerActivity.class);
					intent.putExtra("sendName", msg.getSendUserName());
					intent.putExtra("sendTime", msg.getSendTime());
					intent.putExtra("sendId", msg.getSendUserId());
					intent.putExtra("fileName", msg.getMsgContent());
					intent.putExtra("fileSize", msg.getFileSize());
					intent.putExtra("fileUrl", msg.getFileName());
					intent.putExtra("configCode", configCode);
					mContext.startActivity(intent);
				}
			});
			// Unlike the other fields this is not null-checked, so file layouts need a tvFileType
			// view.
			holder.tvFileType.setVisibility(View.GONE);
		}
	}

	private void openBigImg(ImageView view,final String path){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://"+path), "image/*");
				mContext.startActivity(intent);
			}
		});
	}
	/**
	 * 根据文件类型获得文件图像Id
	 */
	private int getImgId(String fileName) {
		// The default icon ico_filed is kept when no listed extension matches.
		int imgId=R.mipmap.ico_filed;
		// With no dot, lastIndexOf gives -1 and the whole name is compared, so "README" keeps the
		// default. Matching is case-sensitive, so "DOC" also keeps the default.
		int startIndex=fileName.lastIndexOf(".")+1;
		String fileType=fileName.substring(startIndex,fileName.length());
		if("docx".equals(fileType)|"doc".equals(fileType)){
			imgId=R.mipmap.bg_filew;
		}else if("xls".equals(fileType)|"xlsx".equals(fileType)){
			imgId=R.mipmap.bg_filex;
		}else if("ppt".equals(fileType)|"pptx".equals(fileType)){
			imgId=R.mipmap.bg_filep;
		}else if("log".equals(fileType)|"txt".equals(fileType)){
			imgId=R.mipmap.bg_filex;
		}else if("zip".equals(fileType)|"rar".equals(fileType)){
			imgId=R.mipmap.ico_filez;
		}
		return imgId;
	}
	/**
	 * Holds one row's looked-up views; any view absent from the inflated layout stays null.
	 */
	public class ViewHodler{
		public TextView tvProgress;
	    public ImageView ivSendImg,iv_userhead,imgFileType,imgJd;
	    public ProgressBar pSendBar;
	    public TextView tv_sendtime,tv_username,tv_chatcontent,tvFileName,tvFileSize,tvFileType;
	    LinearLayout  layoutJd;
	}
	public List<UserMsg> getList() {
		return list;
	}

	/**
	 * Stores the list reference itself; BaseAdapter redraws only after notifyDataSetChanged.
	 */
	public void setList(List<UserMsg> list) {
		this.list = list;
	}
	private View getListViewItem(int msgType,View convertView,String tochatid){
		// The id is the current user's either exactly or after removing "/LinkTime", as in
		// bindView. Types other than 1, 2, 21 and 3 return the passed view unchanged, which may be null.
		if(tochatid.equals(sendUserId)||tochatid.replace("/LinkTime","").equals(sendUserId)){
			if(msgType==1){
				convertView= layoutInflater.inflate(R.layout.feedback_send, null);
				convertView.setTag((Integer)msgType);
			}else if(msgType==2|msgType==21){//文件
				convertView=layoutInflater.inflate(R.layout.layout_tochatsendfile,null);
				convertView.setTag((Integer)msgType);
			}else if(msgType==3){
				convertView=layoutInflater.inflate(R.layout.layout_tochatsendimg, null);
				convertView.setTag((Integer)msgType);
			}
		}else{
			if(msgType==1){

				convertView= layoutInflater.inflate(R.layout.feedback_receive, null);
				convertView.setTag((Integer)msgType);
			}else if(msgType==2|msgType==21){//文件
				convertView=layoutInflater.inflate(R.layout.layout_tochatreceive, null);
				convertView.setTag((Integer)msgType);
			}else if(msgType==3){
				convertView=layoutInflater.inflate(R.layout.layout_tochatreceiveimg, null);
				convertView.setTag((Integer)msgType);
			}
		}
		return convertView;

	}
	/**
	 * Replaces the view's click listener, so the file opens on a later tap, not the current one.
	 * The path is external storage + "/AndroidMobile/" + fileName. A null intent from openDonwload
	 * shows a toast meaning the file cannot be opened.
	 */
	private void openFile(final View v,final String fileName,final String filePath){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent result = TCComActivity.openDonwload(Environment.getExternalStorageDirectory()+"/AndroidMobile/"+fileName,filePath);
				if(result==null){
					Toast.makeText(mContext,"该文件无法打开",Toast.LENGTH_SHORT).show();
				}else{
					mContext.startActivity(result);
				}
			}
		});
	}
	//下载文件
	private void downloadFile(final View v, final String path, final String fileName,
							  final String mapIndex,final String filesize,final String owner,final String sender,final String sendername){
		// On tap, a tvFileType text equal to tsyxz attaches openFile, passing mapIndex as
		// filePath. Any other text sets the label to tsxzz, starts a FileService download and
		// posts a favourite record.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("ToChatAdapter", fileName);
				if(((TextView)v.findViewById(R.id.tvFileType)).getText().toString().equals(mContext.getString(R.string.tsyxz))){
					openFile(v,fileName,mapIndex);
				}else{
					((TextView)v.findViewById(R.id.tvFileType)).setText(mContext.getString(R.string.tsxzz));
					Intent intent=new Intent(mContext,FileService.class);
					intent.putExtra("fileName", fileName);
					intent.putExtra("filePath", path);
					intent.putExtra("fileType", "download");
					intent.putExtra("mapIndex", mapIndex);
					mContext.startService(intent);
					//添加收藏记录
					addFavoriteFile(fileName,path,filesize,owner,sender,sendername);
				}
			}
		});
	}
	//添加收藏
	public  void addFavoriteFile(final String fileName,final String url,final String filesize,
								 final  String owner,final  String sender,final String sendername){
		// Runs on its own thread so the network call stays off the UI thread; any exception is
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A random UUID with its dashes removed gives a 32-character hex id.
					String fileid = UUID.randomUUID().toString().replace("-","");
					// Name, URL and sender name are URL-encoded as UTF-8; size, owner and sender
					// are appended raw. filetype is always "doc", and recvtime is the current time
					// as 14 digits in yyyyMMddHHmmss form.
					String urlPath = TCHttpUrlUtil.addFavoriteFile
							+ "&fileid=" + fileid
							+ "&filename=" + URLEncoder.encode(fileName, "UTF-8")
							+ "&filetype=doc"
							+ "&fileurl=" + URLEncoder.encode(url, "UTF-8")
							+ "&filesize=" + filesize
							+ "&owner=" + owner
							+ "&sender=" + sender
							+ "&sendername=" + URLEncoder.encode(sendername, "UTF-8")
							+ "&recvtime=" + TimeUtile.getDate("yyyyMMddHHmmss");
					TCHttpUtil util = new TCHttpUtil();
					// The response is not read; the request only records the favourite on the
					// server.
					util.httpGet(urlPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
