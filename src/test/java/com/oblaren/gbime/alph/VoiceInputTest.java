/*
 * Checks the voice key's popup against Robolectric's shadow SpeechRecognizer: ready, listening
 * with level icons, processing, results committed to the field, errors with retry, and closing.
 * start() can install the recognizer package before the host is built, so the voice key opens
 * either the recognition window or the install prompt. voiceKey() taps the key and takes the
 * newest window from WindowManagerGlobal. listener() reaches the IME's VoiceRecognitionListener
 * inside the shadow, and its owner field leads back to the popup, so tests can call the callbacks
 * directly.
 */
package com.oblaren.gbime.alph;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice key opens the recognition window (or the install prompt) over the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceInputTest {

	/**
	 * Set by start() for the helpers; JUnit builds a new instance for each test, so each test has
	 * its own host.
	 */
	private ImeHost host;

	private View start(boolean installed) {
		if (installed) {
			// Installing this package name gives the recognition window; without it the voice key
			// opens the install prompt.
			PackageInfo info = new PackageInfo();
			info.packageName = "com.google.android.voicesearch";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		return voiceKey();
	}

	/** Taps the voice key; gives the window it opened. */
	private View voiceKey() {
		host.tap(65530);
		// The last view in the window list is the newest window, so this must run right after the
		// tap.
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		return views.get(views.size() - 1);
	}

	/**
	 * The latest recognizer created, so after a retry or a new window it follows the new one.
	 */
	private static ShadowSpeechRecognizer recognizer() {
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	private static VoiceRecognitionListener listener() {
		// getState and recognitionListener are private in the shadow, so reflection reaches the
		// listener the IME registered.
		Object state = ReflectionHelpers.callInstanceMethod(recognizer(), "getState");
		return ReflectionHelpers.getField(state, "recognitionListener");
	}

	private static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** True when the window's icon shows the drawable of this resource. */
	private static boolean icon(View window, int drawableId) {
		ImageView icon = window.findViewById(R.id.voice_icon);
		// Drawables loaded from one resource share a constant state, so this compares by resource;
		// the icon must also be visible.
		return icon.getVisibility() == View.VISIBLE && icon.getDrawable().getConstantState()
				== RuntimeEnvironment.getApplication().getResources().getDrawable(drawableId).getConstantState();
	}

	private static int visibility(View window, int id) {
		return window.findViewById(id).getVisibility();
	}

	/**
	 * The texts go under RESULTS_RECOGNITION in the given order.
	 */
	private static Bundle results(String... texts) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
		return bundle;
	}

	@Test
	public void speaksAWordIntoTheField() {
		View window = start(true);
		VoiceSearchPopup popup = listener().owner;
		assertTrue(popup.isShowing());
		// The popup window is as tall as the keyboard view.
		assertEquals(host.inputView.getHeight(), window.getHeight());
		assertEquals(string(R.string.voice_ready), text(window, R.id.voice_ready_text));
		assertTrue(icon(window, R.drawable.voice_logo_blue));
		assertEquals(View.GONE, visibility(window, R.id.retry_button));
		String lang = InputMethodSwitcher.getCurrentLang().getLocaleName();
		assertNotNull(lang);
		// The recognizer is asked for the current language's locale name.
		assertEquals(lang, recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		listener().onBeginningOfSpeech();
		assertEquals(string(R.string.voice_listening), text(window, R.id.voice_ready_text));
		// Each RMS level shows the next level icon: 0.5 gives 01, 5 gives 02, 12.5 gives 03 and 25
		// gives 04.
		float[] levels = { 0.5f, 5f, 12.5f, 25f };
		int[] icons = { R.drawable.voice_logo_01, R.drawable.voice_logo_02, R.drawable.voice_logo_03,
				R.drawable.voice_logo_04 };
		for (int i = 0; i < levels.length; i++) {
			recognizer().triggerOnRmsChanged(levels[i]);
			assertTrue(icon(window, icons[i]));
		}
		// End of speech hides the icon and shows the progress bar.
		recognizer().triggerOnEndOfSpeech();
		assertEquals(string(R.string.voice_end_of_speech), text(window, R.id.voice_ready_text));
		assertEquals(View.VISIBLE, visibility(window, R.id.progress_bar));
		assertEquals(View.GONE, visibility(window, R.id.voice_icon));

		// Of "hello" and "hallo" the first is committed with a trailing space; the popup then
		// closes and the recognizer is destroyed.
		recognizer().triggerOnResults(results("hello", "hallo"));
		ImeHost.idle();
		assertEquals("hello ", host.text());
		assertFalse(popup.isShowing());
		assertTrue(recognizer().isDestroyed());
	}

	@Test
	public void errorsShowTheirTextAndRetryOrRestart() {
		View window = start(true);
		// getErrorMessage's table, by code: 2 is no match, codes past the table give the default text.
		// (Its order is the IME's own; SpeechRecognizer's ERROR_* names differ for 2, 3, 4, 7, 9.)
		int[][] table = { { 1, R.string.voice_network_timeout }, { 2, R.string.voice_no_match },
				{ 3, R.string.voice_recognition_busy }, { 4, R.string.voice_network_error },
				{ 5, R.string.voice_client_error }, { 6, R.string.voice_speech_timeout },
				{ 7, R.string.voice_server_error }, { 9, R.string.voice_too_much_speech },
				{ 10, R.string.voice_default_error }, { 12, R.string.voice_default_error } };
		// Each error shows its text, the error icon and the retry button, whatever was shown
		// before it.
		for (int[] row : table) {
			recognizer().triggerOnError(row[0]);
			assertEquals(string(row[1]), text(window, R.id.voice_ready_text));
			assertTrue(icon(window, R.drawable.voice_logo_05));
			assertEquals(View.VISIBLE, visibility(window, R.id.retry_button));
		}
		// Retry: listening again in a reset window.
		Intent before = recognizer().getLastRecognizerIntent();
		window.findViewById(R.id.retry_button).performClick();
		ImeHost.idle();
		assertEquals(string(R.string.voice_ready), text(window, R.id.voice_ready_text));
		assertTrue(icon(window, R.drawable.voice_logo_blue));
		assertEquals(View.GONE, visibility(window, R.id.retry_button));
		assertTrue(before != recognizer().getLastRecognizerIntent());
		// Busy: restarts by itself, no error shown.
		before = recognizer().getLastRecognizerIntent();
		// ERROR_RECOGNIZER_BUSY is the platform's code 8, which is not in the table above.
		recognizer().triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
		ImeHost.idle();
		assertTrue(before != recognizer().getLastRecognizerIntent());
		assertEquals(string(R.string.voice_ready), text(window, R.id.voice_ready_text));
		assertEquals(View.GONE, visibility(window, R.id.retry_button));
	}

	@Test
	public void resultSpacingAndClosing() {
		View window = start(true);
		// "a" and then "b2" are committed with no space added, giving "ab2".
		recognizer().triggerOnResults(results("a"));
		voiceKey();
		recognizer().triggerOnResults(results("b2"));
		assertEquals("ab2", host.text());
		// A word being typed is committed before the spoken one.
		host.type("c");
		voiceKey();
		// "dd" follows the committed c and gets a trailing space: "ab2cdd ".
		recognizer().triggerOnResults(results("dd"));
		assertEquals("ab2cdd ", host.text());

		// Cancel and back close the window and release the recognizer.
		window = voiceKey();
		VoiceSearchPopup popup = listener().owner;
		window.findViewById(R.id.cancel_button).performClick();
		assertFalse(popup.isShowing());
		assertTrue(recognizer().isDestroyed());
		window = voiceKey();
		popup = listener().owner;
		// The popup's root is two levels above the status text; it must hold focus to receive the
		// back key.
		View root = (View) window.findViewById(R.id.voice_ready_text).getParent().getParent();
		root.requestFocus();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());
		assertTrue(recognizer().isDestroyed());
	}

	@Test
	public void installPromptChecksStorage() throws Exception {
		View window = start(false);
		// The install prompt has no status text, which tells it apart from the recognition window.
		assertNull(window.findViewById(R.id.voice_ready_text));
		window.findViewById(R.id.install_cancel_button).performClick();
		assertFalse(window.isAttachedToWindow());

		// No storage, then too little space: closes with the toast.
		File dir = Environment.getExternalStorageDirectory();
		// Removed storage, then mounted storage with 2048 available blocks, both end with the same
		// toast and start no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		voiceKey().findViewById(R.id.ok_button).performClick();
		assertEquals(string(R.string.operation_is_not_allowed), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(dir, 100000, 2048, 2048);
		voiceKey().findViewById(R.id.ok_button).performClick();
		assertEquals(string(R.string.operation_is_not_allowed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Enough space: the bundled installer is copied and handed to the package installer.
		ShadowToast.reset();
		// With 50000 available blocks the asset is copied and handed to the package installer.
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		voiceKey().findViewById(R.id.ok_button).performClick();
		File apk = new File(dir, "WinguoDownload/winguo/GoogleVoice.apk");
		byte[] asset = new byte[4096];
		// The asset is read once into 4096 bytes and compared over the n bytes read.
		int n = RuntimeEnvironment.getApplication().getAssets().open("GoogleVoice.mp3").read(asset);
		assertArrayEquals(Arrays.copyOf(asset, n), Files.readAllBytes(apk.toPath()));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + apk.getPath(), intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// Success shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
