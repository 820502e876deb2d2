/*
 * Fills a grid of index entries, each showing an icon, a title and a hint-count badge, from a list
 * of IndexDataModel.Data that setData may replace. getView reuses or inflates a row, applies a
 * bundled font to the title when that asset exists, and hands the row holder to bindView. bindView
 * sets the title and its size, caps the badge, picks a network or dictionary icon and sets the row
 * background. A remote background image loads asynchronously and is applied only if the row has
 * not been rebound in the meantime.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.AssetsUtil;
import com.example.risenstapp.util.FontUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class IndexGridAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater layoutInflater;
    private List<IndexDataModel.Data> list;
    IndexDictionaries dictionaries;
    GridView mg;

    public IndexGridAdapter(Context context, List<IndexDataModel.Data> list, GridView mg) {
        // With a null context the constructor returns at once, leaving the inflater, list and
        // dictionary null, so such an adapter cannot build views.
        if (context == null) {
            return;
        }
        this.mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        dictionaries = new IndexDictionaries();
        this.mg = mg;
    }

    public void setData(List<IndexDataModel.Data> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the list directly, so it must be non-null before the grid asks for a count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {

        // When a view is reused, the holder made here is replaced by the one stored in the tag.
        ViewHodler v = new ViewHodler();

        if (conView == null) {
            conView = layoutInflater.inflate(R.layout.layout_index_item, null);
            v.iv = (ImageView) conView.findViewById(R.id.iv_appicon);
            v.tvTitle = (TextView) conView.findViewById(R.id.tv_appname);
            v.tvNum = (TextView) conView.findViewById(R.id.tvNum);
            v.relativeLayout = (RelativeLayout) conView.findViewById(R.id.gridview_item);
            // The layout's own background is saved at inflation so bindView can restore it on each
            // rebind.
            v.defaultBackground = v.relativeLayout.getBackground();
            conView.setTag(v);
        } else {
            v = (ViewHodler) conView.getTag();
        }
        if (AssetsUtil.isFileExists(mContext, "fzkatjw.ttf")) {
            FontUtils.getInstance().replaceFontFromAsset(v.tvTitle, "font/fzkatjw.ttf");
        }
        IndexDataModel.Data data = list.get(position);
        bindView(position, v);

        return conView;
    }

    private void bindView(final int position, final ViewHodler v) {
        final IndexDataModel.Data data = list.get(position);
        // A null or empty fontSize keeps the layout's size; otherwise the text is parsed as a
        // float, so "14" sets size 14.
        if (data.fontSize == null || "".equals(data.fontSize)) {
        } else {
            v.tvTitle.setTextSize(Float.parseFloat(data.fontSize));
        }
        v.tvTitle.setText(data.title);
        // String.valueOf turns a null hintCount into "null", so zero, empty and null all hide the
        // badge. Any count longer than two characters shows "99+": "150" shows 99+, while "7"
        // shows 7.
        if ("0".equals(String.valueOf(data.hintCount)) | "".equals(String.valueOf(data.hintCount)) | "null".equals(String.valueOf(data.hintCount))) {
            v.tvNum.setVisibility(View.GONE);
        } else if (data.hintCount.length() > 2) {
            v.tvNum.setVisibility(View.VISIBLE);
            v.tvNum.setText("99+");
        } else {
            v.tvNum.setVisibility(View.VISIBLE);
            v.tvNum.setText(data.hintCount);
        }
        // "1" treats iconUrl as a network URL. Anything else resolves it through the dictionary to
        // a resource that is set as the icon's background.
        if ("1".equals(data.iconType)) {
            ImageLoader.getInstance().displayImage(data.iconUrl, v.iv, MyApplication.options);
        } else {
            v.iv.setBackgroundResource(dictionaries.getMapV(data.iconUrl));
        }
        // Recording the wanted URL on the holder lets the async callback tell whether this row has
        // been rebound since the load began.
        v.backgroundUrl = data.background;
        // The default background is restored first, because a reused row may still carry a cleared
        // or loaded background from an earlier position. isShowGridLine "false" then removes it.
        v.relativeLayout.setBackground(v.defaultBackground);
        if (!TextUtils.isEmpty(data.isShowGridLine) && "false".equals(data.isShowGridLine)) {
            v.relativeLayout.setBackground(null);
        }
        if (!TextUtils.isEmpty(data.background)) {
            v.relativeLayout.setBackground(null);
            // Load the background image without a target view, then apply it as the item background
            ImageSize targetSize = new ImageSize(300, 300);
            NonViewAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);
            ImageLoader.getInstance().displayImage(data.background, imageAware, BasicApplication.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap is applied only if the holder still expects this URL. For
                    // example, a row bound to A and then rebound to B before A finishes has
                    // backgroundUrl B, so A's bitmap is dropped.
                    if (data.background.equals(v.backgroundUrl)) {
                        v.relativeLayout.setBackground(new BitmapDrawable(loadedImage));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void initBackground(String url) {

    }

    /**
     * Per-row views, plus the saved default background and the background URL the row currently
     * expects.
     */
    class ViewHodler {
        public ImageView iv;
        public TextView tvTitle;
        public TextView tvNum;
        public RelativeLayout relativeLayout;
        public Drawable defaultBackground;
        public String backgroundUrl;
    }
}
