/*
 * Forwards a click on the attached view to the IME singleton as key code 65506, with no extra
 * data.
 */
package com.oblaren.gbime.alph;

import android.view.View;

class ImeKeyClickListener implements View.OnClickListener {
	final HardCandidateContainer container;
    ImeKeyClickListener( HardCandidateContainer container ) {
    	this.container = container;
    }
    @Override
	public void onClick( View v ) {
	    GBIme.getInstance().handleKey( 65506, null, null, false );
	}
}
