/*
 * Groups a set of modes: a general list plus named slots for the symbol, math, basic, 9-key and
 * handwriting modes.
 */
package com.oblaren.gbime.alph.alphabet;

import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;

import java.util.ArrayList;
import java.util.List;

public class ModeBundle {
	
	public List modes = new ArrayList();
	
	public SymbolMode symbolMode;
	public MathSymbolMode mathMode;
	public BasicAlphabetMode basicMode;
	public Alphabet9Mode alphabet9Mode;
	public HandWriteInputMethod handWriter;
}
