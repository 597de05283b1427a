/*
 * Key listener that consumes nothing: every key returns false, so events keep going to the view's
 * other handlers.
 */
package com.oblaren.gbime.alph;

import android.view.KeyEvent;
import android.view.View;

class NoOpKeyListener implements View.OnKeyListener {
    final VoiceSearchPopup popup;

    NoOpKeyListener(VoiceSearchPopup voiceSearchPopup) {
        popup = voiceSearchPopup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
