/*
 * Pairs a LangInfo with its primary and secondary mode bundles.
 */
package com.oblaren.gbime.alph.alphabet;

public class LangBundle {
	
	public ModeBundle primary, secondary;
	
	public LangInfo lang;
	
	public LangBundle(LangInfo lang) {
		this.lang = lang;
	}
}
