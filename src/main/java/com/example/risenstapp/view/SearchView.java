/*
 * A search header combining an input box, a clear button, a back button and a list of history or
 * suggestions, inflated from search_layout. Each text change toggles the clear button and asks the
 * SearchViewListener to refresh autocomplete. The keyboard's search action, or tapping a list item
 * after it fills the box, calls onSearch with the trimmed text and hides the keyboard. The owner
 * supplies the listener, back handler and history adapter through setters; without a listener,
 * text and search events update only the view.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.HistoryAdapter;

public class SearchView extends LinearLayout implements View.OnClickListener {


    private ImageView btnBack;
    private EditText etInput;
    private ImageView ivDelete;
    private ListView listView;
    private LinearLayout llHeadBar;

    private Context context;
    private View.OnClickListener backmListener;
    private ArrayAdapter<String> mAutoCompleteAdapter;
    private HistoryAdapter mHistoryAdapter;
    private SearchViewListener mListener;


    // 回调接口,用于数据交互
    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);

        void onSearch(String text);
    }


    public SearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation must happen before initView, since the child views it looks up come from this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);

        initView();
        setListener();

    }


    private void initView() {

        etInput = (EditText) findViewById(R.id.search_et_input);
        ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
        btnBack = (ImageView) findViewById(R.id.search_btn_back);
        listView = (ListView) findViewById(R.id.search_list_view);
        llHeadBar = (LinearLayout) findViewById(R.id.ll_head_bar);
    }

    private void setListener() {

        ivDelete.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        etInput.setOnClickListener(this);

        //EditText内容输入监听器
        etInput.addTextChangedListener(new EditChangedListener());

        //EditText点击键盘选项监听器
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    notifyStartSearching();
                }
                // Returns true for every action, so the editor's default handling is consumed even
                // for non-search actions.
                return true;
            }
        });


        // 获取焦点和丢失焦点监听器
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // toggleSoftInput flips the keyboard's state, so gaining focus shows it when
                    // hidden and hides it when already shown.
                    toggleSoftInput();
                }
            }
        });


        //列表项被点击的监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The item is read from whichever adapter the list holds and turned into text with
                // toString; the cursor goes to the end, e.g. "abc" puts the selection at 3.
                String text = listView.getAdapter().getItem(position).toString();
                etInput.setText(text);
                etInput.setSelection(text.length());
                notifyStartSearching();
            }
        });

    }

    private void notifyStartSearching() {
        if (mListener != null) {
            // Leading and trailing spaces are dropped, e.g. "  phone " is sent as "phone".
            mListener.onSearch(etInput.getText().toString().trim());
        }
        hideKeyboard();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_iv_delete) {
            // Clearing the text also fires onTextChanged, which hides the clear button and
            // requests autocomplete for "".
            etInput.setText("");
            setFoucsEtInput();
            ivDelete.setVisibility(GONE);
        } else if (view.getId() == R.id.search_btn_back) {
            // Without a registered back handler, the back button does nothing.
            if (backmListener != null)
                backmListener.onClick(view);
        } else if (view.getId() == R.id.search_et_input) {
            setFoucsEtInput();
        }

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    private void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private void setFoucsEtInput() {
        // Focusability is restored before requesting focus, since setFoucsEtInput(false) may have
        // turned it off.
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
    }

    // 设置历史记录
    public void setHistoryAdapter(HistoryAdapter adapter) {
        this.mHistoryAdapter = adapter;
        // The adapter is installed only when the list has none; later calls store the new adapter,
        // but the list keeps showing the first one.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }


    public void enabledListView(boolean show) {
        if (show)
            listView.setVisibility(VISIBLE);
        else
            listView.setVisibility(GONE);
    }


    public void setHeadBarColor(int color) {
        llHeadBar.setBackgroundColor(color);
    }

    public void setSearchHint(String hint) {
        etInput.setHint(hint);
    }


    public void setEtInput(String str) {
        etInput.setText(str);
        // setText triggers the text watcher, so the clear button and autocomplete update as if the
        // user had typed.
        etInput.requestFocus();
    }

    public void setFoucsEtInput(boolean b) {
        // Only plain focusability changes; focusable-in-touch-mode is left as it was.
        etInput.setFocusable(b);
    }

    public void setBackmListener(View.OnClickListener backmListener) {
        this.backmListener = backmListener;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.mListener = listener;
    }


    /**
     * 对搜索框的输入设置监听
     */
    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Any non-empty text shows the clear button; empty text hides it.
            if (!"".equals(charSequence.toString())) {
                ivDelete.setVisibility(VISIBLE);
            } else {
                ivDelete.setVisibility(GONE);
            }

            // 根据输入内容，自动补全
            if (mListener != null) {
                // Appending "" turns the CharSequence into a String for the listener.
                mListener.onRefreshAutoComplete(charSequence + "");
            }
        }


        @Override
        public void afterTextChanged(Editable editText) {
        }
    }

}
