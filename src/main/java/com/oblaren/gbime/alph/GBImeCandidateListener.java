/*
 * Forwards candidate events to GBIme: an update refreshes the candidates, and a selection commits
 * its text unless it is null.
 */
package com.oblaren.gbime.alph;

/**
 * 候选监听事件句柄
 */
class GBImeCandidateListener implements CandidateCallback {
    final GBIme ime;
    GBImeCandidateListener(GBIme gbIme) {
        ime = gbIme;
    }

    @Override
    public void onUpdate() {
        ime.updateCandidates();
    }


    @Override
    public void onCandidateSelected(CandidateInfo candidate) {
    if (candidate != null) {
             ime.commitCandidate(candidate.getText());
          }
    }
}
