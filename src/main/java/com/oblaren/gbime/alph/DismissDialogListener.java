/*
 * Dialog button listener that only closes the dialog; the held GBIme is not used by onClick.
 */
package com.oblaren.gbime.alph;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final GBIme ime;

    DismissDialogListener(GBIme gbIme) {
        ime = gbIme;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
