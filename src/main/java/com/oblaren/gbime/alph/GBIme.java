/*
 * Runs the input method as an Android service. onCreate sets up the shared singletons and loads
 * keyboards on a background thread. onStartInputView holds the keyboard back until loadState is 2,
 * retrying through handler message 0 every 100 ms, and then startKeyboard binds the field and
 * applies the active Alphabet. Each key, soft or physical, goes through handleKey: first the
 * active Alphabet's beginOnKey, then this class's own switch, then finishOnKey and a redraw.
 * InputEngine holds the composing text, the candidate rows read it when the handler runs message
 * 1, and commitCandidate or cancelCandidate end each composition and clear the views.
 */
package com.oblaren.gbime.alph;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.oblaren.download.notify.DownloadHelper;
import com.oblaren.download.notify.DownloadNotifier;
import com.oblaren.gbime.alph.alphabet.Alphabet26Mode;
import com.oblaren.gbime.alph.alphabet.LangInfo;
import com.oblaren.gbime.alph.alphabet.MathSymbolMode;
import com.oblaren.gbime.alph.alphabet.SymbolMode;
import com.oblaren.gbime.alph.alphabet.AlphabetSymbolKeyboard;
import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;
import com.oblaren.gbime.alph.handwrite.HandwriteSoftInputView;
import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.alph.ta.settings.Settings;
import com.oblaren.gbime.engine.InputEngine;
import com.oblaren.gdm.GBHFDM.DownloadManagerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入法服务：创建键盘与候选视图，把按键交给当前输入法和输入引擎，再把结果提交到输入框。
 */
public class GBIme extends InputMethodService implements InputCallback, CandidateChooseListener, Refreshable {

	/**
	 * Set in onCreate; stays null until the service has been created.
	 */
	private static GBIme instance;

	Vibrator vibrator;

	LanguageConfig languageConfig = new LanguageConfig();

	/**
	 * moveCandidateOrCursor stores the step in its direction before it posts message 205.
	 */
	MoveHelper moveHelper = new MoveHelper();

	/**
	 * Created in onCreate before loadResources, whose thread posts to it.
	 */
	private GBImeMessageHandler handler;

	/**
	 * 资源加载状态（0：未加载，1：加载中，2：已加载）。
	 */
	private int loadState = 0;

	/**
	 * True while a field has started but the keyboard waits for loading; onShowKeyboardTimeout
	 * clears it when it starts the keyboard.
	 */
	private boolean showPending = false;

	/**
	 * After onCreateInputView exactly one of keyboardView and hardInputView is non-null, and later
	 * code tests them to tell soft from hardware mode.
	 */
	private GBKeyboardView keyboardView;
	private HardInputView hardInputView;
	private HardSymbolInputView hardSymbolView;
	private View candidateBar;
	private CandidateView candidateView;
	private CandidateViewExtend candidateExtend;
	private HardCandidateContainer hardCandidates;
	private CandidatePopup balloonHint;
	private ComposingView composingView;
	private ComposingWindowHandler composingHandler;
	private HandwriteSoftInputView handwriteView;

	public static GBIme getInstance() {
		return instance;
	}

	public static int getProcessId() {
		return android.os.Process.myPid();
	}

	/**
	 * The handler and instance exist before loadResources starts, because its thread posts to the
	 * handler and may outlive onCreate.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new GBImeMessageHandler(this);
		Settings.init(this);
		SkinResources.init(this);
		SkinResources.reloadSkin();
		SkinResources.setInputMethod(this);
		Analytics.init(this);
		KeyboardRegistry.init(this);
		InputMethodSwitcher.init(this);
		SoundFeedback.getInstance(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		DownloadManagerHolder.getOrCreate(this).startWorkers();
		DownloadNotifier.getInstance(this);
		DownloadHelper.loadMessages(this);
		loadResources();
	}

	/**
	 * 在后台线程加载键盘，结束后依次发送 500 与 400。
	 */
	private void loadResources() {
		// Set on the main thread before the thread starts, so an onStartInputView that follows
		// already sees that loading is under way.
		loadState = 1;
		new Thread() {
			@Override
			public void run() {
				KeyboardRegistry.getLangList();
				handler.sendEmptyMessage(500);
				InputMethodSwitcher.getLangInputMethods();
				InputMethodSwitcher.createSymbolMethod();
				handler.sendEmptyMessage(400);
			}
		}.start();
	}

