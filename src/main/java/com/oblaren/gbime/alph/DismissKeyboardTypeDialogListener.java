/*
 * GBIme's keyboard-type dialog uses this as its cancel button listener, so a click only dismisses
 * the dialog and the keyboard type stays as it was.
 */
package com.oblaren.gbime.alph;

import android.content.DialogInterface;

/**
 * Closes the dialog, whichever button was pressed.
 */
class DismissKeyboardTypeDialogListener implements android.content.DialogInterface.OnClickListener {
    final GBIme ime;
    DismissKeyboardTypeDialogListener(GBIme gbIme) {
        ime = gbIme;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
