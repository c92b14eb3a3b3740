/*
 * A shared focus listener that blanks an EditText's hint while it has focus, stores the hint text
 * in the view's tag, and restores it from the tag when focus is lost.
 */
package com.galnevo.galnevo.util;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

/**
 * Focus helper: clears an EditText's hint while it has focus and restores it afterwards.
 */
public class HintFocusHelper {

    /**
     * Attach only to EditText views that have a hint; other views fail the cast, and the view's
     * tag is overwritten.
     */
    public static OnFocusChangeListener hintFocusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText text = (EditText) v;
            if (hasFocus) {
                text.setTag(text.getHint().toString());
                text.setHint("");
            } else {
                text.setHint(text.getTag().toString());
            }
        }
    };
}
