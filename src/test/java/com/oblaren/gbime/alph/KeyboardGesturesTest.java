/*
 * Drives the IME's keyboard view with synthetic touch events through ImeHost, then checks the
 * committed text, popups, keyboard-type switching, key preview, delete repeat, and click sound and
 * vibration. Each test first clears the shared click record in start, then calls startIme, which
 * writes the sound and vibration preferences before the IME service is created so it starts with
 * them. press sends down, optional moves and up, advancing the main looper by the hold time in
 * between so long-press and repeat timers fire before the release.
 */
package com.oblaren.gbime.alph;

import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.widget.PopupWindow;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.oblaren.gbime.alph.alphabet.Alphabet9Mode;
import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Long press, swipes, repeat and preview, key sound and vibration, from the IME's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = KeyboardGesturesTest.KeyClicks.class)
public class KeyboardGesturesTest {

	/** The host's audio service: records the key clicks played. */
	@Implements(AudioManager.class)
	public static class KeyClicks extends ShadowAudioManager {
		/**
		 * Static, so it survives across tests; start clears it before each one.
		 */
		static final List<Float> played = new ArrayList<Float>();

		@Implementation
		protected void playSoundEffect(int effectType, float volume) {
			// Only the volume is kept; the effect type is ignored, so asserts compare click
			// volumes.
			played.add(volume);
		}
	}

	ImeHost host;
	KeyboardView kv;

	@Before
	public void start() {
		KeyClicks.played.clear();
		// SoundFeedback keeps its first context's audio service; this app's is the one to hear.
		ReflectionHelpers.setStaticField(SoundFeedback.class, "instance", null);
	}

	void startIme(String keySound, String vibrate) {
		// commit() writes synchronously, so the values are in place before the ImeHost constructor
		// creates and starts GBIme.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_sound", keySound).putString("vibrate", vibrate).commit();
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		kv = host.keyboardView();
	}

