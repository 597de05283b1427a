/*
 * Applies a language picked in a dialog, where labels and codes are parallel lists indexed by the
 * clicked item.
 */
package com.oblaren.gbime.alph;

import android.content.DialogInterface;

import java.util.ArrayList;

class LanguageClickListener implements android.content.DialogInterface.OnClickListener {
    final GBIme ime;
    final ArrayList labels;
    final ArrayList codes;

    LanguageClickListener(GBIme gbIme, ArrayList arraylist, ArrayList arraylist1) {
        ime = gbIme;
        labels = arraylist;
        codes = arraylist1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        // The label goes to InputMethodSwitcher and the code at the same index to the language
        // config, so both lists must share one order.
        InputMethodSwitcher.selectLanguage((String)labels.get(i));
        ime.languageConfig.setLanguage((String)codes.get(i));
    }
}
