/*
 * Builds a header with left, title and right areas from an inflated layout, and fills it from a
 * ConfigModel top section in setTopInfo. Each side pairs a text view with an image view inside a
 * container whose visibility shows or hides the whole side. One click listener can be shared by
 * the side controls through setHeadBarOnclick.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HeadViewBar extends RelativeLayout{

    Context context;
    private TextView tvLeft,tvTitle,tvRight;
    private ImageView ivLeft,ivRight;
    private LinearLayout ll_left,ll_right;
    private IndexDictionaries dictionaries;
    View v;

    public HeadViewBar(Context context) {
        super(context);
        addHeadView(context);
    }

    /**
     * Only this constructor reads the textTitle attribute. The value is applied after addHeadView
     * creates tvTitle, and the TypedArray is recycled afterwards as the framework requires.
     */
    public HeadViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HeadBar);
        String text = t.getString(R.styleable.HeadBar_textTitle);

        addHeadView(context);

        if (tvTitle != null) {
            tvTitle.setText(text);
        }
        t.recycle();
    }

    public HeadViewBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addHeadView(context);
    }

    private void addHeadView(Context con){
        this.context=con;
        // Inflated without a parent, so the root's layout attributes are dropped and addView
        // applies default parameters.
        v = LayoutInflater.from(context).inflate(R.layout.head_view_layout, null);
        dictionaries=new IndexDictionaries();
        initView();
        addView(v);
    }
    private void initView(){
        tvLeft=(TextView)v.findViewById(R.id.tv_left);
        tvTitle=(TextView)v.findViewById(R.id.tv_title);
        tvRight=(TextView)v.findViewById(R.id.tv_right);
        ivLeft=(ImageView)v.findViewById(R.id.iv_left);
        ivRight=(ImageView)v.findViewById(R.id.iv_right);
        ll_left=(LinearLayout)v.findViewById(R.id.ll_left);
        ll_right=(LinearLayout)v.findViewById(R.id.ll_right);
    }
    /**
     * INVISIBLE keeps the left area's space in the layout, unlike GONE.
     */
    public void setBackIsHide(boolean isHide)
    {
        if (isHide)
        {
            ll_left.setVisibility(INVISIBLE);
        }
        else
        {
            ll_left.setVisibility(VISIBLE);
        }
    }
    public void setRightIsHide(boolean isHide)
    {
        if (isHide)
        {
            ll_right.setVisibility(INVISIBLE);
        }
        else
        {
            ll_right.setVisibility(VISIBLE);
        }
    }
    public void setRightBackground(int ResId)
    {
        ivRight.setBackgroundResource(ResId);
    }
    public void setRightTextColor(int color)
    {
        tvRight.setTextColor(color);
    }
    public void setLeftTextColor(int color)
    {
        tvLeft.setTextColor(color);
    }
    public void setTitleTextColor(int color)
    {
        tvTitle.setTextColor(color);
    }
    public void setTitle(String title)
    {
        tvTitle.setText(title);
    }
    public void setLeftText(String title)
    {
        tvLeft.setText(title);
    }
    /**
     * The drawable gets fixed 45 by 50 pixel bounds, which setCompoundDrawables uses as given.
     */
    public void setLeftText(String title,int ResId)
    {
        tvLeft.setText(title);

        Drawable drawable = context.getResources().getDrawable(ResId);
        drawable.setBounds(0, 0, 45, 50);
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }
    /**
     * Also clears the right image's background. View.setBackground needs API 16, which the
     * annotation keeps lint from flagging.
     */
    @SuppressLint("NewApi")
    public void setTvRightText(String title)
    {
        tvRight.setText(title);
        ivRight.setBackground(null);
    }

    public String getTitle()
    {
        return tvTitle.getText().toString();
    }

    public void setTopInfo(ConfigModel.ViewDesign.Top top) {
        if (top == null)
            return;
        // One font color drives all three text views. parseColor throws on an unrecognised string.
        if (top.fontColor != null) {
            setRightTextColor(Color.parseColor(top.fontColor));
            setLeftTextColor(Color.parseColor(top.fontColor));
            setTitleTextColor(Color.parseColor(top.fontColor));
        }
        if(top.backgroundCcolor!=null){
            v.setBackgroundColor(Color.parseColor(top.backgroundCcolor));
        }

        setTitle(top.title);

            // The icon name icon_green_back, or the caption 返回, shows the green back image with no
            // text. Any other icon or caption shows the caption with the white back drawable. A
            // leftButton with neither still shows the left area, and no leftButton hides it.
            if (top.leftButton != null && !TextUtils.isEmpty(top.leftButton.iconUrl)) {//有图标
            if("icon_green_back".equals(top.leftButton.iconUrl)){
                ivLeft.setVisibility(View.VISIBLE);
                ivLeft.setImageResource(R.mipmap.back_green);
                tvLeft.setText("");
            }else {
                setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
            }
                setBackIsHide(false);
                ivLeft.setVisibility(View.VISIBLE);

        } else if (top.leftButton != null && !TextUtils.isEmpty(top.leftButton.caption)) {//有文字
                if("返回".equals(top.leftButton.caption)){
                    ivLeft.setVisibility(View.VISIBLE);
                    ivLeft.setImageResource(R.mipmap.back_green);
                    tvLeft.setText("");
                }else {
                    setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
                }
                setBackIsHide(false);

        } else if(top.leftButton!=null) {
            setBackIsHide(false);
        }else {
            setBackIsHide(true);
        }

        if (top.rightButton != null) {
            if (!TextUtils.isEmpty(top.rightButton.iconUrl)) {

                // Only icon_search is looked up as a local drawable through dictionaries. Any
                // other iconUrl is loaded as an image address by Universal Image Loader with the
                // app-wide options.
                if("icon_search".equals(top.rightButton.iconUrl.toString())){
                    ivRight.setImageResource(dictionaries.getMapV(String.valueOf(top.rightButton.iconUrl)));
                }else {
                    ImageLoader.getInstance().displayImage(top.rightButton.iconUrl, ivRight, MyApplication.options);
                }
                tvRight.setText("");
                setRightIsHide(false);

                ivRight.setVisibility(View.VISIBLE);

            } else if (!TextUtils.isEmpty(top.rightButton.caption)) {
                setTvRightText(top.rightButton.caption);
            } else {
                setRightIsHide(false);
            }
        } else {
            setRightIsHide(true);
        }
    }
    /**
     * The same listener is attached to the left text and to both images, so it has to tell them
     * apart by view id.
     */
    public void setHeadBarOnclick(View.OnClickListener onClickListener){
        tvLeft.setOnClickListener(onClickListener);
        ivRight.setOnClickListener(onClickListener);
        ivLeft.setOnClickListener(onClickListener);
        ivRight.setOnClickListener(onClickListener);
    }

}
