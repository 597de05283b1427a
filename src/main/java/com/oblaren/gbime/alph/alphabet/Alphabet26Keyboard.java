/*
 * Pairs each letter key's lowercase code with its shifted code, then uses those pairs to turn a
 * hardware key's character into the soft key's first code. The list starts empty, so initKeys must
 * run before phyKeyToGBKey, or every lookup returns 0.
 */
package com.oblaren.gbime.alph.alphabet;

import android.content.Context;
import android.view.KeyEvent;

import com.oblaren.gbime.alph.Key;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 26键字母键盘。每个字母键记下其小写与大写字符，物理键盘的字符据此映射到软键。
 */
public class Alphabet26Keyboard extends AlphabetKeyboard {

	private ArrayList keyPairs = new ArrayList();

	public Alphabet26Keyboard(Context context, int xmlResId) {
		super(context, xmlResId);
	}

	/**
	 * Collects the letter pairs and relabels the keys for the current shift state.
	 */
	public void initKeys() {
		keyPairs.clear();
		for (Iterator it = getKeys().iterator(); it.hasNext();) {
			final Key key = (Key) it.next();
			// keyCharacter wins when set, else the first code; digits, Enter and other non-letters
			// get no pair.
			final int code = key.keyCharacter != 0 ? key.keyCharacter : key.codes[0];
			if (Character.isLetter(code)) {
				// Without altKeyCharacter the shifted code is the uppercase form, so 'q' pairs
				// with 'Q'.
				final int shiftCode = key.altKeyCharacter != 0 ? key.altKeyCharacter : Character.toUpperCase(code);
				keyPairs.add(new KeyPair(this, code, shiftCode));
			}
		}
		setShiftState(getShiftState());
	}

	/**
	 * 物理键的字符（大写或小写）映射到对应软键的键码，找不到时为0。
	 */
	@Override
	public int phyKeyToGBKey(int code, KeyEvent event) {
		// getUnicodeChar applies the event's meta state, so Shift+Q yields 'Q', not 'q'.
		final int c = event.getUnicodeChar();
		final int index = keyPairs.indexOf(new KeyPair(this, c, c));
		return index < 0 ? 0 : ((KeyPair) keyPairs.get(index)).first;
	}
}
