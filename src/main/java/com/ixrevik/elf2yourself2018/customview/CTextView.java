/*
 * A TextView with only the layout-inflation constructor, adding no behaviour of its own.
 */
package com.ixrevik.elf2yourself2018.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title text of the edit screen.
 */
public class CTextView extends TextView {
    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
