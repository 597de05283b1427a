/*
 * Cursor over a candidate list: init resets it, next and prev step and return an entry, and the
 * has methods report whether a step can be made.
 */
package com.oblaren.gbime.alph;

public interface CandidateNavigator {

    void init();

    int getCurrCandidateIndex();

    void setCurrCandidateIndex(int index);

    CandidateInfo getNextCandidateInfo();

    CandidateInfo getPrevCandidateInfo();

    boolean hasNextCandidateInfo();

    boolean hasPrevCandidateInfo();

}
