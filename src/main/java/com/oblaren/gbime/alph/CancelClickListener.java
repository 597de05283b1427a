/*
 * Click listener for the install prompt's cancel button; a click only dismisses the owning voice
 * popup.
 */
package com.oblaren.gbime.alph;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final VoiceSearchPopup popup;

    CancelClickListener(VoiceSearchPopup voiceSearchPopup) {
        popup = voiceSearchPopup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
