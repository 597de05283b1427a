package com.oblaren.gbime.engine;

import android.view.KeyEvent;

public final class ImeSymbolTable {
	public static final String URL_FRAGMENTS[] = { "wap.", "www.", "http://", ".net",
			".com", ".cn", "bbs.", ".org", "blog." };
	public static final String EMOTICONS[] = { ":-$", ":-(", "?_?", ";-)", "-_-",
			"=_=", "+_+", ":-)", ":-*" };
	public static final String SYMBOLS[] = new String[144];

	public static int toKeyCode(final int keyValue) {
		int tmp = keyValue;

		switch (tmp) {
		case '0':
			tmp = KeyEvent.KEYCODE_0;
			break;
		case '1':
			tmp = KeyEvent.KEYCODE_1;
			break;
		case '2':
			tmp = KeyEvent.KEYCODE_2;
			break;
		case '3':
			tmp = KeyEvent.KEYCODE_3;
			break;
		case '4':
			tmp = KeyEvent.KEYCODE_4;
			break;
		case '5':
			tmp = KeyEvent.KEYCODE_5;
			break;
		case '6':
			tmp = KeyEvent.KEYCODE_6;
			break;
		case '7':
			tmp = KeyEvent.KEYCODE_7;
			break;
		case '8':
			tmp = KeyEvent.KEYCODE_8;
			break;
		case '9':
			tmp = KeyEvent.KEYCODE_9;
			break;
		case 'a':
			tmp = KeyEvent.KEYCODE_A;
			break;
		case 'b':
			tmp = KeyEvent.KEYCODE_B;
			break;
		case 'c':
			tmp = KeyEvent.KEYCODE_C;
			break;
		case 'd':
			tmp = KeyEvent.KEYCODE_D;
			break;
		case 'e':
			tmp = KeyEvent.KEYCODE_E;
			break;
		case 'f':
			tmp = KeyEvent.KEYCODE_F;
			break;
		case 'g':
			tmp = KeyEvent.KEYCODE_G;
			break;
		case 'h':
			tmp = KeyEvent.KEYCODE_H;
			break;
		case 'i':
			tmp = KeyEvent.KEYCODE_I;
			break;
		case 'j':
			tmp = KeyEvent.KEYCODE_J;
			break;
		case 'k':
			tmp = KeyEvent.KEYCODE_K;
			break;
		case 'l':
			tmp = KeyEvent.KEYCODE_L;
			break;
		case 'm':
			tmp = KeyEvent.KEYCODE_M;
			break;
		case 'n':
			tmp = KeyEvent.KEYCODE_N;
			break;
		case 'o':
			tmp = KeyEvent.KEYCODE_O;
			break;
		case 'p':
			tmp = KeyEvent.KEYCODE_P;
			break;
		case 'q':
			tmp = KeyEvent.KEYCODE_Q;
			break;
		case 'r':
			tmp = KeyEvent.KEYCODE_R;
			break;
		case 's':
			tmp = KeyEvent.KEYCODE_S;
			break;
		case 't':
			tmp = KeyEvent.KEYCODE_T;
			break;
		case 'u':
			tmp = KeyEvent.KEYCODE_U;
			break;
		case 'v':
			tmp = KeyEvent.KEYCODE_V;
			break;
		case 'w':
			tmp = KeyEvent.KEYCODE_W;
			break;
		case 'x':
			tmp = KeyEvent.KEYCODE_X;
			break;
		case 'y':
			tmp = KeyEvent.KEYCODE_Y;
			break;
		case 'z':
			tmp = KeyEvent.KEYCODE_Z;
			break;
		case 65504:
			tmp = KeyEvent.KEYCODE_DEL;
			break;
		case 65505:
			tmp = KeyEvent.KEYCODE_SPACE;
			break;
		case 65506:
			tmp = KeyEvent.KEYCODE_ENTER;
			break;
		default:
			break;
		}
		return tmp;
	}

	public static int normalizeKeyCode(final int keyValue) {
		int tmp = keyValue;

		switch (tmp) {
		case 65278:
			tmp = ',';
			break;
		case 65279:
			tmp = '.';
			break;
		case 65504:
			tmp = '\b';
			break;
		default:
			break;
		}
		return tmp;
	}

	public static boolean isKeypadDigit(final int keyValue) {
		return ((keyValue >= 65456) && (keyValue <= 65471));
	}

	public static boolean isEmoticonCode(final int code) {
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

	public static boolean isMappedCode(final int code) {
		return (ImeSymbolTable.isEmoticonCode(code)
				|| ImeSymbolTable.isUrlFragmentCode(code) || ImeSymbolTable
				.isSymbolCode(code));
	}

	public static boolean isKeypadOrHigher(final int value) {
		return (value >= 65456);
	}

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
