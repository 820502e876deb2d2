/*
 * Supplies one shared item-click listener for emotion and function grids and picks the action by
 * the adapter type of the clicked grid. Emotion cells edit the attached EditText: the last cell
 * sends a delete key, and the others insert the emotion name at the cursor and re-render the text.
 * Function cells open the album for position 0 and call the registered camera callback for
 * position 1. The singleton keeps the last Activity passed to getInstance, and attachToEditText
 * must run before an emotion cell is clicked.
 */
package com.lorvinia.djim.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lorvinia.djim.adapter.EmotionGridViewAdapter;
import com.lorvinia.djim.adapter.FunctionGridViewAdapter;
import com.lorvinia.util.CrameUtils;

/**
 * class descripion: emotion  gridview item event
 */
public class GlobalOnItemClickManagerUtils {

    private static GlobalOnItemClickManagerUtils instance;
    private EditText mEditText;
    private static Activity mContext;
    private  onItemViewClickListener onItemViewClickListener;

    /**
     * Each call replaces the stored Activity even when the instance already exists, so album
     * opening and emotion rendering use the most recent caller.
     */
    public static GlobalOnItemClickManagerUtils getInstance(Activity mContext){
        GlobalOnItemClickManagerUtils.mContext = mContext;
        if (instance == null){
            synchronized(GlobalOnItemClickManagerUtils.class){
                // The second check inside the lock makes concurrent first calls build a single
                // instance.
                if (instance == null){
                    instance = new GlobalOnItemClickManagerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * bind edittext to this event
     * @param mEditText
     */
    public void attachToEditText(EditText mEditText) {
        this.mEditText = mEditText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener(){
        // A new listener object is returned on each call, but all of them read this instance's
        // EditText, Activity and callback when a click happens.
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    EmotionGridViewAdapter mEmotionAdapter = (EmotionGridViewAdapter) adapter;
                    // The last cell of an emotion page acts as delete; one ACTION_DOWN of
                    // KEYCODE_DEL removes the character before the cursor.
                    if (position == mEmotionAdapter.getCount() - 1) {
                        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        String emotionName = (String) mEmotionAdapter.getItem(position);
                        int curPosition = mEditText.getSelectionStart();
                        StringBuilder sb = new StringBuilder(mEditText.getText().toString());
                        // Example: with the cursor at 3 and a name of length 4, the name goes in
                        // at 3, and the cursor is set to 7 after setText replaces the content.
                        sb.insert(curPosition, emotionName);
                        mEditText.setText(Utils.getEmotionContent(mContext, mEditText, sb.toString()));
                        mEditText.setSelection(curPosition + emotionName.length());
                    }
                } else if (adapter instanceof FunctionGridViewAdapter) {
                    CrameUtils utils = new CrameUtils();
                    // Positions follow FunctionUtils.FUNCTION_MAP order; any other position does
                    // nothing.
                    if(position == 0)
                        utils.album(mContext);
                    else if(position == 1){
                        // The camera action is left to the callback registered last; without one,
                        // the click is ignored.
                        if(onItemViewClickListener != null)
                            onItemViewClickListener.onCameraClick();
                    }

                }
            }
        };
    }


    /**
     * Only one callback is kept, so a new call replaces the previous one.
     */
    public void addItemViewClickListener(onItemViewClickListener onItemViewClickListener){
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public interface onItemViewClickListener{
        void onCameraClick();
    }
}
