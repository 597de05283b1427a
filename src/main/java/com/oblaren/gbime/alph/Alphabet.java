package com.oblaren.gbime.alph;

/**
 * 输入法：一个键盘及其输入模式（6：开启联想，7：关闭联想）。
 * 各子类按需覆盖按键处理与视图能力。
 */
public class Alphabet {

	/**
	 * 输入模式（6：开启联想，7：关闭联想）。
	 */
	protected int inputMode;

	private AbstractGBKeyboard keyboard;

	private int lang;

	private String shortName;

	public Alphabet() {
	}

	/**
	 * The keyboard is bound to this method and named kbName; lang is the language kind and mode
	 * the first input mode.
	 */
	public Alphabet(AbstractGBKeyboard keyboard, int lang, int mode, String kbName) {
		this.lang = lang;
		inputMode = mode;
		setKeyBoard(keyboard);
		keyboard.setName(kbName);
	}

	public AbstractGBKeyboard getKeyBoard() {
		return keyboard;
	}

	public void setKeyBoard(AbstractGBKeyboard keyboard) {
		this.keyboard = keyboard;
		keyboard.setInputMethod(this);
	}

	public int getInputMode() {
		return inputMode;
	}

	public void setMode(int mode) {
		inputMode = mode;
		onInputModeChanged();
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * 按键前的处理。(true, false) 表示按键已由本输入法处理；默认不处理。
	 */
	public InputFlags beginOnKey(int keyCode, boolean lastFitTyping, boolean lastTouchShift) {
		return InputFlags.getInstance(false, true);
	}

	/**
	 * 按键后的处理。
	 */
	public InputFlags finishOnKey(int keyCode, boolean lastFitTyping, boolean lastTouchShift, boolean lastSmartkey) {
		return InputFlags.getInstance(false, true);
	}

	public boolean canAutoCap() {
		return false;
	}

	public boolean canAdvanceCap() {
		return true;
	}

	public boolean canSwipeKeyboardType() {
		return false;
	}

	public boolean hasCoincidingView() {
		return false;
	}

	public boolean hasComposingView() {
		return false;
	}

	public boolean canComposingUpScreen() {
		return false;
	}

	public boolean hasCandInfoView() {
		return false;
	}

	/**
	 * The keys are laid out again for the new mode.
	 */
	public void onInputModeChanged() {
		keyboard.reset();
	}
}
