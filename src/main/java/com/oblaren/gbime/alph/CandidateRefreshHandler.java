package com.oblaren.gbime.alph;

import android.os.Handler;

/**
 * Posts itself; run redraws the candidate view on this handler's thread.
 */
class CandidateRefreshHandler extends Handler implements Runnable {

    private boolean scheduled = false;

    private int value;

    final CandidateView view;

    public CandidateRefreshHandler(CandidateView candidateView) {
        super();
        view = candidateView;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void run() {
        view.invalidate();
        // Cleared after the redraw.
        scheduled = false;
    }
}
