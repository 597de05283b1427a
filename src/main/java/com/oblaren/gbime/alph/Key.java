package com.oblaren.gbime.alph;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.StringTokenizer;

/**
 * 键盘上的一个按钮。
 */
public class Key {
    /** Key codes */
    public int[] codes;

    /** Label to display */
    public CharSequence label;

    /**按键文本*/
    public CharSequence text;
    
    /**提示文本*/
    public CharSequence hintText;

    /** Icon to display */
    public Drawable icon;
    
    /**弹出标签*/
    public CharSequence popupLabel;

    /** Width of the key, not including the gap */
    public int width;
    /** Height of the key, not including the gap */
    public int height;
    /** The horizontal gap before this key */
    public int gap;
    /** Whether this key is sticky, i.e., a toggle key */
    public boolean sticky;
    /** X coordinate of the key in the keyboard layout */
    public int keyX;
    /** Y coordinate of the key in the keyboard layout */
    public int keyY;
    /** The current pressed state of this key */
    public boolean on; //正在被操作的状态
    /** Text to output when pressed. */
    public CharSequence outputText;

    /** 弹窗的文本Text to show in the popup. */
    public CharSequence popupText;

    public boolean drawMiniCharacter = true;
    public char altKeyCharacter;
    public char keyCharacter;

    /** Popup keyboard resource id */
    public int popupResId;

    /** Flags that specify the anchoring to edges of the keyboard for detecting touch events
     * that are just out of the boundary of the key. This is a bit mask of
     * left (1), right (2), top (4) and bottom (8).
     */
    public int edgeFlags;
    
    /** Whether this key is repeatable or not */
    public boolean repeatable;
    /** Whether this key is sticky and is currently pressed */
    public boolean checked;
    /** Whether this key is checkable */
    public boolean checkable;
    
    /**额外的code值*/
    public int[] extraCodes;
    
    /** Y coordinate of the row */
    public int rowY;
	/** 行高 */
	public int rowHeight;

    /** Row vertical gap */
	public int rowGap;

   //所属的键盘
    private Keyboard keyboard;
    
    private static final int[] CHECKABLE_CHECKED_STATES
    = new int[] {
    	android.R.attr.state_checkable,
    	android.R.attr.state_checked
    };
    
    private static final int[] PRESSED_CHECKABLE_CHECKED_STATES
    = new int[] {
    	android.R.attr.state_pressed,
    	android.R.attr.state_checkable,
    	android.R.attr.state_checked
    };
    
    private static final int[] CHECKABLE_STATES
    = new int[] {
    	android.R.attr.state_checkable
    };
    
    private static final int[] PRESSED_CHECKABLE_STATES
    = new int[] {
    	android.R.attr.state_pressed,
    	android.R.attr.state_checkable
    };
    
    private static final int[] EMPTY_STATE
    = new int[] {};
    
    private static final int[] PRESSED_STATE
    = new int[] {
    	android.R.attr.state_pressed
    };

    /**
     * 创建空的键盘键。
     *
     * @param parent 按键所在的行
     */
    public Key( KeyRow parent ) {
        // Defaults are copied from the row. The XML constructor then overrides them with any
        // attributes it finds.
        keyboard = parent.keyboard;
        height = parent.defaultHeight;
        width = parent.defaultWidth;
        gap = parent.horizontalGap;
        edgeFlags = parent.rowEdgeFlags;
    }

    /**
     * Create a key with the given top-left coordinate and extract its attributes from
     * the XML parser.
     * @param res resources associated with the caller's context
     * @param parent the row that this key belongs to
     * @param x the x coordinate of the top-left
     * @param y the y coordinate of the top-left
     * @param parser the XML parser containing the attributes for this key
     */
    public Key( Resources res, KeyRow parent, int x, int y, XmlResourceParser parser ) {
        this( parent );

        this.keyX = x;
        this.keyY = y;
        TypedArray a = res.obtainAttributes( Xml.asAttributeSet(parser),
                com.android.internal.R.styleable.Keyboard );
        // Width and gap are resolved against displayWidth, and height against displayHeight. The
        // row's defaults are used when an attribute is absent.
        this.width = Keyboard.readDimensionOrFraction(a,
                com.android.internal.R.styleable.Keyboard_keyWidth,
                keyboard.displayWidth, parent.defaultWidth);
        this.height = Keyboard.readDimensionOrFraction(a,
                com.android.internal.R.styleable.Keyboard_keyHeight,
                keyboard.displayHeight, parent.defaultHeight);
        this.gap = Keyboard.readDimensionOrFraction(a,
                com.android.internal.R.styleable.Keyboard_horizontalGap,
                keyboard.displayWidth, parent.horizontalGap);
        a.recycle();
        a = res.obtainAttributes(Xml.asAttributeSet(parser),
                com.android.internal.R.styleable.Keyboard_Key);
        // keyX is moved past the gap, so it marks the key's own left edge. For example x=0 with
        // gap=5 gives keyX=5.
        this.keyX += gap;
        TypedValue codesValue = new TypedValue();
        a.getValue(
                com.android.internal.R.styleable.Keyboard_Key_codes, codesValue);
        // An integer gives a single code, and a string is parsed as a comma-separated list. Any
        // other type leaves codes null until the text fallback below.
        if ( codesValue.type == TypedValue.TYPE_INT_DEC
                || codesValue.type == TypedValue.TYPE_INT_HEX ) {
            codes = new int[] { codesValue.data };
        } else if ( codesValue.type == TypedValue.TYPE_STRING ) {
            codes = parseCodes( codesValue.string.toString() );
        }
        
        this.icon = a.getDrawable(
                com.android.internal.R.styleable.Keyboard_Key_iconPreview);
        if ( icon != null ) {
            icon.setBounds( 0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight() );
        }
        this.label = a.getText( com.android.internal.R.styleable.Keyboard_Key_popupCharacters );
        this.popupResId = a.getResourceId(
                com.android.internal.R.styleable.Keyboard_Key_popupKeyboard, 0);
        this.sticky = a.getBoolean(com.android.internal.R.styleable.Keyboard_Key_isSticky, false);
        this.repeatable = a.getBoolean(com.android.internal.R.styleable.Keyboard_Key_isRepeatable, false);
        this.checkable = a.getBoolean(com.android.internal.R.styleable.Keyboard_Key_isSticky, false);
        this.edgeFlags = a.getInt(com.android.internal.R.styleable.Keyboard_Key_keyEdgeFlags, 0);
		// Row edge flags are OR-ed in, so a key can add edge flags but never clear the row's
		// flags.
		this.edgeFlags |= parent.rowEdgeFlags;
        
        this.popupIcon = a.getDrawable(
                com.android.internal.R.styleable.Keyboard_Key_keyIcon);
        if ( popupIcon != null ) {
            popupIcon.setBounds( 0, 0, popupIcon.getIntrinsicWidth(), popupIcon.getIntrinsicHeight() );
        }
        this.text = a.getText( com.android.internal.R.styleable.Keyboard_Key_keyLabel );
        this.hintText = a.getText( com.android.internal.R.styleable.Keyboard_Key_keyOutputText );
        // With no codes attribute, the first character of text becomes the only code.
        if ( this.codes == null && !TextUtils.isEmpty( text ) ) {
            this.codes = new int[] { text.charAt( 0 ) };
        }
		this.rowY = y;
		this.rowHeight = this.height;
		this.rowGap = parent.rowVerticalGap;
        // The attribute is read without a namespace and defaults to the keyboard-wide setting.
        this.drawMiniCharacter = parser.getAttributeBooleanValue(
                null, "draw-mini-character", keyboard.drawMiniCharacter );
        a.recycle();
    }

