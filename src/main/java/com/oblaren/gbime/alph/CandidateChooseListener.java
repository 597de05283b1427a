/*
 * Callback that receives the chosen candidate's info together with the view it came from.
 */
package com.oblaren.gbime.alph;

import android.view.View;

public interface CandidateChooseListener {
    public void onChooseCandInfo(CandidateInfo candidateInfo, View view);
}
