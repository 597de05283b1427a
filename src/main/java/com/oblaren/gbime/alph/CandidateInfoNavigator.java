package com.oblaren.gbime.alph;

import com.oblaren.gbime.engine.InputEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps over the supplied CandidateInfo objects with its own static cursor; these overrides leave
 * the inherited engine cursor unchanged.
 */
public class CandidateInfoNavigator extends EngineCandidateNavigator {

    /**
     * Static, so all instances share this count and cursor.
     */
    private static int candidateCount2 = 0;

    private static int currentIndex2 = -1;

    private List candidateInfos;

    private boolean loaded2 = false;

    private List snapshotCandidates;

    public void setCandidateInfos(List candidateInfos) {
        this.candidateInfos = candidateInfos;
    }

    @Override
    public int getCurrCandidateIndex() {
        return currentIndex2;
    }

    @Override
    public CandidateInfo getNextCandidateInfo() {
        CandidateInfo info = null;
        if (currentIndex2 < candidateCount2 - 1) {
            currentIndex2++;
            // Returns the list's own element, not an object from ObjectPool.
            info = (CandidateInfo) candidateInfos.get(currentIndex2);
        }
        loaded2 = false;
        return info;
    }

    @Override
    public CandidateInfo getPrevCandidateInfo() {
        CandidateInfo info = null;
        if (currentIndex2 > 0) {
            currentIndex2--;
            info = (CandidateInfo) candidateInfos.get(currentIndex2); 
        }
        return info;
    }


    @Override
    public boolean hasNextCandidateInfo() {
        return currentIndex2 < candidateCount2 - 1;
    }


    @Override
    public boolean hasPrevCandidateInfo() {
        return currentIndex2 > 0;
    }


    @Override
    public void init() {
        // setCandidateInfos must be called first; the count comes from that list, not from the
        // engine snapshot.
        snapshotCandidates = new ArrayList(InputEngine.getCandidates());
        candidateCount2 = candidateInfos.size();

        // Both branches leave the cursor at -1, so the first next returns index 0.
        if (InputEngine.getMode() == 17 && InputEngine.getInputString().length() == 1
                && candidateCount2 >1
                && ((String)snapshotCandidates.get(0)).charAt(0) == '>')
            currentIndex2 = -1;
        else
            currentIndex2 = -1;

        loaded2 = true;
    }


    @Override
    public void setCurrCandidateIndex(int index) {
        currentIndex2 = index;
    }
}
