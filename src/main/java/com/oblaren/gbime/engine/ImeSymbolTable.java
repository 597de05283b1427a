/*
 * Translates integer key values from the input method into Android key codes, replacement
 * characters and text snippets. Values from 65280 upward are split into fixed ranges: symbols from
 * 65280, keypad navigation 65425–65439, keypad operators 65440–65450, keypad digits 65456–65471,
 * URL fragments from 65472 and emoticons from 65488. The sizes of the three text ranges follow the
 * lengths of their arrays. getSymbol uses the range tests to choose which array to index.
 */
package com.oblaren.gbime.engine;

import android.view.KeyEvent;

public final class ImeSymbolTable {
	public static final String URL_FRAGMENTS[] = { "wap.", "www.", "http://", ".net",
			".com", ".cn", "bbs.", ".org", "blog." };
	/**
	 * Indexed by key value minus 65488, so the nine entries cover 65488–65496; for example, 65495
	 * yields ":-)".
	 */
	public static final String EMOTICONS[] = { ":-$", ":-(", "?_?", ";-)", "-_-",
			"=_=", "+_+", ":-)", ":-*" };
	/**
	 * The 144 slots make isSymbolCode accept 65280 through 65423, which stays below the keypad
	 * ranges.
	 */
	public static final String SYMBOLS[] = new String[144];

	/**
	 * Maps ASCII digits, lowercase letters and three special values to their KeyEvent constants.
	 * Any other value, uppercase letters included, comes back unchanged, so the result is either a
	 * key code or the raw input.
	 */
	public static int toKeyCode(final int keyValue) {
		int keyCode = keyValue;

		switch (keyCode) {
		case '0':
			keyCode = KeyEvent.KEYCODE_0;
			break;
		case '1':
			keyCode = KeyEvent.KEYCODE_1;
			break;
		case '2':
			keyCode = KeyEvent.KEYCODE_2;
			break;
		case '3':
			keyCode = KeyEvent.KEYCODE_3;
			break;
		case '4':
			keyCode = KeyEvent.KEYCODE_4;
			break;
		case '5':
			keyCode = KeyEvent.KEYCODE_5;
			break;
		case '6':
			keyCode = KeyEvent.KEYCODE_6;
			break;
		case '7':
			keyCode = KeyEvent.KEYCODE_7;
			break;
		case '8':
			keyCode = KeyEvent.KEYCODE_8;
			break;
		case '9':
			keyCode = KeyEvent.KEYCODE_9;
			break;
		case 'a':
			keyCode = KeyEvent.KEYCODE_A;
			break;
		case 'b':
			keyCode = KeyEvent.KEYCODE_B;
			break;
		case 'c':
			keyCode = KeyEvent.KEYCODE_C;
			break;
		case 'd':
			keyCode = KeyEvent.KEYCODE_D;
			break;
		case 'e':
			keyCode = KeyEvent.KEYCODE_E;
			break;
		case 'f':
			keyCode = KeyEvent.KEYCODE_F;
			break;
		case 'g':
			keyCode = KeyEvent.KEYCODE_G;
			break;
		case 'h':
			keyCode = KeyEvent.KEYCODE_H;
			break;
		case 'i':
			keyCode = KeyEvent.KEYCODE_I;
			break;
		case 'j':
			keyCode = KeyEvent.KEYCODE_J;
			break;
		case 'k':
			keyCode = KeyEvent.KEYCODE_K;
			break;
		case 'l':
			keyCode = KeyEvent.KEYCODE_L;
			break;
		case 'm':
			keyCode = KeyEvent.KEYCODE_M;
			break;
		case 'n':
			keyCode = KeyEvent.KEYCODE_N;
			break;
		case 'o':
			keyCode = KeyEvent.KEYCODE_O;
			break;
		case 'p':
			keyCode = KeyEvent.KEYCODE_P;
			break;
		case 'q':
			keyCode = KeyEvent.KEYCODE_Q;
			break;
		case 'r':
			keyCode = KeyEvent.KEYCODE_R;
			break;
		case 's':
			keyCode = KeyEvent.KEYCODE_S;
			break;
		case 't':
			keyCode = KeyEvent.KEYCODE_T;
			break;
		case 'u':
			keyCode = KeyEvent.KEYCODE_U;
			break;
		case 'v':
			keyCode = KeyEvent.KEYCODE_V;
			break;
		case 'w':
			keyCode = KeyEvent.KEYCODE_W;
			break;
		case 'x':
			keyCode = KeyEvent.KEYCODE_X;
			break;
		case 'y':
			keyCode = KeyEvent.KEYCODE_Y;
			break;
		case 'z':
			keyCode = KeyEvent.KEYCODE_Z;
			break;
		case 65504:
			keyCode = KeyEvent.KEYCODE_DEL;
			break;
		case 65505:
			keyCode = KeyEvent.KEYCODE_SPACE;
			break;
		case 65506:
			keyCode = KeyEvent.KEYCODE_ENTER;
			break;
		default:
			break;
		}
		return keyCode;
	}

