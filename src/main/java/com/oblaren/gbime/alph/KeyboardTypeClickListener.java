/*
 * Dialog listener for keyboard type choices: the clicked index selects an entry from options,
 * which must line up with the dialog's items.
 */
package com.oblaren.gbime.alph;

import android.content.DialogInterface;

import com.oblaren.gbime.alph.ta.settings.Settings;

import java.util.List;

class KeyboardTypeClickListener implements android.content.DialogInterface.OnClickListener {
    final GBIme ime;
    final List options;

    KeyboardTypeClickListener(GBIme gbIme, List list) {
        ime = gbIme;
        options = list;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        // The "Hand writting" entry opens handwriting instead of being stored; any other entry is
        // saved to Settings as the keyboard type and prediction is refreshed.
        if (((String)options.get(i)).equals("Hand writting")) {
            InputMethodSwitcher.showHandWriting();
        } else {
            Settings.setKeyboardType((String)options.get(i));
            InputMethodSwitcher.refreshPrediction();
        }
    }
}
