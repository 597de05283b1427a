/*
 * Adds nothing to AlphabetMode; ModeBundle keeps one as its basic mode.
 */
package com.oblaren.gbime.alph.alphabet;

public class BasicAlphabetMode extends AlphabetMode
{             
}
