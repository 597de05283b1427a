package com.oblaren.gbime.alph.pkg;

import com.oblaren.gbime.alph.GBIme;

/**
 * Package names a language's keysName may give.
 */
public final class PackageUtil {
	/**
	 * The package of the main input method, which serves languages under its own component.
	 */
	public static final String MAIN_PACKAGE = "com.oblaren.gbime";

	/**
	 * Whether the name is the package this input method runs in.
	 */
	public static boolean isCurrentPackage(String name) {
		return GBIme.getInstance().getPackageName().equals(name);
	}

	public static boolean isMainPackage(String name) {
		return MAIN_PACKAGE.equals(name);
	}
}
