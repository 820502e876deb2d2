/*
 * Inflates a label row made of a colored marker view and a title text, and exposes setters for its
 * colors, padding and margins. Callers place getView() in a parent themselves.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.risenstapp.R;

public class LabTitleView {

    private Context context;
    private View view;
    private View labView;
    private TextView labTitle;

    public LabTitleView(Context context)
    {
        this.context = context;
        initView();
    }

    private void initView()
    {
        view = LayoutInflater.from(context).inflate(R.layout.lab_title_view,null);
        labView = view.findViewById(R.id.lab_view);
        labTitle = (TextView)view.findViewById(R.id.lab_title);
    }

    public View getView()
    {

        return view;
    }

    public void setLabView(int color){
        labView.setBackgroundColor(color);
    }

    public void setLabTitle(String title){
        labTitle.setText(title);
    }

    public void setTitleFontColor(int color){
        labTitle.setTextColor(color);
    }

    public void setViewColor(int color){
        view.setBackgroundColor(color);
    }

    public void setViewPadding(int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
        view.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
    }

    /**
     * The root was inflated without a parent, so getLayoutParams returns null until it is added to
     * one. Call this only after that, and only with a parent whose layout parameters are
     * MarginLayoutParams, or the cast fails. setLayoutParams is called again so the new margins
     * take effect.
     */
    public void setMargins(int leftMargin,int topMargin,int rightMargin,int bottomMargin){
        ViewGroup.MarginLayoutParams margin=(ViewGroup.MarginLayoutParams)view.getLayoutParams();
        margin.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
        view.setLayoutParams(margin);
    }

}
