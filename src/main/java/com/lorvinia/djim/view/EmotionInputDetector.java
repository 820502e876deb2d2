/*
 * Coordinates the chat input bar through a fluent builder. with creates the detector, the set and
 * bind calls register views and listeners, and build applies the window input mode and initial
 * visibility. Afterwards the registered listeners share the stored views: opening a panel hides
 * the keyboard and tapping the field hides the panel, the send and add buttons swap as text
 * appears, and the voice button swaps the field for the voice bar. togglePanel reaches the pager's
 * page 0 and page 1.
 */
package com.lorvinia.djim.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 聊天页底部输入区的切换: 软键盘、表情面板 (第 0 页)、功能面板 (第 1 页)、语音; 有文字时显示发送键
 */
public class EmotionInputDetector {
    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private ViewPager mViewPager;
    private EditText mEditText;
    private View mAddButton;
    private View mSendButton;
    private TextView mVoiceText;
    private onViewClickListener mListener;

    /**
     * Must come first, since every other call works on the detector it returns.
     */
    public static EmotionInputDetector with(Activity activity) {
        EmotionInputDetector detector = new EmotionInputDetector();
        detector.mActivity = activity;
        detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return detector;
    }

    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetector setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    /**
     * 触摸消息区时收起面板和软键盘
     */
    public EmotionInputDetector bindToContent(View contentView) {
        // Returning false lets the touch continue to the content view's own handling, such as
        // scrolling.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideEmotionLayout();
                    hideSoftInput();
                }
                return false;
            }
        });
        return this;
    }

    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        // Takes focus at binding; the ALWAYS_HIDDEN mode set in build still keeps the keyboard
        // closed until the field is tapped.
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点输入框时用软键盘
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returning false below leaves the EditText's own tap handling, which shows
                    // the keyboard, in place.
                    hideEmotionLayout();
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Either button may be unbound, hence the null checks; while the field has text,
                // the send button replaces the add button.
                boolean hasText = s.length() > 0;
                if (mSendButton != null) {
                    mSendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                }
                if (mAddButton != null) {
                    mAddButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return this;
    }

    public EmotionInputDetector bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(0);
            }
        });
        return this;
    }

    public EmotionInputDetector bindToAddButton(View addButton) {
        mAddButton = addButton;
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(1);
            }
        });
        return this;
    }

    /**
     * 发送输入框的文字并清空
     */
    public EmotionInputDetector bindToSendButton(View sendButton) {
        mSendButton = sendButton;
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSendClick(mEditText.getText().toString());
                }
                // Clearing fires onTextChanged, which hides the send button and shows the add
                // button again.
                mEditText.setText("");
            }
        });
        return this;
    }

    /**
     * 在输入框与语音条之间切换
     */
    public EmotionInputDetector bindToVoiceButton(View voiceButton) {
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmotionLayout();
                // mVoiceText is read without a null check, so bindToVoiceText must precede the
                // first click.
                if (mVoiceText.getVisibility() == View.VISIBLE) {
                    mVoiceText.setVisibility(View.GONE);
                    mEditText.setVisibility(View.VISIBLE);
                    mEditText.requestFocus();
                    showSoftInput();
                } else {
                    // The keyboard is hidden before the field becomes GONE because hiding uses the
                    // field's window token.
                    hideSoftInput();
                    mEditText.setVisibility(View.GONE);
                    mVoiceText.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    public EmotionInputDetector bindToVoiceText(TextView voiceText) {
        mVoiceText = voiceText;
        return this;
    }

    public EmotionInputDetector addViewClickListener(onViewClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Call after setEmotionView and bindToEditText, which this dereferences. ADJUST_RESIZE shrinks
     * the window for the keyboard, and ALWAYS_HIDDEN keeps the keyboard closed when the screen
     * opens.
     */
    public EmotionInputDetector build() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mEmotionLayout.setVisibility(View.GONE);
        // Only the send button's start state is set here; the add button keeps its layout
        // visibility.
        if (mSendButton != null && mEditText.length() == 0) {
            mSendButton.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 面板已显示同一页时收起并弹出软键盘, 否则收起软键盘显示该页
     */
    private void togglePanel(int page) {
        // Requires setViewPager. Example: with page 0 open, pressing the emotion button again
        // hides the panel and shows the keyboard, while pressing the add button keeps the panel
        // open and switches it to page 1.
        if (mEmotionLayout.getVisibility() == View.VISIBLE && mViewPager.getCurrentItem() == page) {
            hideEmotionLayout();
            mEditText.requestFocus();
            showSoftInput();
        } else {
            hideSoftInput();
            // Opening a panel from voice mode switches back to the text field.
            if (mVoiceText != null && mVoiceText.getVisibility() == View.VISIBLE) {
                mVoiceText.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
            }
            mViewPager.setCurrentItem(page);
            mEmotionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmotionLayout() {
        mEmotionLayout.setVisibility(View.GONE);
    }

    private void showSoftInput() {
        mInputManager.showSoftInput(mEditText, 0);
    }

    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public interface onViewClickListener {
        void onSendClick(String msg);
    }
}
