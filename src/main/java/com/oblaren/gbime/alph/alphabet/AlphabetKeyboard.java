/*
 * Base for the alphabet keyboards: it loads a set of skin drawables into static fields shared by
 * every instance before the superclass parses the layout. The constructor routes its layout id
 * through loadIcons so the loading runs inside the super call. The first keyboard built fills all
 * the fields, and later ones reuse them.
 */
package com.oblaren.gbime.alph.alphabet;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.oblaren.gbime.alph.AbstractGBKeyboard;
import com.oblaren.gbime.alph.skin.SkinResources;

/**
 * 字母类键盘：在基础键盘之上加载符号、锁定与手写键的皮肤图标。
 */
public class AlphabetKeyboard extends AbstractGBKeyboard {

	/**
	 * These are static, so one set serves every keyboard, and subclasses read them as protected
	 * fields; each is fetched from SkinResources by name.
	 */
	protected static Drawable enterIcon;
	protected static Drawable enterIconPreview;
	protected static Drawable lockedIcon;
	protected static Drawable lockedIconPreview;
	protected static Drawable unlockedIcon;
	protected static Drawable unlockedIconPreview;
	protected static Drawable numberKeyIcon;
	protected static Drawable numberKeyIconSelected;
	protected static Drawable mathKeyIcon;
	protected static Drawable mathKeyIconSelected;
	protected static Drawable otherKeyIcon;
	protected static Drawable otherKeyIconSelected;
	protected static Drawable smileKeyIconSelected;
	protected static Drawable keyIcon;
	protected static Drawable selectedKeyBackground;

	public AlphabetKeyboard(Context context, int xmlResId) {
		// The icons are needed while the layout is parsed, so they load before the parse.
		super(context, loadIcons(xmlResId));
	}

	/**
	 * Loads the shared icons once and hands the layout id on.
	 */
	private static int loadIcons(int xmlResId) {
		// Only enterIcon is tested, since all fifteen are assigned together; nothing in this class
		// clears them, so they keep the skin that was current at first load.
		if (enterIcon == null) {
			enterIcon             = SkinResources.getDrawable("keyboard_enter");
			enterIconPreview      = SkinResources.getDrawable("keyboard_enter_preview");
			lockedIcon            = SkinResources.getDrawable("keyboard_locked");
			lockedIconPreview     = SkinResources.getDrawable("keyboard_locked_preview");
			unlockedIcon          = SkinResources.getDrawable("keyboard_unlocked");
			unlockedIconPreview   = SkinResources.getDrawable("keyboard_unlocked_preview");
			numberKeyIcon         = SkinResources.getDrawable("keyboard_number");
			numberKeyIconSelected = SkinResources.getDrawable("keyboard_number_selected");
			mathKeyIcon           = SkinResources.getDrawable("keyboard_math");
			mathKeyIconSelected   = SkinResources.getDrawable("keyboard_math_selected");
			otherKeyIcon          = SkinResources.getDrawable("keyboard_other");
			otherKeyIconSelected  = SkinResources.getDrawable("keyboard_other_selected");
			smileKeyIconSelected  = SkinResources.getDrawable("keyboard_smile_selected");
			keyIcon               = SkinResources.getDrawable("keyboard_key_icon");
			selectedKeyBackground = SkinResources.getDrawable("keyboard_key_bg_selected");
		}
		// Handing the id back lets the loading run as an argument of super, the only place Java
		// allows code before the superclass constructor.
		return xmlResId;
	}
}
