/*
 * Key listener for the voice popup's root layout that dismisses the popup when the back key goes
 * down.
 */
package com.oblaren.gbime.alph;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final VoiceSearchPopup popup;

    BackKeyListener(VoiceSearchPopup voiceSearchPopup) {
        popup = voiceSearchPopup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            popup.dismiss();
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }
}
