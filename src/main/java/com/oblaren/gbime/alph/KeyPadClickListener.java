package com.oblaren.gbime.alph;

import android.view.View;

class KeyPadClickListener implements View.OnClickListener {
	final HardInputView view;
	KeyPadClickListener( HardInputView view ) {
		this.view = view;
	}
	@Override
	public void onClick( View v ) {
		GBIme gbime = GBIme.getInstance();
		// Ids not listed here do nothing. Cancel and delete both run the same delete handling.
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
		case R.id.pKeyCancel: {
			gbime.handleDelete();
			break;
		}
		case R.id.pKeyDel: {
			gbime.handleDelete();
			break;
		}
		}
	}
}
