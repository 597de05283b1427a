/*
 * Steps through the input engine's current candidate strings, formatting each with
 * InputEngine.formatCandidate into a pooled CandidateInfo. init must run first to fetch the list
 * reference from the engine and reset the cursor. Count and cursor are static and shared by all
 * instances of this class.
 */
package com.oblaren.gbime.alph;

import com.oblaren.gbime.engine.InputEngine;

import java.util.List;

public class EngineCandidateNavigator implements CandidateNavigator {

    private static int candidateCount = 0;

    private static int currentIndex = -1;

    private List engineCandidates;

    /**
     * Set by init and cleared by getNextCandidateInfo; nothing shown reads it.
     */
    private boolean loaded = false;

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
            // Formatting runs on each step, so the text handed out can differ from the raw engine
            // string.
            info.set(0, currentIndex, 0, 0, InputEngine.formatCandidate((String) engineCandidates.get(currentIndex)));
        }
        loaded = false;
        return info;
    }

    @Override
    public CandidateInfo getPrevCandidateInfo() {
        CandidateInfo info = null;
        if (currentIndex > 0) {
            currentIndex--;
            info = ObjectPool.nextCandidate();
            info.set(0, currentIndex, 0, 0, InputEngine.formatCandidate((String) engineCandidates.get(currentIndex)));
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
        engineCandidates = InputEngine.getCandidates();
        // A null engine list gives count 0, so the has checks answer false and next and prev
        // return null.
        candidateCount = engineCandidates == null ? 0 : engineCandidates.size();

        currentIndex = -1;
        loaded = true;
    }

    @Override
    public void setCurrCandidateIndex(int index) {
        currentIndex = index;
    }
}
