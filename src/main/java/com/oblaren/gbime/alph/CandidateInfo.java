package com.oblaren.gbime.alph;

/**
 * One candidate: its position in the list it was read from and its text. ObjectPool reuses
 * these, so a holder copies what it keeps.
 */
public class CandidateInfo {

    private int index;

    private String text;

    /**
     * The first, third and fourth values are 0 at every caller and are not kept.
     */
    public void set(int unused0, int index, int unused2, int unused3, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }
}
