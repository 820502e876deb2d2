/*
 * Defines a RelativeLayout subclass whose three constructors only pass their arguments to the
 * matching RelativeLayout constructors, adding no behaviour of its own.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomHeadBar extends RelativeLayout {


    public CustomHeadBar(Context context) {
        super(context);

    }

    public CustomHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomHeadBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
