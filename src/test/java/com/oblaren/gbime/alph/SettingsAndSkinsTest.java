/*
 * Exercises the settings activity's preferences and skin packages, then the IME's start while its
 * keyboard registry is still loading. tap() finds a preference row by key on the real
 * PreferenceScreen and clicks it, then uses open() and click() from MenusAndLanguagesTest for the
 * dialog that follows. Settings changed there show up in the next field the host starts. The skin
 * test builds a real resource package with aapt, installs it in the shadow package manager and
 * checks that lookups take the skin's values first and the app's for the rest.
 */
package com.oblaren.gbime.alph;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.alph.ta.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.oblaren.gbime.alph.InputMethodSwitcher.getActiveInputMethod;
import static com.oblaren.gbime.alph.MenusAndLanguagesTest.click;
import static com.oblaren.gbime.alph.MenusAndLanguagesTest.open;
import static com.oblaren.gbime.alph.MenusAndLanguagesTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings screen and skins, and start-up loading: from the IME's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsAndSkinsTest {

	/**
	 * Package name of the built skin: the manifest, the PackageInfo and the saved skin type all
	 * use it.
	 */
	private static final String SKIN = "com.oblaren.gbime.alph.skins.blue";

	/**
	 * A fresh directory per test for the skin sources and APK, removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Taps the preference's row; a list preference then shows its dialog. */
	static AlertDialog tap(SettingsActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Matches the key over the root adapter's flattened rows and clicks each match by its
		// position.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		// Idling lets the dialog show before open() reads it.
		ImeHost.idle();
		// The prediction preference opens no dialog, so it returns null; for every other key
		// open() fails unless a dialog shows.
		return key.equals(Settings.KEY_PREDICTION) ? null : open(null, 0);
	}

	@Test
	public void settingsScreenChangesTheNextField() {
		ImeHost host = start();
		List<String> switched = host.grantPrivilegedOps();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		AlertDialog types = tap(settings, Settings.KEY_KEYBOARD_TYPE);
		// The settings list has Default ahead of the types, so index 2 is AZERTY, where the IME's
		// own dialog had it at 1.
		assertArrayEquals(new String[] { "Default", "QWERTY", "AZERTY", "T9" }, shadowOf(types).getItems());
		click(types, 2);
		tap(settings, Settings.KEY_PREDICTION);
		// Vibrate item 2 is the choice that later gives a 30 ms vibration on a keypress.
		click(tap(settings, Settings.KEY_VIBRATE), 2);
		AlertDialog langs = tap(settings, Settings.KEY_LANGUAGES);
		// Item 1, Arabic, is toggled off in the multi-choice list; the positive button then saves
		// the set.
		shadowOf(langs).clickOnItem(1);
		click(langs, BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "en", "ru" }, Settings.getLanguagesArray());
		// At least one language stays enabled.
		Preference languages = settings.findPreference(Settings.KEY_LANGUAGES);
		// Calling the listener with an empty set returns false, so that value is rejected.
		assertFalse(languages.getOnPreferenceChangeListener().onPreferenceChange(languages, new HashSet()));

		// The new field reads the changed settings: AZERTY, input mode 7 and the chosen vibration.
		host.nextField(InputType.TYPE_CLASS_TEXT);
		assertEquals("AZERTY", ((AbstractGBKeyboard) host.keyboardView().getKeyboard()).getName());
		assertEquals(7, getActiveInputMethod().getInputMode());
		host.type("a");
		// The vibrator shadow records the duration of the last vibration.
		assertEquals(30, shadowOf(host.ime.vibrator).getMilliseconds());
		// Arabic is off: the language key goes on to Russian, another package's.
		host.tap(65523);
		assertEquals(Arrays.asList("com.oblaren.gbime.ru/.GBIme"), switched);
	}

	/** Builds and installs a skin package with the tool that builds the app's resources. */
	private void installSkin() throws Exception {
		File dir = tmp.newFolder();
		// Files.writeString needs the folder to exist before it writes the values file.
		new File(dir, "res/values").mkdirs();
		Files.writeString(dir.toPath().resolve("AndroidManifest.xml"), "<manifest package=\"" + SKIN + "\"/>");
		// The skin defines only these four resources; any other lookup must fall back to the app.
		Files.writeString(dir.toPath().resolve("res/values/skin.xml"), "<resources><string name=\"SkinEntries\">Blue</string>"
				+ "<color name=\"keyboard_text_color\">#FF0000FF</color><drawable name=\"keyboard_key_bg\">#FF0000FF</drawable>"
				+ "<integer name=\"candidate_arrow_alpha_disabled\">9</integer></resources>");
		String apk = dir + "/skin.apk";
		// aapt must be on the PATH and the framework resource APK at this path; a nonzero exit
		// fails the test.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk).inheritIO().start().waitFor());
		PackageInfo pi = new PackageInfo();
		pi.packageName = SKIN;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = SKIN;
		// The package's resources are read from the APK named here.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk;
		// Blue in the skin list is the SkinEntries string of this package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	@Test
	public void chosenSkinIsSavedAppliedThenTheProcessExits() throws Exception {
		installSkin();
		SkinResources.context = null; // kept from an earlier test's IME
		ImeHost host = start();
		// The skin list has Default first, so item 1 is the installed package.
		AlertDialog skins = tap(Robolectric.buildActivity(SettingsActivity.class).setup().get(), Settings.KEY_SKIN_TYPE);
		assertArrayEquals(new String[] { "Default", "Blue" }, shadowOf(skins).getItems());
		click(skins, 1);
		assertEquals(SKIN, Settings.getSkinType());
		// Refreshed at once: new views; the skin's resources first, the app's for what it lacks.
		assertNotSame(host.inputView, host.ime.getWindow().getWindow().getDecorView().findViewById(R.id.keyboard));
		assertEquals(0xFF0000FF, SkinResources.getColor("keyboard_text_color"));
		assertEquals(0xFF0000FF, ((ColorDrawable) SkinResources.getDrawable("keyboard_key_bg")).getColor());
		assertEquals(9, SkinResources.getInteger("candidate_arrow_alpha_disabled"));
		// The enabled alpha and the function-key colour are missing from the skin, so these values
		// come from the app.
		assertEquals(255, SkinResources.getInteger("candidate_arrow_alpha_enabled"));
		assertEquals(0xFF0D2B5C, SkinResources.getColor("key_textColor_function"));
		// The process is not killed at once, only after a second of main-looper time.
		assertFalse(ShadowProcess.wasKilled(GBIme.getProcessId()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowProcess.wasKilled(GBIme.getProcessId()));
	}

	@Test
	public void keyboardAskedForWhileLoadingShowsWhenLoadingEnds() {
		ImeHost host;
		// While the test holds the registry the loading thread waits; the IME starts all the same.
		synchronized (KeyboardRegistry.class) {
			host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE, false);
			// Inside the lock the IME reports load state 1, shows the initializing toast and has
			// no keyboard yet.
			assertEquals(1, host.ime.getLoadState());
			assertEquals(host.ime.getString(R.string.ime_initializing), ShadowToast.getTextOfLatestToast());
			assertNull(host.keyboardView().getKeyboard());
		}
		// Polls for up to 30 s of wall time: the loading thread runs for real, so the test both
		// advances the main looper and sleeps to give it time.
		long end = System.currentTimeMillis() + 30000;
		while (host.keyboardView().getKeyboard() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			SystemClock.sleep(50);
		}
		// Load state 2 after loading, and the keyboard shown is then the active method's.
		assertEquals(2, host.ime.getLoadState());
		assertSame(getActiveInputMethod().getKeyBoard(), host.keyboardView().getKeyboard());
	}
}
