/*
 * Hosts a ListFormFragment1 in llContent, handing it the JSON extra "model" unchanged as its
 * "model" argument; the activity parses nothing itself and leaves loading and display to that
 * fragment.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.risenstapp.R;
import com.example.risenstapp.fragment.ListFormFragment1;

public class WeChatCircleActivity extends CommonActivitySupport{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.layout_tablist);
        ListFormFragment1 listFormFragment = new ListFormFragment1();
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        bundle.putString("model",intent.getStringExtra("model"));
        listFormFragment.setArguments(bundle);
        // replace swaps out any fragment already in llContent.
        getSupportFragmentManager().beginTransaction().replace(R.id.llContent,listFormFragment).commit();
    }
}
