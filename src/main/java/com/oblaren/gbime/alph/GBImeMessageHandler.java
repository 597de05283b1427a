/*
 * Runs GBIme actions on this handler's looper thread, choosing the action by the message's what
 * code; any other code is ignored. Only the code is read, never the message's arguments.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.oblaren.gbime.alph.session.SessionHelper;
import com.oblaren.gbime.alph.ta.settings.Settings;

class GBImeMessageHandler extends Handler {
    final GBIme ime;
    /**
     * Kept so a new strike-mode toast cancels the previous one instead of queuing behind it.
     */
    private Toast strikeToast;
    public GBImeMessageHandler(GBIme gbIme) {
        super();
        ime = gbIme;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
              ime.onShowKeyboardTimeout();
            }
            break;
            case 1: {
               ime.updateCandidatesView();
            }
            break;
            case 2:{
                    ime.showCandidates();
            }
            break;
            case 205: {
               ime.moveHelper.startMove();
            }
            break;

            case 206: {
                    if (strikeToast != null) strikeToast.cancel();
                    strikeToast = Toast.makeText(ime, R.string.alpha_in_strike_mode ,Toast.LENGTH_SHORT);
                    strikeToast.show();
            }
            break;
            case 207: {
            ime.vibrator.cancel();
            // Vibrates for the setting times 15 ms, so a setting of 2 gives 30 ms; cancel first
            // stops any vibration still running.
            ime.vibrator.vibrate(Settings.getVibrate() * 15);

            }
            break;
            case 208: {
                    SessionHelper.load();
            }
            break;
            case 300: {
            ime.showInitingToast();
            }
            break;
            case 400:{
                // Load state 2 is set before the loaded callback, so code it calls sees the new
                // state.
                ime.setLoadState(2);
                ime.onResourceLoaded();
            }
              break;

            case 500:{
                ime.onResourcePreloaded();
            }
              break;

            default: break;
        }
    }
}
