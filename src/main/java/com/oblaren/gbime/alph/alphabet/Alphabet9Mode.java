/*
 * After initKeys, rebuilds each digit key for the current input mode. Outside mode 7, a digit that
 * the keyboard reports as a smart key becomes that digit alone, with no label or popup. Otherwise,
 * a chars entry of two or more characters becomes the key's codes (one per character), its label
 * and a popup. Shorter entries leave the key as it is.
 */
package com.oblaren.gbime.alph.alphabet;

import com.oblaren.gbime.alph.Key;
import com.oblaren.gbime.alph.R;

import java.util.Iterator;

public class Alphabet9Mode extends AlphabetMode 
{
    @Override
    public void onInputModeChanged() {
        final Alphabet9Keyboard keyboard = (Alphabet9Keyboard) getKeyBoard();
        final Iterator it = keyboard.getKeys().iterator();

        keyboard.initKeys();
         
        while(it.hasNext()) {
            final Key key = (Key) it.next();
            int keyCode0;
            // A multi-code key is read by its last code, so codes {x, y, 50} yield 50.
            if (key.codes.length > 1) {
                keyCode0 = key.codes[key.codes.length - 1];
            }
            else {
                keyCode0 = key.codes[0];
            }
            
            // digit keys '0'..'9'
            if (keyCode0 >= 48 && keyCode0 <= 57)
            {
                if (getInputMode() != 7 &&
                    keyboard.isSmartkey(keyCode0)) {
                    key.label = null;
                    key.popupResId = 0;
                    key.codes = new int[]{keyCode0};
                    key.codes[0] = keyCode0;
                    continue;
                }

                // chars is indexed by digit, so code 52 reads chars[4].
                final String text = keyboard.chars[keyCode0 - 48];
                if (text.length() >= 2)
                {
                    final int[] codes = new int[text.length()];

                    for (int i = 0, s = codes.length; i < s; ++i) {
                        codes[i] = text.charAt(i);
                    }

                    key.codes = codes;
                    key.label = text;
                    key.popupResId = R.xml.kb_popup_9key;
                }
            }
        }
    }

    @Override
    public boolean hasComposingView() {
        return true;
    }
    
	@Override
	public boolean canComposingUpScreen() {
		return true;
	}
}
