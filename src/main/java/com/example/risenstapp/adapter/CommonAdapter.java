package com.example.risenstapp.adapter;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表页各行样式adapter的父类: 列表页只认它, 数据每次用setData整体换掉。
 */
public abstract class CommonAdapter extends BaseAdapter {

    /**
     * 刷新界面展示的数据
     */
    public abstract void setData(List<Map<String, String>> data);
}