	/**
	 * Only these three values are rewritten, two into punctuation characters and 65504 into a
	 * backspace character. Every other value passes through unchanged.
	 */
	public static int normalizeKeyCode(final int keyValue) {
		int keyCode = keyValue;

		switch (keyCode) {
		case 65278:
			keyCode = ',';
			break;
		case 65279:
			keyCode = '.';
			break;
		case 65504:
			keyCode = '\b';
			break;
		default:
			break;
		}
		return keyCode;
	}

	/**
	 * Inclusive range of sixteen values.
	 */
	public static boolean isKeypadDigit(final int keyValue) {
		return ((keyValue >= 65456) && (keyValue <= 65471));
	}

	public static boolean isEmoticonCode(final int code) {
		// The upper bound follows the array length, so adding emoticons widens the accepted range.
		return (code >= 65488)
				&& (code < 65488 + ImeSymbolTable.EMOTICONS.length);
	}

	public static boolean isUrlFragmentCode(final int code) {
		return (code >= 65472)
				&& (code < 65472 + ImeSymbolTable.URL_FRAGMENTS.length);
	}

	public static boolean isSymbolCode(final int code) {
		return (code >= 65280)
				&& (code < 65280 + ImeSymbolTable.SYMBOLS.length);
	}

	public static boolean isKeypadOperator(final int code) {
		return (code >= 65440) && (code <= 65450);
	}

	public static boolean isKeypadNavigation(final int value) {
		return (value >= 65425) && (value <= 65439);
	}

	/**
	 * Covers only the three text-backed ranges; keypad values are not included.
	 */
	public static boolean isMappedCode(final int code) {
		return (ImeSymbolTable.isEmoticonCode(code)
				|| ImeSymbolTable.isUrlFragmentCode(code) || ImeSymbolTable
				.isSymbolCode(code));
	}

	public static boolean isKeypadOrHigher(final int value) {
		// True for keypad digits and every higher value, which includes the URL-fragment, emoticon
		// and special codes.
		return (value >= 65456);
	}

	/**
	 * Tests the ranges in the order emoticon, URL fragment, keypad operator, symbol. It returns
	 * null for keypad operators and for any value outside the text ranges; for example, 65490
	 * gives "?_?".
	 */
	public static String getSymbol(final int keyValue) {
		String result = null;

		if (ImeSymbolTable.isEmoticonCode(keyValue)) {
			result = ImeSymbolTable.EMOTICONS[keyValue
					- 65488];
		} else if (ImeSymbolTable.isUrlFragmentCode(keyValue)) {
			result = ImeSymbolTable.URL_FRAGMENTS[keyValue
					- 65472];
		} else if (ImeSymbolTable.isKeypadOperator(keyValue)) {
			// keypad operators have no symbol text
		} else if (ImeSymbolTable.isSymbolCode(keyValue)) {
			result = ImeSymbolTable.SYMBOLS[keyValue - 65280];
		}

		return result;
	}
}
