/*
 * Builds and drives the handwriting screen: a container with the keyboard and two candidate
 * strips, one for recognized characters and one for predicted words, plus a full-screen finger
 * paint overlay shown in a popup. The overlay reports finished writing to onFinishWriteWord, which
 * picks a recognized character and feeds it to the IME as a key. That character is held in
 * pendingChar and is settled, or preceded by key 65504, when the next character arrives or writing
 * ends. show must run before reset, since it supplies the keyboard that reset refreshes.
 */
package com.oblaren.gbime.alph.handwrite;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;

import com.oblaren.gbime.alph.CandidateInfo;
import com.oblaren.gbime.alph.CandidateChooseListener;
import com.oblaren.gbime.alph.CandidatePopup;
import com.oblaren.gbime.alph.CandidateView;
import com.oblaren.gbime.alph.EngineCandidateNavigator;
import com.oblaren.gbime.alph.GBIme;
import com.oblaren.gbime.alph.GBKeyboardView;
import com.oblaren.gbime.alph.InputConnectionHelper;
import com.oblaren.gbime.alph.InputMethodSwitcher;
import com.oblaren.gbime.alph.R;
import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.engine.InputEngine;

public class HandwriteSoftInputView implements CandidateChooseListener, OnHandwriteActionListener {

    /**
     * Static key history passed to the IME with 65504: slot 0 stays fixed, slot 1 holds the latest
     * chosen recognized character and slot 2 the one before it.
     */
    private static final int[] lastKeyCodes = {65504, 0, 0};

    private HandwriteKeyboard           keyboard;
    private HandWriteInputMethod        inputMethod;

    private CandidateView               predictionView;
    private CandidateView               recognizeView;
    private GBKeyboardView              keyboardView;
    private CandidatePopup              balloonHint;
    public FullscreenHwFingerPaintView mFullscreenFingerPaintView;
    private PopupWindow         popupWindow;
    private ViewGroup                   container;
	/**
	 * Character already sent to the IME through handleKey but not yet settled; 0 means none is
	 * held.
	 */
	private int 				pendingChar = 0;

    private GBIme         ime;
	private FullscreenHwPopupHandler popupHandler;

