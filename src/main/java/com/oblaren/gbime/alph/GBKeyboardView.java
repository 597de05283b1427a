package com.oblaren.gbime.alph;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view the layouts name (id keyboard); handwriting uses it as it is.
 */
public class GBKeyboardView extends KeyboardView {
	public GBKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
