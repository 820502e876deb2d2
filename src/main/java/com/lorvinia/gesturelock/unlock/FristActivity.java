/*
 * Shows the frist_activity layout; tapping the replse view clears the saved gesture-lock flag
 * through ShareUtils and then closes this screen.
 */
package com.lorvinia.gesturelock.unlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorvinia.gesturelock.R;

/**
 * 解锁界面
 */
public class FristActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frist_activity);
        findViewById(R.id.replse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置手势密码
                ShareUtils.setIsLock(FristActivity.this, false);
                // Finishing only after the flag is written means any later getIsLock check reads
                // false.
                finish();
            }
        });
    }
}
