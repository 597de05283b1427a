/*
 * Shows the composing text in a popup placed just above an anchor view, or hands off to the anchor
 * when it is a HardCandidateContainer. show measures the view, sizes the popup and posts this
 * object; run then shows or moves the popup at the anchor's window location, so placement happens
 * in a later pass of the looper. dismiss hides the popup and drops any pending run.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblaren.gbime.alph.ta.log.Logger;

public final class ComposingWindowHandler extends Handler implements Runnable {

    private PopupWindow popupWindow;

    private View anchorView;

    /**
     * Reused buffer for the anchor's x and y in its window.
     */
    private int[] location = new int[2];

    public ComposingWindowHandler(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            }
            catch (Exception e) {
                // Failures are logged and swallowed so dismissing does not throw to the caller.
                Logger.error("", "*****composingWindow dismiss ERROR*****", e);
            }
        }
        // Removes a pending placement even when the popup was not showing, so a queued run cannot
        // reopen it.
        this.removeCallbacks(this);
    }


    public void show(ComposingView composingView, View anchorView) {
    	if (anchorView instanceof HardCandidateContainer){
        	((HardCandidateContainer)anchorView).showComposing();
        	return;
        }
    	
        this.anchorView = anchorView;
        composingView.invalidate();
        // The WRAP_CONTENT constant goes in as both measure specs; the popup then takes the view's
        // measured size.
        composingView.onMeasure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(composingView.getMeasuredWidth());
        popupWindow.setHeight(composingView.getMeasuredHeight());
        post(this);
    }


    @Override
    public void run() {
        anchorView.getLocationInWindow(location);
        if (!popupWindow.isShowing()) {
            try {
                // Top-left gravity with y lowered by the popup height puts the popup's bottom at
                // the anchor's top edge.
                popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1]- popupWindow.getHeight());
            } catch(Exception e) {
                Logger.error("", "*****composingWindow showAtLocation ERROR*****", e);
            }
        } else {
            // When already visible, only position and size are updated.
            popupWindow.update(location[0], location[1] - popupWindow.getHeight(), popupWindow.getWidth(), popupWindow.getHeight());
        }
    }
}
