/*
 * A number keyboard that passes its one layout id twice, 0, and an empty 1×5×12 string table to
 * the symbol keyboard.
 */
package com.oblaren.gbime.alph.alphabet;

import android.content.Context;

/**
 * 数字键盘：一页数字，由引擎在第一次显示时填入。
 */
public class AlphabetNumberKeyboard extends AlphabetSymbolKeyboard {

	public AlphabetNumberKeyboard(Context context, int xmlResId) {
		super(context, xmlResId, xmlResId, 0, new String[1][5][12]);
	}
}
