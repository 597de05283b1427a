/*
 * Delays a redraw of a CandidateView on the looper of the thread that built the handler, keeping a
 * value alongside it. postRefresh posts this object as its own Runnable, cancel removes it, and
 * run invalidates the view and clears the flag.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;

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

    /**
     * Each call posts another run without removing an earlier pending one; value keeps only the
     * last call's argument.
     */
    public void postRefresh(long delayMillis, int value) {
        this.postDelayed(this, delayMillis);
        scheduled = true;
        this.value = value;
    }

    /**
     * Removes a pending redraw; does nothing when none is marked pending.
     */
    public void cancel() {
        if (scheduled) {
            scheduled = false;
            this.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        view.invalidate();
        scheduled = false;
    }
}
