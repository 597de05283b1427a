/*
 * Shows the hardware-keyboard input panel. init attaches one click listener to every interactive
 * child, and refresh brings the panel in line with engine and switcher state. refresh chooses
 * between the key row and the composing row, shows the current language name and builds the case
 * label for the active input method. reset runs refresh and then sets the switch button's
 * visibility from touch mode.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblaren.gbime.alph.alphabet.BasicAlphabetMode;
import com.oblaren.gbime.alph.alphabet.MathSymbolMode;
import com.oblaren.gbime.engine.InputEngine;

public final class HardInputView extends InputView {

    private TextView titleText;
    private TextView shiftText;
    private ViewGroup keyContainer;
    private ViewGroup composingContainer;
    private View toggleView;

    public HardInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        // A single KeyPadClickListener handles every wired view, so it must tell clicks apart by
        // the view it receives.
        KeyPadClickListener listener = new KeyPadClickListener(this);

        View moreView = findViewById(R.id.more);
        moreView.setOnClickListener(listener);
        
        toggleView = findViewById(R.id.imeSwitch);
        toggleView.setOnClickListener(listener);
        
        keyContainer = (ViewGroup)findViewById(R.id.keysContainer);
        keyContainer.setOnClickListener(listener);
        for (int id : new int[] {R.id.pKeyLeftArrow, R.id.pKeyCenter, R.id.pKeyRightArrow, R.id.pKeyStar, R.id.pKeyCancel, R.id.pKeyDel}) {
            findViewById(id).setOnClickListener(listener);
        }
        composingContainer = (ViewGroup)findViewById(R.id.inputComposingContainer);
        composingContainer.setOnClickListener(listener);

        View shiftView = findViewById(R.id.shift);
        shiftView.setOnClickListener(listener);
        View clearView = findViewById(R.id.inputClear);
        clearView.setOnClickListener(listener);

        titleText = (TextView)findViewById(R.id.title);
        shiftText = (TextView)findViewById(R.id.shiftText);
    }
    
    /**
     * 刷新编码区、语言文字与大小写状态的显示
     */
    @Override
    public void refresh() {
        // The composing row replaces the keys only in engine state 1 with at least two composing
        // characters. A single character keeps the keys visible.
        if (InputEngine.getState() == 1 &&
            InputEngine.getComposing().length() > 1) {
            keyContainer.setVisibility(View.GONE);
            composingContainer.setVisibility(View.VISIBLE);
        } else {
            keyContainer.setVisibility(View.VISIBLE);
            composingContainer.setVisibility(View.GONE);
        }
        
        // 语言菜单显示的文字
        titleText.setText(InputMethodSwitcher.getCurrentLang().getDisplayName());

        // Shift键状态检测
        String shiftString = null;
        Alphabet im = InputMethodSwitcher.getActiveInputMethod();
        int shift = im.getKeyBoard().getShiftState();
        // Math-symbol and basic-alphabet modes always show "123" and never the underline, whatever
        // the shift state.
        if (im instanceof MathSymbolMode ||
            im instanceof BasicAlphabetMode) {
            shiftString = "123";
        } else {
            // Any shift state other than SHIFT_OFF or SHIFT_ON falls through to "ABC".
            if (shift == AbstractGBKeyboard.SHIFT_OFF) {
                shiftString = "abc";
            } else if (shift == AbstractGBKeyboard.SHIFT_ON) {
                shiftString = "Abc";
            } else {
                shiftString = "ABC";
            }
            if (im.getInputMode() == 6) {
                // The label is passed through Html.fromHtml so the <u> tag in mode 6 shows as an
                // underline rather than as literal text.
                shiftString = "<u>" + shiftString + "</u>";
            }
        }
        shiftText.setText(Html.fromHtml(shiftString));
    }

    @Override
    public void reset() {
        refresh();
        // The root view's touch mode decides visibility, so the switch button only shows while the
        // window is in touch mode.
        toggleView.setVisibility(toggleView.getRootView().isInTouchMode() ?
            View.VISIBLE : View.GONE);
    }
}