    public HandwriteSoftInputView(GBIme ime) {

        LayoutInflater li = ime.getLayoutInflater();
        container = (ViewGroup) li.inflate(R.layout.hw_container, null);

        keyboardView = (GBKeyboardView) container.findViewById(R.id.keyboard);
        keyboardView.setOnKeyboardActionListener(ime);

        balloonHint = new CandidatePopup(ime, container, View.MeasureSpec.UNSPECIFIED);
        balloonHint.setBackgroundImage(SkinResources.getDrawable("candidate_balloon_bg"));

        predictionView = (CandidateView) container.findViewById(R.id.candidate_word);

        predictionView.setBalloonHint(balloonHint);
        predictionView.setCandidateProvider(new EngineCandidateNavigator());
        predictionView.setOnCandInfoActionListener(this);
        predictionView.setScroller((HorizontalScrollView) container.findViewById(R.id.candidate_word_scroller));
        predictionView.setContainer(container);

        recognizeView = (CandidateView) container.findViewById(R.id.candidate_char);

        recognizeView.setBalloonHint(balloonHint);
        recognizeView.setCandidateProvider(new CandidateProviderRecognizeChar());
        recognizeView.setOnCandInfoActionListener(this);
        // Doubles the default gap between recognized-character candidates.
        recognizeView.setCandidateMargin((int) (2.0f * recognizeView.getCandidateMargin()));
        recognizeView.setScroller((HorizontalScrollView) container.findViewById(R.id.candidate_char_scroller));
        recognizeView.setContainer(container);


        mFullscreenFingerPaintView = (FullscreenHwFingerPaintView) ime.getLayoutInflater().inflate(
                R.layout.hw_fingerpaint, null);
        mFullscreenFingerPaintView.setBackgroundColor(Color.TRANSPARENT);
        mFullscreenFingerPaintView.init(this);

        if (popupWindow != null && popupWindow.isShowing() && popupHandler != null) {
            popupHandler.cancelShowing();
        }

        PopupWindow popupWindow = new PopupWindow(ime);
        popupWindow.setClippingEnabled(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setContentView(mFullscreenFingerPaintView);

        popupHandler = new FullscreenHwPopupHandler(popupWindow);
        this.popupWindow = popupWindow;
        
        this.ime = ime;
    }


    /**
     * Sends the held character as a key and clears it; does nothing when none is held.
     */
    public void finishRecognizeView() {
    	if(pendingChar!=0)
    	{
    		ime.sendKey(pendingChar);
    		pendingChar = 0;
    	}
    }


    /**
     * Spans from the top-left of the recognized-character strip to the bottom-right of the
     * keyboard, in screen coordinates; the overlay passes touches inside it to the container.
     */
    public Rect getLocation() {
        Rect rect = new Rect();
        final int[] offset = new int[2];

        recognizeView.getLocationOnScreen(offset);
        rect.left = offset[0];
        rect.top = offset[1];

        keyboardView.getLocationOnScreen(offset);
        rect.right = offset[0] + keyboardView.getWidth();
        rect.bottom = offset[1] + keyboardView.getHeight();

        return rect;
    }

    public CandidateView getPredictionWordCandidateView() {
        return predictionView;
    }

    public CandidateView getRecognizeCharCandidateView() {
        return recognizeView;
    }

    public void hide() {
        if (popupHandler != null) {
            popupHandler.cancelShowing();
        }
    }

    public boolean isInsideInHWCon(float x, float y) {
        final int offsetX = (int) x;
        final int offsetY = (int) y;

        if (getLocation().contains(offsetX, offsetY)) {
            return true;
        }
        return false;
    }

    @Override
    public void onChooseCandInfo(CandidateInfo info, View from) {
        // Recognized character: shift it into the history, send 65504 with that history if a
        // character is already held, then send the new character and hold it.
        if (from == recognizeView) {
            char text = info.getText().charAt(0);
            lastKeyCodes[2] = lastKeyCodes[1];
            lastKeyCodes[1] = text;
            if(pendingChar!=0)
            	ime.handleKey(65504,lastKeyCodes,null,true);
            ime.handleKey(text,null,null,true);
            pendingChar = text;
        } else {
            ime.onChooseCandInfo(info, from);

            recognizeView.reset();
            pendingChar = 0;
            lastKeyCodes[2] = 0;
            lastKeyCodes[1] = 0;
        }
    }


    public void onDownUpTouchEvents(float x, float y, MotionEvent motionEvent) {
        if (motionEvent == null) {
            // A null event marks a tap outside the writing area and cancels the IME's current
            // candidate.
            ime.cancelCandidate();
        } else {
            int[] pos = new int[2];
            
            container.getLocationOnScreen(pos);
            // x and y are treated as screen coordinates, as in isInsideInHWCon, and shifted into
            // the container's frame before dispatch.
            motionEvent.setLocation(x - pos[0], y - pos[1]);
            container.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onFinishWriteWord() {
        char commitChar;
        String source;
        int index;
        int count, size;

        recognizeView.showCandidates();
        
        // Any earlier held character is settled before the new recognition is used.
        if(pendingChar!=0)
        {
        	ime.sendKey(pendingChar);
        	pendingChar = 0;
        }

        size = recognizeView.getCandListSize();

        // Only the first five candidates are searched for a letter to commit.
        count = (5 < size) ? 5 : size;

        if (size > 0) {
            // With composing text present, the first letter candidate is committed to the engine;
            // if the engine then holds more than one composing character, the case of the
            // character before the last one picks between that letter and a following other-case
            // copy.
            if (InputEngine.getComposingText().length() >= 1) {
                int chooseIdx = -1;

                for (int i = 0; i < count; i++) {
                    commitChar = ((CandidateInfo) recognizeView.getCandList().get(i)).getText().charAt(0);

                    if (Character.isLetter(commitChar)) {
                        if (pendingChar != 0) {
                            InputEngine.commitKey(65504, null);
                        }

                    	InputEngine.commitKey(commitChar, null);
                    	pendingChar  = commitChar;

                        if (InputEngine.getComposingChars().size() > 1) {
                            chooseIdx = i;

                            if ((i < recognizeView.getCandListSize() - 1)) {
                                int prevChar = 0;
                                int keyCase = 0;
                                char text = ((CandidateInfo) recognizeView.getCandList().get(i + 1)).getText().charAt(0);

                                if (Character.toLowerCase(text) == Character.toLowerCase(commitChar)) {
                                    source = InputEngine.getComposingText();

                                    index = source.length();
                                    prevChar = source.charAt(index - 2);

                                    // Example: candidates 'B','b' with composing text "aB" give
                                    // prevChar 'a' and keyCase 1, so chooseIdx becomes 1 and 'b'
                                    // wins; candidates 'c','C' with text "ABc" give prevChar 'B'
                                    // and index 3, so chooseIdx is 0 + 1 - 0 = 1 and 'C' wins.
                                    keyCase = Character.isLowerCase(commitChar) ? 0 : 1;

                                    if (Character.isLowerCase(prevChar)) {
                                        chooseIdx += keyCase;
                                        break;
                                    } else if (Character.isUpperCase(prevChar) && index >= 3) {
                                        chooseIdx = i + 1 - keyCase;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // Otherwise the strip's current active candidate is used unchanged.
                if (chooseIdx != -1) {
                    recognizeView.setActiveCandidate(chooseIdx);
                }

                // If the loop set pendingChar, onChooseCandInfo sends 65504 before the chosen
                // character.
                onChooseCandInfo(recognizeView.getActiveCandidate(), recognizeView);
            } else {
                onChooseCandInfo(recognizeView.getActiveCandidate(), recognizeView);
            }
        }
    }

    @Override
    public void onStartWriteWord(){

    }
    
    /**
     * Clears both strips, the engine and the editor's composing region, restyles the keyboard's
     * type keys and drops the held character and history; relies on show having set keyboard.
     */
    public void reset() {
        recognizeView.reset();
        predictionView.reset();

        keyboard.refreshKey();
        keyboardView.invalidateAll();
        InputEngine.reset();
        InputConnectionHelper.finishComposing();
        pendingChar = 0;
        lastKeyCodes[2] = 0;
        lastKeyCodes[1] = 0;
    }


    /**
     * The active input method must be a HandWriteInputMethod; the container becomes the IME's
     * candidates view and the overlay is scheduled at full screen size before the reset.
     */
    public void show() {
        inputMethod = (HandWriteInputMethod) InputMethodSwitcher.getActiveInputMethod();
        inputMethod.setInputView(this);

        keyboard = (HandwriteKeyboard) inputMethod.getKeyBoard();
        keyboardView.setKeyboard(keyboard);

        ime.setCandidatesView(container);
        ime.setCandidatesViewShown(true);

        DisplayMetrics metrics = ime.getResources().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        this.popupWindow.setBackgroundDrawable(null);

        popupHandler.postShowFloatingWindow(container, true, screenWidth, screenHeight);

        reset();
    }
}
