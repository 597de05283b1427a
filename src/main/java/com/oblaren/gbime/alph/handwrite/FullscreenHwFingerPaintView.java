/*
 * Full-screen overlay that captures finger handwriting, feeds each touch point to InputEngine and
 * asks the input view to recognize once the finger has stayed up for a short delay. Touches that
 * begin inside the input view's candidate-and-keyboard area are forwarded to that view, and other
 * touches first go through a tap detector. After a stroke ends, area routing is skipped until the
 * delayed message resets the stroke; a move in that window cancels the pending recognition, so
 * several strokes can form one character. init must be called before any touch arrives.
 */
package com.oblaren.gbime.alph.handwrite;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oblaren.gbime.engine.InputEngine;

public final class FullscreenHwFingerPaintView extends GestureOverlayView {

    HandwriteSoftInputView inputView;

    protected boolean fingerEnabled = true;
    protected float lastX, lastY;

    /**
     * Time after a finger lift before the written character is finalized; a move inside it keeps
     * the character open.
     */
    private long upDelayMillis = 250;
    private GestureDetector gestureDetector;

    private boolean inRecognizeArea = false;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The delay expired with no new move: close the input at the last point, run
                    // recognition in the input view, then clear the drawn gesture and reopen area
                    // routing.
                    InputEngine.addPoint((int) lastX, (int) lastY, 2);
                    inputView.onFinishWriteWord();
                    resetStroke();
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    public FullscreenHwFingerPaintView(Context context) {
        super(context);
    }

    public FullscreenHwFingerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void resetStroke() {
        super.clear(false);

        fingerEnabled = true;
        lastX = lastY = -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        boolean r = true;

        float x = me.getX();
        float y = me.getY();

        if (fingerEnabled) {
            final int action = me.getAction();

            // The area decision is made once, on the down event, and holds for that touch sequence
            // until its up event.
            if (action == MotionEvent.ACTION_DOWN) {
                inRecognizeArea = inputView.isInsideInHWCon(x, y);
            }

            if (inRecognizeArea) {
                // Called for every forwarded event, so touches on the keyboard or candidates leave
                // no ink on the overlay.
                resetStroke();

                if (action == MotionEvent.ACTION_UP) {
                    inRecognizeArea = false;
                }
                inputView.onDownUpTouchEvents(x, y, me);
            } else
            {
                // Pass to gesture.
                if (gestureDetector.onTouchEvent(me)) {
                } else {
                    r = super.dispatchTouchEvent(me);
                }
            }
        } else {
            r = super.dispatchTouchEvent(me);
        }

        return r;
    }

    public void init(HandwriteSoftInputView inputView) {
        this.inputView = inputView;
        this.gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                resetStroke();
                // Finger enable state will be set.
                invalidate();
                // A tap outside the area is passed on with a null event, which the input view
                // treats as a request to cancel the candidate.
                FullscreenHwFingerPaintView.this.inputView.onDownUpTouchEvents(e.getX(),
                        e.getY(), null);

                return true;
            }
        });
        this.setGestureStrokeWidth(6.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        float x = me.getX();
        float y = me.getY();

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inputView.onStartWriteWord();
                InputEngine.addPoint((int) x, (int) y, 0);
                break;

            case MotionEvent.ACTION_UP:
                // Drops a finalize still pending from an earlier lift, so only one is queued,
                // timed from this lift.
                handler.removeMessages(0);

                InputEngine.addPoint((int) x, (int) y, 1);

                handler.sendMessageDelayed(handler.obtainMessage(0),
                        upDelayMillis);

                // Disable touch event temporarily.
                fingerEnabled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                InputEngine.addPoint((int) x, (int) y, 0);
                // Moving again within the delay cancels the pending finalize, so the new stroke
                // joins the same character; the next lift schedules it again.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                break;

            default:
                break;
        }

        return true;
    }
}
