package com.oblaren.gbime.alph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblaren.gbime.alph.skin.SkinResources;

import java.util.List;

/**
 * Draws a Keyboard and turns touches on its keys into InputCallback calls. A long press opens a
 * popup keyboard of the key's popup characters; flings go to KeyboardGestureListener.
 */
public class KeyboardView extends View {
	/** The popup keyboard template, the one 9-key letter keys name. */
	private static final int POPUP_TEMPLATE = R.xml.kb_popup_9key;
	private static final long LONG_PRESS_DELAY = 500L;
	private static final long REPEAT_START_DELAY = 400L;
	private static final long PREVIEW_HIDE_DELAY = 70L;

	InputCallback inputCallback;
	/** The preview of the pressed key, shown in previewPopup above it. */
	TextView previewView;
	/** Display density; the gesture listener scales its thresholds by it. */
	float scale;

	private Keyboard keyboard;
	private List<Key> keys;
	private final KeyboardViewHandler handler;
	private final GestureDetector gestureDetector;
	private final PopupWindow previewPopup;
	private PopupWindow popupKeyboard;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** The key held down, null when none. */
	private Key currentKey;
	private boolean longPressShown;
	private boolean repeated;
	private final int[] location = new int[2];

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale = context.getResources().getDisplayMetrics().density;
		handler = new KeyboardViewHandler(this);
		gestureDetector = new GestureDetector(context, new KeyboardGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);

