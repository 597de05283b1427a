/*
 * Robolectric tests of helpers outside the keyboard: default input method detection, install
 * intents and shell commands, string lookup by name, byte files, the app-files store, word checks
 * and the engine's symbol table. Files are made under the test application's files directory.
 */
package com.oblaren;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.oblaren.gbime.alph.R;
import com.oblaren.gbime.alph.util.FileUtil;
import com.oblaren.gbime.alph.util.ResourceUtil;
import com.oblaren.gbime.alph.util.WordUtil;
import com.oblaren.gbime.engine.ImeSymbolTable;
import com.oblaren.ime.InputMethodChecker;
import com.oblaren.install.AppInstaller;
import com.oblaren.resources.ResourceStrings;
import com.oblaren.storage.AppFilesStore;
import com.oblaren.storage.FileCopyListener;
import com.oblaren.storage.FileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import static org.junit.Assert.*;

/** Public calls outside the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void defaultImeInstallerAndStrings() throws Exception {
		String pkg = app.getPackageName();
		// With no secure setting stored the check fails, a component of another package still
		// fails, and one under this package passes.
		assertFalse(InputMethodChecker.isDefaultInputMethod(app, pkg));
		String ime = Settings.Secure.DEFAULT_INPUT_METHOD;
		Settings.Secure.putString(app.getContentResolver(), ime, "com.other/.Ime");
		assertFalse(InputMethodChecker.isDefaultInputMethod(app, pkg));
		Settings.Secure.putString(app.getContentResolver(), ime, pkg + "/.GBIme");
		assertTrue(InputMethodChecker.isDefaultInputMethod(app, pkg));

		Intent market = AppInstaller.marketIntent(app, "com.x");
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.x", market.getAction() + " " + market.getData());
		// A file outside /data keeps its mode.
		File apk = new File(app.getFilesDir(), "a.apk");
		apk.createNewFile();
		Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
		Intent install = AppInstaller.apkInstallIntent(apk.getPath());
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
		assertEquals("application/vnd.android.package-archive file://" + apk + " " + Intent.FLAG_ACTIVITY_NEW_TASK,
				install.getType() + " " + install.getData() + " " + install.getFlags());
		assertTrue(AppInstaller.isPackageInstalled(app, pkg));
		assertFalse(AppInstaller.isPackageInstalled(app, "com.absent"));

		// stderr, a newline, then stdout; "" when the command cannot start.
		String missing = apk.getPath() + ".none";
		String out = AppInstaller.runCommand(new String[] { "ls", apk.getPath(), missing });
		// ls reports the missing path on stderr and lists the existing one on stdout, so the
		// output opens with "ls: " and ends with the path.
		assertTrue(out, out.startsWith("ls: ") && out.contains(missing) && out.endsWith("\n" + apk.getPath() + "\n"));
		assertEquals("", AppInstaller.runCommand(new String[] { "/no/such/command" }));

		// Names are looked up among the app's strings; unknown and empty names both give null.
		assertEquals("Go", ResourceStrings.getStringByName(app, "return_go"));
		assertNull(ResourceStrings.getStringByName(app, "no_such_string"));
		assertNull(ResourceStrings.getStringByName(app, ""));
	}

	@Test
	public void fileAndResourceBytes() {
		String path = new File(app.getFilesDir(), "b.bin").getPath();
		assertTrue(FileUtil.writeBytes(path, new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.readBytes(path));
		assertTrue(FileUtil.writeBytes(path, new byte[0]));
		// An empty file reads back as null, not as an empty array, and so does a missing one.
		assertNull(FileUtil.readBytes(path));
		assertNull(FileUtil.readBytes(path + ".none"));
		// The parent here is the regular file b.bin, so the write fails.
		assertFalse(FileUtil.writeBytes(path + "/sub", new byte[1]));

		byte[] png = ResourceUtil.readRawResource(app.getResources(), R.drawable.cap_icon);
		// Bytes 1 to 3 of any PNG file spell PNG, per the PNG signature; id 0 gives null.
		assertEquals("PNG", new String(png, 1, 3));
		assertNull(ResourceUtil.readRawResource(app.getResources(), 0));
	}

	@Test
	public void fileStoreOnAppFiles() {
		AppFilesStore store = new AppFilesStore(app);
		String base = app.getFilesDir().getAbsolutePath();
		assertEquals(base + "/d/f", store.joinPath("d", "f"));
		assertEquals(base + "/f", store.joinPath("", "f"));
		assertTrue(store.makeDir("d"));
		assertFalse(store.makeDir("d"));
		String f = store.joinPath("d", "f");
		String g = store.joinPath("d", "g");
		assertTrue(FileStore.createFile(f));
		assertFalse(FileStore.createFile(f));
		// Only the first count bytes are appended: 3 of "abcxyz" gives "abc", then "de" makes
		// "abcde".
		assertTrue(FileStore.appendBytes(f, "abcxyz".getBytes(), 3));
		assertTrue(FileStore.appendBytes(f, "de".getBytes(), 2));

		final StringBuilder log = new StringBuilder();
		assertTrue(FileStore.copyFile(f, g, 2, new FileCopyListener() {
			public void onStart() { log.append('<'); }
			public void onProgress(long n) { log.append(n); }
			public void onFinish() { log.append('>'); }
		}));
		// With chunk size 2 over five bytes, progress reports each chunk's size (2, 2, 1), not a
		// running total.
		assertEquals("<221>", log.toString());
		assertArrayEquals("abcde".getBytes(), FileUtil.readBytes(g));
		assertFalse(FileStore.copyFile(f + "x", g, 2, null));

		assertFalse(FileStore.deleteFile(store.joinPath("d", null)));
		assertTrue(FileStore.deleteFile(g));
		assertFalse(FileStore.deleteFile(g));

		ShadowStatFs.registerStats(base, 2000000, 1000000, 1000000);
		// Robolectric's ShadowStatFs uses 4096-byte blocks, so 1000000 available blocks × 4096 =
		// 4096000000 bytes.
		assertEquals(4096000000L, store.getAvailableSpace());
		FileStore none = new FileStore() {
			public String getBasePath() { return null; }
		};
		// A store with a null base path, as SecureFileStore gives with no card, reports -1 space
		// and null paths.
		assertEquals(-1, none.getAvailableSpace());
		assertNull(none.joinPath("d", "f"));
	}

	@Test
	public void wordChecksAndSymbolTable() {
		assertTrue(WordUtil.isWordLike("don't"));
		assertFalse(WordUtil.isWordLike("abc1") || WordUtil.isWordLike("1abc") || WordUtil.isWordLike(""));
		assertTrue(WordUtil.isWordLike("a".repeat(31)));
		// 31 letters pass and 32 fail, so 31 is the longest word accepted.
		assertFalse(WordUtil.isWordLike("a".repeat(32)));
		// 2 when all letters are upper, 1 when only the first is; digits alone give 2 and null
		// gives 0.
		assertEquals("2 1 0 2 0", WordUtil.getCaseType("ABC") + " " + WordUtil.getCaseType("Abc") + " "
				+ WordUtil.getCaseType("aBc") + " " + WordUtil.getCaseType("12") + " " + WordUtil.getCaseType(null));

		assertEquals(KeyEvent.KEYCODE_0 + " " + KeyEvent.KEYCODE_Z + " " + KeyEvent.KEYCODE_ENTER + " 65",
				ImeSymbolTable.toKeyCode('0') + " " + ImeSymbolTable.toKeyCode('z') + " "
				+ ImeSymbolTable.toKeyCode(65506) + " " + ImeSymbolTable.toKeyCode('A'));
		// Emoticons 65488.., URL parts 65472.., keypad operators: no text.
		assertEquals(":-$ :-* null wap. blog. null null", ImeSymbolTable.getSymbol(65488) + " "
				+ ImeSymbolTable.getSymbol(65496) + " " + ImeSymbolTable.getSymbol(65497) + " "
				+ ImeSymbolTable.getSymbol(65472) + " " + ImeSymbolTable.getSymbol(65480) + " "
				+ ImeSymbolTable.getSymbol(65481) + " " + ImeSymbolTable.getSymbol(65440));
		assertTrue(ImeSymbolTable.isMappedCode(65280) && ImeSymbolTable.isMappedCode(65423));
		// The mapped range is 65280 to 65423 inclusive.
		assertFalse(ImeSymbolTable.isMappedCode(65279) || ImeSymbolTable.isMappedCode(65424));
		assertTrue(ImeSymbolTable.isKeypadDigit(65471) && !ImeSymbolTable.isKeypadDigit(65472));
	}
}
