/*
 * Pairs two key codes for an Alphabet26Keyboard; two pairs are equal when the other's first or
 * second code equals this pair's first.
 */
package com.oblaren.gbime.alph.alphabet;

class KeyPair
{
    final Alphabet26Keyboard keyboard;
    int first;
    int second;
    
    public KeyPair(final Alphabet26Keyboard keyboard, final int first, final int second) {
        this.keyboard = keyboard;
        this.first = first;
        this.second = second;
    }
    
    @Override
	public boolean equals(final Object o) {
        final KeyPair key = (KeyPair)o;
        return key.first == this.first || key.second == this.first;
    }
}
