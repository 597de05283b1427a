/*
 * Holds one shared pair of handled and passed-on flags; each getInstance call overwrites both
 * flags for every holder of the single instance.
 */
package com.oblaren.gbime.alph;

public final class InputFlags {
	private static InputFlags instance = null;
	private static boolean handled;
	private static boolean passedOn;

	public static InputFlags getInstance(boolean handled, boolean passedOn) {
		if (instance == null)
			instance = new InputFlags();
		InputFlags.handled = handled;
		InputFlags.passedOn = passedOn;
		return instance;
	}

	public boolean isHandled() {
		return handled;
	}

	public boolean isPassedOn() {
		return passedOn;
	}
}
