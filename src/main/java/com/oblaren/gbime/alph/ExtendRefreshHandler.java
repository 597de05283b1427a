/*
 * Delays an invalidate of a CandidateViewExtend, first calling cancel on the view's
 * candidateHandler. cancelRefresh removes a pending run and reports whether one was marked
 * pending.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;

class ExtendRefreshHandler extends Handler implements Runnable {

    private boolean scheduled = false;

    private int value;

    final CandidateViewExtend view;
    
    public ExtendRefreshHandler(CandidateViewExtend candidateView) {
        super();
        view = candidateView;
    }

    public int getValue() {
        return value;
    }

    public void postRefresh(long delayMillis, int value) {
        view.candidateHandler.cancel();
        this.postDelayed(this, delayMillis);
        scheduled = true;
        this.value = value;
    }
    
    public boolean cancelRefresh() {
        if (scheduled) {
            scheduled = false;
            this.removeCallbacks(this);
            // True tells the caller a pending redraw was dropped.
            return true;
        } else {
            return false;    
        }
    }
    
    @Override
    public void run() {
        view.invalidate();
        scheduled = false;
    }
}
