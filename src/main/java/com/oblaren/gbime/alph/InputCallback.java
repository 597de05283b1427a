/*
 * Receiver of keyboard input: key down, repeat and up, commits of keys and text, long presses,
 * focus changes, and show, dismiss and reset.
 */
package com.oblaren.gbime.alph;

public interface InputCallback {
	void onKeyCommit(int keyCode, int[] coordinates, CharSequence text, boolean isKeyRepeat);

	void onKeyDown(int kc);

	void onKeyRepeat(int kc);

	void onKeyUp(int kc);

	void onFocusChange(int kc);

	void onTextCommit(CharSequence text);

	void onLongPress(int kc);

	void onShow();

	void onDismiss();

	void onReset();
}
