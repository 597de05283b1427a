package com.oblaren.gbime.alph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The input area shown in place of the soft keyboard.
 */
public abstract class InputView extends LinearLayout {

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the current input state.
     */
    public abstract void refresh();

    /**
     * Called when a new field starts.
     */
    public abstract void reset();
}
