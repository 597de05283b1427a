package com.oblaren.gbime.alph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.oblaren.gbime.alph.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of candidates read from a CandidateNavigator, each text with a margin on both sides.
 * A press shows the candidate in the balloon hint; lifting on it chooses it.
 */
public class CandidateView extends View {

    private static final long BALLOON_DISMISS_DELAY = 200;

    final CandidateRefreshHandler candidateHandler = new CandidateRefreshHandler(this);

    /**
     * Copies of the navigator's candidates, and each one's bounds as laid out by onMeasure.
     */
    private final List candList = new ArrayList();
    final List candRects = new ArrayList();

    final int candidateHeight;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CandidateNavigator candidateProvider;
    private int activeIndex = 0;
    private int candidateMargin;
    private CandidatePopup balloonHint;
    private CandidateChooseListener listener;
    private HorizontalScrollView scroller;
    private View container;
    private final int[] location = new int[2];

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        candidateHeight = getResources().getDimensionPixelSize(R.dimen.candidate_height);
        candidateMargin = getResources().getDimensionPixelSize(R.dimen.candidate_margin);
        paint.setTextSize(getResources().getDimension(R.dimen.candidate_text_size));
    }

    public void setCandidateProvider(CandidateNavigator provider) {
        candidateProvider = provider;
    }

    /**
     * Re-reads all candidates from the provider and starts the row at its first one.
     */
    public void showCandidates() {
        candidateProvider.init();
        candList.clear();
        candRects.clear();
        while (candidateProvider.hasNextCandidateInfo()) {
            // ObjectPool hands the same objects out again, so each candidate is copied.
            CandidateInfo info = candidateProvider.getNextCandidateInfo();
            CandidateInfo copy = new CandidateInfo();
            copy.set(0, info.getIndex(), 0, 0, info.getText());
            candList.add(copy);
        }
        activeIndex = 0;
        if (scroller != null) {
            scroller.scrollTo(0, 0);
        }
        requestLayout();
        candidateHandler.postRefresh(0, candList.size());
    }

    public List getCandList() {
        return candList;
    }

    public int getCandListSize() {
        return candList.size();
    }

    public void reset() {
        candList.clear();
        candRects.clear();
        activeIndex = 0;
        requestLayout();
        invalidate();
    }

    public void setActiveCandidate(int index) {
        activeIndex = index;
        invalidate();
    }

    /**
     * Null when there are no candidates.
     */
    public CandidateInfo getActiveCandidate() {
        return candList.isEmpty() ? null : (CandidateInfo) candList.get(activeIndex);
    }

    public void setCandidateMargin(int margin) {
        candidateMargin = margin;
        requestLayout();
    }

    public int getCandidateMargin() {
        return candidateMargin;
    }

    public void setBalloonHint(CandidatePopup balloonHint) {
        this.balloonHint = balloonHint;
    }

    public void setOnCandInfoActionListener(CandidateChooseListener listener) {
        this.listener = listener;
    }

    public void setScroller(HorizontalScrollView scroller) {
        this.scroller = scroller;
    }

    /**
     * The container is asked to lay out again after a page turn, so it can update its page arrow.
     */
    public void setContainer(View container) {
        this.container = container;
    }

    /**
     * True while part of the row lies right of the scroller's visible part.
     */
    public boolean canTurnNextPage() {
        return scroller.getScrollX() + scroller.getWidth() < getWidth();
    }

    public void scrollNextPage() {
        scroller.scrollBy(scroller.getWidth(), 0);
        container.requestLayout();
    }

    /**
     * The width of a candidate's cell: its text plus a margin on each side.
     */
    int getCandidateWidth(int index) {
        return (int) paint.measureText(((CandidateInfo) candList.get(index)).getText()) + 2 * candidateMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = 0;
        candRects.clear();
        for (int i = 0; i < candList.size(); i++) {
            int w = getCandidateWidth(i);
            candRects.add(new RectF(x, 0, x + w, candidateHeight));
            x += w;
        }
        // At least as wide as the parent offers, so the background fills it.
        setMeasuredDimension(Math.max(x, MeasureSpec.getSize(widthMeasureSpec)), candidateHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(SkinResources.getColor("candidate_background"));
        int textColor = SkinResources.getColor("candidate_text_color");
        int activeColor = SkinResources.getColor("candidate_active_color");
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < candRects.size(); i++) {
            RectF r = (RectF) candRects.get(i);
            paint.setColor(i == activeIndex ? activeColor : textColor);
            // The baseline centres the line box in the cell.
            float y = r.top + (r.height() - (fm.bottom - fm.top)) / 2 - fm.top;
            canvas.drawText(((CandidateInfo) candList.get(i)).getText(), r.left + candidateMargin, y, paint);
        }
    }

    /**
     * The index of the laid-out candidate at (x, y), or -1.
     */
    private int findCandidate(float x, float y) {
        for (int i = 0; i < candRects.size(); i++) {
            if (((RectF) candRects.get(i)).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int index = findCandidate(me.getX(), me.getY());
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the candidates is not taken, nor the rest of its touch.
                if (index < 0) {
                    return false;
                }
                setActiveCandidate(index);
                if (balloonHint != null) {
                    showBalloon(index);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (balloonHint != null) {
                    balloonHint.dismissAfter(BALLOON_DISMISS_DELAY);
                }
                // Lifting on a candidate chooses it.
                if (index >= 0 && listener != null) {
                    setActiveCandidate(index);
                    listener.onChooseCandInfo((CandidateInfo) candList.get(index), this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (balloonHint != null) {
                    balloonHint.dismissAfter(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows the candidate's text centred above its cell, the balloon at least as big as the cell.
     */
    private void showBalloon(int index) {
        RectF r = (RectF) candRects.get(index);
        // The balloon is shared by rows, so it is placed against this one.
        balloonHint.setAnchor(this);
        balloonHint.setContent(((CandidateInfo) candList.get(index)).getText(), paint.getTextSize(), true,
                SkinResources.getColor("candidate_active_color"), (int) r.width(), candidateHeight);
        getLocationInWindow(location);
        int[] pt = {location[0] + (int) r.left - (balloonHint.getWidth() - (int) r.width()) / 2,
                (int) r.top - balloonHint.getHeight()};
        if (balloonHint.isShowing()) {
            balloonHint.updateAfter(0, pt, balloonHint.getWidth(), balloonHint.getHeight());
        } else {
            balloonHint.showAtAfter(0, pt);
        }
    }
}
