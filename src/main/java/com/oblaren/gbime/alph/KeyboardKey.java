package com.oblaren.gbime.alph;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * A key carrying its own size, icons and code. The setters fill these after construction.
 */
public class KeyboardKey extends Key {
    /**
     * Sizes and code stay 0 until their setters run.
     */
    private int keyWidth = 0;
    private int keyHeight = 0;
    /**
     * Icons stay null unless set, so callers must handle a missing normal or pressed icon.
     */
    private Drawable normalIcon = null;
    private Drawable pressedIcon = null;
    private boolean enabled = true;
    private Drawable iconDrawable = null;
    private Drawable extraIcon = null;
    private int keyCode = 0;
    public KeyboardKey(Resources res, KeyRow parent, int x, int y,
            XmlResourceParser parser) {
            // Position and XML attributes are handled by the parent Key.
            super(res, parent, x, y, parser);
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public void setNormalIcon(Drawable drawable) {
        this.normalIcon = drawable;
    }

    @Override
    public void setPressedState(boolean on) {
        this.on = on;
    }
    public void setKeyWidth(int keyWidth) {
        this.keyWidth = keyWidth;
    }

    public int getKeyHeight() {
        return keyHeight;
    }

    public void setPressedIcon(Drawable drawable) {
        this.pressedIcon = drawable;
    }
    public void setKeyHeight(int keyHeight) {
        this.keyHeight = keyHeight;
    }

    public Drawable getNormalIcon() {
        return normalIcon;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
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

    public int getKeyCode()
    {
        return this.keyCode;
    }
}
