/*
 * Callback for a selected candidate and for a general update notice.
 */
package com.oblaren.gbime.alph;

public interface CandidateCallback {
	public void onCandidateSelected( CandidateInfo ci );
	public void onUpdate();
}
