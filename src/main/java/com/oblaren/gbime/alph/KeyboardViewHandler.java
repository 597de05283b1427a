/*
 * Runs keyboard view actions posted as messages: showing and hiding the preview, repeating a key,
 * handling a long press and hiding automatically.
 */
package com.oblaren.gbime.alph;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class KeyboardViewHandler extends Handler {
	final KeyboardView view;
	KeyboardViewHandler( KeyboardView view ) {
		this.view = view;
	}
	// 1：显示预览 2：隐藏预览 3：重复按键 4：长按 5：自动隐藏
	@Override
	public void handleMessage( Message msg ) {
		switch ( msg.what ) {
		case 1:
			view.showPreview( msg.arg1 );
			break;
		case 2:
			view.previewView.setVisibility( View.INVISIBLE );
			break;
		case 3:
			if ( view.repeatKey( ) ) {
				// Repeat posts itself again every 50 ms until repeatKey returns false, so the
				// sender posts message 3 only once.
				sendMessageDelayed( Message.obtain( this, 3 ), 50L );
			}
			break;
		case 4:
			view.handleLongPress( (MotionEvent)msg.obj );
			break;
		case 5:
			view.autoHide();
			break;
		}
	}
}
