package com.oblaren.gbime.alph;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The expanded candidate view: all current candidates in rows filling the given width.
 */
public class CandidateViewExtend extends CandidateView {

    private final ExtendRefreshHandler extendHandler = new ExtendRefreshHandler(this);

    public CandidateViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showCandidates() {
        super.showCandidates();
        // Takes over the redraw the row view posted.
        extendHandler.postRefresh(0, getCandListSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        candRects.clear();
        for (int i = 0; i < getCandListSize(); i++) {
            int w = getCandidateWidth(i);
            // A candidate that does not fit in the rest of the row starts the next one.
            if (x > 0 && x + w > width) {
                x = 0;
                y += candidateHeight;
            }
            candRects.add(new RectF(x, y, x + w, y + candidateHeight));
            x += w;
        }
        setMeasuredDimension(width, y + candidateHeight);
    }
}
