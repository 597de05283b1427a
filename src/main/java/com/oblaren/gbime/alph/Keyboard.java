/*
 * Builds a keyboard model as a flat list of positioned Key objects. The XML constructor walks the
 * parse events, keeping a running x within the current row and y across rows. It records the
 * widest row end as the minimum width and the summed row heights as the height. The character
 * constructor first loads a template the same way, for its default sizes and gaps, then lays out
 * one key per character in rows that wrap at a column limit or at the display width.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

/**
 * 从XML文件（<Keyboard>, <Row>, <Key>）加载的键盘：行和按键的位置与属性。
 */
public class Keyboard {
	private static final String TAG = "Keyboard";

	public int displayWidth;
	public int displayHeight;

	/** 按键默认宽高与间距，由<Keyboard>标签的属性给出 */
	public int defaultKeyWidth;
	public int defaultKeyHeight;
	public int defaultHorizontalGap;
	public int defaultVerticalGap;

	/** Key 读取 draw-mini-character 时的默认值 */
	public boolean drawMiniCharacter = true;

	private boolean shifted;

	/** 最宽一行的宽度 */
	private int totalWidth;
	private int totalHeight;

	private List<Key> keys = new ArrayList<Key>();

	public Keyboard(Context context, int xmlResId) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// Starting defaults before parsing are a tenth of the screen width, square: a
		// 1080-pixel-wide screen gives 108 by 108. A <Keyboard> tag replaces them.
		defaultKeyWidth = displayWidth / 10;
		defaultKeyHeight = defaultKeyWidth;
		loadKeyboard(context, context.getResources().getXml(xmlResId));
	}

	/**
	 * 弹出键盘：每个字符一个键（code 和文本都是该字符），每行最多 columns 个键（-1 表示放得下为止）。
	 * 键的宽高取模板 templateResId 的默认值。
	 */
	public Keyboard(Context context, int templateResId, CharSequence characters, int columns, int horizontalPadding) {
		this(context, templateResId);
		int x = 0;
		int y = 0;
		int column = 0;
		totalWidth = 0;
		KeyRow row = new KeyRow(this);
		row.defaultWidth = defaultKeyWidth;
		row.defaultHeight = defaultKeyHeight;
		row.horizontalGap = defaultHorizontalGap;
		row.verticalGap = defaultVerticalGap;
		row.rowEdgeFlags = 4 | 8;
		// -1 lifts the column limit, so only the display width wraps a row.
		final int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
		for (int i = 0; i < characters.length(); i++) {
			char c = characters.charAt(i);
			// Wrap when the row is full or the next key would pass the display width.
			if (column >= maxColumns || x + defaultKeyWidth + horizontalPadding > displayWidth) {
				// With 108-wide keys, no gap and no padding on a 1080 display, the eleventh key
				// finds x at 1080 and starts a new row.
				x = 0;
				y += defaultVerticalGap + defaultKeyHeight;
				column = 0;
			}
			Key key = new Key(row);
			key.keyX = x;
			key.keyY = y;
			key.rowY = y;
			key.rowHeight = key.height;
			key.text = String.valueOf(c);
			key.codes = new int[] { c };
			column++;
			// x advances by the key's own width and gap, while the wrap test above uses the
			// default width.
			x += key.width + key.gap;
			keys.add(key);
			if (x > totalWidth) {
				totalWidth = x;
			}
		}
		totalHeight = y + defaultKeyHeight;
	}

	private void loadKeyboard(Context context, XmlResourceParser parser) {
		boolean inKey = false;
		boolean inRow = false;
		int x = 0;
		int y = 0;
		Key key = null;
		KeyRow currentRow = null;
		Resources res = context.getResources();
		try {
			int event;
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					if ("Row".equals(tag)) {
						inRow = true;
						x = 0;
						// Each <Row> restarts x at the left edge and creates the row that the
						// following keys are built with.
						currentRow = new KeyRow(res, this, parser);
					} else if ("Key".equals(tag)) {
						inKey = true;
						key = createKey(res, currentRow, x, y, parser);
						keys.add(key);
					} else if ("Keyboard".equals(tag)) {
						parseKeyboardAttributes(res, parser);
					}
				} else if (event == XmlResourceParser.END_TAG) {
					// An end tag closes the innermost open element: a Key end moves x past that
					// key and its gap, and a Row end moves y down by the row's gap and default
					// height.
					if (inKey) {
						inKey = false;
						x += key.gap + key.width;
						if (x > totalWidth) {
							totalWidth = x;
						}
					} else if (inRow) {
						inRow = false;
						y += currentRow.verticalGap;
						y += currentRow.defaultHeight;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Parse error: " + e);
		}
		// Drops the gap added after the last row: two 50-pixel rows with 10-pixel gaps leave y at
		// 120, giving a height of 110.
		totalHeight = y - defaultVerticalGap;
	}

	private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
				com.android.internal.R.styleable.Keyboard);
		defaultKeyWidth = readDimensionOrFraction(a, com.android.internal.R.styleable.Keyboard_keyWidth, displayWidth, displayWidth / 10);
		// Without a keyHeight attribute the height falls back to 50 pixels, not to the square
		// default set in the constructor.
		defaultKeyHeight = readDimensionOrFraction(a, com.android.internal.R.styleable.Keyboard_keyHeight, displayHeight, 50);
		defaultHorizontalGap = readDimensionOrFraction(a, com.android.internal.R.styleable.Keyboard_horizontalGap, displayWidth, 0);
		defaultVerticalGap = readDimensionOrFraction(a, com.android.internal.R.styleable.Keyboard_verticalGap, displayHeight, 0);
		a.recycle();
	}

	/**
	 * 创建一个按键，子类可以返回自己的按键类型。
	 */
	protected Key createKey(Resources res, KeyRow row, int x, int y, XmlResourceParser parser) {
		// Called for each <Key> with the running x and y, so an override gets the key's position
		// ready made.
		return new Key(res, row, x, y, parser);
	}

	/**
	 * A dimension gives pixels; a fraction ("10%p") is taken of base. Anything else gives def.
	 */
	public static int readDimensionOrFraction(TypedArray a, int index, int base, int def) {
		TypedValue value = a.peekValue(index);
		if (value == null) {
			return def;
		}
		if (value.type == TypedValue.TYPE_DIMENSION) {
			return a.getDimensionPixelOffset(index, def);
		} else if (value.type == TypedValue.TYPE_FRACTION) {
			// For "10%p" the parent base applies, so on a 1080-pixel display the result is 108.
			return Math.round(a.getFraction(index, base, base, def));
		}
		return def;
	}

	public List<Key> getKeys() {
		return keys;
	}

	public int getHeight() {
		return totalHeight;
	}

	public int getMinWidth() {
		return totalWidth;
	}

	public boolean isDrawMiniCharacter() {
		return drawMiniCharacter;
	}

	public void setDrawMiniCharacter(boolean en) {
		drawMiniCharacter = en;
	}

	public boolean isShifted() {
		return shifted;
	}

	/**
	 * Returns true when the state changed.
	 */
	public boolean setShifted(boolean shiftState) {
		if (shifted != shiftState) {
			shifted = shiftState;
			return true;
		}
		return false;
	}
}
