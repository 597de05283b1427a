/*
 * Routes clicks from the hard keypad's buttons to the IME singleton by view id: arrow and center
 * keys, deletion, the options menu, the system input method picker, and raw key codes for shift,
 * clear and the composing panel. The star key opens the symbol view through InputMethodSwitcher.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyPadClickListener implements View.OnClickListener {
	final HardInputView view;
	KeyPadClickListener( HardInputView view ) {
		this.view = view;
	}
	@Override
	public void onClick( View v ) {
		GBIme gbime = GBIme.getInstance();
		// Ids not listed here fall through and are ignored.
		switch ( v.getId() ) {
		case R.id.pKeyLeftArrow:
			gbime.onLeftArrowKey();
			break;
		case R.id.pKeyCenter:
			gbime.onCenterKey();
			break;
		case R.id.pKeyRightArrow:
			gbime.onRightArrowKey();
			break;
		case R.id.pKeyStar:
			InputMethodSwitcher.showSymbolView();
			break;
		// Cancel and delete both remove input through handleDelete.
		case R.id.pKeyCancel: {
			gbime.handleDelete();
			break;
		}
		case R.id.pKeyDel: {
			gbime.handleDelete();
			break;
		}
		case R.id.more:
			gbime.showOptionsMenu();
			break;
		case R.id.imeSwitch:
			// The system's input method picker.
			( (InputMethodManager) gbime.getSystemService( Context.INPUT_METHOD_SERVICE ) ).showInputMethodPicker();
			break;
		case R.id.shift:
			gbime.handleKey( 65507, null, null, false );
			break;
		case R.id.inputClear:
			gbime.handleKey( 65504, null, null, false );
			break;
		case R.id.inputComposingContainer:
			// A tap on the composing panel commits it, as enter does.
			gbime.handleKey( 65506, null, null, false );
			break;
		}
	}
}
