/*
 * Shows a popup window after a short delay, anchored to a given view, or resizes it in place if it
 * is already showing. postShowFloatingWindow stores the anchor and size and schedules run in 333
 * ms; cancelShowing shrinks the window to one pixel and drops any scheduled run.
 */
package com.oblaren.gbime.alph.handwrite;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public final class FullscreenHwPopupHandler extends Handler implements Runnable {

    private final PopupWindow popupWindow;
    private View anchorView;

    public FullscreenHwPopupHandler(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void cancelShowing() {
        // The window is shrunk rather than dismissed, so a later run finds it still showing and
        // only restores its size.
        this.popupWindow.update(0, -5, 1, 1);
        removeCallbacks(this);
    }

    public void postShowFloatingWindow(View anchor, boolean attached, int width, int height) {
        anchorView = anchor;
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        postDelayed(this, 333);
    }

    @Override
    public void run() {
        PopupWindow window = this.popupWindow;
        if (!window.isShowing()) {
            window.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, -5);
            window.getContentView().invalidate();
            window.update();
        } else {
            window.update(0, -5, window.getWidth(), window.getHeight());
        }
    }
}
