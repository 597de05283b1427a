/*
 * Walks a cursor over the characters of the engine's recognized text and hands each one out as a
 * single-character candidate. init must run first: it loads the text, places the cursor before the
 * first character and marks the provider as changed. The next and previous methods move the cursor
 * one step and return null at a bound, matching what the two has-methods report.
 */
package com.oblaren.gbime.alph.handwrite;

import com.oblaren.gbime.alph.CandidateInfo;
import com.oblaren.gbime.alph.CandidateNavigator;
import com.oblaren.gbime.alph.ObjectPool;
import com.oblaren.gbime.engine.InputEngine;

public final class CandidateProviderRecognizeChar implements CandidateNavigator {
    /**
     * Both counters are static, so every instance shares one cursor and one bound.
     */
    private static int charCount;
    private static int currentIndex = -1;
    private boolean changed = false;
    private String text;

    @Override
    public void setCurrCandidateIndex(int currCandWordIdx) {
        currentIndex = currCandWordIdx;
    }

    @Override
    public int getCurrCandidateIndex() {
        return currentIndex;
    }

    @Override
    public CandidateInfo getNextCandidateInfo() {
        CandidateInfo candidate = null;
        // Each step takes a CandidateInfo from ObjectPool whose second field is the index and whose
        // text is the single character at that index.
        if (currentIndex < charCount - 1) {
            ++currentIndex;
            candidate = ObjectPool.nextCandidate();
            candidate.set(0, currentIndex, 0, 0, new String(new char[]{text.charAt(currentIndex)}));
        }
        return candidate;
    }

    @Override
    public CandidateInfo getPrevCandidateInfo() {
        CandidateInfo candidate = null;
        if (currentIndex > 0) {
            --currentIndex;
            candidate = ObjectPool.nextCandidate();
            candidate.set(0, currentIndex, 0, 0, new String(new char[]{text.charAt(currentIndex)}));
        }
        return candidate;
    }

    @Override
    public boolean hasNextCandidateInfo() {
        return currentIndex < charCount - 1;
    }

    @Override
    public boolean hasPrevCandidateInfo() {
        return currentIndex > 0;
    }

    @Override
    public void init() {
        text = InputEngine.getRecognizedText();
        // charCount is one less than the text length: for "abc" it is 2, so stepping forward
        // yields indices 0 and 1 and then stops.
        charCount = text.length() - 1;
        currentIndex = -1;
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }
}
