/*
 * Maps a chosen menu label to a GBIme action by comparing it with string resources, so labels must
 * be the same resource strings the menu shows.
 */
package com.oblaren.gbime.alph;

import android.content.DialogInterface;
import android.content.res.Resources;

class MenuClickListener implements android.content.DialogInterface.OnClickListener {
    final GBIme ime;
    final String[] labels;
    MenuClickListener(GBIme gbIme, String[] strings) {
        ime = gbIme;
        labels = strings;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        String s = labels[i];
        Resources res = ime.getResources();
        // The dialog closes before the action runs.
        dialoginterface.dismiss();
        // Matching is by text; a label equal to none of the four resources closes the menu and
        // does nothing else.
        if (s.equals(res.getString(R.string.im_name_settings)))
            ime.showSettings();
        else
        if (s.equals(res.getString(R.string.im_name_correct_on)))
        {
            InputMethodSwitcher.togglePrediction();
        } else
        if (s.equals(res.getString(R.string.im_name_menu_handwriting))) {
            ime.openHandwriting();
        } else if (s.equals(res.getString(R.string.im_name_language_settings))) {
            ime.showLanguageSettings();
        }
    }
}
