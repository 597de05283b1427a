/*
 * Receives input from the long-press popup keyboard and forwards it to the owning KeyboardView.
 * Commits go through the view and close the popup, key down and up reach the view's main input
 * callback, and other events are ignored. Each commit also logs an analytics event.
 */
package com.oblaren.gbime.alph;

import com.oblaren.gbime.engine.ImeSymbolTable;

class LongPressInputListener implements InputCallback {
    final KeyboardView view;

    LongPressInputListener(final KeyboardView keyboardView) {
        view = keyboardView;
    }

    @Override
    public void onKeyCommit(final int keyCode, final int[] coordinates, final CharSequence text,
            final boolean keyRepeat) {
        // The repeat argument is dropped and false is passed, so long-press commits never count as
        // repeats.
        this.view.handleCharacter(keyCode, coordinates, text, false);
        view.dismissPopupKeyboard();
        // Digits log num, emoticon codes log smile, and other non-letters log sym; a letter such
        // as 'a' logs nothing, and the emoticon check runs before the symbol check.
        if (Character.isDigit(keyCode)) {
            Analytics.logEvent("long_press_input_num");
        } else if (ImeSymbolTable.isEmoticonCode(keyCode)) {
            Analytics.logEvent("long_press_input_smile");
        } else if (!Character.isLetter(keyCode)) {
            Analytics.logEvent("long_press_input_sym");
        }
    }

    @Override
    public void onTextCommit(final CharSequence text) {
        this.view.inputCallback.onTextCommit(text);
        view.dismissPopupKeyboard();

        Analytics.logEvent("long_press_input_smile");
    }

    @Override
    public void onLongPress(final int keyCode) {
    }

    @Override
    public void onKeyDown(final int keyCode) {
        this.view.inputCallback.onKeyDown(keyCode);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onKeyRepeat(final int keyCode) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onFocusChange(int keyCode) {
    }

    @Override
    public void onKeyUp(final int keyCode) {
        this.view.inputCallback.onKeyUp(keyCode);
    }
}
