/*
 * Builds a configurable title bar from an inflated layout with three parts: a back button on the
 * left, a right button that cycles through switch items, and a row of title tabs whose selected
 * tab shows an underline. setTopInfo reads a ConfigModel top section, styles the back button,
 * installs the right-button cycle and appends the tabs. setTabChange repeats the styling and the
 * cycle but leaves the tabs alone. Selection state lives in switchIndex for the right button and
 * in vBottomFgx and selectTvTitle for the tabs. Clicks are reported through the two listener
 * interfaces, either of which may be left unset.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;

import java.util.List;

/**
 * Class Discreption:标题栏
 */

public class HeadTabBar extends RelativeLayout {
    private View view;
    private View vBottomFgx;
    private TextView selectTvTitle;
    private TextView ivRight;
    private TextView tvBack;
    private Context mContext;
    private RightClickListener rightClickListener;
    private TitleTabClickListener titleTabClickListener;
    private IndexDictionaries mIndexDictionaries;
    int switchIndex = 0;
    private LinearLayout ll_tabmenus;
    private HorizontalScrollView hsv_tab;

    public HeadTabBar(Context context) {
        this(context, null);
    }

    public HeadTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here. Inflating without a parent drops the layout root's
     * own layout attributes, and addView then gives that root default RelativeLayout parameters.
     */
    public HeadTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mIndexDictionaries = new IndexDictionaries();
        //loadding布局
        view = LayoutInflater.from(context).inflate(R.layout.view_headtabbar, null);
        initView();
        addView(view);

    }

    private void initView() {
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        ivRight = (TextView) view.findViewById(R.id.ivRight);
        ll_tabmenus = (LinearLayout) view.findViewById(R.id.ll_tabmenus);
        hsv_tab = (HorizontalScrollView) view.findViewById(R.id.hsv_tab);

    }


    public void setLeftClickListener(OnClickListener leftClickListener) {
        tvBack.setOnClickListener(leftClickListener);
    }

    public void setRightClickListener(RightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setTitleTabClickListener(TitleTabClickListener titleTabClickListener) {
        this.titleTabClickListener = titleTabClickListener;
    }

    public void setBackIsHide(boolean isHide) {
        if (isHide) {
            tvBack.setVisibility(INVISIBLE);
        } else {
            tvBack.setVisibility(VISIBLE);
        }
    }

    public void setRightIsHide(boolean isHide) {
        if (isHide) {
            ivRight.setVisibility(INVISIBLE);
        } else {
            ivRight.setVisibility(VISIBLE);
        }
    }

    public void setRightBackground(int ResId) {
        ivRight.setBackgroundResource(ResId);
    }

    public void setRightTextColor(int color) {
        ivRight.setTextColor(color);
    }

    public void setLeftTextColor(int color) {
        tvBack.setTextColor(color);
    }

    public void setLeftText(String title) {
        tvBack.setText(title);
    }

    /**
     * A ResId of 0 removes any compound drawable. Otherwise the drawable gets fixed 45 by 50 pixel
     * bounds, which setCompoundDrawables needs because it draws with the bounds as they are set.
     */
    public void setLeftText(String title, int ResId) {
        tvBack.setText(title);
        if (ResId == 0) {
            tvBack.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(ResId);
            drawable.setBounds(0, 0, 45, 50);
            tvBack.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setRightIcon(int ResId) {
        Drawable drawable = mContext.getResources().getDrawable(ResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ivRight.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Clearing the background keeps an image set earlier through setRightBackground from showing
     * behind the text. View.setBackground needs API 16.
     */
    @SuppressLint("NewApi")
    public void setTvRightText(String rightText) {
        ivRight.setText(rightText);
        ivRight.setBackground(null);
    }

    /**
     * Overload taking a color int, separate from View.setBackground(Drawable). It colors the
     * inflated child, not this RelativeLayout.
     */
    public void setBackground(int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        view.setBackgroundResource(resid);
    }

    /**
     * @method 设置HeadTabBar的布局和颜色。
     */
    public void setTopInfo(final ConfigModel.ViewDesign.Top top) {
        if (top == null)
            return;

        // Color.parseColor throws IllegalArgumentException on an unrecognised string, so only a
        // non-empty value is parsed. An empty value keeps the current background.
        if (top.backgroundCcolor != null && !"".equals(top.backgroundCcolor))
            view.setBackgroundColor(Color.parseColor(top.backgroundCcolor));


        if (top.leftButton != null) {
            setBackIsHide(false);
            // The drawable variant is used only when a background color key is present, even an
            // empty one. With no key, only a non-empty caption is set and the current drawable
            // stays.
            if (top.backgroundCcolor != null)
            {
                // The iconUrl is a name passed to getMapV, whose result is used as the drawable
                // id. Without one, the white back arrow is used.
                if (!TextUtils.isEmpty(top.leftButton.iconUrl))
                    setLeftText(top.leftButton.caption, mIndexDictionaries.getMapV(String.valueOf(top.leftButton.iconUrl)));
                else
                    setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
            }
            else
            {
                if (!TextUtils.isEmpty(top.leftButton.caption))
                    setLeftText(top.leftButton.caption);

            }
            if (!TextUtils.isEmpty(top.leftButton.fontColor))
                setLeftTextColor(Color.parseColor(top.leftButton.fontColor));

        } else {
            setBackIsHide(true);
        }
        // The cycle is installed only for a non-empty item list. Otherwise the right button keeps
        // its previous text and click listener.
        if (top.modelSwitchButton != null && top.modelSwitchButton.items != null && top.modelSwitchButton.items.size() > 0) {
            switchIndex = 0;
            switchItem(top.modelSwitchButton.items.get(switchIndex));
            ivRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap follows the current item's onClick string to the first item, in
                    // list order, whose type occurs inside it. For example, suppose item 0 has
                    // type "list" and onClick "map", and item 1 has type "map" and onClick "list".
                    // Then taps alternate between item 1 and item 0. If no type matches, nothing
                    // changes.
                    String nextId = top.modelSwitchButton.items.get(switchIndex).onClick;
                    for (int i = 0; i < top.modelSwitchButton.items.size(); i++) {
                        ConfigModel.ViewDesign.Top.ModelSwitchItem item = top.modelSwitchButton.items.get(i);
                        if (nextId.contains(item.type)) {
                            switchItem(item);
                            if (rightClickListener != null)
                                rightClickListener.onClick(item);
                            // switchIndex changes only after the listener returns, so the listener
                            // still sees the previous index.
                            switchIndex = i;
                            return;
                        }
                    }

                }
            });
        }

        // Tabs are appended to ll_tabmenus, which is not cleared here, so each call adds another
        // set. setTabChange differs from this method only in skipping this step.
        addHeadMenus(top);
    }

    public void setTabChange(final ConfigModel.ViewDesign.Top top) {
        if (top == null)
            return;
        if (top.backgroundCcolor != null && !"".equals(top.backgroundCcolor))
            view.setBackgroundColor(Color.parseColor(top.backgroundCcolor));

        if (top.leftButton != null) {
            setBackIsHide(false);
            if (top.backgroundCcolor != null)
            {
                if (!TextUtils.isEmpty(top.leftButton.iconUrl))
                    setLeftText(top.leftButton.caption, mIndexDictionaries.getMapV(String.valueOf(top.leftButton.iconUrl)));
                else
                    setLeftText(top.leftButton.caption, R.mipmap.bg_white_back);
            }
            else
            {
                if (!TextUtils.isEmpty(top.leftButton.caption))
                    setLeftText(top.leftButton.caption);

            }
            if (!TextUtils.isEmpty(top.leftButton.fontColor))
                setLeftTextColor(Color.parseColor(top.leftButton.fontColor));

        } else {
            setBackIsHide(true);
        }

        if (top.modelSwitchButton != null && top.modelSwitchButton.items != null && top.modelSwitchButton.items.size() > 0) {
            switchIndex = 0;
            switchItem(top.modelSwitchButton.items.get(switchIndex));
            ivRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String nextId = top.modelSwitchButton.items.get(switchIndex).onClick;
                    for (int i = 0; i < top.modelSwitchButton.items.size(); i++) {
                        ConfigModel.ViewDesign.Top.ModelSwitchItem item = top.modelSwitchButton.items.get(i);
                        if (nextId.contains(item.type)) {
                            switchItem(item);
                            if (rightClickListener != null)
                                rightClickListener.onClick(item);
                            switchIndex = i;
                            return;
                        }
                    }

                }
            });
        }

    }

    /**
     * Inflates one item per title tab, selects the first, and wires each item to move the
     * highlight and report its TitleTab. The list must be non-null; an empty list adds nothing.
     */
    private void addHeadMenus(ConfigModel.ViewDesign.Top top) {

        final List<ConfigModel.ViewDesign.Top.TitleTab> titleTabLayout = top.titleTabLayout;

        final WindowsManagerUtil windowsManager = new WindowsManagerUtil(mContext);

        for (int i = 0; i < titleTabLayout.size(); i++) {


            View v = LayoutInflater.from(mContext).inflate(R.layout.view_tab_item2, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT);


            // Tabs share a width of dip2px(180). Up to four tabs split it evenly, while more than
            // four get a quarter each and together exceed it. If dip2px(180) were 540, three tabs
            // would be 180 wide each, and six would be 135 each, 810 in total.
            if (titleTabLayout.size() > 4) {
                layoutParams.width = windowsManager.dip2px(180) / 4;
            } else {
                layoutParams.width = windowsManager.dip2px(180) / titleTabLayout.size();
            }

            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            View vBottom = v.findViewById(R.id.vBottom);

            vBottom.setBackgroundColor(Color.parseColor("#4EC3ED"));
            // The first tab starts selected. vBottomFgx and selectTvTitle point at the selected
            // tab's underline and title, and the click handler needs them set here before any tap.
            if (i == 0) {

                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;

                vBottomFgx.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(Color.parseColor("#4EC3ED"));

            } else {
                vBottom.setVisibility(View.GONE);
            }
            tvTitle.setText(titleTabLayout.get(i).title);

            v.setLayoutParams(layoutParams);

            ll_tabmenus.addView(v);

            final int finalI = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unhighlights the previous tab through the shared references before
                    // repointing them at the tapped item, then reports the TitleTab at this
                    // position. Tapping the already selected tab hides and reshows the same
                    // underline.
                    vBottomFgx.setVisibility(View.GONE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle = ((TextView) view.findViewById(R.id.tvTitle));
                    selectTvTitle.setTextColor(Color.parseColor("#4EC3ED"));

                    vBottomFgx = view.findViewById(R.id.vBottom);
                    vBottomFgx.setVisibility(View.VISIBLE);

                    if (titleTabClickListener != null)
                        titleTabClickListener.onClick(titleTabLayout.get(finalI));
                }
            });

        }

    }

    /**
     * Shows an item on the right button: the caption text always, and the icon when iconUrl is
     * non-empty. The button is hidden for a null item. It is also hidden when caption is non-null
     * but empty after StringUtil.getString and iconUrl is exactly the empty string. A null iconUrl
     * keeps it visible.
     */
    public void switchItem(ConfigModel.ViewDesign.Top.ModelSwitchItem item) {
        if (item != null) {
            setTvRightText(StringUtil.getString(item.caption));
            if (!TextUtils.isEmpty(item.iconUrl))
                setRightIcon(mIndexDictionaries.getMapV(String.valueOf(item.iconUrl)));

            if (item.caption != null && "".equals(StringUtil.getString(item.caption)) && "".equals(item.iconUrl))
                setRightIsHide(true);
            else
                setRightIsHide(false);

        } else {
            setRightIsHide(true);
        }
    }

    public interface RightClickListener {

        public void onClick(ConfigModel.ViewDesign.Top.ModelSwitchItem item);

    }

    public interface TitleTabClickListener {

        public void onClick(ConfigModel.ViewDesign.Top.TitleTab item);

    }
}
