/*
 * A lazily created singleton plays the standard key-press sound, skipping it in silent ringer
 * mode. Volume comes either from the ring stream or from the key-sound setting. In both cases a
 * nonzero value is lowered by 0.1.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.media.AudioManager;

import com.oblaren.gbime.alph.ta.settings.Settings;

public final class SoundFeedback {
	private static SoundFeedback instance = null;

	private Context context;
	private AudioManager audioManager;
	private boolean silentMode;

	private SoundFeedback(Context context) {
		this.context = context;
		updateRingerMode();
	}

	public static SoundFeedback getInstance(Context context) {
		// With no instance yet and a null context, this returns null.
		if (instance == null && context != null) {
			instance = new SoundFeedback(context);
		}

		return instance;
	}

	public void updateRingerMode() {
		if (audioManager == null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode is cached here; GBIme reads it again as each field starts.
		silentMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
	}

	public void playKeySound() {
		if (audioManager == null)
			updateRingerMode();

		if (silentMode)
			return;

		if (Settings.isSoundSystem()) {
			// Ring volume 5 of 7 gives about 0.71, which is played at about 0.61.
			float v = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			// 静音是0不用处理
			if (v != 0)
				v -= 0.1; // 减少音量。
			audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, v);
		} else {
			float v = Settings.getKeySound() / 4f;

			if (v != 0)
				v -= 0.1;

			// A key-sound setting of 2 gives 0.5, played at 0.4; a setting of 0 plays nothing.
			if (v > 0)
				audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, v);
		}
	}

	public boolean isSilentMode() {
		return silentMode;
	}
}
