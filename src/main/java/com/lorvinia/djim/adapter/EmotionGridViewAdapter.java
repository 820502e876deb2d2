/*
 * Feeds one page of the emotion panel to a GridView. Each name becomes a square ImageView showing
 * the bitmap that Utils draws for the name's mapped character, and one extra final cell draws the
 * delete character.
 */
package com.lorvinia.djim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvinia.djim.util.Utils;

import java.util.List;

/**
 * 一页表情: 每格一个表情, 最后一格是删除键
 */
public class EmotionGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> emotionNames;
    private int itemWidth;

    public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // 多出的一格为删除键
        return emotionNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the list size is the delete cell, which has no name and is reported
        // as null.
        return position < emotionNames.size() ? emotionNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so padding, size and bitmap are all reset on every call.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // Example: itemWidth 113 gives padding 14 and an 85px bitmap, which leaves a margin inside
        // each cell.
        int padding = itemWidth / 8;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        // 最后一格画删除符号
        String emotion = position == getCount() - 1 ? "\u232B" : Utils.EMOTION_MAP.get(emotionNames.get(position));
        imageView.setImageBitmap(Utils.getEmotionBitmap(emotion, itemWidth - padding * 2));
        return imageView;
    }
}
