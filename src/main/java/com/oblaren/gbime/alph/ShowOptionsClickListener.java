/*
 * Dialog listener that opens GBIme settings for any item, ignoring which one was clicked, and does
 * not dismiss the dialog itself.
 */
package com.oblaren.gbime.alph;

import android.content.DialogInterface;

class ShowOptionsClickListener implements android.content.DialogInterface.OnClickListener {
        final GBIme ime;

        ShowOptionsClickListener(GBIme gbIme) {
                ime = gbIme;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i) {
            ime.showSettings();
        }
}
