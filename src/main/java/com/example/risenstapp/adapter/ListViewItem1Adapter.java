/*
 * Builds each row from a map of strings and a content-list configuration. For every displayed
 * slot, that configuration gives either a literal value or a key into the row map. getView
 * inflates or reuses a row, then initData fills the icon, four text fields, a star rating, a
 * background image and a click handler. Showing or hiding the rating also changes the title
 * margins. Remote backgrounds load asynchronously and are matched to the row through a view tag.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AssetsUtil;
import com.example.risenstapp.util.FontUtils;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.Star_Bar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 自定义适配器
 */
public class ListViewItem1Adapter extends CommonAdapter {
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Read on every bind and every click. Each field goes through StringUtil.getConfigKey. When
     * the result equals the field itself, it is used as a literal value; otherwise the result is
     * looked up as a key in the row map.
     */
    private ConfigModel.ViewDesign.Body.ContentList contentList;
    private ActionUtil actionUtil;//执行事件


    private boolean isDo = false;
    /**
     * Converts dp to pixels for the margins used when the star bar is hidden.
     */
    private WindowsManagerUtil windowsManagerUtil;

    /**
     * Per-row cache stored as the row view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        public ImageView iv;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;
        public Star_Bar ratingBar;
        /**
         * Margins of tv_1 and tv_2 as {left, top, right, bottom}, captured right after inflation
         * before initData changes them.
         */
        public int[] tv1Margins;
        public int[] tv2Margins;
        /**
         * Background from the layout, put back on every bind so a reused row does not keep another
         * row's loaded picture.
         */
        public Drawable rlBackground;

