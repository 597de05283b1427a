/*
 * Types the space-separated key names of the keys system property into a text field, prints the
 * editor text and renders the IME to target/ime.png, which native graphics mode makes drawable.
 */
package com.oblaren.gbime.alph;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The README's start command: the IME in its host, the keys of -Dkeys tapped on its keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartImeTest {

	@Test
	public void typesTheGivenKeys() throws Exception {
		String keys = System.getProperty("keys", "h e l l o space");
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		host.type(keys);
		System.out.println("editor: \"" + host.text() + "\"");
		host.writePng("target/ime.png");
		// Only the default keys are checked, as the text they must give is known.
		if (System.getProperty("keys") == null) {
			assertEquals("hello ", host.text());
		}
	}
}
