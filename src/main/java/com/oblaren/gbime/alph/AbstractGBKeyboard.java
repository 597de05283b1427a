/*
 * Builds Keyboard layouts whose keys carry extra XML attributes, skin icons and case-dependent
 * labels. createKey runs for each parsed key: it loads the shared skin drawables once, reads size,
 * background and character attributes, and gives the keys with codes 65504–65507 and 65525 their
 * icons and the function background, remembering the return and delete keys for later
 * setImeOptions and init calls. Shift state lives in static fields shared by every instance.
 * setShiftState updates them and calls setShifted, which relabels every non-function key through
 * toCaseAdjustedOutput and keyToOutputText.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.oblaren.gbime.alph.alphabet.SymbolMode;
import com.oblaren.gbime.alph.skin.SkinResources;
import com.oblaren.gbime.engine.ImeSymbolTable;

import java.util.List;

public class AbstractGBKeyboard extends Keyboard {
	
	/**
	 * Set only by the layout-resource constructor; the template constructor leaves it null.
	 */
	protected Context context;
	
	/**
	 * Static, so every keyboard sees the same value; isShifted and keyToOutputText both read it.
	 */
	protected static boolean shiftOn = false;
	
	///以下常量定义键盘的几种大小写状态
	public static final int SHIFT_OFF = 0;
	/**
	 * setShiftState treats SHIFT_ON and SHIFT_LOCK alike: both make upperLower true and the keys
	 * shifted.
	 */
	public static final int SHIFT_ON = 1;
	public static final int SHIFT_LOCK = 2;
	
	///以下是大小写的逻辑状态
	protected static int shiftState = SHIFT_OFF;
	/**
	 * Holds the shiftState in force before the latest setShiftState call, unless setLastShiftState
	 * overwrote it.
	 */
	protected static int lastShiftState = SHIFT_OFF;
	protected static boolean upperLower = false;
	/**
	 * createKey picks delete icons from this flag's value at the moment each key is built; init
	 * re-applies the choice to the remembered delete key, so call init after setRightLeft for the
	 * change to show.
	 */
	protected boolean rightLeft = false;
	protected String name = "default";
	
	/**
	 * This class never assigns it, so getID returns 0 unless it is set elsewhere.
	 */
	private int keyboardId;
	
	/**
	 * The last key built with code 65504; init swaps its icons. It stays null if the layout has no
	 * such key.
	 */
	protected Key deleteKeyData;
	
	/**
	 * The last key built with code 65506; setImeOptions does nothing while this is null.
	 */
	protected Key returnKeyData;
	
	/**
	 * The skin drawables are static and shared by all keyboards. Each icon pair puts the "_blk"
	 * variant in key.icon and the plain one in popupIcon.
	 */
	protected static Drawable returnKeyIcon;
	protected static Drawable returnKeyIconBlack;
	
	protected static Drawable deleteKeyIconRtl;
	protected static Drawable deleteKeyIconRtlBlack;
	protected static Drawable deleteKeyIcon;
	protected static Drawable deleteKeyIconBlack;
	
	protected static Drawable spaceKeyIcon;
	protected static Drawable spaceKeyIconBlack;
	
	protected static Drawable smileKeyIcon;
	protected static Drawable smileKeyIconBlack;
	
	protected static Drawable capIcon;
	protected static Drawable capIconPreview;
	protected static Drawable keyBackground;
	protected static Drawable functionKeyBackground;
	
	private Alphabet inputMethod;
	
	public static int textColor;
	public static int textColorFunction;
	
	public int getID() {
		return keyboardId;
	}

	public Alphabet getInputMethod() {
		return inputMethod;
	}

	public int getLastShiftState() {
		return lastShiftState;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null here.
	 */
	public KeyboardKey[] getNeedInvalidateKeys() {
		return null;
	}

	public int getShiftState() {
		return shiftState;
	}

	public boolean getUpperLower() {
		return upperLower;
	}
	
	/**
	 * A resource reference is resolved with getDimension. Otherwise the literal is parsed, and a
	 * "%p" suffix is divided by 100: "25%p" gives 0.25 and "12" gives 12.0. A missing or
	 * unparseable value returns def. The callers cast the result to int, so 0.25 becomes 0.
	 */
	private float readFloatAttribute(Resources res, XmlResourceParser parser, String attrName, float def) {
	    int id = parser.getAttributeResourceValue(null, attrName, 0);
	    if (id == 0) {
	        String value = parser.getAttributeValue(null, attrName);
	        if (value != null) {
	            try {
	                float result;
	            	if (value.endsWith("%p")) {
	            		result = Float.parseFloat(value.substring(0, value.length() -2)) / 100;
	            	} else {
	            		result = Float.parseFloat(value);
	            	} 
	                return result;
	            }  catch (NumberFormatException e) {
	            }
	        }
	        return def;
	    } else {
	        return res.getDimension(id);
	    }
	}
	
	private String readStringAttribute(XmlResourceParser parser, String attrName){
		return parser.getAttributeValue(null, attrName);
		
	}
	
	/**
	 * Only the first character of the attribute is used. A missing attribute yields char 0, which
	 * toCaseAdjustedOutput reads as having no keyCharacter.
	 */
	private char readCharAttribute(XmlResourceParser parser, String attrName){
		String s = parser.getAttributeValue(null, attrName);
		return (char) (s != null ? s.charAt(0): 0);
	}
	
	/// 功能键的键码从65504开始
	public static boolean isFunctionKey(Key key) {
		// Codes 65504 and above include every special code createKey handles (65504–65507 and
		// 65525). codes must have at least one entry; createKey ensures this by substituting {0}.
		return key.codes[0] >= 65504;
	}

	public static Drawable getDrawable(Resources res, XmlResourceParser parser, String attrName) {
		// Whenever the attribute names any resource, the shared functionKeyBackground is returned,
		// whichever resource it names; without one the result is null.
		int id = parser.getAttributeResourceValue(null, attrName, 0);
		if (id != 0) {
			return functionKeyBackground;
		} else {
			return null;
		}
	}

	/**
	 * Re-applies the right-to-left or normal delete icons after rightLeft changes.
	 */
	public void init() {
		if (deleteKeyData != null){
			if (rightLeft){
				deleteKeyData.popupIcon = deleteKeyIconRtl;
				deleteKeyData.icon      = deleteKeyIconRtlBlack;
			} else {
				deleteKeyData.popupIcon = deleteKeyIcon;
				deleteKeyData.icon      = deleteKeyIconBlack;
			}
		}
	}

	@Override
	public boolean isDrawMiniCharacter() {
		return drawMiniCharacter;
	}

	public boolean isRightLeft() {
		return rightLeft;
	}

	@Override
	public boolean isShifted() {
		// Reads the static flag, so every instance reports the same shift.
		return shiftOn;
	}
	
	public void reset(){
	}

	@Override
	public void setDrawMiniCharacter(boolean en) {
		drawMiniCharacter = en;
	}

	public void setInputMethod(Alphabet im) {
		inputMethod = im;
	}

	public void setLastShiftState(int state) {
		lastShiftState = state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRightLeft(boolean rightLeft) {
		this.rightLeft = rightLeft;
	}

	public void setShiftState(int state) {
		setShiftState(state, true);
	}

	/**
	 * The previous state is saved first. With updateState false, only shiftState and
	 * lastShiftState change, and upperLower and the key labels are left as they were. A value
	 * outside the three constants leaves upperLower unchanged but still calls setShifted(true),
	 * because it differs from SHIFT_OFF.
	 */
	public void setShiftState(int state, boolean updateState) {
		lastShiftState = shiftState;
		shiftState = state;
		if (updateState){
			switch(shiftState) {
			case SHIFT_OFF:
				upperLower = false;
				break;

			case SHIFT_LOCK:
				upperLower = true;
				break;

			case SHIFT_ON:
				upperLower = true;
				break;

			default:
				break;
			}

			setShifted(getShiftState() != SHIFT_OFF);
		}
	}

	@Override
	public boolean setShifted(boolean shifted) {
		// shiftOn is assigned before the loop, so keyToOutputText calls made while relabelling
		// see the new value.
		if (shiftOn != shifted) {
			shiftOn = shifted;
		}
		// Function keys keep their labels; for every other key both text and hintText are
		// recomputed. The method always returns true.
		for (Key key : getKeys()) {
			if (!isFunctionKey(key)) {
				key.text     = toCaseAdjustedOutput(key, key.text, shifted);
				key.hintText = toCaseAdjustedOutput(key, key.hintText, shifted);
			}
		}
		return true;
	}
	
	public void setUpperLower(boolean upperLower) {
		AbstractGBKeyboard.upperLower = upperLower;
	}
	
	/**
	 * Keys with a keyCharacter from the "code" attribute take their label from that character
	 * (shifted: altKeyCharacter) rather than from the current text. Other keys work from codes[0].
	 * A mapped symbol code goes through keyToOutputText, except in symbol mode. Text of up to two
	 * characters that equals the code's character in either case is recased for a KeyboardKey, so
	 * code 'b' with text "B" unshifted gives "b". Other short text is recased as a whole. Null
	 * text stays null on every path.
	 */
	private CharSequence toCaseAdjustedOutput(Key key, CharSequence text, boolean shifted) {
		// The number keyboard is a symbol method too: its slot keys keep the text they were given.
		boolean isSymbolMode = InputMethodSwitcher.getActiveInputMethod() instanceof SymbolMode;
		if (key.keyCharacter != 0) {
			char code = key.keyCharacter;
			char altCode = key.altKeyCharacter;
			// Without a "shift-code", shifting reuses the base character; outside symbol mode
			// keyToOutputText still upper-cases it from shiftOn.
			if (altCode == 0) altCode = code;
			if (text != null) {
				if (isSymbolMode) {
					// 符号模式下,按码获取符号
					text = shifted ? new String(new char[] { altCode }) : new String(new char[] { code });
				} else {

					text = shifted ? keyToOutputText(altCode) : keyToOutputText(code);
				}
			}
		}else {
			char code = (char)key.codes[0];
			if (text != null) {
				String val = text.toString();
				if (ImeSymbolTable.isMappedCode(code)) {
					text = isSymbolMode ? text : keyToOutputText(code);
				}else if (val.length() <= 2) {
					if (String.valueOf(code).equals(val.toLowerCase()) || String.valueOf(code).equals(val.toUpperCase())) {
						// text为字符 如:B 
						text = key instanceof KeyboardKey ? (String.valueOf(shifted ? Character.toUpperCase(code) : Character.toLowerCase(code))) : String.valueOf(code);
					} else {
						text = shifted ? val.toUpperCase() : val.toLowerCase();
					}
				} else {
					// When the hintText is recased, key.hintText is the text itself, so a hint
					// longer than two characters is never recased. Longer main text is recased
					// only on a KeyboardKey without a hint.
					if (key.hintText == null && key instanceof KeyboardKey) {
						text = shifted ? val.toUpperCase() : val.toLowerCase();
					}
				}
			}
		}
		return text;
	}

	/**
	 * 根据输入框的动作设置回车键的文字或图标
	 */
	public void setImeOptions(Resources resources, int optionsEx) {
		// label, popupResId and hintText are cleared first, so a previous action's state does not
		// carry over.
		if(returnKeyData == null)
			return;
		returnKeyData.label = null;
		returnKeyData.popupResId = 0;
		returnKeyData.hintText = null;
		// The mask keeps IME_FLAG_NO_ENTER_ACTION. IME_ACTION_SEARCH combined with that flag
		// therefore matches no case, and the key falls to the default return icon, as do NONE,
		// UNSPECIFIED and PREVIOUS.
		switch(optionsEx & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_GO:
				returnKeyData.icon = null;
				returnKeyData.popupIcon = null;
				returnKeyData.text = resources.getText(R.string.return_go);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				returnKeyData.icon = null;
				returnKeyData.popupIcon = null;
				returnKeyData.text = resources.getText(R.string.return_next);
				break;
			case EditorInfo.IME_ACTION_DONE:
				returnKeyData.icon = null;
				returnKeyData.popupIcon = null;
				returnKeyData.text = resources.getText(R.string.return_done);
				break;
			case EditorInfo.IME_ACTION_SEND:
				returnKeyData.icon = null;
				returnKeyData.popupIcon = null;
				returnKeyData.text = resources.getText(R.string.return_send);
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				returnKeyData.icon = null;
				returnKeyData.popupIcon = null;
				returnKeyData.text = resources.getText(R.string.return_search);
				break;
			default:
				returnKeyData.icon = returnKeyIconBlack;
				returnKeyData.popupIcon = returnKeyIcon;
				returnKeyData.text = null;
		}
		// A Drawable's bounds start empty, so the icon is given its intrinsic size before drawing.
		// The drawable is static, so the bounds are set on the shared object.
		if (returnKeyData.icon != null) {
			returnKeyData.icon.setBounds(0, 0, returnKeyData.icon.getIntrinsicWidth(), returnKeyData.icon.getIntrinsicHeight());
		}
	}

	/**
	 * Default behaviour here: no composition, no dead keys, every code counts as smart, and
	 * physical keys map to 0 or null.
	 */
	public int composeKey(int primaryKey, int secondaryKey) {
		return 0;
	}

	public int isDeadKey(int key) {
		return 0;
	}

	public boolean isSmartkey(int code) {
		return true;
	}

	/**
	 * Mapped codes return their symbol whatever the shift. Any other code is cased by the static
	 * shiftOn, not by a parameter, so code 'a' with shiftOn true gives "A". This is why setShifted
	 * assigns shiftOn before relabelling.
	 */
	public String keyToOutputText(int code) {
		StringBuffer text = new StringBuffer();
		if (ImeSymbolTable.isMappedCode(code)) {
			return text.append(ImeSymbolTable.getSymbol(code)).toString();
		} else {
			text.append((char) code);	
			return shiftOn ? text.toString().toUpperCase() : text.toString().toLowerCase();
		}
	}

	public int phyKeyToGBKey(int code, KeyEvent event) {
		return 0;
	}

	public String phyKeyToPunct(int code, KeyEvent event) {
		return null;
	}

	/**
	 * The return icons are loaded here only if no earlier keyboard has loaded them.
	 */
	public AbstractGBKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		if (returnKeyIcon == null) {
			returnKeyIcon = SkinResources.getDrawable("keyboard_return");
			returnKeyIconBlack = SkinResources.getDrawable("keyboard_return_blk");
		}
		this.context = context;
	}

	/**
	 * This constructor neither sets context nor preloads icons; createKey still loads them when
	 * keys are built.
	 */
	public AbstractGBKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}

	@Override
	protected Key createKey(Resources res, KeyRow parent, int x, int y, XmlResourceParser parser) {
		KeyboardKey key = new KeyboardKey(res, parent, x, y, parser);
		
		// The whole skin set is reloaded only while deleteKeyIcon or spaceKeyIcon is null;
		// otherwise the shared drawables from the first load are reused.
		if (deleteKeyIcon == null || spaceKeyIcon == null) {
			returnKeyIcon = SkinResources.getDrawable("keyboard_return");
			returnKeyIconBlack = SkinResources.getDrawable("keyboard_return_blk");
		
			capIcon          = SkinResources.getDrawable("cap_icon");
			capIconPreview   = SkinResources.getDrawable("cap_icon_preview");
			
			deleteKeyIcon       = SkinResources.getDrawable("keyboard_delete");
			deleteKeyIconBlack  = SkinResources.getDrawable("keyboard_delete_blk");
			deleteKeyIconRtl    = SkinResources.getDrawable("keyboard_delete_r2l");
			deleteKeyIconRtlBlack = SkinResources.getDrawable("keyboard_delete_r2l_blk");
			
			spaceKeyIcon        = SkinResources.getDrawable("keyboard_space");
			spaceKeyIconBlack   = SkinResources.getDrawable("keyboard_space_blk");
			
			smileKeyIcon        = SkinResources.getDrawable("keyboard_smile");
			smileKeyIconBlack   = SkinResources.getDrawable("keyboard_smile_blk");
		
			functionKeyBackground = SkinResources.getDrawable("keyboard_key_bg_function");
			keyBackground         = SkinResources.getDrawable("keyboard_key_bg");
		
			textColor             = SkinResources.getColor("keyboard_text_color");
			textColorFunction     = SkinResources.getColor("key_textColor_function");
		}
		
		/// 设置基本区域值
		key.setKeyTextSize((int)readFloatAttribute(res, parser, "keyTextSize", 0F));
		// Both sizes are truncated to int, and a missing attribute gives 0.
		key.setLabelTextSize((int)readFloatAttribute(res, parser, "labelTextSize", 0F));

		/// 是否有背景
		key.setNormalIcon(getDrawable(res, parser, "keyBackground"));
		
		// "code" and "shift-code" feed toCaseAdjustedOutput. popupText is read from
		// "shift-popupCharacters" and outputText from "popupCharacters".
		key.keyCharacter = readCharAttribute(parser, "code");
		key.altKeyCharacter = readCharAttribute(parser, "shift-code");
		key.popupText = readStringAttribute(parser, "shift-popupCharacters");
		key.outputText = readStringAttribute(parser, "popupCharacters");

		// This is an identity comparison, true whenever the XML named any keyBackground resource.
		// A function key without one still gets functionKeyBackground below, but not this text
		// color.
		if (key.getNormalIcon() == functionKeyBackground) {
			key.setTextColor(textColorFunction);
		}

		// This guarantees that codes[0] exists for the checks below and for isFunctionKey.
		if (key.codes == null || key.codes.length == 0) {
			key.codes = new int[] { 0 };
		}

		int code = key.codes[0];

		// The cap key shows capIcon when pressed and capIconPreview otherwise, and repeats while
		// held.
		if (code == 65507) {
			key.setPressedIcon(capIcon);
			key.icon = capIconPreview;

			key.repeatable = true;

		} else if (code == 65506) {
			key.popupIcon = returnKeyIcon;
			key.icon = returnKeyIconBlack;
			// An action label (setImeOptions) takes the function keys' text size.
			key.setKeyTextSize((int) res.getDimension(R.dimen.kb_function_text_size));
			returnKeyData = key;

		} else if (code == 65504) {
			if (rightLeft) {
				key.popupIcon = deleteKeyIconRtl;
				key.icon      = deleteKeyIconRtlBlack;
				
			} else {
				key.popupIcon = deleteKeyIcon;
				key.icon   = deleteKeyIconBlack;
			}
			deleteKeyData = key;
			
		} else if (code == 65505) {
			key.popupIcon = spaceKeyIcon;
			key.icon   = spaceKeyIconBlack;
			
		} else if (code == 65525) {
			key.popupIcon = smileKeyIcon;
			key.icon   = smileKeyIconBlack;
			
		} else if(isFunctionKey(key)) {
			
		} else {
			// Ordinary keys return here, keeping the background chosen by getDrawable and getting
			// no icon bounds.
			return key;
		}
		
		if (key.icon != null) {
			key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
		}
		// Every special or function key ends with the function background, replacing whatever
		// getDrawable gave.
		key.setNormalIcon(functionKeyBackground);
		
		return key;
	}
}
