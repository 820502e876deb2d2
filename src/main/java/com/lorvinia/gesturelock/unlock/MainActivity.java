/*
 * Shows a pattern screen that either records a new pattern or checks a drawing against the saved
 * one. onCreate chooses the mode once from ShareUtils.getIsLock. The LockPatternView reports each
 * finished drawing to onPatternDetected. In setting mode two matching drawings are needed before
 * the pattern is saved under "pattern" in the "lock" preferences. In unlock mode each drawing is
 * compared with that saved value. Success finishes with result 1, while running out of tries or
 * confirming the back dialog finishes with result 0. The redraw button is shown only between the
 * first and second drawing of setup.
 */
package com.lorvinia.gesturelock.unlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.gesturelock.LockPatternView;
import com.lorvinia.gesturelock.R;

/**
 * 手势密码界面: 未设置过时绘制两次相同的图案完成设置; 已设置时校验图案.
 * 设置成功或解锁成功返回 resultCode 1; 放弃或次数用完返回 0 (调用方随之退出)
 */
public class MainActivity extends Activity implements LockPatternView.OnPatternListener {
    /**
     * Wrong unlock drawings allowed: with 5, the fifth miss closes the screen instead of showing a
     * count.
     */
    private static final int MAX_TIMES = 5;//解锁可尝试次数

    private LockPatternView lockPatternView;
    private TextView titleText;
    private Button button;
    private SharedPreferences sp;
    private boolean isSetting;//true 设置手势, false 解锁
    /**
     * Null means the next drawing is the first of a setup pair. The redraw button and a mismatched
     * second drawing both reset it to null.
     */
    private String firstPattern;//设置时第一次绘制的图案
    /**
     * Counted down only in unlock mode and held in this instance only, so a new launch of the
     * screen starts again at MAX_TIMES.
     */
    private int leftTimes = MAX_TIMES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sp = getSharedPreferences("lock", MODE_PRIVATE);
        lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
        lockPatternView.setOnPatternListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        button = (Button) findViewById(R.id.button);
        // 重新绘制: 放弃第一次的图案
        button.setText(R.string.tscxhz);
        // Clearing firstPattern sends the next drawing back to the first step, and hiding the
        // button returns the screen to its starting state.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPattern = null;
                lockPatternView.clearPattern();
                titleText.setText(R.string.tsqhzndssmm);
                button.setVisibility(View.GONE);
            }
        });
        button.setVisibility(View.GONE);
        // Assigned only here, so the mode stays fixed for the life of this screen.
        isSetting = !ShareUtils.getIsLock(this);
        titleText.setText(isSetting ? R.string.tsqhzndssmm : R.string.tsqsrssmm);
    }

    @Override
    public void onPatternDetected(String pattern) {
        if (isSetting) {
            if (firstPattern == null) {
                // Held in memory only; nothing is written until a second drawing matches it.
                firstPattern = pattern;
                lockPatternView.clearPattern();
                titleText.setText(R.string.tszychzmm);
                button.setVisibility(View.VISIBLE);
            } else if (firstPattern.equals(pattern)) {
                // commit writes synchronously, so the pattern is stored before the lock flag is
                // set and the result returned.
                sp.edit().putString("pattern", pattern).commit();
                ShareUtils.setIsLock(this, true);
                Toast.makeText(this, R.string.tsmmszcg, Toast.LENGTH_SHORT).show();
                setResult(1);
                finish();
            } else {
                // 两次不一致, 从第一次重新绘制
                firstPattern = null;
                // The view is marked wrong rather than cleared, and the title asks the user to
                // draw again from the first step.
                lockPatternView.setWrong(true);
                titleText.setText(R.string.tscxhz);
                button.setVisibility(View.GONE);
            }
        } else {
            // getString returns null when nothing is saved, and equals(null) is false, so in that
            // case every drawing counts as a miss.
            if (pattern.equals(sp.getString("pattern", null))) {
                setResult(1);
                finish();
            } else {
                leftTimes--;
                lockPatternView.setWrong(true);
                // Example: after the fifth wrong drawing leftTimes is 0, so the screen closes with
                // result 0 instead of showing the remaining count.
                if (leftTimes <= 0) {
                    setResult(0);
                    finish();
                } else {
                    // The message joins three string resources with the remaining count placed
                    // between the last two, for example 3 after two misses.
                    titleText.setText(getString(R.string.tsmmsrcw) + "，" + getString(R.string.tssrcs)
                            + leftTimes + getString(R.string.tsc));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In setting mode back leaves at once without setting a result. In unlock mode a dialog
        // asks first.
        if (isSetting) {
            super.onBackPressed();
            return;
        }
        // 解锁时返回: 确认后退出
        new AlertDialog.Builder(this)
                .setTitle(R.string.ts)
                .setMessage(R.string.tsqdtc)
                .setPositiveButton(R.string.tsqd, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A confirmed exit reports 0, the same as running out of tries.
                        setResult(0);
                        finish();
                    }
                })
                .setNegativeButton(R.string.tsqx, null)
                .show();
    }
}
