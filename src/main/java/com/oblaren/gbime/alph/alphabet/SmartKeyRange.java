/*
 * Records a smart-key range for an AlphabetMode, either as a start-to-end span with its symbol
 * text, or as a single text with no span set.
 */
package com.oblaren.gbime.alph.alphabet;

class SmartKeyRange
{
    final AlphabetMode mode;
    int end;
    int start;
    String rangeText;
    String singleText;
    
    public SmartKeyRange(final AlphabetMode mode, final int start, final int end, final String symbols) {
        this.mode = mode;
        this.start = start;
        this.end = end;
        this.rangeText = symbols;
    }
    
    public SmartKeyRange( AlphabetMode mode, String text )
    {
        this.mode = mode;
        this.singleText = text;
    }
}
