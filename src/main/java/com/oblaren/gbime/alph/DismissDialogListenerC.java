package com.oblaren.gbime.alph;

import android.content.DialogInterface;

/**
 * Closes the dialog, whichever button was pressed.
 */
class DismissDialogListenerC implements android.content.DialogInterface.OnClickListener {
    final GBIme ime;
    DismissDialogListenerC(GBIme gbIme) {
        ime = gbIme;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
