package com.oblaren.gbime.alph.alphabet;

import android.content.Context;

import com.oblaren.gbime.alph.Key;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 9键键盘。chars[d] 是数字键 d 上的字母，来自布局里该键的提示文字（android:keyOutputText）。
 */
public class Alphabet9Keyboard extends AlphabetKeyboard {

	public String[] chars = new String[10];

	private ArrayList digitKeys = new ArrayList();

	public Alphabet9Keyboard(Context context, int xmlResId) {
		super(context, xmlResId);
		for (Iterator it = getKeys().iterator(); it.hasNext();) {
			final Key key = (Key) it.next();
			final int code = key.codes[key.codes.length - 1];
			if (code >= 48 && code <= 57) {
				chars[code - 48] = key.hintText == null ? "" : key.hintText.toString();
				digitKeys.add(key);
			}
		}
	}

	/**
	 * Puts every digit key back to its single digit code, so the input method can lay it out
	 * again.
	 */
	public void initKeys() {
		for (Iterator it = digitKeys.iterator(); it.hasNext();) {
			final Key key = (Key) it.next();
			final int code = key.codes[key.codes.length - 1];
			final int digit = Character.isDigit(code) ? code : 48 + indexOfChars(code);
			key.codes = new int[] { digit };
			key.label = null;
			key.popupResId = 0;
		}
	}

	private int indexOfChars(int c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i].indexOf(c) >= 0) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A key is smart when a range of its input method holds it.
	 */
	@Override
	public boolean isSmartkey(int code) {
		final ArrayList ranges = ((AlphabetMode) getInputMethod()).getSmartKeyRange();
		if (ranges == null) {
			return false;
		}
		for (Iterator it = ranges.iterator(); it.hasNext();) {
			final SmartKeyRange range = (SmartKeyRange) it.next();
			if (range.singleText != null ? range.singleText.indexOf(code) >= 0
					: code >= range.start && code <= range.end) {
				return true;
			}
		}
		return false;
	}
}
