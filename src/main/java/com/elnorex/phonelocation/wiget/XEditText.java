/*
 * AppCompatEditText with only the two-argument constructor, so it can be inflated from layout XML
 * but not created in code from a context alone.
 */
package com.elnorex.phonelocation.wiget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The phone input on Home.
 */
public class XEditText extends AppCompatEditText {

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
