/*
 * Scrolls the candidate view by one page on a click, and only when a next page exists.
 */
package com.oblaren.gbime.alph;

import android.view.View;

class NextPageClickListener implements View.OnClickListener{
	final HardCandidateContainer container;
    NextPageClickListener( HardCandidateContainer container ) {
    	this.container = container;
    }
    @Override
	public void onClick( View v ) {
		if ( container.candidateView.canTurnNextPage() ) {
			container.candidateView.scrollNextPage();
		}
	}
}
