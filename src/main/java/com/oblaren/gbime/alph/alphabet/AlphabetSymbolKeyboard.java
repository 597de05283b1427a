/*
 * Symbol keyboard whose symbol keys show text from a three-level table of type, page and slot.
 * Building the keys records the lock key and the type-switch keys. refreshPage fills the symbol
 * keys from the current type's current page, and setType, nextPage and setLocked change that state
 * and redraw the affected keys. The first refreshPage pulls type 0's entries from the input
 * engine: digits on an AlphabetNumberKeyboard, symbol candidates otherwise. The lock flag is
 * static, so every instance shares it.
 */
package com.oblaren.gbime.alph.alphabet;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.KeyEvent;

import com.oblaren.gbime.alph.Key;
import com.oblaren.gbime.alph.KeyRow;
import com.oblaren.gbime.alph.KeyboardKey;
import com.oblaren.gbime.alph.KeyboardRegistry;
import com.oblaren.gbime.alph.R;
import com.oblaren.gbime.engine.InputEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlphabetSymbolKeyboard extends AlphabetKeyboard
{
    /**
     * Indices into symbols, typeKeys and pageIndexes; SymbolMode derives them from key codes 65524
     * to 65527 in this order.
     */
    public static final int NUMBER = 0;
    public static final int FACE = 1;
    public static final int MATH = 2;
    public static final int OTHER = 3;
    
    public static final int PUNCT = NUMBER;

    protected KeyboardKey[] typeKeys;
    protected KeyboardKey lockKey;

    protected int[] pageIndexes = new int[4];
    protected int type = PUNCT;
    protected static boolean locked = false;
    protected boolean punctLoaded = false;
    /**
     * Indexed [type][page][slot]; the default table is 5 by 5 by 12.
     */
    protected String[][][] symbols;

    public AlphabetSymbolKeyboard(Context context, int kbResIdOverride) {
        this(context, R.xml.kb_symbol_id, R.xml.kb_symbol, kbResIdOverride, new String[5][5][12]);
    }
    
    public AlphabetSymbolKeyboard(final Context context, final int kbidentify, final int kbResId, final int kbResIdOverride, final String[][][] symbols) {
        super(context, (kbResIdOverride != 0) ? kbResIdOverride : kbResId);
        this.symbols = symbols;
        
        KeyboardRegistry.register(kbidentify, this);
    }
    
    /**
     * Drops trailing pages whose first slot is null: with pages 0 and 1 filled and pages 2 to 4
     * empty, the result is 2.
     */
    private final int pageCount() {
        int res = symbols[type].length;
        while (res > 0 && symbols[type][res - 1][0] == null)
            --res;
        return res;
    }
    
    @Override
    protected Key createKey(final Resources resources, final KeyRow row, final int x, final int y, final XmlResourceParser parser) {
    	// Type keys go into their type's slot and, like the lock and next-page keys, get the
    	// function background; the enter key gets its icons, and other keys are returned
    	// unchanged.
    	KeyboardKey key = (KeyboardKey)super.createKey(resources, row, x, y, parser);
        final int keyCode0 = key.codes[0];
        
        if (typeKeys == null) {
            typeKeys = new KeyboardKey[4];
        }
        
        switch (keyCode0) {
        case 65529: // lock key
            this.lockKey = key;
            break;
        case 65528: // next page key
            break;
        case 65508: // enter key
        	key.icon = enterIcon;
        	key.popupIcon = enterIconPreview;
            return key;
        case 65524:
            this.typeKeys[PUNCT] = key;
            break;
        case 65525:
            this.typeKeys[FACE] = key;
            break;
        case 65526:
            this.typeKeys[MATH] = key;
            break;
        case 65527:
            this.typeKeys[OTHER] = key;
            break;
        default:
            return key;
        }
        key.setNormalIcon(functionKeyBackground);
        return key;
    }
    
    public void getPunctFromEbd() {
		// Language 17 is set only for the lookup, and the caller's language is restored at the
		// end.
		final int old_lang = InputEngine.getInputLang();

		InputEngine.setInputLang(17);
		if (this instanceof AlphabetNumberKeyboard) {
			for (int key = 48; key <= 57; key++) {
				InputEngine.processKey(key, null);
				final List<String> listWords = InputEngine.getCandidates();
				// Walks the candidates from last to first; each single digit fills the next page
				// in this key's slot, so key '3' uses slot 2 and key '0' uses slot 10.
				for (int i = listWords.size() - 1, column = 0; i >= 0; --i) {
					final String s = listWords.get(i);
					if (s.length() == 1 && Character.isDigit(s.charAt(0))) {
						final int idx_x = (key == 48) ? 10 : (key - 48 - 1);
						symbols[0][column][idx_x] = s;
						column++;
					}
				}
				InputEngine.resetInput();
			}
		} else { // load symbols
			// Two candidate pages for a fixed key are merged, and the first single-space entry is
			// removed.
			InputEngine.processKey(42, null);
			List<String> listWords = new ArrayList<String>(InputEngine.getCandidates());
			InputEngine.nextCandidatePage();
			listWords.addAll(InputEngine.getCandidates());
			listWords.remove(" ");

			final int n = symbols[0].length * symbols[0][0].length;
			Log.i("", "n:" + n);

			final int wordCount = listWords.size();
			if (wordCount > 1) {
    			// Fills type 0 row by row at 12 slots per page, up to 60 entries with the default
    			// table: candidate 25 goes to page 2, slot 1. One candidate or none leaves the
    			// table untouched.
    			for (int kk = 0; kk < n && kk < wordCount; ++kk) {
    				final int i = kk / 12;
    				final int j = kk % 12;
    
    				String word = null;
    				if (kk < wordCount) {
    					word = listWords.get(kk);
    				}
    				
    				symbols[0][i][j] = word;
    			}
			}
		}

		InputEngine.setInputLang(old_lang);
    }

	public String[][][] getSymbols() {
    	return symbols;
    }

    public boolean isLocked() {
        return locked;
    }

    public void nextPage() {
        final int max = pageCount();
        // Wraps to the first page after the last one. For example, with 3 pages, index 2 becomes
        // 0; a type with no filled page stays on page 0.
        pageIndexes[type] = (pageIndexes[type] >= max - 1) ? 0 : pageIndexes[type] + 1;
        refreshPage();
    }

    @Override
    public int phyKeyToGBKey(final int keyCode, final KeyEvent event) {
        return -1;
    }

    public void refreshPage() {
        // Only the first refresh queries the engine.
        if (!punctLoaded) {
            getPunctFromEbd();
            punctLoaded = true;
		}
        final String[] page = symbols[type][pageIndexes[type]];
        final Iterator keys = getKeys().iterator();
        String country = context.getResources().getConfiguration().locale.getCountry();
		// {?cn} in a symbol becomes the lowercase locale country, or cn when the locale has none.
		country = (country == null || country.length() == 0) ? "cn" : country.toLowerCase();
        while (keys.hasNext()) {
            final Key key = (Key)keys.next();
     		final int keyCode0 = key.codes[0];
     		// symbol keys use codes starting at 65329
     		if (keyCode0 >= 65329 && keyCode0 < page.length + 65329 ) {
     			// Code 65331 reads page[2]. Keys outside the page's range keep their old text, and
     			// a null entry shows as empty; the text is padded with spaces on the key but not
     			// in the hint.
     			final int index = keyCode0 - 65329;
     			String text = (index < page.length && page[index] != null ? page[index] : "").replace("{?cn}", country);
     			key.text = " " + text + " ";
     			key.hintText = text;
            }
        }
    }
    
    @Override
    public void reset() {
        super.reset();
        refreshPage();
        updateLockKey();
        updateTypeKeys();
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
        updateLockKey();
    }

    public void setSymbols(final int type, final int i, final String symbols) {
        // Replaces one page with the space-separated parts: "a b c" gives a three-slot page, which
        // narrows the keys refreshPage updates.
        this.symbols[type][i] = symbols.split(" ");
    }
    
    public void setType(final int type) {
        // type must be 0 to 3, the range of pageIndexes and typeKeys.
        this.type = type;
        refreshPage();
        updateTypeKeys();
    }
    
    private final void updateLockKey() {
        if (lockKey != null) {
            final KeyboardKey key = lockKey;
            if (locked) {
                key.icon = lockedIcon;
                key.popupIcon = lockedIconPreview;
            }
            else {
                key.icon = unlockedIcon;
                key.popupIcon = unlockedIconPreview;
            }
            // Uses the key icon when no preview exists, then sizes the preview to its intrinsic
            // bounds.
            key.popupIcon = (key.popupIcon != null) ? key.popupIcon : key.icon;
            key.popupIcon.setBounds(0, 0, key.popupIcon.getIntrinsicWidth(), key.popupIcon.getIntrinsicHeight());
        }
    }
    
    private final void updateTypeKeys() {
        // Each type key gets the function look, no text and its plain or selected icon; the method
        // returns at the first missing type key, before any highlighting.
        for (final KeyboardKey key : typeKeys) {
            if (key == null) {
                return;
            }
            key.setNormalIcon(functionKeyBackground);
            key.setTextColor(textColorFunction);
            key.text = null;
            if (typeKeys[PUNCT] == key) {
                typeKeys[PUNCT].icon = (type == PUNCT) ? numberKeyIconSelected : numberKeyIcon;
            } 
            else if (typeKeys[MATH] == key) {
                typeKeys[MATH].icon = (type == MATH) ? mathKeyIconSelected : mathKeyIcon;
            }
            else if (typeKeys[OTHER] == key) {
                typeKeys[OTHER].icon = (type == OTHER) ? otherKeyIconSelected : otherKeyIcon;
            }
            else if (typeKeys[FACE] == key) {
                typeKeys[FACE].icon = (type == FACE) ? smileKeyIconSelected : smileKeyIconBlack;
            }
        }
        typeKeys[type].setNormalIcon(selectedKeyBackground);
        typeKeys[type].setTextColor(textColor);
    }

}