    public void setPressedState( boolean isPressed ) {
        // A checkable key changes its checked state once, as it is pressed.
        if ( checkable && isPressed && !on ) {
            checked = !checked;
        }
        on = isPressed;
    }

    public boolean isInside( int x, int y ) {
        boolean leftEdge = ( edgeFlags & 1 ) > 0;
        boolean rightEdge = ( edgeFlags & 2 ) > 0;
        boolean topEdge = ( edgeFlags & 4 ) > 0;
        boolean bottomEdge = ( edgeFlags & 8 ) > 0;
        // The hit box is [keyX, keyX+width) by [keyY, keyY+height). Each edge flag (1 left, 2
        // right, 4 top, 8 bottom) removes the bound on that side, so an edge key also catches
        // touches just outside the keyboard.
        if ( ( x >= keyX || ( leftEdge && x <= keyX + width ) )
             && ( x < keyX + width || ( rightEdge && x >= keyX ) )
             && ( y >= keyY || ( topEdge && y <= keyY + height ) )
             && ( y < keyY + height || ( bottomEdge && y >= keyY ) ) ) {
            return true;
        } else {
            return false;
        }
    }

    int[] parseCodes( String codesP ) {
        // The count is commas + 1. The search starts at pos+1, so a comma at index 0 is not
        // counted. For example "97,98" gives 2 slots.
        int count = 0;
        if ( codesP.length() > 0 ) {
            count++;
            int pos = 0;
            while ( ( pos = codesP.indexOf( "," , pos + 1 ) ) > 0 ) {
                count++;
            }
        }
        int[] values = new int[ count ];
        count = 0;
        // The tokenizer skips empty tokens, and tokens that fail to parse are logged and skipped.
        // Either way the unfilled trailing slots stay 0.
        StringTokenizer strok = new StringTokenizer( codesP, "," );
        while ( strok.hasMoreTokens() ) {
            String temp = strok.nextToken();
            try {
                values[count++] = Integer.parseInt( temp );
            } catch (NumberFormatException nfe) {
                Log.e( "Keyboard", "Error parsing keycodes " + codesP );
            }
        }
        return values;
    }

    /** Distance from center of key to a point.
     */
    public int distanceFrom( int x, int y ) {
        // Returns the squared distance with no square root, so compare it only against squared
        // thresholds. width/2 is integer division. Example: centre (50,20) and point (53,24) give
        // 9+16=25.
        return ( keyX + width / 2 - x ) * ( keyX + width / 2 - x ) + ( keyY + height / 2 - y )
                * ( keyY + height / 2 - y );
    }

    public void toggleOn() {
        on = !on;
    }

    @Override
    public int hashCode() {
        // Uses identity hashing, and equals is not overridden here, so each key equals only
        // itself.
        return super.hashCode();
    }

    /** 根据按下、可选中和选中状态返回绘制状态。
     */
    public int[] getDrawableState() {
        // Checked takes precedence over checkable, and the pressed state is added on top of
        // whichever applies.
        int[] states = EMPTY_STATE;
        if ( checked ) {
            states = on ? PRESSED_CHECKABLE_CHECKED_STATES
                        : CHECKABLE_CHECKED_STATES;
        } else if ( checkable ) {
            states = on ? PRESSED_CHECKABLE_STATES
                        : CHECKABLE_STATES;
        } else if ( on ) {
            states = PRESSED_STATE;
        }
        return states;
    }

	/**
	 * 弹出的图标
	 */
	public Drawable popupIcon;
}
