package com.oblaren.gbime.alph;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: creates GBIme, binds it to an EditText's input connection
 * and EditorInfo, shows its input view and candidate bar, and taps keys on the keyboard view.
 */
public final class ImeHost {

	public final GBIme ime;
	public final EditText editor;
	public View inputView;
	public View candidatesView;

	public ImeHost(int inputType, int imeOptions) {
		this(inputType, imeOptions, true);
	}

	/**
	 * With waitForLoad false the field starts while the IME still loads its keyboards.
	 */
	public ImeHost(int inputType, int imeOptions, boolean waitForLoad) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		editor = new EditText(activity);
		editor.setInputType(inputType);
		editor.setImeOptions(imeOptions);
		activity.setContentView(editor);
		editor.requestFocus();

		ime = Robolectric.setupService(GBIme.class);
		for (int i = 0; waitForLoad && i < 200 && ime.getLoadState() != 2; i++) {
			idle();
			SystemClock.sleep(10);
		}
		EditorInfo info = new EditorInfo();
		InputConnection ic = editor.onCreateInputConnection(info);
		// What the system does: hand the IME its window token, start the input, show the window.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
				ClassParameter.from(IBinder.class, new Binder()));
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
				ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		ReflectionHelpers.setField(ime, "mShowInputRequested", true);
		ime.showWindow(true);
		idle();
		View decor = ime.getWindow().getWindow().getDecorView();
		inputView = decor.findViewById(R.id.keyboard);
		candidatesView = decor.findViewById(R.id.candidates);
		idle();
	}

	/**
	 * Gives the editor's window the focus it has on a device, so key events the IME sends
	 * (delete, enter, cursor moves) reach the field.
	 */
	public ImeHost focusWindow() {
		editor.getViewRootImpl().windowFocusChanged(true);
		idle();
		return this;
	}

	/**
	 * The user moves to another field: the editor takes this input type and the IME starts a new
	 * input on it, as the host does.
	 */
	public void nextField(int inputType) {
		editor.setInputType(inputType);
		EditorInfo info = new EditorInfo();
		InputConnection ic = editor.onCreateInputConnection(info);
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
				ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		idle();
		inputView = ime.getWindow().getWindow().getDecorView().findViewById(R.id.keyboard);
	}

	/**
	 * Hands the IME the privileged operations the system gives it when it binds; returns the list
	 * of input method ids the IME then switches the system to.
	 */
	public List<String> grantPrivilegedOps() {
		final List<String> switched = new ArrayList<>();
		Object ops = Proxy.newProxyInstance(IInputMethodPrivilegedOperations.class.getClassLoader(),
				new Class<?>[] { IInputMethodPrivilegedOperations.class }, (proxy, method, args) -> {
					if (method.getName().equals("setInputMethod")) {
						switched.add((String) args[0]);
					}
					for (int i = 0; args != null && i < args.length; i++) {
						if (args[i] instanceof AndroidFuture) {
							((AndroidFuture) args[i]).complete(null);
						}
					}
					return null;
				});
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mPrivOps"), "set",
				ClassParameter.from(IInputMethodPrivilegedOperations.class, ops));
		return switched;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public GBKeyboardView keyboardView() {
		return (GBKeyboardView) inputView;
	}

	/**
	 * Taps the key with this code at its centre.
	 */
	public void tap(int code) {
		for (Key key : keyboardView().getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				touch(keyboardView(), key.keyX + key.width / 2, key.keyY + key.height / 2);
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	public static void touch(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Keys by name: a character, or space, enter, delete, shift.
	 */
	public void type(String keys) {
		for (String k : keys.trim().split("\\s+")) {
			tap(k.equals("space") ? 65505 : k.equals("enter") ? 65506 : k.equals("delete") ? 65504
					: k.equals("shift") ? 65507 : k.charAt(0));
		}
	}

	public String text() {
		return editor.getText().toString();
	}

	public void writePng(String path) throws IOException {
		View decor = ime.getWindow().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
