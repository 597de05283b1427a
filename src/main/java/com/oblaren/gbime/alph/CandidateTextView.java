/*
 * Draws one candidate, either a drawable or a single line of text, centered in the view for a
 * CandidatePopup. setText sets the string and rebuilds the paint's size, weight, color and cached
 * metrics together, and clears any drawable. onMeasure sizes the view from that same paint, and
 * onDraw centers the content, cutting text that is too wide to a prefix plus "...".
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

    class CandidateTextView extends View {
    private Paint paint;

    private int textColor = Color.BLACK;

    /**
     * Cached from the paint, so it must be re-read whenever the text size changes, as setText
     * does, or the vertical centering uses the old size.
     */
    private Paint.FontMetricsInt fontMetrics;

    private String text;

    private Drawable drawable;

    /**
     * Width of "..." in the current paint, set by setText and 0 until then.
     */
    private float ellipsisWidth;

    final CandidatePopup owner;

    public CandidateTextView(CandidatePopup popup, Context context) {
        super(context);
        owner = popup;

        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        fontMetrics = paint.getFontMetricsInt();
    }

    /**
     * Drops one character at a time from the end until the prefix plus the "..." width fits
     * maxwidth, keeping at least one character even if it still overflows. Example: "abcdef" at 10
     * px a character, "..." at 15 px, maxwidth 50: prefix 5 gives 65, prefix 4 gives 55, prefix 3
     * gives 45, so the result is "abc...". Length 0 or 1 comes back unchanged with no ellipsis.
     */
    private String ellipsize(String chars, float maxwidth) {
        int ellipEnd = chars.length();
        if (ellipEnd > 1) {
            do {
                ellipEnd--;
            } while (!(paint.measureText(chars, 0, ellipEnd) + ellipsisWidth <= maxwidth) && ellipEnd > 1);
            return chars.substring(0, ellipEnd) + "...";
        }
        return chars;
    }

    public void setText(String text, float textSize, boolean bold,
            int color) {
        drawable = null;
        this.text = text;
        paint.setTextSize(textSize);
        paint.setFakeBoldText(bold);
        paint.setColor(color);
        // Re-read after the size change so onDraw's baseline uses the new font size.
        fontMetrics = paint.getFontMetricsInt();
        ellipsisWidth = paint.measureText("...");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        int dw = 0;
        int dh = 0;
        if (drawable != null) {
            // Centers the drawable; dr and db take the remainder, so an odd leftover pixel goes to
            // the right and bottom.
            dw = (w - drawable.getIntrinsicWidth()) / 2;
            int dr = w - drawable.getIntrinsicWidth() - dw;
            dh = (h - drawable.getIntrinsicHeight()) / 2;
            int db = h - drawable.getIntrinsicHeight() - dh;
            drawable.setBounds(dw, dh, w - dr, h - db);
            drawable.draw(canvas);
        } else if (text != null) {
            float textWidth = paint.measureText(text);
            // Centers the text in the padded area; an offset left of the padding means the text is
            // wider than that area.
            float x = getPaddingLeft()
                    + (w - textWidth - getPaddingLeft() - getPaddingRight())
                    / 2;
            String output = text;
            // Too wide: pin to the left padding and shorten the text to the padded width.
            if (x < getPaddingLeft()) {
                x = getPaddingLeft();
                output = ellipsize(text, w - getPaddingLeft()
                        - getPaddingRight());

            }
            // Centers the line box vertically, then subtracting the negative top moves from the
            // box top down to the baseline. Example: h 40, top -12, bottom 4 gives (40 - 16) / 2 +
            // 12 = 24.
            float y = (h - (fontMetrics.bottom - fontMetrics.top)) / 2.0F
                    - fontMetrics.top;
            canvas.drawText(output, x, y, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        // An exact width takes the given width and height, ignoring the content.
        if (wMode == MeasureSpec.EXACTLY) {
            w = maxWidth;
            h = maxHeight;
        } else {
            // Otherwise content size plus padding, then widened to the offered size when that is
            // larger, or always under AT_MOST.
            w = getPaddingLeft() + getPaddingRight();
            h = getPaddingTop() + getPaddingBottom();
            if (drawable != null) {
                w += drawable.getIntrinsicWidth();
                h += drawable.getIntrinsicHeight();
            } else if (text != null) {
                w += (int) paint.measureText(text);
                h += fontMetrics.bottom - fontMetrics.top;
            }

            // the height follows the width's measure mode
            if ((maxWidth > w) || (wMode == MeasureSpec.AT_MOST)) {
                w = maxWidth;
            }
            if ((maxHeight > h) || (wMode == MeasureSpec.AT_MOST)) {
                h = maxHeight;
            }
        }
        setMeasuredDimension(w, h);
    }
}
