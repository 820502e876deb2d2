/*
 * Shows one contact's details, fetched from a server by the "Uuid" extra, and offers chat, SMS,
 * dialing, a vCard QR code, favourites, a gesture-lock switch and, on the user's own profile, a
 * new head image. setUpViewAndData binds the views and calls getDetail, whose worker thread parses
 * the reply into ao and posts what 1 to UiHandler, which fills the views and decides which rows
 * show by comparing sendUserId with the contact's lowercased code. A new head image goes from
 * gallery or camera through crop into a saved file that FileService is started to upload. A
 * "ServiceHead" broadcast of type "1" then calls setAvatar, whose reply comes back as what 2. The
 * receiver is registered in onResume and removed in onPause, so broadcasts arriving while the
 * screen is paused are missed.
 */
package com.lorvinia.mainfun.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.FileAndImgManage;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.RoundImageView;
import com.lorvinia.view.WiperSwitch;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PersonalInfoActivity extends TCComActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {

	LinearLayout xx, dx, dh;
	WiperSwitch wiperSwitch;
	LinearLayout layoutUserInfoFootMenus;
	RoundImageView headimg;
	
	ProgressDialog pro;
	UiHandler uiHandler;

	/**
	 * Parsed detail reply; null until getDetail's worker thread assigns it, or when the parse
	 * yields null, which is why onClick ignores the contact rows until then.
	 */
	ActAndXiHUOrg ao;
	TextView tvPhone,tvEmail, tvDh, tvQx, tvPz, tvXc,tvMoblie,tvQM,tvPost,tvName;
	RelativeLayout layoutQR,layoutSSS,layoutDh,layoutDh1,layoutscj,layoutSj,layoutSignOut;
	JsonUtile jsonUtile;
	File tempFile;
	ProgressBar pbHead;
	FileAndImgManage fileAndImgManage;
	/**
	 * vCard text for the QR code; assigned only in UiHandler case 1 when the QR row is kept
	 * visible, and read by the layoutQR click.
	 */
	StringBuffer sb;
	ImageView ivDh,ivDh2,ivSj,gxqm3,back;
	View vsssfgx,vfxg,vscjfgx;
	/**
	 * Contact id from the launching intent; it is sent as cractUuid, names the saved head file
	 * uuid.jpg and is sent as avatarid.
	 */
	String uuid;
	recivesmg recives;
	String action = "";
	
	/**
	 * Contact code lowercased in UiHandler case 1; it stays "" until the detail reply arrives.
	 */
	String cractCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	@Override
	public void setUpViewAndData(Bundle svdInstanceState) {
		super.setUpViewAndData(svdInstanceState);
		setContentView(R.layout.activity_personal_info);
		// The receiver is only created here; onResume registers it and onPause unregisters it.
		recives = new recivesmg();
		this.wiperSwitch = (WiperSwitch) this.findViewById(R.id.wiperSwitch);
		wiperSwitch.setOnChangedListener(this);
		
		
		this.xx = (LinearLayout) this.findViewById(R.id.xx);
		this.xx.setOnClickListener(this);
		this.dx = (LinearLayout) this.findViewById(R.id.dx);
		this.dx.setOnClickListener(this);
		this.dh = (LinearLayout) this.findViewById(R.id.dh);
		this.dh.setOnClickListener(this);
		uiHandler = new UiHandler();
		this.tvPhone = (TextView) this.findViewById(R.id.tvPhone);
		this.tvMoblie = (TextView) this.findViewById(R.id.tvMoblie);
		this.tvEmail = (TextView) this.findViewById(R.id.tvEmail);
		this.tvPost = (TextView) this.findViewById(R.id.tvPost);
		this.tvQM = (TextView) this.findViewById(R.id.tvQM);
		this.tvName = (TextView) this.findViewById(R.id.tvName);
		this.tvDh = (TextView) this.findViewById(R.id.tvDh);
		
		this.layoutSSS = (RelativeLayout) this.findViewById(R.id.layoutSSS);
		this.layoutDh1 = (RelativeLayout) this.findViewById(R.id.layoutDh1);
		this.layoutDh1.setOnClickListener(this);
		
		this.vsssfgx = this.findViewById(R.id.vsssfgx);
		this.vfxg = this.findViewById(R.id.vfxg);
		
		this.layoutQR = (RelativeLayout) this.findViewById(R.id.layoutQR);
		this.layoutQR.setOnClickListener(this);
		this.layoutDh = (RelativeLayout) this.findViewById(R.id.layoutDh);
		this.layoutDh.setOnClickListener(this);
		this.layoutSj = (RelativeLayout) this.findViewById(R.id.layoutSj);
		this.layoutSj.setOnClickListener(this);
		this.layoutscj = (RelativeLayout) this.findViewById(R.id.layoutscj);
		this.layoutscj.setOnClickListener(this);
		this.vscjfgx = this.findViewById(R.id.vscjfgx);
		this.layoutSignOut = (RelativeLayout) this.findViewById(R.id.layoutSignOut);
		this.layoutSignOut.setOnClickListener(this);
		this.back = (ImageView) this.findViewById(R.id.back);
		this.back.setOnClickListener(this);
		
		
		this.ivDh= (ImageView) this.findViewById(R.id.ivDh);
		this.ivSj= (ImageView) this.findViewById(R.id.ivSj);
		this.gxqm3= (ImageView) this.findViewById(R.id.gxqm3);
		
		this.ivDh2= (ImageView) this.findViewById(R.id.ivDh2);

		this.headimg = (RoundImageView) this.findViewById(R.id.headimg);
		this.headimg.setOnClickListener(this);
		this.layoutUserInfoFootMenus = (LinearLayout) this
				.findViewById(R.id.layoutUserInfoFootMenus);
		this.tvPz = (TextView) this.findViewById(R.id.tvPz);
		this.tvPz.setOnClickListener(this);
		this.tvXc = (TextView) this.findViewById(R.id.tvXc);
		this.tvXc.setOnClickListener(this);
		this.tvQx = (TextView) this.findViewById(R.id.tvQx);
		this.tvQx.setOnClickListener(this);
		this.pbHead = (ProgressBar) this.findViewById(R.id.pbHead);
		// getDetail below reads this value into its URL, so it must be set before that call.
		uuid = (String) this.getIntent().getSerializableExtra("Uuid");
		jsonUtile = new JsonUtile(PersonalInfoActivity.this);
		fileAndImgManage = new FileAndImgManage(PersonalInfoActivity.this);

		getDetail();

		// The switch starts from the stored lock flag, so the screen shows whatever was saved
		// last.
		if (!ShareUtils.getIsLock(this)) {

			wiperSwitch.setChecked(false);
		} else {
			wiperSwitch.setChecked(true); 
		}
		
	}
	
	private void setAvatar(){
		// Sets the head image on the server by GET, with the lowercased code as userid and the
		// contact uuid as avatarid, off the UI thread.
		final String url = TCHttpUrlUtil.SETACATAR 
				+ "&userid=" + cractCode.toLowerCase() + "&avatarid=" + uuid;
		new Thread(){
			@Override
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				String json = http.httpGet(url);
				Message msg = new Message();
				msg.what = 2;
				// An empty reply counts as failure ("0"); any other text counts as success ("1"),
				// and UiHandler case 2 turns "0" into a toast.
				if ("".equals(json)) {
					msg.obj = "0";
				} else {
					msg.obj = "1";
				}
				uiHandler.sendMessage(msg);
			}
		}.start();
	}

	private void getDetail() {
		// The base URL comes from the parent activity; the contact is chosen only by the cractUuid
		// query parameter.
		action = getAreaPhoneBookDetailUrl();
		pro = new ProgressDialog(this);
		pro = ProgressDialog.show(PersonalInfoActivity.this, "", PersonalInfoActivity.this.getResourcesString(R.string.xlistview_header_hint_loading));
		final String url = action + "?cractUuid=" + uuid;
		new Thread() {

			public void run() {
				TCHttpUtil uhu = new TCHttpUtil();
				String result = uhu.httpPost(url);
				// ao is written on this worker thread and read on the UI thread only after the
				// what 1 message is handled.
				ao = jsonUtile.togetJson(result);

				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void OnChanged(WiperSwitch wiper, boolean checkState) {
		// Turning the switch on does not store the flag here; it only opens MainActivity when the
		// stored flag is still off. Turning it off clears the flag at once.
		wiper.setChecked(checkState);
		

		if (checkState)
		{
			if (!ShareUtils.getIsLock(this)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		} else
		{
			ShareUtils.setIsLock(this, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.personal_info, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// library R.id values are not constants, so no switch here
		int id = v.getId();
		// Without the detail reply there is no contact to message, call or show.
		if (ao == null && (id == R.id.xx || id == R.id.dx || id == R.id.dh || id == R.id.layoutQR
				|| id == R.id.layoutDh || id == R.id.layoutDh1 || id == R.id.layoutSj)) {
			return;
		}
		if (id == R.id.xx) {
			// The three action tabs act as one selection: the tapped one gets the selected image
			// and the other two are reset.
			this.xx.setBackgroundResource(R.mipmap.grxq_y);
			this.dx.setBackgroundResource(R.mipmap.grxq_n);
			this.dh.setBackgroundResource(R.mipmap.grxq_n);
			
			Intent intent = new Intent(PersonalInfoActivity.this,
					ToChatActivity.class);
			// The chat peer is addressed as the raw contact code plus "@fydj", not the lowercased
			// cractCode.
			intent.putExtra("friendName1", ao
					.getCractCode() + "@fydj");
			intent.putExtra("receiveName", ao.getCractName());
			startActivity(intent);
		} else if (id == R.id.dx) {
			this.dx.setBackgroundResource(R.mipmap.grxq_y);
			this.xx.setBackgroundResource(R.mipmap.grxq_n);
			this.dh.setBackgroundResource(R.mipmap.grxq_n);
			// A null and an empty mobile number both end in the same toast.
			if (ao.getCractMobile() != null) {
				if (!"".equals(ao.getCractMobile())) {
					Uri smsToUri = Uri.parse("smsto:"
							+ ao.getCractMobile());
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					startActivity(intent);
				} else {
					Toast.makeText(PersonalInfoActivity.this, PersonalInfoActivity.this.getResourcesString(R.string.tszwsjhwffsdx),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(PersonalInfoActivity.this, PersonalInfoActivity.this.getResourcesString(R.string.tszwsjhwffsdx),
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.dh) {
			this.dh.setBackgroundResource(R.mipmap.grxq_y);
			this.xx.setBackgroundResource(R.mipmap.grxq_n);
			this.dx.setBackgroundResource(R.mipmap.grxq_n);
			if (ao.getCractMobile() != null) {
				if (!"".equals(ao.getCractMobile())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);

					Uri data = Uri.parse("tel:"
							+ ao.getCractMobile());
					intent.setData(data);
					startActivity(intent);
				} else {
					Toast.makeText(PersonalInfoActivity.this, PersonalInfoActivity.this.getResourcesString(R.string.tszwsjh),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(PersonalInfoActivity.this, PersonalInfoActivity.this.getResourcesString(R.string.tszwsjh),
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.layoutQR) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The QR image is looked up by the vCard text and code@fydj; sb is non-null here
			// because the layoutQR row is hidden whenever UiHandler does not build sb.
			intent.setDataAndType(Uri.parse("file://" + fileAndImgManage.getQRPath(sb.toString(), ao.getCractCode()+"@fydj")), "image/*");
			startActivity(intent);
		} else if (id == R.id.layoutDh) {
			if (ao.getCractOfficeNum() != null) {
				if (!"".equals(ao.getCractOfficeNum())) {
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:"+ ao.getCractOfficeNum());
					intent.setData(data);
					startActivity(intent);
				} else {
					Toast.makeText(
							PersonalInfoActivity.this,
							PersonalInfoActivity.this.getResourcesString(R.string.tszwdhh),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						PersonalInfoActivity.this,
						PersonalInfoActivity.this.getResourcesString(R.string.tszwdhh),
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.layoutDh1) {
			// Unlike the other number rows, a missing or empty virtual number does nothing and
			// shows no toast.
			if (ao.getCractVirtualNum() != null) {
				
				if(!"".equals(ao.getCractVirtualNum())){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);

					Uri data = Uri.parse("tel:"
							+ ao.getCractVirtualNum());
					intent.setData(data);
					startActivity(intent);
				}
				
			}
		} else if (id == R.id.layoutSj) {
			// The non-short-circuit & still evaluates the equals call on null, which just returns
			// false, so a null number skips the dial.
			if (ao.getCractMobile() != null & !"".equals(ao.getCractMobile())) {


				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + ao.getCractMobile());
				intent.setData(data);
				startActivity(intent);
			}
		} else if (id == R.id.headimg) {
			// The photo menu opens only when the logged-in id contains this contact's code, i.e.
			// on the user's own profile.
			if(TCComActivity.sendUserId.contains(cractCode)){
				layoutUserInfoFootMenus.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.back) {
			finish();
		} else if (id == R.id.tvQx) {
			layoutUserInfoFootMenus.setVisibility(View.GONE);
		} else if (id == R.id.tvPz) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// This local UUID shadows the uuid field, so the field that names the head file is
			// left unchanged.
			UUID uuid = UUID.randomUUID();
			tempFile = new File(Environment.getExternalStorageDirectory(), uuid
					.toString()
					+ "jpg");
			// The camera writes the full-size image into tempFile; onActivityResult request 2 then
			// crops that file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, 2);
		} else if (id == R.id.tvXc) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else if (id == R.id.layoutSignOut) {
			// Signing out clears the lock flag and hands result code 3, with the launching intent,
			// back to the caller before closing.
			ShareUtils.setIsLock(this, false);
			setResult(3, getIntent());
			finish();
		} else if (id == R.id.layoutscj) {
			Intent intentkh = new Intent();
			intentkh.setClass(this, GroupFileActivity.class);
			intentkh.putExtra("groupOrfavorite", "favoritePersonallInfo");
			startActivity(intentkh);
		}

	}

	private void crop(Uri uri) {
		// Asks the system crop screen for a square 150x150 JPEG returned inline in the "data"
		// extra, with result code 3, which keeps the returned bitmap small.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1: picked from gallery, 2: taken with camera, 3: cropped image
		if (requestCode == 1) {

			if (data != null) {

				crop(data.getData());
			}

		} else if (requestCode == 2 && resultCode == RESULT_OK && tempFile != null) {

			// The camera wrote the full image to tempFile through EXTRA_OUTPUT; it is cropped from
			// there. A cancelled camera, or a screen rebuilt while it was open, crops nothing.
			crop(Uri.fromFile(tempFile));
		} else if (requestCode == 3) {
			if (data != null) {
				// The progress bar stays visible until setAvatar's reply in UiHandler case 2 or a
				// failure broadcast hides it.
				pbHead.setVisibility(View.VISIBLE);
				Bitmap bm = (Bitmap) data.getParcelableExtra("data");
				headimg.setImageBitmap(bm);
				FileAndImgManage fm = new FileAndImgManage(this);
				String path = fm.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
				
				
				// An older head file with the same uuid name is removed before getHeadPath writes
				// the new bitmap.
				File file = new File(path+"/"+uuid+".jpg");
				
				if(file.exists()){
					file.delete();
				}
				String filePath = fm.getHeadPath(uuid+".jpg",bm);
				// An empty path from getHeadPath means nothing was saved, so no upload service is
				// started.
				if (!"".equals(filePath)) {
					Intent serviceIntent = new Intent(this, FileService.class);
					serviceIntent.putExtra("filePath", filePath);
					serviceIntent.putExtra("fileType", "uploadHead");
					serviceIntent.putExtra("mapIndex", 0);
					startService(serviceIntent);
				}
			}

			// On the gallery path tempFile can be null; the catch absorbs the resulting exception
			// as well as a failed delete.
			try {
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		IntentFilter iff = new IntentFilter();
		iff.addAction("ServiceHead");

		// From Android 13 a runtime receiver must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps from sending it "ServiceHead".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(recives, iff, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(recives, iff);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Paired with the register in onResume, so each resume and pause registers and unregisters
		// exactly once.
		unregisterReceiver(recives);
		super.onPause();
	}

	/**
	 * Resolves both paths canonically, which removes ".." parts and follows links, then needs a
	 * separator after the base. Example: base /d/head and name "../x.jpg" give /d/x.jpg, which
	 * fails, and /d/headx/a.jpg fails because "/d/head/" is not its prefix. Null input or an
	 * IOException gives false.
	 */
	private static boolean isInsideFolder(String baseDir, String filePath) {
		if (baseDir == null || filePath == null) {
			return false;
		}
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public class recivesmg extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();

			// Type "1" starts setAvatar, type "2" shows a stored head image, and any other value,
			// null included, counts as failure.
			String type = intent.getStringExtra("type");

			String fileName = intent.getStringExtra("fileName");
			Log.d("Personaprogress", type);
			
			if("1".equals(type)){
				
				setAvatar();
				
			}else if ("2".equals(type)) {

				String headDir = fileAndImgManage
						.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
				String HeadPath = headDir + "/" + fileName;
				// fileName comes from the broadcast, so only a file that resolves inside the head
				// folder is decoded.
				if (fileName != null && isInsideFolder(headDir, HeadPath)) {
					Bitmap Headbm = BitmapFactory.decodeFile(HeadPath);
					headimg.setImageBitmap(Headbm);
				}
			} else {
				Toast.makeText(PersonalInfoActivity.this, PersonalInfoActivity.this.getResourcesString(R.string.tstxscsb),
						Toast.LENGTH_LONG).show();
				pbHead.setVisibility(View.GONE);
			}

		}
	}
	
	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				if (ao != null) {
					tvName.setText(ao.getCractName() == null ? ""  : ao .getCractName());
					// A null or empty number hides that row's icon and leaves its text unchanged;
					// only a real number is shown.
					if(ao.getCractOfficeNum()==null){
						ivDh.setVisibility(View.GONE);
					}else if("".equals(ao.getCractOfficeNum())){
						ivDh.setVisibility(View.GONE);
					}else{
						tvPhone.setText(ao.getCractOfficeNum());
					}
					
					if(ao.getCractMobile()==null){
						ivSj.setVisibility(View.GONE);
					}else if("".equals(ao.getCractMobile())){
						ivSj.setVisibility(View.GONE);
					}else{
						tvMoblie.setText(ao.getCractMobile());
					}
					
					if(ao.getCractVirtualNum()==null){
						ivDh2.setVisibility(View.GONE);
						
					}else if("".equals(ao.getCractVirtualNum())){
						ivDh2.setVisibility(View.GONE);
					}else{
						tvDh.setText(ao.getCractVirtualNum());
					}
					
					// getCractCode is assumed non-null here; the lowercased code is what every
					// own-profile check and getAvatar use.
					cractCode = ao.getCractCode().toLowerCase();
					tvEmail.setText(ao.getCractEmail() == null ? "" : ao.getCractEmail());
					tvPost.setText(ao.getCractFullName() == null ? "" : ao .getCractFullName());

					getAvatar(jsonUtile,uiHandler,cractCode);
					
					
					// An empty sendUserId or one containing this code counts as the own profile;
					// only then is the QR vCard built, and otherwise the QR and sign-out rows are
					// hidden.
					if(
							("".equals(sendUserId))|
							sendUserId.contains(ao.getCractCode().toLowerCase())){
						FileAndImgManage manage = new FileAndImgManage(PersonalInfoActivity.this);
						
						// vCard content for the personal QR code
						sb = new StringBuffer();
						   
						sb.append("BEGIN:VCARD\nVERSION:2.1");
						// For "ABC" this gives "N:A;BC", the first char before the semicolon and
						// the rest after; a null or empty name gives "N:;".
						String cractName = ao.getCractName() == null ? "" : ao.getCractName();
						// For "ABC" this gives "N:A;BC", the first char before the semicolon and
						// the rest after; a null or empty name gives "N:;".
						sb.append("\nN:").append(
								cractName.substring(0, Math.min(1, cractName.length()))).append(";").append(
								cractName.substring(Math.min(1, cractName.length())));
						
						sb.append("\nTITLE:").append(ao.getCractFullName()==null?"":ao.getCractFullName());
						
						sb.append("\nTEL;WORK;VOICE:").append(ao.getCractOfficeNum()==null?"":ao.getCractOfficeNum());
						
						sb.append("\nTEL;CELL;VOICE:").append(
								ao.getCractMobile()==null?"":ao.getCractMobile());
						
						sb.append("\nEMAIL;PREF;INTERNET:").append(ao.getCractEmail()==null?"":ao.getCractEmail());
						
						
						sb.append("\nUSERID:").append(ao.getCractCode()==null?"":ao.getCractCode());
						sb.append("\nEND:VCARD");
						
						// With no logged-in id the QR is keyed by code@fydj, otherwise by
						// sendUserId itself.
						manage.createImage(sb.toString(),
								"".equals(sendUserId)?(ao.getCractCode()+"@fydj") :sendUserId);
					}else{
						vfxg.setVisibility(View.GONE);
						layoutQR.setVisibility(View.GONE);	
						layoutSignOut.setVisibility(View.GONE);
					}
					
					
					
				
					
					Log.d("PersonallnfoActivity", sendUserId + "_____"
							+ ao.getCractCode().toLowerCase());
					
					
					
					// The same own-profile test also shows the layoutSSS and favourites rows and
					// their dividers, and hides them otherwise.
					if(
							("".equals(sendUserId))|
							sendUserId.contains(ao.getCractCode().toLowerCase())){
						layoutSSS.setVisibility(View.VISIBLE);
						vsssfgx.setVisibility(View.VISIBLE);
						layoutscj.setVisibility(View.VISIBLE);
						vscjfgx.setVisibility(View.VISIBLE);
					}else{
						
						layoutSSS.setVisibility(View.GONE);
						vsssfgx.setVisibility(View.GONE);
						layoutscj.setVisibility(View.GONE);
						vscjfgx.setVisibility(View.GONE);
					}
					

					// The loading dialog is dismissed on both branches, so a failed or empty reply
					// still clears it.
					pro.dismiss();
				} else {
					pro.dismiss();
				}
				break;
			case 2:
				// Only a reply of "1" that does not contain "false" counts as success; every other
				// value hides the progress bar and shows the failure toast.
				boolean bool = "1".equals(msg.obj.toString());
				if(!msg.obj.toString().contains("false")&bool){
					pbHead.setVisibility(View.GONE);
					break;
				}
				
				pbHead.setVisibility(View.GONE);
				Toast.makeText(PersonalInfoActivity.this, PersonalInfoActivity.this.getResourcesString(R.string.tstxscsb),
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				// A locally cached head image is used first; an empty path falls back to loading
				// DOWNLOADURL plus the id and ".jpg" through ImageLoader.
				String headPath = fileAndImgManage.getHeadSKCPath(msg.obj+".jpg");
	            if (!"".equals(headPath)) {
	            	Bitmap bm = BitmapFactory.decodeFile(headPath);
	                headimg.setImageBitmap(bm);
	            }else{
	            	ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + msg.obj + ".jpg", headimg);
	            }
				break;
			default:
				break;
			}
		}
	}

}
