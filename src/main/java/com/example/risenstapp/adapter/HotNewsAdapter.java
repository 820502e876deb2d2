/*
 * Feeds a RecyclerView from a list of string maps, drawing every row either as a news item or as a
 * rule-file item, depending on the type given to the constructor. Which map key fills which view
 * is not fixed: StringUtil.getConfigKey turns each field of the ContentList set through setModel
 * into a key, and in several places the key text itself is used as the value when a row lacks that
 * key. The adapter is its own click listener, so one tap may run a configured action and,
 * separately, start a file download. Download progress arrives by broadcast and drives a
 * horizontal ProgressDialog that opens the file once the reported fraction reaches 1.
 */
package com.example.risenstapp.adapter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Title:  校园热点adapter
 */
public class HotNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Map<String, String>> data;
    private IndexDictionaries indexDictionaries;
    private LayoutInflater mInflater;
    private ActionUtil actionUtil;
    private int type = 1;//type=1是校园热点,type=2是规章制度文件
    /**
     * Config that says which row keys feed each view and action. setModel must supply it before
     * any bind or click, because setDatas and onClick read its fields directly.
     */
    private ConfigModel.ViewDesign.Body.ContentList contentList;
    /**
     * One dialog shared by every download: DownLoadReceiveBroadCast shows and updates it, and
     * dismisses it when a broadcast reports completion.
     */
    private ProgressDialog progressDialog;
    private DownLoadFile downLoadFile;
    /**
     * Created and registered in the constructor for the "com.download" action through
     * DownLoadFile.registerReceiver.
     */
    public DownLoadReceiveBroadCast receiveBroadCast;

    public HotNewsAdapter(Context context, List<Map<String, String>> data, ActionUtil actionUtil, int type) {
        this.context = context;
        this.data = data;
        indexDictionaries = new IndexDictionaries();
        // Runs the downloads started in onClick and opens finished files for the receiver.
        downLoadFile = new DownLoadFile(context);
        mInflater = LayoutInflater.from(context);
        this.actionUtil = actionUtil;
        this.type = type;
        initBroadcastReceiver();
        initProgressDialog();

    }

    /**
     * 初始化进度条
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//使用水平xml样式，默认是圆形
        // The back key and outside touches cannot dismiss the dialog, so it stays up until the
        // receiver sees a fraction of 1 or more.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A max of 100 matches the receiver, which scales the broadcast fraction to a whole
        // percentage.
        progressDialog.setMax(100);
        progressDialog.setMessage("正在下载...");
    }

    /**
     * 注册广播
     */
    private void initBroadcastReceiver() {
        receiveBroadCast = new DownLoadReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.download");
        DownLoadFile.registerReceiver(context, receiveBroadCast, intentFilter);
    }

    public void setModel(ConfigModel.ViewDesign.Body.ContentList model) {
        this.contentList = model;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType only comes from getItemViewType, which returns only TYPE_ONE or TYPE_TWO, so
        // one of these branches runs and a holder is created.
        if (viewType == TYPE_ONE) {
            View v = mInflater.inflate(R.layout.hot_news_rv_item, parent, false);
            holder = new ViewHolder(v);
        } else if (viewType == TYPE_TWO) {
            View v = mInflater.inflate(R.layout.rule_file_rv_item, parent, false);
            holder = new ViewHolderRuleFile(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder
                                         holder, int position) {
        // Dispatches on the holder's class, and each setDatas overload fills its own layout.
        if (holder instanceof ViewHolder) {
            setDatas((ViewHolder) holder, position);
        } else if (holder instanceof ViewHolderRuleFile) {
            setDatas((ViewHolderRuleFile) holder, position);
        }

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the adapter-wide type, not on the position, so all rows
        // share one layout. Any value other than 1 or 2 falls back to the news layout.
        if (1 == type) {
            return TYPE_ONE;
        } else if (2 == type) {
            return TYPE_TWO;
        }
        return TYPE_ONE;
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position that setDatas stores at bind time.
        int position = (int) view.getTag();
        Map<String, String> dataMap = data.get(position);

        // The configured onClick names either a row key, whose row value becomes the action, or
        // the action itself. For example, if the key is "action" and the row holds
        // action=openRSView, the openRSView branch runs.
        String onclickkey = StringUtil.getConfigKey(contentList.onClick);
        if (!TextUtils.isEmpty(onclickkey)) {
            onclickkey = dataMap.containsKey(onclickkey) ? dataMap.get(onclickkey) : onclickkey;
            //openRSView打开virtual rs类型页面，itemId是获取virtual rs配置的参数。
            if ("openRSView".equals(onclickkey)) {
                // itemId is looked up only in the row, so a missing key passes null to
                // getConfigInfo.
                String itemId = dataMap.get(StringUtil.getConfigKey(contentList.itemId));
                actionUtil.getConfigInfo(onclickkey, itemId);
            } else {
                //获取title的值
                String titleKey = StringUtil.getConfigKey(contentList.title);
                String title = null;
                if (dataMap.containsKey(titleKey)) {
                    title = dataMap.get(titleKey);
                }
                // A missing title is passed as an empty string.
                actionUtil.setOnclick(onclickkey, title == null ? "" : title, null, "", "");
            }
        }
        //判断是否要下载文件
        String downloadTypekey = StringUtil.getConfigKey(contentList.downloadType);
        if (!TextUtils.isEmpty(downloadTypekey)) {
            downloadTypekey = dataMap.containsKey(downloadTypekey) ? dataMap.get(downloadTypekey) : downloadTypekey;
            // Only the value "0" starts a download; the value comes from the row when it has the
            // key, otherwise from the key text itself.
            if ("0".equals(downloadTypekey)) {
                //下载文件
                String fileUrlKey = StringUtil.getConfigKey(contentList.fileUrl);
                // Each missing file field is sent as an empty string.
                String fileUrl = dataMap.containsKey(fileUrlKey) ? dataMap.get(fileUrlKey) : "";
                String fileNameKey = StringUtil.getConfigKey(contentList.fileName);
                String fileName = dataMap.containsKey(fileNameKey) ? dataMap.get(fileNameKey) : "";
                String fileSizeKey = StringUtil.getConfigKey(contentList.fileSize);
                String filesize = dataMap.containsKey(fileSizeKey) ? dataMap.get(fileSizeKey) : "";
                downLoadFile.donwloadFile(fileUrl, fileName, filesize);
            }
        }

    }

    /**
     * 接收下载通知的广播接收器
     */
    public class DownLoadReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.download".equals(intent.getAction())) {
                // A missing data extra reads as 0. The value is a fraction, so 0.37 sets progress
                // 37 of 100, and show runs on every update, so the dialog appears with the first
                // broadcast.
                double percent = intent.getDoubleExtra("data", 0D);
                String fileUrl = intent.getStringExtra("fileUrl");
                progressDialog.setProgress((int) (percent * 100));
                progressDialog.show();
                if (percent >= 1) {//下载完成
                    progressDialog.dismiss();
                    // The file to open comes from the broadcast's fileUrl extra, not from any row
                    // of this adapter.
                    downLoadFile.openDonwload(fileUrl);
                }

            }
        }
    }

    /**
     * 设置数据到item上
     *
     * @param holder
     * @param position
     */
    private void setDatas(HotNewsAdapter.ViewHolder holder, int position) {
        Map<String, String> dataMap = data.get(position);

        // Title, time and read count are set only when the row has the configured key.
        String titleKey = StringUtil.getConfigKey(contentList.title);
        if (dataMap.containsKey(titleKey)) {
            holder.tvTitle.setText(dataMap.get(titleKey));
        }

        String timeKey = StringUtil.getConfigKey(contentList.time);
        if (dataMap.containsKey(timeKey)) {
            holder.tvTime.setText(dataMap.get(timeKey));
        }

        String readNumKey = StringUtil.getConfigKey(contentList.readNum);
        if (dataMap.containsKey(readNumKey)) {
            holder.tvRedNum.setText(dataMap.get(readNumKey));
        }

        // Icon type and URL use the row's value when the key is present, otherwise the key text
        // itself. For example, with no type key in the row, the literal key is what gets compared
        // with "1".
        String iconTypeKey = StringUtil.getConfigKey(contentList.icontype);
        if (dataMap.containsKey(iconTypeKey)) {
            iconTypeKey = dataMap.get(iconTypeKey);
        }
        String iconurlKey = StringUtil.getConfigKey(contentList.iconurl);
        if (dataMap.containsKey(iconurlKey)) {
            iconurlKey = dataMap.get(iconurlKey);
        }

        // "1" loads the URL as a network image. Any other type resolves the name through
        // IndexDictionaries.getMapV and boxes the int, so Glide loads it as a resource id.
        if ("1".equals(iconTypeKey)) {
            Glide.with(context).load(iconurlKey).into(holder.icon);
        } else {
            Glide.with(context).load(Integer.valueOf(indexDictionaries.getMapV(iconurlKey))).into(holder.icon);
        }

        // Tag and listener are set again on every bind, so a reused item reports its current
        // position to onClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }


    /**
     * 设置数据到item上
     *
     * @param holder
     * @param position
     */
    public void setDatas(ViewHolderRuleFile holder, int position) {
        Map<String, String> dataMap = data.get(position);

        String titleKey = StringUtil.getConfigKey(contentList.title);
        if (dataMap.containsKey(titleKey)) {
            holder.tvTitle.setText(dataMap.get(titleKey));
        }
        // Colour values must be strings that Color.parseColor accepts, such as #RRGGBB; otherwise
        // it throws IllegalArgumentException.
        String fontColorKey = StringUtil.getConfigKey(contentList.fontColor);
        if (dataMap.containsKey(fontColorKey)) {
            holder.tvTitle.setTextColor(Color.parseColor(dataMap.get(fontColorKey)));
        }

        String subtitleKey = StringUtil.getConfigKey(contentList.subTitle);
        if (dataMap.containsKey(subtitleKey)) {
            holder.tvSubTitle.setText(dataMap.get(subtitleKey));
        }

        String subtitleFontColorKey = StringUtil.getConfigKey(contentList.subTitleFontColor);
        if (dataMap.containsKey(subtitleFontColorKey)) {
            holder.tvSubTitle.setTextColor(Color.parseColor(dataMap.get(subtitleFontColorKey)));
        }

        String timeKey = StringUtil.getConfigKey(contentList.time);
        if (dataMap.containsKey(timeKey)) {
            holder.tvTime.setText(dataMap.get(timeKey));
        }

        String descriptionKey = StringUtil.getConfigKey(contentList.description);
        if (dataMap.containsKey(descriptionKey)) {
            holder.tvDescription.setText(dataMap.get(descriptionKey));
        }

        // Background type and URL use the same row-or-literal fallback. Only type "0" applies a
        // resource background looked up through getMapV; other types leave the item background as
        // it is.
        String backgroundTypeKey = StringUtil.getConfigKey(contentList.backgroundType);
        if (dataMap.containsKey(backgroundTypeKey)) {
            backgroundTypeKey = dataMap.get(backgroundTypeKey);
        }
        String backgroundUrlKey = StringUtil.getConfigKey(contentList.backgroundUrl);
        if (dataMap.containsKey(backgroundUrlKey)) {
            backgroundUrlKey = dataMap.get(backgroundUrlKey);
        }
        if ("0".equals(backgroundTypeKey)) {//0:资源
            holder.itemView.setBackgroundResource(indexDictionaries.getMapV(backgroundUrlKey));
        }
        // The right icon is drawn only for type "1". It loads the row's URL, or the key text
        // itself when the row lacks the key.
        String rightIconTypeKey = StringUtil.getConfigKey(contentList.rightIconType);
        String rightIconType = null;
        if (dataMap.containsKey(rightIconTypeKey)) {
            rightIconType = dataMap.get(rightIconTypeKey);
        } else {
            rightIconType = rightIconTypeKey;
        }
        String rightIconKey = StringUtil.getConfigKey(contentList.rightIcon);
        if ("1".equals(rightIconType)) {//1:网络
            Glide.with(context).load(dataMap.containsKey(rightIconKey) ? dataMap.get(rightIconKey) : rightIconKey).into(holder.rightIcon);
        }
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }

    /**
     * Holds the news layout's views, found once per inflation; tvRedNum shows the read count.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvRedNum;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvRedNum = (TextView) view.findViewById(R.id.tv_red_num);
        }
    }

    /**
     * Holds the rule-file layout's views, found once per inflation.
     */
    class ViewHolderRuleFile extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSubTitle;
        private TextView tvDescription;
        private TextView tvTime;
        private ImageView rightIcon;

        public ViewHolderRuleFile(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
            tvDescription = (TextView) view.findViewById(R.id.tv_description);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            rightIcon = (ImageView) view.findViewById(R.id.iv_righr_icon);
        }
    }

    /**
     * View-type constants returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
}