		previewView = new TextView(context);
		previewView.setGravity(Gravity.CENTER);
		previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.key_preview_text_size));
		previewPopup = new PopupWindow(previewView);
		previewPopup.setTouchable(false);
		previewPopup.setClippingEnabled(false);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
		keys = keyboard.getKeys();
		requestLayout();
		invalidate();
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	public void setOnKeyboardActionListener(InputCallback listener) {
		inputCallback = listener;
	}

	public void invalidateAll() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padX = getPaddingLeft() + getPaddingRight();
		int padY = getPaddingTop() + getPaddingBottom();
		if (keyboard == null) {
			setMeasuredDimension(padX, padY);
			return;
		}
		// The parent's width; a popup with no given width takes the keyboard's own.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? keyboard.getMinWidth() + padX : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, keyboard.getHeight() + padY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (keyboard == null) {
			return;
		}
		canvas.drawColor(SkinResources.getColor("keyboard_background"));
		float defaultSize = getResources().getDimension(R.dimen.key_text_size);
		float hintSize = getResources().getDimension(R.dimen.key_hint_text_size);
		int hintColor = SkinResources.getColor("key_hint_text_color");
		boolean drawHints = keyboard.isDrawMiniCharacter();

		for (Key key : keys) {
			KeyboardKey kk = key instanceof KeyboardKey ? (KeyboardKey) key : null;
			canvas.save();
			canvas.translate(key.keyX + getPaddingLeft(), key.keyY + getPaddingTop());

			Drawable bg = kk != null ? kk.getNormalIcon() : null;
			if (bg == null) {
				bg = AbstractGBKeyboard.keyBackground;
			}
			if (key.on && kk != null && kk.getPressedIcon() != null) {
				bg = kk.getPressedIcon();
			}
			if (bg != null) {
				bg.setState(key.getDrawableState());
				bg.setBounds(0, 0, key.width, key.height);
				bg.draw(canvas);
			}

			String text = key.text != null ? key.text.toString() : null;
			if (key.icon != null) {
				int iw = key.icon.getIntrinsicWidth();
				int ih = key.icon.getIntrinsicHeight();
				int left = (key.width - iw) / 2;
				int top = (key.height - ih) / 2;
				key.icon.setBounds(left, top, left + iw, top + ih);
				key.icon.draw(canvas);
			} else if (text != null) {
				// A key's own colour and sizes come from the layout; labels of several characters
				// use the label size.
				int color = kk != null && kk.getTextColor() != 0 ? kk.getTextColor() : AbstractGBKeyboard.textColor;
				float size = defaultSize;
				if (kk != null && text.trim().length() > 1 && kk.getLabelTextSize() > 0) {
					size = kk.getLabelTextSize();
				} else if (kk != null && kk.getKeyTextSize() > 0) {
					size = kk.getKeyTextSize();
				}
				paint.setColor(color);
				paint.setTextSize(size);
				canvas.drawText(text, key.width / 2f,
						(key.height - paint.ascent() - paint.descent()) / 2f, paint);
			}

			if (drawHints && key.drawMiniCharacter && !TextUtils.isEmpty(key.hintText)) {
				String hint = key.hintText.toString().trim();
				if (!hint.equals(text == null ? null : text.trim())) {
					paint.setColor(hintColor);
					paint.setTextSize(hintSize);
					canvas.drawText(hint, key.width - paint.measureText(hint) / 2f - 4, -paint.ascent() + 2, paint);
				}
			}
			canvas.restore();
		}
	}

	/** The key under the point, else the one whose centre is closest; -1 without keys. */
	private int getKeyIndex(int x, int y) {
		int closest = -1;
		int closestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < keys.size(); i++) {
			Key key = keys.get(i);
			if (key.isInside(x, y)) {
				return i;
			}
			int distance = key.distanceFrom(x, y);
			if (distance < closestDistance) {
				closestDistance = distance;
				closest = i;
			}
		}
		return closest;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (keyboard == null) {
			return false;
		}
		// A fling is recognized on the up event and then commits no key.
		boolean swiped = gestureDetector.onTouchEvent(me);
		int x = (int) me.getX() - getPaddingLeft();
		int y = (int) me.getY() - getPaddingTop();

		switch (me.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch outside an open popup keyboard closes it and does nothing else.
			if (popupKeyboard != null) {
				dismissPopupKeyboard();
				return true;
			}
			int index = getKeyIndex(x, y);
			if (index < 0) {
				break;
			}
			currentKey = keys.get(index);
			longPressShown = false;
			repeated = false;
			currentKey.setPressedState(true);
			inputCallback.onKeyDown(currentKey.codes[0]);
			handler.removeMessages(2);
			handler.sendMessage(handler.obtainMessage(1, index, 0));
			if (currentKey.repeatable) {
				handler.sendEmptyMessageDelayed(3, REPEAT_START_DELAY);
			} else {
				handler.sendMessageDelayed(handler.obtainMessage(4, MotionEvent.obtain(me)), LONG_PRESS_DELAY);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentKey == null) {
				break;
			}
			Key key = currentKey;
			currentKey = null;
			handler.removeMessages(1);
			handler.removeMessages(3);
			handler.removeMessages(4);
			key.setPressedState(false);
			handler.sendEmptyMessageDelayed(2, PREVIEW_HIDE_DELAY);
			// A repeated key has already been sent while held.
			if (me.getActionMasked() == MotionEvent.ACTION_UP && !longPressShown && !swiped && !repeated) {
				sendKey(key, false);
			}
			inputCallback.onKeyUp(key.codes[0]);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/** Sends the key with its shown text (trimmed, as symbol slot keys pad it with spaces). */
	private void sendKey(Key key, boolean repeat) {
		CharSequence text = key.text != null ? key.text.toString().trim() : key.hintText;
		handleCharacter(key.codes[0], key.codes, text, repeat);
	}

	void handleCharacter(int code, int[] coords, CharSequence text, boolean repeat) {
		inputCallback.onKeyCommit(code, coords, text, repeat);
	}

	/**
	 * Sends the held key: its first send is the press itself, the ones after it are repeats; false
	 * once it has been released, which ends the repeat chain.
	 */
	boolean repeatKey() {
		if (currentKey == null) {
			return false;
		}
		boolean again = repeated;
		repeated = true;
		sendKey(currentKey, again);
		return true;
	}

	void showPreview(int keyIndex) {
		if (keys == null || keyIndex < 0 || keyIndex >= keys.size()) {
			return;
		}
		Key key = keys.get(keyIndex);
		if (key.popupIcon != null) {
			previewView.setText(null);
			previewView.setCompoundDrawablesWithIntrinsicBounds(null, key.popupIcon, null, null);
		} else if (!TextUtils.isEmpty(key.text)) {
			previewView.setCompoundDrawables(null, null, null, null);
			previewView.setText(key.text.toString().trim());
		} else {
			return;
		}
		previewView.setTextColor(SkinResources.getColor("key_preview_text_color"));
		previewPopup.setBackgroundDrawable(new ColorDrawable(SkinResources.getColor("key_preview_background")));
		previewView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int w = Math.max(previewView.getMeasuredWidth(), key.width);
		int h = Math.max(previewView.getMeasuredHeight(), key.height);
		getLocationInWindow(location);
		int px = location[0] + getPaddingLeft() + key.keyX + (key.width - w) / 2;
		int py = location[1] + getPaddingTop() + key.keyY - h;
		previewView.setVisibility(View.VISIBLE);
		if (previewPopup.isShowing()) {
			previewPopup.update(px, py, w, h);
		} else {
			previewPopup.setWidth(w);
			previewPopup.setHeight(h);
			previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, px, py);
		}
	}

	/** Opens the popup keyboard of the key under the event; a key without popup characters does nothing. */
	void handleLongPress(MotionEvent me) {
		int index = getKeyIndex((int) me.getX() - getPaddingLeft(), (int) me.getY() - getPaddingTop());
		me.recycle();
		if (index < 0) {
			return;
		}
		Key key = keys.get(index);
		// Shifted, the key's shifted popup characters; else its output text, or else its label.
		CharSequence chars = keyboard.isShifted() && key.popupText != null ? key.popupText
				: key.outputText != null ? key.outputText : key.label;
		if (TextUtils.isEmpty(chars)) {
			return;
		}
		int template = key.popupResId != 0 ? key.popupResId : POPUP_TEMPLATE;
		Keyboard popup = new Keyboard(getContext(), template, chars, -1,
				getPaddingLeft() + getPaddingRight());
		KeyboardView popupView = new KeyboardView(getContext(), null);
		popupView.inputCallback = new LongPressInputListener(this);
		popupView.setKeyboard(popup);

		int w = popup.getMinWidth();
		int h = popup.getHeight();
		getLocationInWindow(location);
		// Centred on the key, moved in so that it stays within the keyboard's width.
		int px = Math.max(location[0], Math.min(location[0] + getWidth() - w,
				location[0] + getPaddingLeft() + key.keyX + (key.width - w) / 2));
		int py = location[1] + getPaddingTop() + key.keyY - h;

		handler.removeMessages(3);
		previewView.setVisibility(View.INVISIBLE);
		dismissPopupKeyboard();
		popupKeyboard = new PopupWindow(popupView, w, h);
		popupKeyboard.setClippingEnabled(false);
		popupKeyboard.showAtLocation(this, Gravity.NO_GRAVITY, px, py);
		longPressShown = true;
	}

	void dismissPopupKeyboard() {
		if (popupKeyboard != null) {
			((KeyboardView) popupKeyboard.getContentView()).autoHide();
			popupKeyboard.dismiss();
			popupKeyboard = null;
		}
	}

	/** Closes the popup keyboard and the preview. */
	void autoHide() {
		dismissPopupKeyboard();
		handler.removeMessages(1);
		previewView.setVisibility(View.INVISIBLE);
		previewPopup.dismiss();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// When the keyboard window hides, its popups go with it.
		if (visibility != View.VISIBLE) {
			handler.sendEmptyMessage(5);
		}
	}

	void swipeDown() {
		GBIme.getInstance().requestHideSelf(0);
	}

	void swipeLeft() {
		if (InputMethodSwitcher.getActiveInputMethod().canSwipeKeyboardType()) {
			GBIme.getInstance().onSwipeKeyboardType(-1);
		}
	}

	void swipeRight() {
		if (InputMethodSwitcher.getActiveInputMethod().canSwipeKeyboardType()) {
			GBIme.getInstance().onSwipeKeyboardType(1);
		}
	}
}
