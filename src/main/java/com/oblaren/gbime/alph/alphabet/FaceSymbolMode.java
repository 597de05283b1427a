/*
 * Adds nothing to SymbolMode and inherits its symbol-key handling unchanged.
 */
package com.oblaren.gbime.alph.alphabet;

public class FaceSymbolMode extends SymbolMode
{
}
