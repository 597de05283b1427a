/*
 * Handwriting input mode that reacts to key presses from the handwriting keyboard by settling or
 * resetting the linked input view. beginOnKey runs before a key is handled: most listed keys
 * settle the held recognized character, while the three type keys switch the keyboard highlight
 * and the engine input type and reset the view. finishOnKey may reset the view after keys 65504 to
 * 65506. setInputView must be called before either, since both use the view.
 */
package com.oblaren.gbime.alph.handwrite;

import com.oblaren.gbime.alph.AbstractGBKeyboard;
import com.oblaren.gbime.alph.InputFlags;
import com.oblaren.gbime.alph.alphabet.AlphabetMode;
import com.oblaren.gbime.engine.InputEngine;

public class HandWriteInputMethod extends AlphabetMode {

    private HandwriteSoftInputView inputView;


    /**********************************************************************
     * Constructors
     *********************************************************************/

    public HandWriteInputMethod() {
        // Only sets the mode number; no keyboard is attached here.
        inputMode = 6;
    }

    public HandWriteInputMethod(AbstractGBKeyboard gbKeyBoard, int caseMode) {
        super(gbKeyBoard, 0, caseMode, "HW");
    }


    @Override
    public InputFlags beginOnKey(int key, boolean lastFitTyping, boolean lastTouchShift) {
        InputFlags result;

        switch (key) {
            case 65504:
                // With lastTouchShift set, key 65504 leaves the held character unsettled.
                if(lastTouchShift == false)
                	inputView.finishRecognizeView();
            	
                result = InputFlags.getInstance(false, true);
                break;
            case 65505:
            case 65506:
                inputView.finishRecognizeView();
                result = InputFlags.getInstance(false, true);
                break;
            case 65514:
            case 65515:
            case 65516:
                ((HandwriteKeyboard) getKeyBoard()).setKeyType(key);
                InputEngine.setInputType(key);
                inputView.reset();
                result = InputFlags.getInstance(true, false);
                break;
            case 65522:
            case 65523:
            case 65533:
                inputView.finishRecognizeView();
                result = InputFlags.getInstance(false, true);
                break;
            default:
                result = InputFlags.getInstance(false, true);
                break;
        }

        return result;
    }


    @Override
    public InputFlags finishOnKey(int key, boolean lastFitTyping,
                                  boolean lastTouchShift, boolean lastSmartkey) {
        switch (key) {
            case 65504:
            case 65505:
            case 65506:
                // The reset is skipped while recognition is not in state 0 or after a smart key.
                if (InputEngine.getRecognizeState() == 0 && !lastSmartkey) {
                    inputView.reset();
                }
                break;
            default:
                break;
        }

        return InputFlags.getInstance(false, true);
    }

    public void setInputView(HandwriteSoftInputView view) {
        inputView = view;
    }
}
