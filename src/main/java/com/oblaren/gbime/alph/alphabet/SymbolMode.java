/*
 * Routes the symbol keyboard's control keys. Type keys 65524 to 65527 become types 0 to 3 by
 * subtracting 65524, so 65526 selects type 2, MATH. The lock key toggles the shared lock, and the
 * next-page key advances the page. Handled keys return one flag pair and any other key the
 * opposite pair, and cap advance is off.
 */
package com.oblaren.gbime.alph.alphabet;

import com.oblaren.gbime.alph.InputFlags;

public class SymbolMode extends AlphabetMode
{    
    @Override
    public InputFlags beginOnKey(final int keyCode, final boolean keyDown, final boolean repeat) {
        final AlphabetSymbolKeyboard symbolKeyboard = (AlphabetSymbolKeyboard)this.getKeyBoard();
        final InputFlags flags;
        switch (keyCode) {

        // symbol type keys
        case 65524:
        case 65525:
        case 65526:
        case 65527:
            symbolKeyboard.setType(keyCode - 65524);
            flags = InputFlags.getInstance(true, false);
            break;
            
        // lock key
        case 65529:
            symbolKeyboard.setLocked(!symbolKeyboard.isLocked());
            flags = InputFlags.getInstance(true, false);
            break;
            
        // next page key
        case 65528:
            symbolKeyboard.nextPage();
            flags = InputFlags.getInstance(true, false);
            break;

        default:
            flags = InputFlags.getInstance(false, true);
            break;
        }
        return flags;
    }
    
    @Override
    public boolean canAdvanceCap()
    {
        return false;
    }
}