        public RelativeLayout rlContent;  //此对象是作用区 点击事件填到此区

    }

    public ListViewItem1Adapter(Context context, List<Map<String, String>> list, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
        this.context = context;
        this.list = list;
        this.contentList = contentList;
        this.actionUtil = actionUtil;
        windowsManagerUtil = new WindowsManagerUtil(context);
    }

    /**
     * Leaves list null, so getCount returns 0 until setData supplies rows.
     */
    public ListViewItem1Adapter(Context context, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
        this.context = context;
        this.contentList = contentList;
        this.actionUtil = actionUtil;
        windowsManagerUtil = new WindowsManagerUtil(context);
    }

    /**
     * Replaces the rows and redraws through notifyDataSetChanged; a null list empties the adapter.
     */
    @Override
    public void setData(List<Map<String, String>> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_1, null);

            holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);

            holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_caption);

            holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_position);

            holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_time);

            holder.ratingBar = (Star_Bar) convertView.findViewById(R.id.starBar);

            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            // Captured only here, once per inflated view, because initData later overwrites the
            // live margins.
            holder.tv1Margins = getMargins(holder.tv_1);
            holder.tv2Margins = getMargins(holder.tv_2);
            holder.rlBackground = holder.rlContent.getBackground();

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind, to both title fields, and only when AssetsUtil reports the font
        // asset present.
        if (AssetsUtil.isFileExists(context, "fzkatjw.ttf")) {
            FontUtils.getInstance().replaceFontFromAsset(holder.tv_1, "font/fzkatjw.ttf");
            FontUtils.getInstance().replaceFontFromAsset(holder.tv_2, "font/fzkatjw.ttf");
        }

        initData(holder, position);
        return convertView;
    }

    /**
     * Fills one row from list.get(position); a field is set only when its resolved value is
     * non-null and non-empty.
     */
    private void initData(ViewHolder holder, final int position) {
        final Map<String, String> map = list.get(position);
        String key;

        String tempStr;//当成正常值看的 比如:#000000

        if (contentList != null) {
            LogUtil.e("aa", contentList.toString());
        }
        // Icon: if icontype resolves to "1", iconurl is an image address loaded by ImageLoader.
        // Any other non-empty value, for example "2", makes iconurl a drawable name, set as the
        // background through CommonActivitySupport.getResourceId. An empty or missing icontype
        // skips the icon.
        tempStr = "";
        key = StringUtil.getConfigKey(contentList.icontype);
        if (key.equals(contentList.icontype))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        if (tempStr != null && !"".equals(tempStr)) {
            key = StringUtil.getConfigKey(contentList.iconurl);
            if ("1".equals(tempStr)) {//(工作服务项配置)接口iconurl返回的是图片url
                if (key.equals(contentList.iconurl))
                    tempStr = key;
                else if (map.containsKey(key))
                    tempStr = map.get(key);
                if (tempStr != null && !"".equals(tempStr)) {
                    ImageLoader.getInstance().displayImage(tempStr, holder.iv, MyApplication.options);
                }
            } else {//工作服务项本地 iconurl返回时本地固定名字
                if (key.equals(contentList.iconurl))
                    tempStr = key;
                else if (map.containsKey(key))
                    tempStr = map.get(key);
                if (tempStr != null && !"".equals(tempStr)) {
                    holder.iv.setBackgroundResource(CommonActivitySupport.getResourceId(tempStr));
                }
            }
        }
        // From here on, each slot sets tempStr to null when its key is neither literal nor in the
        // map, so the previous slot's value is never reused.
        key = StringUtil.getConfigKey(contentList.meetingTitle);
        if (key.equals(contentList.meetingTitle))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        else
            tempStr = null;
        if (tempStr != null && !"".equals(tempStr)) {
            holder.tv_1.setText(tempStr);
        }
        key = StringUtil.getConfigKey(contentList.subTitle);
        if (key.equals(contentList.subTitle))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        else
            tempStr = null;
        if (tempStr != null && !"".equals(tempStr)) {
            holder.tv_2.setText(tempStr);
        } else {
            // Blanked so a reused row does not keep the earlier row's subtitle.
            holder.tv_2.setText("");
        }
        key = StringUtil.getConfigKey(contentList.description);
        if (key.equals(contentList.description))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        else
            tempStr = null;
        if (tempStr != null && !"".equals(tempStr)) {
            holder.tv_3.setText(tempStr);
        }

        key = StringUtil.getConfigKey(contentList.meetingTime);
        if (key.equals(contentList.meetingTime))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        else
            tempStr = null;
        if (tempStr != null && !"".equals(tempStr)) {
            holder.tv_4.setText(tempStr);
        }
        // As above, a missing key gives null, so the star bar is hidden instead of being fed a
        // leftover value.
        key = StringUtil.getConfigKey(contentList.hintCount);
        if (key.equals(contentList.hintCount))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        else
            tempStr = null;
        if (tempStr != null && !"".equals(tempStr)) {
            // Parsed as a float rating, for example "3.5" gives 3.5 stars; a value
            // Float.parseFloat cannot read throws NumberFormatException.
            holder.ratingBar.setStarMark(Float.parseFloat(tempStr));
            holder.ratingBar.setVisibility(View.VISIBLE);
            // Puts back the inflation-time margins, undoing offsets a hidden-rating bind may have
            // left on this recycled row.
            restoreMargins(holder.tv_1, holder.tv1Margins);
            restoreMargins(holder.tv_2, holder.tv2Margins);

        } else {
            // No rating: the bar leaves the layout, and the titles get top margins of 3 dp and 13
            // dp with every other side at 0. The casts assume both titles sit in a RelativeLayout.
            holder.ratingBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tv_1.getLayoutParams();
            layoutParams.setMargins(0, windowsManagerUtil.dip2px(3), 0, 0);
            holder.tv_1.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) holder.tv_2.getLayoutParams();
            layoutParams.setMargins(0, windowsManagerUtil.dip2px(13), 0, 0);
            holder.tv_2.setLayoutParams(layoutParams);

        }
        key = StringUtil.getConfigKey(contentList.background);
        if (key.equals(contentList.background))
            tempStr = key;
        else if (map.containsKey(key))
            tempStr = map.get(key);
        else
            tempStr = null;
        // Clearing the tag makes a pending load for the previous row fail the check in
        // onLoadingComplete. Restoring the saved background removes any picture that load had set.
        holder.rlContent.setTag(R.id.rl_content, null);
        holder.rlContent.setBackground(holder.rlBackground);
        if (tempStr != null && !"".equals(tempStr)) {
            initBackground(tempStr, holder.rlContent);
        }
        // A new listener replaces the old one on every bind. It captures this row's map and
        // resolves the action only when the row is tapped.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onClickKey = "";
                String action = "";
                onClickKey = StringUtil.getConfigKey(contentList.onClick);
                if (onClickKey.equals(contentList.onClick))
                    action = onClickKey;
                else if (map.containsKey(onClickKey))
                    action = map.get(onClickKey);
                else
                    action = "";

                // An empty or missing action makes the tap do nothing; itemId falls back to an
                // empty string when its key is absent.
                if (action != null && !"".equals(action)) {
                    String itemId = "";
                    String itemIdKey = StringUtil.getConfigKey(contentList.itemId);
                    if (itemIdKey.equals(contentList.itemId))
                        itemId = itemIdKey;
                    else if (map.containsKey(itemIdKey))
                        itemId = map.get(itemIdKey);
                    else
                        itemId = "";

                    // Actions containing "openRSView" go to getConfigInfo; all others go to
                    // setOnclick with the same itemId.
                    if (action.contains("openRSView")) {
                        actionUtil.getConfigInfo(action, itemId);
                    } else
                        actionUtil.setOnclick(action, itemId, null, "", "");
                }
            }
        });

        holder.ratingBar.setIsMoved(true);//设置星星不能滑动
    }

    /**
     * Returns {left, top, right, bottom}; layout params that are not MarginLayoutParams make the
     * cast throw ClassCastException.
     */
    private static int[] getMargins(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
    }

    /**
     * Takes an array in getMargins order and needs at least four entries. setLayoutParams applies
     * the change to the layout.
     */
    private static void restoreMargins(View v, int[] m) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(m[0], m[1], m[2], m[3]);
        v.setLayoutParams(lp);
    }

    private void initBackground(final String url, final View backgroundView) {
        // The case-insensitive check means only values containing "http" are loaded; others keep
        // the default background.
        if (!url.toLowerCase().contains("http"))
            return;
        // Records the address this view now wants, so the async result can check it is still
        // current.
        backgroundView.setTag(R.id.rl_content, url);

        ImageSize targetSize = new ImageSize(300, 300); // result Bitmap will be fit to this size
        // NonViewAware loads a bitmap sized and cropped for a 300 by 300 target without binding it
        // to a view, so the listener has to apply it.
        NonViewAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);

        ImageLoader.getInstance().displayImage(url, imageAware, BasicApplication.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Applied only if the tag still holds this url; otherwise the row was rebound
                // meanwhile. Failures and cancellations leave the current background.
                if (url.equals(backgroundView.getTag(R.id.rl_content)))
                    backgroundView.setBackground(new BitmapDrawable(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

}
