package com.lorvinia.appchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.djim.activity.ChatActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.mainfun.msg.adapter.AllpowerfuViewHodler;
import com.lorvinia.mainfun.msg.adapter.AllpowerfulAdapter;
import com.lorvinia.model.User;
import com.lorvinia.util.FileAndImgManage;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recent-conversation list, reloaded whenever a "ServiceSendMessage" broadcast arrives.
 */
public class MessageFragment extends Fragment{
	private ListView listmessge;
	private MessgeAdapter messgeAdapter;
	private List<User> listdata;
	FileAndImgManage fi;
	recivesmg recives;
	String username="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messsge, null);
		// The arguments must carry "name"; it is forwarded as "username" to the chat screen.
		username=getArguments().getString("name");
		fi=new FileAndImgManage(getActivity());
		listmessge = (ListView) view.findViewById(R.id.listmessge);
		listdata = new ArrayList<User>();
		messgeAdapter = new MessgeAdapter(listdata, getActivity(), R.layout.messge_list_item);
		listmessge.setAdapter(messgeAdapter);
		
		loadData();
		// 注册广播 接收推送消息
		recives=new recivesmg();
		IntentFilter filter = new IntentFilter();
        filter.addAction("ServiceSendMessage");
        getActivity().registerReceiver(recives, filter);

		return view;

	}

	// 获取数据 添加适配器到ListView
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				List<User> list = (List<User>) msg.obj;
				listdata.clear();
				listdata.addAll(list);
				messgeAdapter.notifyDataSetChanged();
			}

		}

	};

	// 消息列表适配器
	class MessgeAdapter extends AllpowerfulAdapter<User> {

		public MessgeAdapter(List list, Context context, int layoutId) {
			super(list, context, layoutId);
		}

		@Override
		public void cutomeView(final User user, AllpowerfuViewHodler holder) {
			RoundImageView image = (RoundImageView) holder.getView(R.id.image_view);
			TextView nametex = (TextView) holder.getView(R.id.nametext);
			TextView tvStaus = (TextView) holder.getView(R.id.tvState);
			String ad=user.getAvatarid();
			String path=fi.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
			// Avatar order: the cached file <headportrait dir>/<avatarid>.jpg first, then a
			// download by avatarid, then a default image.
			File file=new File(path+"/"+user.getAvatarid()+".jpg");
			if(file.exists()){
				image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			}else if(ad!=null){
				// "" and "null" both count as no avatar. Ids containing "linktimegroup.fydj" are
				// groups: they get the group icon and no online status.
				if("".equals(ad)|"null".equals(ad)){
					if(user.getUserId().contains("linktimegroup.fydj")){
						// 群组
						image.setImageResource(R.drawable.message_group);
						tvStaus.setVisibility(View.GONE);
					}else{
						image.setImageResource(R.drawable.headphoto3);
					}
				}else{
					// 加载头像
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(TCHttpUrlUtil.DOWNLOADURL + ad + ".jpg", image);
				}
			}else{
				if(user.getUserId().contains("linktimegroup.fydj")){
					//群组
					image.setImageResource(R.drawable.message_group);
					tvStaus.setVisibility(View.GONE);
				}else{
					image.setImageResource(R.drawable.headphoto3);
				}
			}
			nametex.setText(user.getUserName());
			TextView timetext = (TextView) holder.getView(R.id.messgetime);
			//获取接收消息时间
			String time = user.getMsgTime();
			// Keeps the text from after the first "-" up to the last ":". For a "yyyy-MM-dd
			// HH:mm:ss" value this gives "MM-dd HH:mm". The time must contain ":" or substring
			// throws.
			timetext.setText(time.substring(time.indexOf("-") + 1, time.lastIndexOf(":")));

			// 最后一条聊天信息
			TextView texthis = (TextView) holder.getView(R.id.tvHisMsg);
			// 自己发送的数据
			TCComActivity activity = (TCComActivity) getActivity();
			// Ids in sendUserId mark messages the user sent. In that case the "##mediadata##"
			// marker reads as tsfs, otherwise as tsjs.
			if (TCComActivity.sendUserId.contains(user.getUserId())) {
				texthis.setText(String.valueOf(user.getUserLastMsg()).replace("##mediadata##",getString(R.string.tsfs)));
			} else {
				if (user.getUserLastMsg() == null) {
					texthis.setText(getString(R.string.tsjs)); 
				} else {
					texthis.setText(String.valueOf(user.getUserLastMsg()).replace("##mediadata##",getString(R.string.tsjs)));
				}
			}
			// These checks run last, so a "##remind##" message or one with "#img_1#" overrides the
			// text set above.
			if("##remind##".equals(String.valueOf(user.getUserLastMsg()))){
				texthis.setText(user.getUserName()+getString(R.string.tsdd));
			}else if(String.valueOf(user.getUserLastMsg()).contains("#img_1#")){
				texthis.setText(getString(R.string.tssdtp));
			}
			// 在线状态
			if (user.getIsonline() == null) {
				tvStaus.setText(getString(R.string.tslx));
			} else if ("1".equals(user.getIsonline())) {
				tvStaus.setText(getString(R.string.tszx));
			} else {
				tvStaus.setText(getString(R.string.tslx));
			}

			TextView countext = (TextView) holder.getView(R.id.tvPhoneCount);
			String count = user.getUnreadcount();
			// Only exactly "0" hides the unread badge.
			if ("0".equals(count)) {
				countext.setVisibility(View.GONE);
			} else {
				countext.setVisibility(View.VISIBLE);
				countext.setText(count);
			}

			// The listener is set on the whole list and replaced on every row bind. It reads the
			// clicked item by position, so every copy behaves the same.
			listmessge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// Configuration 10036 opens ToChatActivity, others open ChatActivity; the
					// extras are the same.
					if(BasicApplication.CONFIGCODE==10036){
						Intent intent = new Intent(getActivity(), ToChatActivity.class);
						intent.putExtra("friendName1", messgeAdapter.getItem(position).getUserId());
						intent.putExtra("receiveName", messgeAdapter.getItem(position).getUserName());
						intent.putExtra("avatarid", messgeAdapter.getItem(position).getAvatarid());
						intent.putExtra("username", username);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("friendName1", messgeAdapter.getItem(position).getUserId());
						intent.putExtra("receiveName", messgeAdapter.getItem(position).getUserName());
						intent.putExtra("avatarid", messgeAdapter.getItem(position).getAvatarid());
						intent.putExtra("username", username);
						startActivity(intent);
					}

				}

			});
		}

	}

	private synchronized void loadData() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						TCHttpUtil httpUtil=new TCHttpUtil();
						
						String username=((TCComActivity) getActivity()).getAreaUserName().replace("@fydj","").toLowerCase();
						String jsonstr=httpUtil.httpGet(TCHttpUrlUtil.MsgList+"?type=userlist&owner="+username+"&count=20");
						Message msg=handler.obtainMessage();
						msg.what=0;
						JsonUtile json=new JsonUtile(getActivity());
						List<User> list=json.parenUser(jsonstr);
						msg.obj=list;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

			}).start();
		
	}

	public class recivesmg extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Log.d("debugBroad",action);
			if("ServiceSendMessage".equals(action)){
				loadData();
			}
		}
	}
	
}
