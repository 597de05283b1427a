/*
 * Walks a fixed list of strings one step at a time and wraps each visited entry in a pooled
 * CandidateInfo. A caller supplies the list through either setCandidates overload, then calls init
 * to record the count and reset the cursor before stepping with the next and prev methods. The
 * count and cursor are static, so every instance, subclasses included, shares one position.
 */
package com.oblaren.gbime.alph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayCandidateNavigator implements CandidateNavigator {

    /**
     * Set only by init; a later setCandidates does not change it until init runs again.
     */
    private static int candidateCount = 0;

    /**
     * -1 means nothing visited yet, so the first getNextCandidateInfo returns index 0.
     */
    private static int currentIndex = -1;
    
    private List candidates;
    
    public void setCandidates(List candidates) {
        this.candidates = candidates;
    }
    

    public void setCandidates(String[] candidates) {
        // Copied into a new ArrayList, so later writes to the passed array do not reach the list.
        this.candidates = new ArrayList(Arrays.asList(candidates));
    }
    
    @Override
    public int getCurrCandidateIndex() {
        return currentIndex;
    }

    
    @Override
    public CandidateInfo getNextCandidateInfo() {
        CandidateInfo info = null;
        // With 3 candidates, steps give 0, 1, 2, then null without moving the cursor.
        if (currentIndex < candidateCount - 1) {
            currentIndex++;
            info = ObjectPool.nextCandidate();
            info.set(0, currentIndex, 0, 0, (String) candidates.get(currentIndex));
        }
        return info;
    }


    @Override
    public CandidateInfo getPrevCandidateInfo() {
        CandidateInfo info = null;
        // Stops at 0, so going back never returns the cursor to -1.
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
        currentIndex = index;
    }

}
