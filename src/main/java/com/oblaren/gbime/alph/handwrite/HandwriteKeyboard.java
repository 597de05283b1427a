/*
 * Handwriting keyboard that remembers its three input-type keys while building keys from the
 * layout and highlights whichever one is current. createKey files the keys with codes 65514, 65515
 * and 65516 into slots 0 to 2, setKeyType picks the current slot, and refreshKey restyles all of
 * them.
 */
package com.oblaren.gbime.alph.handwrite;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.oblaren.gbime.alph.Key;
import com.oblaren.gbime.alph.KeyboardKey;
import com.oblaren.gbime.alph.KeyRow;
import com.oblaren.gbime.alph.R;
import com.oblaren.gbime.alph.alphabet.AlphabetKeyboard;

public class HandwriteKeyboard extends AlphabetKeyboard {

    /**
     * Static, so the chosen slot outlives any one keyboard instance; it starts at slot 0.
     */
    private static int currentKeyType = 0;
    protected KeyboardKey[] keyButtons;

    public static final int ALL = 0;
    public static final int ALPH = 1;
    public static final int NUM = 2;
    public static final int SYM = 3;

    public HandwriteKeyboard(Context context, int id) {
        super(context, R.xml.kb_handwrite);
    }

    @Override
    protected Key createKey(Resources res, KeyRow kc, int x, int y, XmlResourceParser parser) {
        KeyboardKey key = (KeyboardKey) super.createKey(res, kc, x, y, parser);

        int code = key.codes[0];
        if (keyButtons == null) {
            // Allocated on the first created key; slot 3 is never filled here, so refreshKey skips
            // it as null.
            keyButtons = new KeyboardKey[4];
        }
        // Remember the input type switch keys.
        if (code == 65514) {
            keyButtons[0] = key;
        } else if (code == 65515) {
            keyButtons[1] = key;
        } else if (code == 65516) {
            keyButtons[2] = key;
        }
        return key;
    }

    @Override
    public boolean isSmartkey(int key) {
        // Only code 32, the space character, counts as not a smart key.
        if (key == 32) {
            return false;
        }
       return true;
    }

   
    /**
     * Relies on createKey having filled slot 1 and the current slot: every type key is painted as
     * a function key, then the current one gets the normal look, and slot 1 is labelled with the
     * input method's short name.
     */
    public void refreshKey() {
        for (KeyboardKey key : keyButtons) {
            if (key != null) {
                key.setNormalIcon(functionKeyBackground);
                key.setTextColor(textColorFunction);
            }
        }

        keyButtons[currentKeyType].setNormalIcon(keyIcon);
        keyButtons[currentKeyType].setTextColor(textColor);
        keyButtons[1].text = getInputMethod().getShortName();
    }

    public void setKeyType(int key) {
        currentKeyType = key - 65514;
    }
}
