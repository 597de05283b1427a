/*
 * When the voice popup window closes, stops and cancels recognition through the owner, then
 * destroys its SpeechRecognizer.
 */
package com.oblaren.gbime.alph;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener {
    final VoiceSearchPopup popup;

    DismissListener(VoiceSearchPopup voiceSearchPopup) {
        popup = voiceSearchPopup;
    }

    @Override
    public void onDismiss() {
        popup.stopRecognition();
        popup.speechRecognizer.destroy();
    }
}
