package com.oblaren.gbime.alph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.engine.InputEngine;

/**
 * Shows the engine's composing text inside its padding, sized to fit it.
 */
public class ComposingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ComposingView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDimension(R.dimen.composing_text_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.composing_padding);
        setPadding(padding, padding, padding, padding);
    }

    private String getComposing() {
        String composing = InputEngine.getComposing();
        return composing == null ? "" : composing;
    }

    /**
     * Public for ComposingWindowHandler, which passes raw WRAP_CONTENT values: the specs are not
     * read, the size is always the text's plus the padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        setMeasuredDimension(getPaddingLeft() + (int) Math.ceil(paint.measureText(getComposing())) + getPaddingRight(),
                getPaddingTop() + fm.bottom - fm.top + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(SkinResources.getColor("candidate_background"));
        paint.setColor(SkinResources.getColor("composing_text_color"));
        canvas.drawText(getComposing(), getPaddingLeft(), getPaddingTop() - paint.getFontMetricsInt().top, paint);
    }
}
