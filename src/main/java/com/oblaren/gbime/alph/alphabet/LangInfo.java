/*
 * Holds one input language's settings, set one at a time through setters, together with a context.
 * getLocaleName falls back to the short name in lower case, and isRightToLeft builds a locale from
 * that name to ask the platform for its layout direction. equals matches two LangInfo objects by
 * display name, ignoring case.
 */
package com.oblaren.gbime.alph.alphabet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LangInfo {
	private String shortName;
	private String displayName;
	private String localeName;
	private boolean composingFlag;
	private int kind;
	private boolean autoCapEnabled;
	private String symbolsName;
	private String keysName;
	private int layout;
	private boolean capWordsFlag;
	private Context context;
	public int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setComposingFlag(boolean composingFlag) {
		this.composingFlag = composingFlag;
	}

	public int getKind() {
		return kind;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAutoCapEnabled(boolean autoCapEnabled) {
		this.autoCapEnabled = autoCapEnabled;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getShortName() {
		return shortName;
	}

	public void setLocaleName(String localeName) {
		this.localeName = localeName;
	}

	public void setCapWordsFlag(boolean capWordsFlag) {
		this.capWordsFlag = capWordsFlag;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setSymbolsName(String symbolsName) {
		this.symbolsName = symbolsName;
	}

	public int getLayout() {
		return layout;
	}

	public void setKeysName(String keysName) {
		this.keysName = keysName;
	}

	public String getLocaleName() {
		// With no locale name, shortName must be set, or this throws NullPointerException; "EN"
		// gives "en".
		return localeName == null ? shortName.toLowerCase() : localeName;
	}

	/**
	 * Right-to-left by the locale's script, e.g. ar, fa, he, ur.
	 */
	public boolean isRightToLeft() {
		// Underscores become hyphens to form a language tag, so "fa_IR" becomes "fa-IR".
		Locale locale = Locale.forLanguageTag(getLocaleName().replace('_', '-'));
		return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
	}

	public boolean isAutoCapEnabled() {
		return autoCapEnabled;
	}

	public boolean isCapWordsFlag() {
		return capWordsFlag;
	}

	public String getSymbolsName() {
		return symbolsName;
	}

	public String getKeysName() {
		return keysName;
	}

	public Context getContext() {
		return context;
	}
	
	@Override
	public boolean equals(Object o) {
		         if (o instanceof LangInfo) {
				final LangInfo l = (LangInfo) o;
				 return l.getDisplayName().equalsIgnoreCase(getDisplayName());
		} else {
			// Any other argument is unboxed as an Integer and compared with kind, so equals(3) is
			// true when kind is 3; a non-Integer throws ClassCastException and null throws
			// NullPointerException.
			return (Integer) o == kind;
		}
	}
}
