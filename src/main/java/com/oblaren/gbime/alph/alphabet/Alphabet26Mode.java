/*
 * Switching input mode re-runs the 26-key keyboard's initKeys; the mode reports no composing view
 * and no composing commit, but does report a candidate info view.
 */
package com.oblaren.gbime.alph.alphabet;

public class Alphabet26Mode extends AlphabetMode
{
    @Override
    public void onInputModeChanged() {
        ((Alphabet26Keyboard)getKeyBoard()).initKeys();
    }

    @Override
    public boolean hasComposingView() {
        return false;
    }
    
    @Override
    public boolean canComposingUpScreen() {
        return false;
    }

	@Override
	public boolean hasCandInfoView() {
		return true;
	}

}
