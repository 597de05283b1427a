/*
 * Steps through a list of ready-made CandidateInfo objects and returns them as they are, without
 * the pool. setCandidateInfos must be called before init, because init reads that list's size;
 * init also copies the engine's current candidate strings. It extends EngineCandidateNavigator but
 * overrides every navigation method, and keeps its own static count and cursor shared by all its
 * instances.
 */
package com.oblaren.gbime.alph;

import com.oblaren.gbime.engine.InputEngine;

import java.util.ArrayList;
import java.util.List;

public class CandidateInfoNavigator extends EngineCandidateNavigator {

    private static int candidateCount = 0;

    private static int currentIndex = -1;

    private List candidateInfos;

    /**
     * Set true by init and false after each getNextCandidateInfo; nothing shown reads it.
     */
    private boolean loaded = false;

    /**
     * Copy taken at init so later engine changes do not alter it; only the check in init reads it.
     */
    private List snapshotCandidates;

    public void setCandidateInfos(List candidateInfos) {
        this.candidateInfos = candidateInfos;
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
            // The list's own element is returned, so changes the caller makes show up in the list.
            info = (CandidateInfo) candidateInfos.get(currentIndex);
        }
        loaded = false;
        return info;
    }

    @Override
    public CandidateInfo getPrevCandidateInfo() {
        CandidateInfo info = null;
        if (currentIndex > 0) {
            currentIndex--;
            info = (CandidateInfo) candidateInfos.get(currentIndex); 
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
        snapshotCandidates = new ArrayList(InputEngine.getCandidates());
        // Throws when setCandidateInfos was never called, since the list is then null.
        candidateCount = candidateInfos.size();

        // Either branch sets the cursor to -1; the condition reads the first engine candidate only
        // after the mode, one-character input and more-than-one-candidate tests all pass.
        if (InputEngine.getMode() == 17 && InputEngine.getInputString().length() == 1
                && candidateCount >1
                && ((String)snapshotCandidates.get(0)).charAt(0) == '>')
            currentIndex = -1;
        else
            currentIndex = -1;

        loaded = true;
    }


    @Override
    public void setCurrCandidateIndex(int index) {
        currentIndex = index;
    }
}
