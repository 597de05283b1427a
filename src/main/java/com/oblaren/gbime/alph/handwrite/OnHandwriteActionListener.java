package com.oblaren.gbime.alph.handwrite;

/**
 * Told when the user starts and finishes writing one character.
 */
public interface OnHandwriteActionListener {
    void onStartWriteWord();

    void onFinishWriteWord();
}
