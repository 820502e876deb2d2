package com.lorvinia.mainfun.msg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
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
 * Shows the list of recent conversations fetched from the server. The list is refetched whenever a
 * "ServiceSendMessage" broadcast arrives.
 */
public class MessageFrament extends Fragment {

    String username = "";
    private MessgeAdapter messgeAdapter;
    private ListView listmessge;
    private List<User> listdata;
    FileAndImgManage fi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messsge, null);
        if (getArguments() != null) {
            if (getArguments().containsKey("name")) {
                username = getArguments().getString("name");
            }
        }
        fi = new FileAndImgManage(getActivity());
        listmessge = (ListView) view.findViewById(R.id.listmessge);
        listdata = new ArrayList<>();
        messgeAdapter = new MessgeAdapter(listdata, getActivity(), R.layout.messge_list_item);
        listmessge.setAdapter(messgeAdapter);
        loadData();
        //注册广播
        recives = new recivesmg();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ServiceSendMessage");
        getActivity().registerReceiver(recives, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销广播
        if (recives != null && getActivity() != null) {
            getActivity().unregisterReceiver(recives);
            recives = null;
        }
    }

    //获取消息列表
    private synchronized void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TCHttpUtil httpUtil = new TCHttpUtil();
                    // The host activity must be a TCComActivity. The owner is the area user name
                    // with "@fydj" removed and lowercased, so "Abc@fydj" becomes "abc". A cast
                    // failure or detached fragment ends up in the catch, and then no list is
                    // delivered.
                    String owner = ((TCComActivity) (getActivity())).getAreaUserName().replace("@fydj", "").toLowerCase();
                    String jsonString = "";
                    jsonString = httpUtil.httpGet(TCHttpUrlUtil.MsgList + "?type=userlist&owner=" + owner + "&count=" + 20);
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    JsonUtile jsonUtile = new JsonUtile(getActivity());
                    // Parsing happens on the worker thread, and only the finished list is handed
                    // to the handler.
                    List<User> userlist = jsonUtile.parenUser(jsonString);
                    message.obj = userlist;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //消息adapter
    class MessgeAdapter extends AllpowerfulAdapter<User> {
        public MessgeAdapter(List<User> list, Context context, int viewitem) {
            super(list, context, viewitem);
        }

        @Override
        public void cutomeView(User item, AllpowerfuViewHodler holder) {

            //设置头像
            RoundImageView heandImage = (RoundImageView) holder.getView(R.id.image_view);
            //设置姓名
            TextView nametext = ((TextView) holder.getView(R.id.nametext));
            //设置在线离线
            TextView tvOnline = ((TextView) holder.getView(R.id.tvState));
            String avatarid = item.getAvatarid();
            String filePath = fi.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
            // A cached avatar file is preferred over downloading.
            File file = new File(filePath + "/" + item.getAvatarid() + ".jpg");
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                heandImage.setImageBitmap(bitmap);
            } else {
                if (avatarid != null)
                    if (!"".equals(avatarid) & !"null".equals(avatarid)) {
                        ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + avatarid + ".jpg", heandImage);
                    } else {
                        if (item.getUserId().contains("linktimegroup.fydj")) {
                            heandImage.setImageResource(R.drawable.message_group);
                            tvOnline.setVisibility(View.GONE);
                        } else {
                            heandImage.setImageResource(R.drawable.headphoto3);
                        }
                    }
                else {
                    if (item.getUserId().contains("linktimegroup.fydj")) {
                        heandImage.setImageResource(R.drawable.message_group);
                        tvOnline.setVisibility(View.GONE);
                    } else {
                        heandImage.setImageResource(R.drawable.headphoto3);
                    }
                }
            }
            nametext.setText(item.getUserName());
            //时间格式换转  03-08 16:07

            TextView messagetime = ((TextView) holder.getView(R.id.messgetime));
            String str = item.getMsgTime();
            // msgTime must contain "-" and a ":" after it; for example, "2016-03-08 16:07:45"
            // becomes "03-08 16:07".
            str = str.substring(str.indexOf("-") + 1, str.lastIndexOf(":"));
            messagetime.setText(str);
            //设置历史消息
            TextView tvmsg = (TextView) holder.getView(R.id.tvHisMsg);
            TCComActivity tcac = (TCComActivity) getActivity();
            // Whether the user id is in TCComActivity.sendUserId decides if the media placeholder
            // is labeled with tsfs or tsjs.
            if (TCComActivity.sendUserId.contains(item.getUserId())) {
                // Concatenating with "" turns a null message into the text "null".
                tvmsg.setText((item.getUserLastMsg() + "").replace("##mediadata##", getString(R.string.tsfs)));
            } else {
                if (item.getUserLastMsg() == null) {
                    tvmsg.setText(getString(R.string.tsjs));
                } else {
                    tvmsg.setText((item.getUserLastMsg() + "").replace("##mediadata##", getString(R.string.tsjs)));
                }
            }
            // This check runs after the text above and overrides it: a "##remind##" message shows
            // the name plus tsdd, and any "#img_1#" content shows tssdtp.
            if ("##remind##".equals(item.getUserLastMsg() + "")) {
                tvmsg.setText(item.getUserName() + getString(R.string.tsdd));
            } else if ((item.getUserLastMsg() + "").contains("#img_1#")) {
                tvmsg.setText(getString(R.string.tssdtp));
            }

            // Only "1" counts as online. Null and every other value show offline.
            if (item.getIsonline() == null) {
                tvOnline.setText(getString(R.string.tslx));
            } else {
                if ("1".equals(item.getIsonline())) {
                    tvOnline.setText(getString(R.string.tszx));
                } else {
                    tvOnline.setText(getString(R.string.tslx));
                }
            }
            //设置未接消息数量
            TextView tvunid = (TextView) holder.getView(R.id.tvPhoneCount);
            // Only the exact string "0" hides the badge. A null count leaves it visible with empty
            // text.
            if ("0".equals(item.getUnreadcount())) {
                tvunid.setVisibility(View.GONE);
            } else {
                tvunid.setVisibility(View.VISIBLE);
                tvunid.setText(item.getUnreadcount());
            }
            //跳转到好友消息界面
            listmessge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent chat = new Intent(getActivity(), ToChatActivity.class);
                    chat.putExtra("friendName1", messgeAdapter.getItem(position).getUserId());
                    chat.putExtra("receiveName", messgeAdapter.getItem(position).getUserName());
                    chat.putExtra("avatarid", messgeAdapter.getItem(position).getAvatarid());
                    chat.putExtra("username", username);
                    startActivity(chat);
                }
            });
        }
    }

    //成功
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                List<User> list = (List<User>) msg.obj;
                // The list is refilled in place because the adapter holds this same listdata
                // instance.
                listdata.clear();
                listdata.addAll(list);
                messgeAdapter.notifyDataSetChanged();
            }
        }
    };

    recivesmg recives;

    public class recivesmg extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionstring = intent.getAction();
            Log.d("debugBroad", actionstring);
            //添加消息列表
            if ("ServiceSendMessage".equals(actionstring)) {
                loadData();
            }
        }
    }
}
