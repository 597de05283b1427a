package com.oblaren.gbime.alph;

public final class InputFlags {
	private static InputFlags instance = null;
	private static boolean soundEnabled;
	private static boolean vibrateEnabled;

	/**
	 * Every call overwrites both flags on the one shared instance, so the latest caller's values
	 * apply to every holder.
	 */
	public static InputFlags getInstance(boolean soundEnabled, boolean vibrateEnabled) {
		if (instance == null)
			instance = new InputFlags();
		InputFlags.soundEnabled = soundEnabled;
		InputFlags.vibrateEnabled = vibrateEnabled;
		return instance;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}
}
