/*
 * Builds a configurable header from a layout with left, middle and right LinearLayout slots inside
 * rl_head. setHeadbar fills these from ConfigModel.viewDesign.top. Each non-null button list
 * replaces its slot's children with one MyTextView per button, and a non-null title then replaces
 * the middle slot with a plain TextView. The background is loaded asynchronously from a URL when
 * shadingIiconType is "0". Otherwise it is set from a colour and/or a drawable resource. Nothing
 * happens unless at least one of the left, middle or right content sections is present.
 */
package com.example.risenstapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.model.ConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HeadStrongerBar extends RelativeLayout {

    /**
     * Kept from construction; setHeadbar builds its views with the passed Activity instead.
     */
    private Context context;

    private RelativeLayout layout_head;
    private LinearLayout head_left, head_middle, head_right;



    public HeadStrongerBar(Context context) throws Exception {
        this(context,null);
    }

    public HeadStrongerBar(Context context, AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so every instance inflates the layout and
     * looks up its slots the same way.
     */
    public HeadStrongerBar(Context context, AttributeSet attrs, int defStyle) throws Exception {
        super(context, attrs, defStyle);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_headstrongerbar, null);
        initView(rootView);
        addView(rootView);
    }


    private void initView(View view) {

        head_left = (LinearLayout) view.findViewById(R.id.head_left);
        head_middle = (LinearLayout) view.findViewById(R.id.head_middle);
        head_right = (LinearLayout) view.findViewById(R.id.head_right);
        layout_head = (RelativeLayout) view.findViewById(R.id.rl_head);
    }

    public void setHeadbar(ConfigModel configModel, final Activity activity) {
        // configModel and its viewDesign must be non-null; only a null top is tolerated.
        if (configModel.viewDesign.top == null)
            return;
        // If all three content sections are null, the title and background are not applied either.
        if (configModel.viewDesign.top.leftContent != null || configModel.viewDesign.top.middleContent != null || configModel.viewDesign.top.rightContent != null) {
            if (configModel.viewDesign.top.leftContent != null) {
                if (configModel.viewDesign.top.leftContent.LeftButtons != null) {
                    // Children are cleared only when a button list exists, so a repeated call
                    // replaces the buttons instead of appending them, and an empty list leaves the
                    // slot empty.
                    head_left.removeAllViews();
                    for (ConfigModel.ViewDesign.Top.ButtonModel leftbutton : configModel.viewDesign.top.leftContent.LeftButtons) {
                        MyTextView myTextView = new MyTextView(activity, leftbutton, configModel);
                        /*注意：以下这三类属性，必须添加，否则，你有可能不能看到省略的部分*/
                        myTextView.setSingleLine(true);//变为单行
                        // setMaxEms(5) caps the visible width at five ems. With TruncateAt.START,
                        // longer text loses its beginning to an ellipsis.
                        myTextView.setMaxEms(5);//设置显示几位文字,其他用省略号代替
                        myTextView.setEllipsize(TextUtils.TruncateAt.START);//省略号的显示位置，这里是开始


                        head_left.addView(myTextView);
                        // Params are set after addView; the 20 here are raw pixels, not dp.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 0, 0, 0);
                        myTextView.setLayoutParams(layoutParams);

                        // A button whose iconUrl contains "icon_down" shows the stored "addrStr"
                        // user value instead of its own text, if that value is non-null.
                        if (leftbutton.iconUrl != null && leftbutton.iconUrl.contains("icon_down")) {

                            String addrStr= MyApplication.getUserInfoValue("addrStr");
                            if(addrStr!=null)
                            {
                                LogUtil.d("HomePageActivity","========HomePageActivity定位地址:"+MyApplication.getUserInfoValue("addrStr"));
                                myTextView.setText(MyApplication.getUserInfoValue("addrStr"));
                            }

                        }

                    }
                }
            }


            if (configModel.viewDesign.top.middleContent != null) {
                if (configModel.viewDesign.top.middleContent.MiddleButtons != null) {
                    head_middle.removeAllViews();
                    for (ConfigModel.ViewDesign.Top.ButtonModel middlebutton : configModel.viewDesign.top.middleContent.MiddleButtons) {
                        MyTextView myTextView = new MyTextView(activity, middlebutton, configModel);
                        head_middle.addView(myTextView);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 0, 0, 0);
                        myTextView.setLayoutParams(layoutParams);
                    }
                }
            }

            // This runs after the middle buttons, so a non-null title clears them and wins.
            if (configModel.viewDesign.top.title != null) {
                head_middle.removeAllViews();
                TextView textView = new TextView(activity);
                head_middle.addView(textView);
                textView.setText(configModel.viewDesign.top.title);
                // top.fontColor must be a parseable colour string whenever title is set.
                textView.setTextColor(Color.parseColor(configModel.viewDesign.top.fontColor));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 0, 0, 0);
                textView.setLayoutParams(layoutParams);
            }

            if (configModel.viewDesign.top.rightContent != null) {

                if (configModel.viewDesign.top.rightContent.RightButtons != null) {
                    head_right.removeAllViews();
                    for (ConfigModel.ViewDesign.Top.ButtonModel rightButton : configModel.viewDesign.top.rightContent.RightButtons) {
                        MyTextView myTextView = new MyTextView(activity, rightButton, configModel);
                        head_right.addView(myTextView);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Right-slot buttons get a 20px right margin, while left and middle
                        // buttons get a 20px left margin.
                        layoutParams.setMargins(0, 0, 20, 0);
                        myTextView.setLayoutParams(layoutParams);
                    }
                }
            }

            // 背景
            if ("0".equals(configModel.viewDesign.top.shadingIiconType)) {
                // In this branch backgroundCcolor is ignored, and the downloaded image becomes
                // layout_head's background on completion.
                if (configModel.viewDesign.top.shadingIconUrl != null) {
                    ImageLoader.getInstance().loadImage(configModel.viewDesign.top.shadingIconUrl,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    layout_head.setBackground(new BitmapDrawable(
                                            loadedImage));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }
                            });
                }
            } else {
                // The colour is applied first. A non-null shadingIconUrl, resolved as a resource
                // name, then replaces it with the drawable.
                if (configModel.viewDesign.top.backgroundCcolor != null) {
                    layout_head.setBackgroundColor(Color.parseColor(configModel.viewDesign.top.backgroundCcolor));
                }
                if (configModel.viewDesign.top.shadingIconUrl != null) {
                    Resources resources = this.getResources();
                    int resourceId = CommonActivitySupport.getResourceId(configModel.viewDesign.top.shadingIconUrl);
                    Drawable drawable = resources.getDrawable(resourceId);
                    layout_head.setBackground(drawable);
                }

            }

        }


    }

}
