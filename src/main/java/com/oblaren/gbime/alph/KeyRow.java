package com.oblaren.gbime.alph;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

/**
 * 键盘上的一行按键的属性。
 */
public class KeyRow {
	/**
	 * 默认宽度（Default width of a key in this row）
	 */
	public int defaultWidth;
	
	/**
	 *  默认高度（Default height of a key in this row）
	 */
	public int defaultHeight;
	
	/**
	 * 默认水平边距（Default horizontal gap between keys in this row.）
	 */
	public int horizontalGap;
	
	/**
	 * 垂直边距（Vertical gap following this row.）
	 */
	public int verticalGap;
	
	/**
	 * 行边缘标志位。
	 */
	public int rowEdgeFlags;
	
	/**
	 * 行关联的资源id
	 */
	public int rowResId;
	
	/**
	 * 该行所属的键盘（The keyboard to which this row belongs.）
	 */
	Keyboard keyboard;
	
	/** Vertical gap following this row */
	public int rowVerticalGap;
	
    /**
     * This constructor leaves every dimension and flag at 0.
     */
    public KeyRow( Keyboard keyboard ) {
        this.keyboard = keyboard;
    }

	/**
	 * 从XML文件中创建行
	 */
	public KeyRow(Resources res, Keyboard keyboard, XmlResourceParser parser) {
		this.keyboard = keyboard;
		TypedArray a = res.obtainAttributes(Xml
				.asAttributeSet(parser), com.android.internal.R.styleable.Keyboard);
		// Width, height, horizontal gap and vertical gap each fall back to the keyboard-wide
		// default, measured against displayWidth for horizontal values and
		// displayHeight for vertical ones.
		defaultWidth = Keyboard.readDimensionOrFraction(a,
				com.android.internal.R.styleable.Keyboard_keyWidth,
				keyboard.displayWidth, keyboard.defaultKeyWidth);
		defaultHeight = Keyboard.readDimensionOrFraction(a,
				com.android.internal.R.styleable.Keyboard_keyHeight,
				keyboard.displayHeight, keyboard.defaultKeyHeight);
		horizontalGap = Keyboard.readDimensionOrFraction(a,
				com.android.internal.R.styleable.Keyboard_horizontalGap,
				keyboard.displayWidth, keyboard.defaultHorizontalGap);
		verticalGap = Keyboard.readDimensionOrFraction(a,
				com.android.internal.R.styleable.Keyboard_verticalGap,
				keyboard.displayHeight, keyboard.defaultVerticalGap);
		a.recycle();
		a = res.obtainAttributes(Xml.asAttributeSet(parser),
				com.android.internal.R.styleable.Keyboard_Row);
		// These flags are OR-ed into every key of this row.
		rowEdgeFlags = a.getInt(
				com.android.internal.R.styleable.Keyboard_Row_rowEdgeFlags, 0);
		rowResId = a.getResourceId(
				com.android.internal.R.styleable.Keyboard_Row_keyboardMode, 0);
		a.recycle();
	}
}
