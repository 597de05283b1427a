/*
 * FrameLayout meant to host the candidate area; every method here is empty or returns null, so
 * getCandidatesView yields no view and init, reset and hideExtendCandidate do nothing.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CandidateContainer extends FrameLayout {

    public CandidateContainer(Context context, AttributeSet set) {
        super(context, set);
    }

    public CandidateView getCandidatesView() {
        return null;
    }

    public void hideExtendCandidate() {
    }

    public void init(CandidateChooseListener listener, CandidatePopup popup) {
    }

    public void reset() {
    }
}
