/*
 * Exercises InputConnectionHelper's word lookups and SelectionUtil's selection, clipboard and
 * cursor commands through an EditText that ImeHost binds to the IME. The helpers are called
 * statically and act on the bound field, so each test first builds its field with field().
 * ImeHost.idle() runs after each edit, so that posted changes land before the selection or text is
 * read.
 */
package com.oblaren.gbime.alph;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * InputConnectionHelper and SelectionUtil on the field GBIme is bound to. Cursor moves
 * need the field's real text layout, hence native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingHelpersTest {

	/** An IME bound to a field holding text, the cursor at pos. */
	private static ImeHost field(String text, int pos) {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0).focusWindow();
		host.editor.setText(text);
		host.editor.setSelection(pos);
		ImeHost.idle();
		return host;
	}

	private static String selection(ImeHost host) {
		return host.editor.getSelectionStart() + "," + host.editor.getSelectionEnd();
	}

	private static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip. This throws if nothing was ever copied.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void wordsAndSelectionOnTheField() {
		ImeHost host = field("one two three", 6);
		// In "one two three" with the cursor at 6, the word before is "tw", the word after is "o"
		// and the word around is "two".
		assertEquals("tw", InputConnectionHelper.getWordBeforeCursor());
		assertEquals("o", InputConnectionHelper.getWordAfterCursor());
		assertEquals("two", InputConnectionHelper.getWordAroundCursor());
		assertTrue(SelectionUtil.toggleSelecting());
		SelectionUtil.moveRight();
		SelectionUtil.moveRight();
		ImeHost.idle();
		// Two moves right from 6 extend the selection to 8, covering "o ".
		assertEquals("6,8", selection(host));
		assertTrue(SelectionUtil.cut());
		ImeHost.idle();
		assertFalse(SelectionUtil.isSelecting());
		// Cutting "o " joins "one tw" and "three".
		assertEquals("one twthree", host.text());
		assertTrue(SelectionUtil.collapseToEnd());
		assertTrue(SelectionUtil.paste());
		ImeHost.idle();
		// The cut "o " is pasted at the end after collapsing there.
		assertEquals("one twthreeo ", host.text());
	}

	@Test
	public void notWordLikeGivesNothing() {
		field("ab1 x2", 4);
		// At 4 in "ab1 x2", the neighboring runs mix letters and digits, so both lookups give an
		// empty string.
		assertEquals("", InputConnectionHelper.getWordBeforeCursor());
		assertEquals("", InputConnectionHelper.getWordAfterCursor());
	}

	@Test
	public void selectAllCopyDeleteAll() {
		ImeHost host = field("hello world", 3);
		assertTrue(SelectionUtil.selectAll());
		assertTrue(SelectionUtil.isSelecting());
		assertEquals("0,11", selection(host));
		assertTrue(SelectionUtil.copy());
		ImeHost.idle();
		assertEquals("hello world", clip());
		// Copying ends the selection with the cursor at 11, the text's end.
		assertEquals("11,11", selection(host));
		assertTrue(SelectionUtil.deleteAll());
		ImeHost.idle();
		assertEquals("", host.text());
		// In an empty field, there is nowhere to collapse to, so the call answers false.
		assertFalse(SelectionUtil.collapseToEnd());
	}

	@Test
	public void collapseExtendsWhileSelecting() {
		ImeHost host = field("hello", 2);
		assertTrue(SelectionUtil.collapseToStart());
		assertEquals("0,0", selection(host));
		SelectionUtil.toggleSelecting();
		SelectionUtil.moveRight();
		ImeHost.idle();
		// While selecting, collapseToEnd keeps the anchor at 0 and extends the selection to the
		// end at 5, instead of moving the cursor.
		assertTrue(SelectionUtil.collapseToEnd());
		assertEquals("0,5", selection(host));
		SelectionUtil.stopSelecting();
		ImeHost.idle();
		assertEquals("5,5", selection(host));
	}

	@Test
	public void keypadArrowsMoveTheCursor() {
		ImeHost host = field("ab cd", 5);
		host.ime.onLeftArrowKey();
		ImeHost.idle();
		// From the end at 5, the left arrow moves to 4 and the right arrow returns to 5.
		assertEquals("4,4", selection(host));
		host.ime.onRightArrowKey();
		ImeHost.idle();
		assertEquals("5,5", selection(host));
	}
}
