/*
 * A clickable search bar inflated from view_search. Tapping it opens SearchActivity, passing the
 * shown title text as "type" and, when one has been set, a parent uuid. The two-argument
 * constructor reads textSearchTitle from XML and uses it as the hint.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SearchActivity;

public class SearView extends RelativeLayout implements View.OnClickListener{

    TextView tvSearchTitle;
    RelativeLayout rlSearch;
    Context mContext;
    View view;
    private String parentUuid;

    public SearView(Context context) {
        super(context);
        initView(context);
    }

    public SearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read and the TypedArray recycled before inflation; the hint is applied
        // only after initView, because tvSearchTitle exists only once the layout is inflated.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchTitle);
        String type = typedArray.getString(R.styleable.SearchTitle_textSearchTitle);
        typedArray.recycle();
        initView(context);
        tvSearchTitle.setHint(type);
    }

    public SearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;
        // Inflating with this as root attaches view_search's contents directly to this layout.
        view = LayoutInflater.from(context).inflate(R.layout.view_search, this);
        tvSearchTitle = (TextView) view.findViewById(R.id.tvSearchTitle);
        rlSearch = (RelativeLayout) view.findViewById(R.id.rlSearch);
        rlSearch.setOnClickListener(this);
    }


    public void setTitle(String title) {
        tvSearchTitle.setText(title);
    }

    public void setParentUuid(String uuid) {
        this.parentUuid = uuid;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mContext, SearchActivity.class);
        // getText returns the text, not the hint, so a bar with only an XML hint sends an empty
        // string as "type".
        intent.putExtra("type", tvSearchTitle.getText().toString());
        // The uuid extra is left out entirely when setParentUuid was never called.
        if (parentUuid != null) {
            intent.putExtra("uuid", parentUuid);
        }
        mContext.startActivity(intent);
    }
}
