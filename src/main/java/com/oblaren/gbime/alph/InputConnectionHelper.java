/*
 * Wraps one shared InputConnection in static methods that pass each call through when a connection
 * is set, and otherwise return 0, false or an empty string, so callers need no null checks of
 * their own. The word helpers read up to 32 characters on one side of the cursor and keep only the
 * run of text next to it, up to a space, if WordUtil accepts it as a word.
 */
package com.oblaren.gbime.alph;

import android.view.inputmethod.InputConnection;

import com.oblaren.gbime.alph.util.WordUtil;

/**
 * 输入连接辅助。
 * 保存当前的InputConnection，连接为空时各操作返回默认值。
 */
public final class InputConnectionHelper {
	/**
	 * Replaced by setInputConnection; null means no editor is attached, and every helper then
	 * returns its default.
	 */
	private static InputConnection connection;

	/**
	 * 获得光标的大小写模式。
	 */
	public static int getCursorCapsMode( int reqModes ) {
		int result = 0;
		if ( connection != null ) {
			result = connection.getCursorCapsMode( reqModes );
		}
		return result;
	}

	public static InputConnection getInputConnection() {
		return connection;
	}
	
	public static void setInputConnection( InputConnection connection ) {
		InputConnectionHelper.connection = connection;
	}

	/**
	 * 提交文本。
	 */
	public static boolean commitText( CharSequence text, int newCursorPosition ) {
		boolean result = false;
		if ( connection != null ) {
			result = connection.commitText( text, newCursorPosition );
		}
		return result;
	}

	/**
	 * 结束正在进行的编辑。
	 */
	public static boolean finishComposing() {
		boolean result = false;
		if ( connection != null ) {
			result = connection.finishComposingText();
		}
		return result;
	}

	/**
	 * 通知编辑器设置正在编辑的文本。
	 */
	public static boolean setComposingText(
			CharSequence text, int newCursorPosition
			) {
		boolean result = false;
		if ( connection != null ) {
			result = connection.setComposingText( text, newCursorPosition );
		}
		return result;
	}

	/**
	 * 获得光标前面的一个词。
	 */
	public static String getWordBeforeCursor() {
		if ( connection == null ) {
			return "";
		}
		// At most 32 characters are read, so a longer word comes back as only its last 32
		// characters.
		CharSequence cs = connection.getTextBeforeCursor( 32, 0 );
		if ( cs == null ) {
			return "";
		}
		// The leading space guarantees that lastIndexOf finds one: " hello wor" gives index 6,
		// leaving "wor", and text with no space is kept whole.
		String result = " " + cs.toString();
		int index = result.lastIndexOf( ' ' );
		result = result.substring( index + 1 );
		if ( WordUtil.isWordLike( result ) == false ) {
			result = "";
		}
		return result;
	}

	/**
	 * 获得光标后面的一个词。
	 */
	public static String getWordAfterCursor() {
		if ( connection == null ) {
			return "";
		}
		CharSequence cs = connection.getTextAfterCursor( 32, 0 );
		if ( cs == null ) {
			return "";
		}
		// The trailing space guarantees that indexOf finds one: "ld foo " gives index 2, leaving
		// "ld", and text with no space is kept whole.
		String result = cs.toString() + " ";
		int index = result.indexOf( ' ' );
		result = result.substring( 0, index );
		if ( WordUtil.isWordLike( result ) == false ) {
			result = "";
		}
		return result;
	}

	/**
	 * 返回光标左右的词。
	 */
	public static String getWordAroundCursor() {
		String wordBefore = InputConnectionHelper.getWordBeforeCursor();
		if ( wordBefore == null ) {
			wordBefore = "";
		}
		String wordAfter = InputConnectionHelper.getWordAfterCursor();
		if ( wordAfter == null ) {
			wordAfter = "";
		}
		return wordBefore + wordAfter;
	}
}
