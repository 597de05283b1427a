/*
 * Adds nothing to SymbolMode; ModeBundle keeps one as its math mode.
 */
package com.oblaren.gbime.alph.alphabet;

public class MathSymbolMode extends SymbolMode
{
}
