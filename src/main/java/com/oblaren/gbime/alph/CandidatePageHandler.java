/*
 * Any message, whatever its content, enables or disables the candidate arrow according to whether
 * the candidate view can turn to a next page.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;
import android.os.Message;

class CandidatePageHandler extends Handler {
	final HardCandidateContainer container;
	CandidatePageHandler( HardCandidateContainer container ) {
		this.container = container;
	}
	@Override
	public void handleMessage( Message msg ) {
		container.setArrowEnabled( container.arrowView, container.candidateView.canTurnNextPage() );
	}
}
