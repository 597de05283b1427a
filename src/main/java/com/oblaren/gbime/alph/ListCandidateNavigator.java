/*
 * Steps through a caller-set list of strings and fills one pooled CandidateInfo per step.
 * setCandidates stores the list itself, so later changes to its contents show up, but the count
 * stays as init read it. Count and cursor are static and shared across instances.
 */
package com.oblaren.gbime.alph;

import java.util.List;

public class ListCandidateNavigator implements CandidateNavigator {

    private static int candidateCount = 0;

    /**
     * -1 before the first step; the first next moves it to 0.
     */
    private static int currentIndex = -1;

    private List candidates;

    public void setCandidates(List candidates) {
        this.candidates = candidates;
    }

    @Override
    public int getCurrCandidateIndex() {
        return currentIndex;
    }


    @Override
    public CandidateInfo getNextCandidateInfo() {
        CandidateInfo info = null;
        if (currentIndex < candidateCount - 1) {
            currentIndex++;
            info = ObjectPool.nextCandidate();
            // With 2 candidates after init, next gives index 0, then 1, and a third next returns
            // null, leaving the cursor at 1.
            info.set(0, currentIndex, 0, 0, (String) candidates.get(currentIndex));
        }
        return info;
    }

    @Override
    public CandidateInfo getPrevCandidateInfo() {
        CandidateInfo info = null;
        if (currentIndex > 0) {
            currentIndex--;
            info = ObjectPool.nextCandidate();
            info.set(0, currentIndex, 0, 0, (String) candidates.get(currentIndex));
        }
        return info;
    }


    @Override
    public boolean hasNextCandidateInfo() {
        return currentIndex < candidateCount - 1;
    }


    @Override
    public boolean hasPrevCandidateInfo() {
        return currentIndex > 0;
    }


    @Override
    public void init() {
        candidateCount = candidates == null ? 0 : candidates.size();
        currentIndex = -1;
    }


    @Override
    public void setCurrCandidateIndex(int index) {
        // No range check is made; the next step reads from whatever index follows.
        currentIndex = index;
    }

}