	static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Matches on the first code only; an AssertionError names the missing code so the test fails
	 * clearly.
	 */
	static Key key(KeyboardView view, int code) {
		for (Key k : view.getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				return k;
			}
		}
		throw new AssertionError("no key " + code);
	}

	static void tap(KeyboardView view, int code) {
		Key k = key(view, code);
		ImeHost.touch(view, k.keyX + k.width / 2, k.keyY + k.height / 2);
	}

	/** Holds the key for hold ms; a move by (dx, dy) makes it a fling of 100 ms. */
	void press(int code, int hold, int dx, int dy) {
		Key k = key(kv, code);
		long t = SystemClock.uptimeMillis();
		float x = k.keyX + k.width / 2, y = k.keyY + k.height / 2;
		kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves are sent only for a swipe, in four 25 ms steps ending at (dx, dy); dx 300 gives x
		// offsets 75, 150, 225 and 300.
		for (int i = 1; i <= 4 && dx + dy != 0; i++) {
			kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		// Runs every main-looper task due within hold ms, such as the long-press or repeat timers,
		// while the finger is still down.
		idleFor(hold);
		kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ImeHost.idle();
	}

	/** The popup keyboard a long press opened, null when none. */
	KeyboardView longPress(int code) {
		press(code, 600, 0, 0);
		// A non-null popupKeyboard field means a popup is open; a pick or an outside touch sets it
		// back to null.
		PopupWindow popup = ReflectionHelpers.getField(kv, "popupKeyboard");
		return popup == null ? null : (KeyboardView) popup.getContentView();
	}

	@Test
	public void longPressPopupPickCommitsAndCloses() {
		startIme("0", "0");
		KeyboardView popup = longPress('e');
		assertTrue(popup.isShown());
		assertEquals("", host.text());
		tap(popup, '3');
		assertEquals("3", host.text());
		assertNull(ReflectionHelpers.getField(kv, "popupKeyboard"));
	}

	@Test
	public void popupPicksCommitAndAKeyWithoutPopupTypesItself() {
		startIme("0", "0");
		// 0xE9 is é on the e popup and ? is on the . popup; both picks commit, in order.
		tap(longPress('e'), 0xE9);
		tap(longPress('.'), '?');
		assertEquals("\u00e9?", host.text());
		// A touch on the keyboard while the popup is open only closes it.
		assertTrue(longPress('o') != null);
		host.tap('d');
		assertNull(ReflectionHelpers.getField(kv, "popupKeyboard"));
		// d has no popup, so the long press types d instead.
		assertNull(longPress('d'));
		assertEquals("\u00e9?d", host.text());
	}

	@Test
	public void shiftedPopupShowsAndCommitsItsShiftedCharacters() {
		startIme("0", "0");
		// 65507 is the shift code, the same one ImeHost.type sends for "shift".
		host.tap(65507);
		KeyboardView popup = longPress('o');
		assertEquals("\u00d2", key(popup, 0xD2).text);
		tap(popup, 0xD2);
		assertEquals("\u00d2", host.text());
	}

	@Test
	public void swipesStepKeyboardTypeAndSwipeDownHides() {
		startIme("0", "0");
		// An array so the anonymous ops class can count hide requests.
		final int[] hides = new int[1];
		InputMethodPrivilegedOperations ops = ReflectionHelpers.getField(host.ime, "mPrivOps");
		// The system's side of requestHideSelf.
		ops.set(new IInputMethodPrivilegedOperations.Default() {
			@Override
			public void hideMySoftInput(ImeTracker.Token token, int flags, int reason, AndroidFuture future) {
				hides[0]++;
				future.complete(null);
			}
		});
		List types = host.ime.getKeyboardTypes();
		// A 300 px right fling steps to the next keyboard type; a second one reaches the 9-key
		// alphabet mode.
		press('g', 0, 300, 0);
		assertEquals(types.get(1), InputMethodSwitcher.getKeyboardType());
		press('g', 0, 300, 0);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof Alphabet9Mode);
		// The 9-key layout has a 5 key; a left fling on it steps back to types.get(1).
		press('5', 0, -300, 0);
		assertEquals(types.get(1), InputMethodSwitcher.getKeyboardType());
		assertEquals(0, hides[0]);
		// A downward fling hides the IME rather than changing the type.
		press('g', 0, 0, 300);
		assertEquals(1, hides[0]);
		// Left of the first type wraps round to handwriting.
		press('g', 0, -300, 0);
		press('g', 0, -300, 0);
		assertTrue(InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod);
		// No swipe commits any text.
		assertEquals("", host.text());
	}

	@Test
	public void previewShowsAndHidesAndDeleteRepeatsWhileHeld() {
		startIme("0", "0");
		press('h', 0, 0, 0);
		assertEquals("h", kv.previewView.getText().toString());
		assertEquals(View.VISIBLE, kv.previewView.getVisibility());
		// The preview hides by itself within 100 ms of the release.
		idleFor(100);
		assertEquals(View.INVISIBLE, kv.previewView.getVisibility());
		host.type("e l l o");
		// Held 520 ms: repeats at 400, 450 and 500 ms, none on release.
		press(65504, 520, 0, 0);
		// Idling after the release shows that no further repeats come: "hello" loses three
		// characters and leaves "he".
		idleFor(200);
		assertEquals("he", host.text());
	}

	@Test
	public void keySoundAndVibrationBySettings() {
		startIme("2", "2");
		host.tap('a');
		// Level "2" gives one click at volume 0.4 and a 30 ms vibration.
		assertEquals(Arrays.asList(0.4f), KeyClicks.played);
		assertEquals(30, shadowOf(host.ime.vibrator).getMilliseconds());
	}

	@Test
	public void levelZeroIsSilentAndSystemSoundFollowsTheRingVolume() {
		startIme("0", "0");
		host.tap('a');
		assertTrue(KeyClicks.played.isEmpty());
		assertEquals(0, shadowOf(host.ime.vibrator).getMilliseconds());
		AudioManager audio = host.ime.getSystemService(AudioManager.class);
		// With sound_system on, the click volume follows the ring stream: 5 over the stream's
		// maximum, less 0.1. The earlier silent tap recorded nothing, so this tap's click is
		// get(0).
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putBoolean("sound_system", true).commit();
		host.tap('a');
		assertEquals(5f / audio.getStreamMaxVolume(AudioManager.STREAM_RING) - 0.1f, KeyClicks.played.get(0), 1e-6);
	}

	@Test
	public void silentRingerPlaysNoClickUntilTheNextFieldHearsItOn() {
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// Set before the IME starts, so the first field already sees a silent ringer.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		startIme("2", "0");
		host.tap('a');
		assertTrue(KeyClicks.played.isEmpty());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Starting the next field makes the IME see the normal ringer, so the following tap plays
		// its 0.4 click.
		host.nextField(InputType.TYPE_CLASS_TEXT);
		host.tap('a');
		assertEquals(Arrays.asList(0.4f), KeyClicks.played);
	}
}
