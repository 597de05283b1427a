package com.oblaren.gbime.alph;

import android.text.InputType;

import com.oblaren.gbime.engine.InputEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static android.R.attr.state_checkable;
import static android.R.attr.state_checked;
import static android.R.attr.state_pressed;

import static org.junit.Assert.*;

/** Rules of the keys and keyboards (Key, AbstractGBKeyboard) and of the candidate navigators. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyRulesTest {

	@Test
	public void keyCodesHitsDistanceAndStates() {
		Keyboard kb = new Keyboard(RuntimeEnvironment.getApplication(), R.xml.kb_qwerty_en);
		Key q = kb.getKeys().get(0), w = kb.getKeys().get(1), enter = kb.getKeys().get(35);
		// A bad token leaves 0 in its slot, an empty one a 0 at the end; a leading comma is not counted.
		assertArrayEquals(new int[] { 97, 0, 98, 0 }, q.parseCodes("97,x,,98"));
		assertArrayEquals(new int[] { 97 }, q.parseCodes(",97"));

		// q: left and top edges; w: top only; enter: right and bottom.
		assertTrue(q.isInside(-5, -5) && w.isInside(w.keyX, -5) && enter.isInside(9999, 9999));
		assertFalse(w.isInside(w.keyX - 1, 5) || q.isInside(q.keyX + q.width, 5) || w.isInside(w.keyX, w.height));
		assertEquals(25, q.distanceFrom(q.keyX + q.width / 2 + 3, q.keyY + q.height / 2 - 4));

		assertEquals(0, w.getDrawableState().length);
		w.toggleOn();
		assertArrayEquals(new int[] { state_pressed }, w.getDrawableState());
		w.toggleOn();
		w.checkable = true;
		w.setPressedState(true);
		w.setPressedState(true);
		assertArrayEquals(new int[] { state_pressed, state_checkable, state_checked }, w.getDrawableState());
		w.toggleOn();
		assertArrayEquals(new int[] { state_checkable, state_checked }, w.getDrawableState());
		// Released (again), a checkable key stays checked; the next press unchecks it.
		w.setPressedState(false);
		assertArrayEquals(new int[] { state_checkable, state_checked }, w.getDrawableState());
		w.setPressedState(true);
		assertArrayEquals(new int[] { state_pressed, state_checkable }, w.getDrawableState());
	}

	@Test
	public void keyboardAttributesAndShiftedText() {
		// A keyboard of its own (the IME's stay untouched), made once the IME has loaded its skin.
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
		AbstractGBKeyboard kb = new AbstractGBKeyboard(host.ime, R.xml.kb_qwerty_en);
		// Keys q, a, "?123" and "." of kb_qwerty_en.
		KeyboardKey q = (KeyboardKey) kb.getKeys().get(0), a = (KeyboardKey) kb.getKeys().get(10);
		KeyboardKey sym = (KeyboardKey) kb.getKeys().get(28), dot = (KeyboardKey) kb.getKeys().get(34);
		// 10%p of 720 px, a 5%p gap, a 54dp height, keyTextSize 14sp; no keyTextSize, code,
		// keyBackground or plain popupCharacters.
		assertEquals("72 36 108 28 0", q.width + " " + a.keyX + " " + q.height + " " + sym.getKeyTextSize() + " "
				+ q.getKeyTextSize());
		assertTrue(q.keyCharacter == 0 && q.getNormalIcon() == null);
		// The pressed state is the one asked for, however often it is asked.
		q.setPressedState(true);
		q.setPressedState(true);
		assertTrue(q.on);
		q.setPressedState(false);
		q.setPressedState(false);
		assertFalse(q.on);
		assertEquals("null 1", q.outputText + " " + q.popupText);
		// A keyBackground makes a function-styled key.
		assertSame(sym.getNormalIcon(), dot.getNormalIcon());
		assertEquals(AbstractGBKeyboard.textColorFunction, dot.getTextColor());

		// A code / shift-code (set as those attributes would) gives text and hint, cased by shift.
		q.keyCharacter = 'q';
		a.keyCharacter = 'a';
		a.altKeyCharacter = '@';
		kb.setShiftState(AbstractGBKeyboard.SHIFT_ON);
		assertEquals("Q Q @ . ?123", q.text + " " + q.hintText + " " + a.text + " " + dot.text + " " + sym.text);
		kb.setShiftState(AbstractGBKeyboard.SHIFT_OFF);
		assertEquals("q q a .", q.text + " " + q.hintText + " " + a.text + " " + dot.text);
	}

	@Test
	public void navigatorsStepOverTheirCandidates() {
		String[] words = { "x", "y" };
		ArrayCandidateNavigator array = new ArrayCandidateNavigator();
		array.setCandidates(words);
		words[0] = "changed";
		array.init();
		assertNull(array.getPrevCandidateInfo());
		assertEquals("x", array.getNextCandidateInfo().getText());
		CandidateInfo y = array.getNextCandidateInfo();
		assertEquals("y 1", y.getText() + " " + y.getIndex());
		assertNull(array.getNextCandidateInfo());
		assertEquals("x", array.getPrevCandidateInfo().getText());
		assertFalse(array.hasPrevCandidateInfo());

		// List navigators share one cursor; a null list counts as empty.
		ListCandidateNavigator one = new ListCandidateNavigator(), two = new ListCandidateNavigator();
		one.setCandidates(Arrays.asList("a", "b"));
		one.init();
		one.getNextCandidateInfo();
		assertEquals(0, two.getCurrCandidateIndex());
		two.init();
		assertNull(one.getNextCandidateInfo());

		// The CandidateInfo navigator hands out the list's own objects, on a cursor of its own.
		InputEngine.resetInput();
		EngineCandidateNavigator engine = new EngineCandidateNavigator();
		engine.init();
		CandidateInfo c0 = new CandidateInfo(), c1 = new CandidateInfo();
		CandidateInfoNavigator infos = new CandidateInfoNavigator();
		infos.setCandidateInfos(Arrays.asList(c0, c1));
		infos.init();
		assertSame(c0, infos.getNextCandidateInfo());
		assertSame(c1, infos.getNextCandidateInfo());
		assertNull(infos.getNextCandidateInfo());
		assertSame(c0, infos.getPrevCandidateInfo());
		assertNull(infos.getPrevCandidateInfo());
		assertEquals(-1, engine.getCurrCandidateIndex());
	}
}
