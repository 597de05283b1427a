/*
 * Extends Key with per-key text sizes, a text colour, and normal and pressed icons, all plain
 * fields written by setters and read back through getters. setPressedState only records the flag
 * in the inherited on field. Choosing which icon to draw is left to whoever reads getNormalIcon
 * and getPressedIcon.
 */
package com.oblaren.gbime.alph;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * A key carrying its own text sizes, text colour and background icons. The setters fill these
 * after construction.
 */
public class KeyboardKey extends Key {
    /**
     * Text sizes and colour stay 0 until their setters run.
     */
    private int keyTextSize = 0;
    private int labelTextSize = 0;
    private Drawable normalIcon = null;
    private Drawable pressedIcon = null;
    /**
     * Private and never written in this class, so isEnabled returns true.
     */
    private boolean enabled = true;
    /**
     * Nothing in this class sets iconDrawable, so getIconDrawable returns null.
     */
    private Drawable iconDrawable = null;
    private Drawable extraIcon = null;
    private int textColor = 0;
    public KeyboardKey(Resources res, KeyRow parent, int x, int y,
            XmlResourceParser parser) {
            super(res, parent, x, y, parser);
    }

    public int getKeyTextSize() {
        return keyTextSize;
    }

    public void setNormalIcon(Drawable drawable) {
        this.normalIcon = drawable;
    }

    @Override
    public void setPressedState(boolean on) {
        // Only the flag changes; no icon is swapped here.
        this.on = on;
    }
    public void setKeyTextSize(int keyTextSize) {
        this.keyTextSize = keyTextSize;
    }

    public int getLabelTextSize() {
        return labelTextSize;
    }

    public void setPressedIcon(Drawable drawable) {
        this.pressedIcon = drawable;
    }
    public void setLabelTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public Drawable getNormalIcon() {
        return normalIcon;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Drawable getPressedIcon() {
        return pressedIcon;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Drawable getIconDrawable() {
        return this.iconDrawable;
    }

    public int getTextColor()
    {
        return this.textColor;
    }
}