	/**
	 * loadState is private, so this is the only way it reaches 2, the value that onStartInputView
	 * and onShowKeyboardTimeout wait for.
	 */
	void setLoadState(int state) {
		loadState = state;
	}

	int getLoadState() {
		return loadState;
	}

	void onResourcePreloaded() {
		InputEngine.reset();
	}

	/**
	 * Sends message 0, the same message that onStartInputView posts while loading, but only when a
	 * field is waiting for its keyboard.
	 */
	void onResourceLoaded() {
		if (showPending) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 键盘在加载结束后显示；仍在加载时稍后再试。
	 */
	void onShowKeyboardTimeout() {
		// For example, a field that starts at loadState 1 posts 0 and keeps re-posting it every
		// 100 ms; once the state is 2, startKeyboard runs with the current EditorInfo, not the one
		// first given to onStartInputView.
		if (loadState != 2) {
			handler.sendEmptyMessageDelayed(0, 100);
		} else if (showPending) {
			showPending = false;
			startKeyboard(getCurrentInputEditorInfo());
		}
	}

	void showInitingToast() {
		Toast.makeText(this, R.string.ime_initializing, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any keyboard configuration other than NOKEYS counts, so a 12-key keypad is hardware too, and
	 * that is the case isT9Forced tests.
	 */
	boolean isHardKeyboard() {
		return getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	boolean isT9Forced() {
		return getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
	}

	/**
	 * With a hardware keyboard the hard input view is shown in place of the soft keyboard.
	 */
	@Override
	public boolean onEvaluateInputViewShown() {
		return true;
	}

	@Override
	public View onCreateInputView() {
		// The view not chosen is set to null, so switching between hardware and soft keyboards
		// leaves no stale reference.
		if (isHardKeyboard()) {
			hardInputView = (HardInputView) getLayoutInflater().inflate(R.layout.hard_input_view, null);
			hardInputView.init();
			keyboardView = null;
			return hardInputView;
		}
		hardInputView = null;
		keyboardView = (GBKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		keyboardView.setOnKeyboardActionListener(this);
		return keyboardView;
	}

	@Override
	public View onCreateCandidatesView() {
		// The composing popup is built in both branches, so composingHandler exists whichever
		// candidate bar follows. It neither takes touches nor needs the input method.
		composingView = new ComposingView(this);
		PopupWindow composingWindow = new PopupWindow(this);
		composingWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		composingWindow.setTouchable(false);
		composingWindow.setContentView(composingView);
		composingHandler = new ComposingWindowHandler(composingWindow);
		// The hardware container supplies its own candidate row and has no expanded view, so
		// candidateExtend stays null in this mode.
		if (isHardKeyboard()) {
			hardCandidates = (HardCandidateContainer) getLayoutInflater().inflate(R.layout.hard_candidate_container, null);
			createBalloonHint(hardCandidates);
			hardCandidates.init(this, balloonHint);
			candidateView = hardCandidates.getCandidatesView();
			candidateExtend = null;
			candidateBar = hardCandidates;
			return candidateBar;
		}
		hardCandidates = null;
		candidateBar = getLayoutInflater().inflate(R.layout.candidates, null);
		createBalloonHint(candidateBar);
		candidateView = (CandidateView) candidateBar.findViewById(R.id.candidates);
		// Each row gets its own EngineCandidateNavigator, and applyInputMethod may later swap the
		// row's navigator for a symbol one.
		candidateView.setCandidateProvider(new EngineCandidateNavigator());
		candidateView.setOnCandInfoActionListener(this);
		candidateView.setBalloonHint(balloonHint);
		candidateView.setScroller((HorizontalScrollView) candidateBar.findViewById(R.id.candidatesScroll));
		candidateView.setContainer(candidateBar);
		candidateExtend = (CandidateViewExtend) candidateBar.findViewById(R.id.candidatesExtend);
		candidateExtend.setCandidateProvider(new EngineCandidateNavigator());
		candidateExtend.setOnCandInfoActionListener(this);
		candidateBar.findViewById(R.id.candmore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExtendCandidates();
			}
		});
		return candidateBar;
	}

	/**
	 * The balloon is replaced each time the candidate bar is rebuilt, so it is always anchored to
	 * the current bar.
	 */
	private void createBalloonHint(View anchor) {
		balloonHint = new CandidatePopup(this, anchor, View.MeasureSpec.UNSPECIFIED);
		balloonHint.setBackgroundImage(SkinResources.getDrawable("candidate_balloon_bg"));
	}

	/**
	 * 展开或收起全部候选。
	 */
	void toggleExtendCandidates() {
		if (candidateExtend.getVisibility() == View.VISIBLE) {
			candidateExtend.setVisibility(View.GONE);
		} else {
			// The list is filled before the view becomes visible, so it never shows a stale or
			// empty list when it opens.
			candidateExtend.showCandidates();
			candidateExtend.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// What the settings screen changed since the last field is read again before the keyboard starts.
		if (Settings.changed) {
			// handleMessage is called directly rather than queued, so the settings are reloaded
			// before the load check and startKeyboard below.
			handler.handleMessage(handler.obtainMessage(208));
		}
		// While loading, the keyboard start is deferred: message 300 is sent and message 0 polls
		// after 100 ms until onShowKeyboardTimeout sees loadState 2.
		if (loadState != 2) {
			showPending = true;
			handler.sendEmptyMessage(300);
			handler.sendEmptyMessageDelayed(0, 100);
			return;
		}
		startKeyboard(info);
	}

	private void startKeyboard(EditorInfo info) {
		EditorInfoUtil.setEditorInfo(info);
		// The connection is handed to the helpers before applyInputMethod, which calls
		// finishComposing and reads the caps mode through InputConnectionHelper.
		InputConnection ic = getCurrentInputConnection();
		InputConnectionHelper.setInputConnection(ic);
		SelectionUtil.setConnection(ic);
		SoundFeedback.getInstance(this).updateRingerMode();
		InputEngine.reset();
		applyInputMethod(InputMethodSwitcher.selectInputMethod());
		if (hardInputView != null) {
			hardInputView.reset();
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// The composing range and the new selection are stored together, so SelectionUtil sees
		// both after every cursor move.
		SelectionUtil.setSelectionRange(candidatesStart, candidatesEnd, newSelStart, newSelEnd);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		if (handwriteView != null) {
			handwriteView.hide();
		}
		// The composing popup is its own PopupWindow, so it is closed apart from the input view.
		composingHandler.dismiss();
		super.onFinishInputView(finishingInput);
	}

	/**
	 * 应用输入法：记下它的类名，显示它的键盘，清空输入。
	 */
	void applyInputMethod(Alphabet im) {
		// Only a text field's method is restored later; number, phone and date fields pick their own.
		if (EditorInfoUtil.getInputClass() < InputType.TYPE_CLASS_NUMBER) {
			Settings.setInputMethod(im.getClass().getName());
		}
		InputEngine.reset();
		// The field keeps what was composing, now that the engine holds nothing.
		InputConnectionHelper.finishComposing();
		if (candidateView != null) {
			candidateView.reset();
		}
		if (composingHandler != null) {
			composingHandler.dismiss();
		}
		// In soft mode handwriting hides the keyboard and returns early, leaving the keyboard and
		// candidate provider as they were. With the hard input view, keyboardView is null and
		// handwriting takes the normal path below.
		if (im instanceof HandWriteInputMethod && keyboardView != null) {
			if (handwriteView == null) {
				handwriteView = new HandwriteSoftInputView(this);
			}
			handwriteView.show();
			keyboardView.setVisibility(View.GONE);
			return;
		}
		// This runs whenever a handwriting view has ever been made, not only when handwriting was
		// the last method, and it puts candidateBar back as the candidates view.
		if (handwriteView != null) {
			handwriteView.hide();
			setCandidatesView(candidateBar);
		}
		AbstractGBKeyboard kb = im.getKeyBoard();
		kb.reset();
		EditorInfo info = getCurrentInputEditorInfo();
		if (info != null) {
			kb.setImeOptions(getResources(), info.imeOptions);
		}
		// Symbols go into the bar at once and the bar is shown; other methods get an engine
		// navigator back, which the next updateCandidatesView reads.
		if (im instanceof SymbolMode && candidateView != null) {
			candidateView.setCandidateProvider(new SymbolCandidateNavigator());
			candidateView.showCandidates();
			showCandidates();
		} else if (candidateView != null) {
			candidateView.setCandidateProvider(new EngineCandidateNavigator());
		}
		// Shift is set before setKeyboard, so the keyboard is first drawn with the auto-capital
		// state.
		updateShiftByCursor(im);
		if (keyboardView != null) {
			keyboardView.setKeyboard(kb);
			keyboardView.setVisibility(View.VISIBLE);
			keyboardView.invalidateAll();
		}
		if (hardInputView != null) {
			hardInputView.refresh();
			// The number method is a SymbolMode too; it keeps the hard input view ("123").
			showHardSymbols(im instanceof SymbolMode && !(im instanceof MathSymbolMode));
		}
	}

	/**
	 * With a hardware keyboard the symbol method shows the symbol panel in place of the hard input view.
	 */
	private void showHardSymbols(boolean show) {
		// The symbol panel is made once and reset on each show. Going back happens only while the
		// panel is attached, since otherwise the hard input view is already in place.
		if (show) {
			if (hardSymbolView == null) {
				hardSymbolView = new HardSymbolInputView(this, null);
			}
			hardSymbolView.reset();
			setInputView(hardSymbolView);
		} else if (hardSymbolView != null && hardSymbolView.getParent() != null) {
			setInputView(hardInputView);
		}
	}

	/**
	 * 句首自动大写（语言允许时）。
	 */
	private void updateShiftByCursor(Alphabet im) {
		AbstractGBKeyboard kb = im.getKeyBoard();
		// A locked shift is never overridden. Any nonzero caps mode turns shift on and zero turns
		// it off, and setShiftState is called only on a change.
		if (kb.getShiftState() == AbstractGBKeyboard.SHIFT_LOCK || !im.canAutoCap()) {
			return;
		}
		EditorInfo info = getCurrentInputEditorInfo();
		int caps = info == null ? 0 : InputConnectionHelper.getCursorCapsMode(info.inputType);
		int state = caps != 0 ? AbstractGBKeyboard.SHIFT_ON : AbstractGBKeyboard.SHIFT_OFF;
		if (state != kb.getShiftState()) {
			kb.setShiftState(state);
		}
	}

	// ---------------------------------------------------------------- keys

	@Override
	public void onKeyCommit(int keyCode, int[] coordinates, CharSequence text, boolean isKeyRepeat) {
		handleKey(keyCode, coordinates, text, isKeyRepeat);
	}

	/**
	 * 按键处理：先交给当前输入法，未处理的按键由这里完成。
	 */
	public void handleKey(int keyCode, int[] keyCodes, CharSequence text, boolean repeat) {
		// The composing state is read before the key changes it, and that same value reaches both
		// beginOnKey and finishOnKey.
		Alphabet im = InputMethodSwitcher.getActiveInputMethod();
		AbstractGBKeyboard kb = im.getKeyBoard();
		boolean composing = InputEngine.getComposing().length() > 0;
		InputFlags flags = im.beginOnKey(keyCode, composing, repeat);
		// The default Alphabet returns flags that let the key through; a method that handles a key
		// without passing it on stops it here, and only a redraw follows.
		if (flags.isHandled() && !flags.isPassedOn()) {
			refreshKeyboard();
			return;
		}
		boolean smart = false;
		// The codes from 65504 upward are function keys: delete, space, enter, shift, leave
		// symbols, symbol view, next language, voice, keyboard type dialog and options.
		switch (keyCode) {
		case 65504:
			handleDelete();
			break;
		case 65505:
			// Space commits the highlighted candidate, or the raw composing text when there is
			// none, before the space. For example, composing "hel" with "hello" active gives
			// "hello ".
			if (InputEngine.getComposing().length() > 0) {
				CandidateInfo active = candidateView == null ? null : candidateView.getActiveCandidate();
				commitCandidate(active != null ? active.getText() : InputEngine.getComposing());
			}
			InputConnectionHelper.commitText(" ", 1);
			// A space may end a sentence.
			updateShiftByCursor(im);
			break;
		case 65506:
			handleEnter();
			break;
		case 65507:
			// A held shift arrives through onKeyRepeat or a repeated physical key with repeat set.
			if (repeat) {
				// Holding shift locks it.
				kb.setShiftState(AbstractGBKeyboard.SHIFT_LOCK);
			} else {
				handleShift();
			}
			break;
		case 65508:
			returnFromSymbols();
			break;
		case 65522:
			InputMethodSwitcher.showSymbolView();
			break;
		case 65523:
			InputMethodSwitcher.nextLang();
			break;
		case 65530:
			showVoiceInput();
			break;
		case 65531:
			showKeyboardTypeDialog();
			break;
		case 65533:
			showOptionsMenu();
			break;
		default:
			// The smart result reaches finishOnKey as its last argument; every function key passes
			// false.
			smart = handleCharacter(im, keyCode, text);
		}
		im.finishOnKey(keyCode, composing, repeat, smart);
		refreshKeyboard();
	}

	/**
	 * 字符键：联想开启且为智能键时交给引擎，否则直接提交。返回是否交给了引擎。
	 */
	private boolean handleCharacter(Alphabet im, int keyCode, CharSequence text) {
		AbstractGBKeyboard kb = im.getKeyBoard();
		// Function codes that no case above handled are dropped rather than typed.
		if (keyCode >= 65504) {
			return false;
		}
		if (im instanceof SymbolMode) {
			InputConnectionHelper.commitText(text != null ? text : kb.keyToOutputText(keyCode), 1);
			// Unless the symbol keyboard is locked, it is left after one symbol.
			if (!((AlphabetSymbolKeyboard) kb).isLocked()) {
				returnFromSymbols();
			}
			return false;
		}
		if (im instanceof HandWriteInputMethod) {
			// Handwriting feeds the code to the engine and puts the engine's composing text into
			// the field as inline composing text.
			InputEngine.commitKey(keyCode, null);
			sendKey(keyCode);
			updateCandidates();
			return true;
		}
		// Only mode 6 (prediction on) can send a key to the engine, and only a key the keyboard
		// marks as smart whose code is a letter or digit.
		boolean smart = im.getInputMode() == 6 && kb.isSmartkey(keyCode)
				&& Character.isLetterOrDigit(keyCode);
		// Key text longer than one character wins over the keyboard's mapping. A smart key still
		// sends only its first character: text "com" gives the engine just 'c'.
		String output = text != null && text.length() > 1 ? text.toString() : kb.keyToOutputText(keyCode);
		if (smart) {
			InputEngine.processKey(output.charAt(0), null);
			showComposing();
			updateCandidates();
		} else {
			// The pending composition is committed first, so it lands before this character and
			// not after it.
			commitPending();
			InputConnectionHelper.commitText(output, 1);
		}
		// SHIFT_ON lasts for one character and then drops to off; SHIFT_LOCK stays.
		if (kb.getShiftState() == AbstractGBKeyboard.SHIFT_ON) {
			kb.setShiftState(AbstractGBKeyboard.SHIFT_OFF);
		}
		return smart;
	}

	/**
	 * 退出符号键盘：数字、电话与日期输入框回到它们的键盘，其它回到字母键盘。
	 */
	private void returnFromSymbols() {
		int inputClass = EditorInfoUtil.getInputClass();
		// TYPE_CLASS_NUMBER (2), TYPE_CLASS_PHONE (3) and TYPE_CLASS_DATETIME (4) form this range,
		// so those fields go back to their own keyboard.
		if (inputClass >= InputType.TYPE_CLASS_NUMBER && inputClass <= InputType.TYPE_CLASS_DATETIME) {
			InputMethodSwitcher.showNormalKeyboard();
		} else {
			InputMethodSwitcher.refreshPrediction();
		}
	}

	private void handleShift() {
		AbstractGBKeyboard kb = InputMethodSwitcher.getActiveInputMethod().getKeyBoard();
		// Each press steps off, on, locked and back to off; any other state goes to off.
		switch (kb.getShiftState()) {
		case AbstractGBKeyboard.SHIFT_OFF:
			kb.setShiftState(AbstractGBKeyboard.SHIFT_ON);
			break;
		case AbstractGBKeyboard.SHIFT_ON:
			kb.setShiftState(AbstractGBKeyboard.SHIFT_LOCK);
			break;
		default:
			kb.setShiftState(AbstractGBKeyboard.SHIFT_OFF);
		}
	}

	/**
	 * 回车：有编码时提交编码；否则执行输入框的动作，没有动作时输入换行。
	 */
	private void handleEnter() {
		// Unlike space, enter commits the composing text as typed rather than the highlighted
		// candidate, and it does not also run the field's action.
		if (InputEngine.getComposing().length() > 0) {
			commitCandidate(InputEngine.getComposing());
			return;
		}
		EditorInfo info = getCurrentInputEditorInfo();
		// For example, a field whose imeOptions carry IME_ACTION_SEARCH gets
		// performEditorAction(SEARCH); NONE, UNSPECIFIED or the no-enter-action flag give a
		// newline instead.
		int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
		InputConnection ic = getCurrentInputConnection();
		if (ic != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
				&& action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
			ic.performEditorAction(action);
		} else {
			sendKeyChar('\n');
		}
	}

	/**
	 * 删除：有编码时删除最后一个编码，否则删除光标前的字符。
	 */
	public void handleDelete() {
		// The engine returns true when it took the delete from its own composing text. Otherwise
		// the field gets a real DEL key event.
		if (InputEngine.processKey(65504, null)) {
			if (InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod) {
				sendKey(65504);
			} else {
				showComposing();
			}
			updateCandidates();
		} else {
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		}
	}

	/**
	 * 把手写已确定的文字送到输入框，作为正在编辑的文本，选择联想词时整体替换。
	 */
	public void sendKey(int keyCode) {
		InputConnectionHelper.setComposingText(InputEngine.getComposingText(), 1);
	}

	/**
	 * Commits what the engine composes before a key that goes straight to the field.
	 */
	private void commitPending() {
		// The raw composing text is committed, not the highlighted candidate.
		if (InputEngine.getComposing().length() > 0) {
			commitCandidate(InputEngine.getComposing());
		}
	}

	private void refreshKeyboard() {
		if (keyboardView != null) {
			keyboardView.invalidateAll();
		}
		if (hardInputView != null) {
			hardInputView.refresh();
		}
	}

	// ---------------------------------------------------------------- candidates

	/**
	 * 把编码显示在输入框中（有编码窗口的输入法显示在窗口里）。
	 */
	private void showComposing() {
		Alphabet im = InputMethodSwitcher.getActiveInputMethod();
		String composing = InputEngine.getComposing();
		// With a composing window or hardware candidates, the text shows in the popup above
		// candidateBar and the field's inline composing is cleared. Otherwise it is shown inline
		// in the field.
		if (im.hasComposingView() || hardCandidates != null) {
			if (composing.length() > 0) {
				composingHandler.show(composingView, candidateBar);
			} else {
				composingHandler.dismiss();
			}
			if (hardCandidates != null) {
				hardCandidates.showComposing();
			}
			InputConnectionHelper.setComposingText("", 1);
		} else {
			InputConnectionHelper.setComposingText(composing, 1);
		}
	}

	public void commitCandidate(String text) {
		// The text is committed before the engine is reset and the views are cleared. Shift is
		// updated last, so auto-capital sees the cursor after the new text.
		InputConnectionHelper.commitText(text, 1);
		InputEngine.reset();
		composingHandler.dismiss();
		// The symbol keyboard's bar keeps its symbols while the keyboard stays.
		if (candidateView != null && !(InputMethodSwitcher.getActiveInputMethod() instanceof SymbolMode)) {
			candidateView.reset();
		}
		resetHandwriting();
		if (candidateExtend != null) {
			candidateExtend.setVisibility(View.GONE);
		}
		if (hardCandidates != null) {
			hardCandidates.reset();
		}
		updateShiftByCursor(InputMethodSwitcher.getActiveInputMethod());
		refreshKeyboard();
	}

	public void cancelCandidate() {
		// The field's composing text is emptied before finishComposing, so the typed code is
		// removed rather than kept, unlike in applyInputMethod.
		InputEngine.reset();
		InputConnectionHelper.setComposingText("", 1);
		InputConnectionHelper.finishComposing();
		composingHandler.dismiss();
		if (candidateView != null) {
			candidateView.reset();
		}
		resetHandwriting();
		refreshKeyboard();
	}

	/**
	 * Handwriting: its rows and pending character go with the committed or cancelled text.
	 */
	private void resetHandwriting() {
		if (InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod && handwriteView != null) {
			handwriteView.reset();
		}
	}

	@Override
	public void onChooseCandInfo(CandidateInfo candidateInfo, View view) {
		// A null choice is ignored.
		if (candidateInfo != null) {
			commitCandidate(candidateInfo.getText());
		}
	}

	public void updateCandidates() {
		// This only posts message 1; the rows change when the handler runs updateCandidatesView.
		handler.sendEmptyMessage(1);
	}

	void updateCandidatesView() {
		// Handwriting shows only its own prediction row. Otherwise the row is refreshed, and the
		// expanded list only while it is open, before message 2 is posted.
		if (InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod && handwriteView != null) {
			handwriteView.getPredictionWordCandidateView().showCandidates();
			return;
		}
		if (candidateView != null) {
			candidateView.showCandidates();
		}
		if (candidateExtend != null && candidateExtend.getVisibility() == View.VISIBLE) {
			candidateExtend.showCandidates();
		}
		handler.sendEmptyMessage(2);
	}

	void showCandidates() {
		setCandidatesViewShown(true);
	}

	/**
	 * The service sets the area around the candidates only when the fullscreen mode changes, so
	 * candidates shown later stayed unseen: the area is shown with them.
	 */
	@Override
	public void setCandidatesViewShown(boolean shown) {
		super.setCandidatesViewShown(shown);
		// Hiding the candidates leaves the parent as it is; only showing them forces it visible.
		View frame = getWindow().getWindow().getDecorView().findViewById(android.R.id.candidatesArea);
		if (shown && frame != null) {
			((View) frame.getParent()).setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------------------------- keypad

	public void onLeftArrowKey() {
		moveCandidateOrCursor(-1);
	}

	public void onRightArrowKey() {
		moveCandidateOrCursor(1);
	}

	/**
	 * Step is -1 or 1. The highlight stops at either end without wrapping: with 3 candidates and
	 * index 2 active, a right step to 3 is ignored. Without candidates the step moves the cursor
	 * through message 205.
	 */
	private void moveCandidateOrCursor(int step) {
		if (candidateView != null && candidateView.getCandListSize() > 0) {
			CandidateInfo active = candidateView.getActiveCandidate();
			// getActiveCandidate returns the list's own element, so indexOf finds its position.
			int index = candidateView.getCandList().indexOf(active) + step;
			if (index >= 0 && index < candidateView.getCandListSize()) {
				candidateView.setActiveCandidate(index);
			}
		} else {
			moveHelper.direction = step;
			handler.sendEmptyMessage(205);
		}
	}

	public void onCenterKey() {
		CandidateInfo active = candidateView == null ? null : candidateView.getActiveCandidate();
		if (active != null) {
			commitCandidate(active.getText());
		} else {
			// With nothing highlighted, the center key acts as enter.
			handleKey(65506, null, null, false);
		}
	}

	/**
	 * 物理键盘：字符键、删除、空格与回车走软键盘相同的处理。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Physical keys are translated only in hardware mode with an active method. Enter maps to
		// 65506 only while composing; otherwise it goes to super, so the app gets a normal enter.
		if (hardInputView != null && InputMethodSwitcher.getActiveInputMethod() != null) {
			int code = 0;
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				code = 65504;
			} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
				code = 65505;
			} else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
				code = 65507;
			} else if (keyCode == KeyEvent.KEYCODE_ENTER && InputEngine.getComposing().length() > 0) {
				code = 65506;
			} else if (event.getUnicodeChar() != 0) {
				// The keyboard's own mapping is tried first; a result of 0 or less falls back to
				// the key's Unicode character.
				code = InputMethodSwitcher.getActiveInputMethod().getKeyBoard().phyKeyToGBKey(keyCode, event);
				if (code <= 0) {
					code = event.getUnicodeChar();
				}
			}
			if (code != 0) {
				// Sound and vibration come before the key is handled. A repeat count above 0 marks
				// the key as held, so holding shift locks it.
				onKeyDown(code);
				handleKey(code, null, null, event.getRepeatCount() > 0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------- InputCallback

	@Override
	public void onKeyDown(int kc) {
		SoundFeedback.getInstance(this).playKeySound();
		// Vibration is posted as message 207 only when the vibrate setting is above 0.
		if (Settings.getVibrate() > 0) {
			handler.sendEmptyMessage(207);
		}
	}

	@Override
	public void onKeyRepeat(int kc) {
		handleKey(kc, null, null, true);
	}

	@Override
	public void onKeyUp(int kc) {
	}

	@Override
	public void onFocusChange(int kc) {
	}

	@Override
	public void onTextCommit(CharSequence text) {
		// Any composition is committed first, so the key's text follows it.
		commitPending();
		InputConnectionHelper.commitText(text, 1);
	}

	@Override
	public void onLongPress(int kc) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onReset() {
		cancelCandidate();
	}

	// ---------------------------------------------------------------- menus and dialogs

	private void showDialog(Dialog dialog) {
		// A service has no activity window, so the dialog is attached to the keyboard view's
		// window token as an attached dialog.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		View anchor = keyboardView != null ? keyboardView : hardInputView;
		lp.token = anchor.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	/**
	 * 选项菜单。
	 */
	void showOptionsMenu() {
		String[] items = new String[] { getString(R.string.im_name_settings), getString(R.string.im_name_correct_on),
				getString(R.string.im_name_menu_handwriting), getString(R.string.im_name_language_settings) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.im_name_options);
		// MenuClickListener gets the same array as the list, in the same order.
		builder.setItems(items, new MenuClickListener(this, items));
		builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
		showDialog(builder.create());
	}

	/**
	 * 键盘类型：当前语言的26键键盘名、"T9"与"Hand writting"。
	 */
	List getKeyboardTypes() {
		// For example, a language with two 26-key keyboards gives four entries: the two keyboard
		// names, then "T9" and "Hand writting". Each method in the list is cast to Alphabet26Mode.
		List types = new ArrayList();
		List alphabets = InputMethodSwitcher.getLangInputMethods();
		for (int i = 0; i < alphabets.size(); i++) {
			types.add(((Alphabet26Mode) alphabets.get(i)).getKeyBoard().getName());
		}
		types.add("T9");
		types.add("Hand writting");
		return types;
	}

	void showKeyboardTypeDialog() {
		List types = getKeyboardTypes();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.im_name_keyboard_type);
		builder.setItems((CharSequence[]) types.toArray(new CharSequence[types.size()]),
				new KeyboardTypeClickListener(this, types));
		builder.setNeutralButton(R.string.im_name_settings, new ShowOptionsClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, new DismissKeyboardTypeDialogListener(this));
		showDialog(builder.create());
	}

	/**
	 * 左右滑动时按键盘类型对话框的顺序切换键盘类型。
	 */
	void onSwipeKeyboardType(int direction) {
		List types = getKeyboardTypes();
		String current = InputMethodSwitcher.getActiveInputMethod() instanceof HandWriteInputMethod ? "Hand writting"
				: InputMethodSwitcher.getKeyboardType();
		// A current type not in the list counts as index 0, and adding types.size() keeps a step
		// of -1 from going negative. For example, with four types and T9 at index 2, a step of -1
		// gives (2 - 1 + 4) % 4 = 1.
		int index = Math.max(types.indexOf(current), 0);
		index = (index + direction + types.size()) % types.size();
		String type = (String) types.get(index);
		if (type.equals("Hand writting")) {
			InputMethodSwitcher.showHandWriting();
		} else {
			// The type is saved first, so refreshPrediction builds the keyboard from the new
			// setting.
			Settings.setKeyboardType(type);
			InputMethodSwitcher.refreshPrediction();
		}
	}

	public void showSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		// The service has no task of its own, so the activity must start in a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 语言对话框：列出已启用的语言，按 ISO 代码选择并保存。
	 */
	public void showLanguageSettings() {
		ArrayList names = new ArrayList();
		ArrayList codes = new ArrayList();
		ArrayList langs = KeyboardRegistry.getLangList();
		for (int i = 0; i < langs.size(); i++) {
			LangInfo lang = (LangInfo) langs.get(i);
			// Names and codes are added together, so a chosen index points to the same language in
			// both lists.
			if (Settings.isLanguageEnabled(lang.getLocaleName())) {
				names.add(lang.getDisplayName());
				codes.add(lang.getLocaleName());
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.im_name_language_settings);
		builder.setItems((CharSequence[]) names.toArray(new CharSequence[names.size()]),
				new LanguageClickListener(this, codes, codes));
		builder.setNegativeButton(android.R.string.cancel, new DismissLanguageDialogListener(this));
		showDialog(builder.create());
	}

	public void openHandwriting() {
		InputMethodSwitcher.showHandWriting();
	}

	void showVoiceInput() {
		// The word being typed is committed first; the voice result follows it.
		commitPending();
		View anchor = keyboardView != null ? keyboardView : hardInputView;
		new VoiceSearchPopup(this, anchor, anchor.getWidth(), anchor.getHeight()).show();
	}

	/**
	 * 皮肤更换后重建视图。
	 */
	@Override
	public void refresh() {
		// The skin is reloaded before the views are rebuilt so they draw with it. The active
		// method is applied again because the new keyboard view has no keyboard set.
		SkinResources.reloadSkin();
		setInputView(onCreateInputView());
		setCandidatesView(onCreateCandidatesView());
		if (InputMethodSwitcher.getActiveInputMethod() != null) {
			applyInputMethod(InputMethodSwitcher.getActiveInputMethod());
		}
	}
}
