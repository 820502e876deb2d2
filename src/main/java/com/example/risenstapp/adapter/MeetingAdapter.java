/*
 * Shows a list of meetings in which each row has a title and a nested list of bookings of any
 * length, taken from the row map's "meetingBook" entry. Field names come from the config model's
 * contentList, stripped of their "[ds." prefix and "]" suffix, and are looked up in each row map.
 * Each booking becomes its own inflated sub-view with a click listener. That listener fills the
 * configured onClick address with values from the booking and passes it, with an item id, to
 * ActionUtil.getConfigInfo. Until setList supplies rows, getCount reports zero.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class MeetingAdapter extends BaseAdapter {

    Context mContext;
    ConfigModel model;
    ActionUtil util;
    private List<Map<String,Object>> list;
    ViewHolder viewHolder;

    /**
     * Does not call notifyDataSetChanged, so the list shows the new rows only after the caller
     * does.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public MeetingAdapter(Context context,ConfigModel model,ActionUtil util){
        this.util=util;
        this.mContext =context;
        this.model=model;
        viewHolder = new ViewHolder();
    }

    @Override
    public int getCount() {
        if(list == null){
            return 0;
        }else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int itemPos, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_item,null);
        }
        final TextView tvMeetingTitle = (TextView) ViewHolder.get(convertView, R.id.tvMeetingTitle);
        final LinearLayout llMeetingContent = (LinearLayout) ViewHolder.get(convertView, R.id.llMeetingContent);


        final Map<String,Object> map = list.get(itemPos);

        // Each config value is a placeholder such as "[ds.title]"; stripping "[ds." and "]" leaves
        // the map key, here "title". A null config value becomes the key "null" through
        // String.valueOf.
        String strMeetingTitle=String.valueOf(model.viewDesign.body.contentList.meetingTitle).replace("[ds.","").replace("]","");
        String strmeetingTime=String.valueOf(model.viewDesign.body.contentList.meetingTime).replace("[ds.","").replace("]","");
        String strMeetingThem=String.valueOf(model.viewDesign.body.contentList.meetingThem).replace("[ds.","").replace("]","");
        String strFontColor=String.valueOf(model.viewDesign.body.contentList.fontColor).replace("[ds.","").replace("]","");
        String strFontSize=String.valueOf(model.viewDesign.body.contentList.fontSize).replace("[ds.","").replace("]","");

        // A missing title clears the text, so a recycled row does not keep the previous meeting's
        // title.
        if (map.containsKey(strMeetingTitle)) {
            tvMeetingTitle.setText(String.valueOf(map.get(strMeetingTitle)));
        } else {
            tvMeetingTitle.setText("");
        }

        // Unchecked cast: the "meetingBook" entry must be absent or a list of maps, or iterating
        // it throws ClassCastException.
        List<Map<String,Object>> listmeetingBook=(List<Map<String,Object>>)map.get("meetingBook");

            // Cleared on every bind because convertView may be recycled; without this, booking
            // views from an earlier row would pile up under the new ones.
            llMeetingContent.removeAllViews();

            if (listmeetingBook !=null){

                for (final Map<String,Object> meetingBook:listmeetingBook) {
                    View vs = LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_item_item,null);
                    final TextView tvMeetingTime = (TextView) ViewHolder.get(vs, R.id.tvMeetingTime);
                    final TextView tvMeetingThem = (TextView) ViewHolder.get(vs, R.id.tvMeetingThem);

                    if (meetingBook.containsKey(strmeetingTime)){
                        tvMeetingTime.setText(String.valueOf(meetingBook.get(strmeetingTime)));
                    }
                    if (meetingBook.containsKey(strMeetingThem)){
                        tvMeetingThem.setText(String.valueOf(meetingBook.get(strMeetingThem)));
                    }
                    if (meetingBook.containsKey(strFontColor)){
                        String color = StringUtil.getString(meetingBook.get(strFontColor));
                        // Only strings longer than four characters are parsed, so a short or empty
                        // value leaves the default colour; a longer string that Color.parseColor
                        // cannot read throws IllegalArgumentException.
                        if (color.length()>4) {
                            tvMeetingThem.setTextColor(Color.parseColor(color));
                        }
                    }


                    if (meetingBook.containsKey(strFontSize)){
                        // Integer.parseInt throws NumberFormatException unless the helper returns
                        // a whole number; setTextSize takes it as scaled pixels.
                        int nFontSize= Integer.parseInt(StringUtil.getStringToFontSize(meetingBook.get(strFontSize)));
                        tvMeetingThem.setTextSize(nFontSize);
                    }


                    //点击事件
                    vs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //地址
                            String url=model.viewDesign.body.contentList.onClick;
                            //除开地址,参数在设计里面的key
                            String keys = StringUtil.getConfigKey(url);
                            // The address is read again from the config on each click, so values
                            // put in for one booking never carry into the next click; with no keys
                            // the click does nothing.
                            if (StringUtil.isEmpty(keys)){
                                return;
                            }
                            //设计中全部的key参数
                            String[] listkey = util.subTxtArray(keys);
                            // Entries before index 2 are skipped. For the rest, the part after "="
                            // in listkey[i] names the booking field, and the same index i picks
                            // the matching comma-separated parameter of the url, so the two arrays
                            // must line up position for position.
                            for (int i=2;i<listkey.length;i++){
                                String key=listkey[i].split("=")[1];

                                if (meetingBook.containsKey(key)){
                                    String s = url.replaceAll("'", "");
                                    String replace = s.replace(")", "");
                                    String[] split = replace.split(",");

                                    String s1 = split[i];
                                    String[] split1 = s1.split("=");
                                    String s2 = split1[1];
                                    String arges = StringUtil.getString(meetingBook.get(key));

                                    // Only the value part of the parameter at position i is
                                    // swapped; the rest of the url is left as it is.
                                    String[] parts = url.split(",", -1);
                                    // Example: for parts[i] "'id=userId'" and a booking mapping
                                    // userId to "42", "=" sits at index 3, "'id=" is kept and
                                    // "userId'" becomes "42'", giving "'id=42'"; the quotes
                                    // stripped only to read s2 stay in the url.
                                    int eq = parts[i].indexOf("=");
                                    parts[i] = parts[i].substring(0, eq + 1) + parts[i].substring(eq + 1).replace(s2, arges);
                                    url = TextUtils.join(",", parts);
                                }
                            }

                            keys = StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId);

                            // The click opens something only when the booking carries the
                            // configured item id field; otherwise nothing happens.
                            if (meetingBook.containsKey(keys)){
                                String itemid = StringUtil.getString(meetingBook.get(keys));
                                util.getConfigInfo(url,itemid);
                            }

                        }
                    });

                    llMeetingContent.addView(vs);
                }

        }

        return convertView;
    }

}
