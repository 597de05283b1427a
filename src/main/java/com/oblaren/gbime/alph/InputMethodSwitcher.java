/*
 * Keeps static state for the active language, its index in the registry's language list, the
 * keyboard display type, the prediction mode and the active input method, and rebuilds the method
 * from KeyboardRegistry when one of them changes. init must run first: it stores the IME and loads
 * the language list that nearly every other method indexes. Most changes go through switchToMode,
 * which picks a keyboard with selectKeyboard, applies the prediction mode and records the result
 * as current; the public switchers then hand it to the IME with applyInputMethod. Language lookups
 * use findLangIndex, which returns the list size when nothing matches, and findDefaultLangIndex,
 * which also sets the package language and the default index.
 */
package com.oblaren.gbime.alph;

import android.text.InputType;

import com.oblaren.gbime.alph.alphabet.Alphabet26Mode;
import com.oblaren.gbime.alph.alphabet.Alphabet9Mode;
import com.oblaren.gbime.alph.alphabet.AlphabetMode;
import com.oblaren.gbime.alph.alphabet.LangInfo;
import com.oblaren.gbime.alph.alphabet.MathSymbolMode;
import com.oblaren.gbime.alph.alphabet.SymbolMode;
import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;
import com.oblaren.gbime.alph.pkg.PackageUtil;
import com.oblaren.gbime.alph.ta.log.Logger;
import com.oblaren.gbime.alph.ta.settings.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 输入法切换。
 */
public class InputMethodSwitcher {
    /**
     * TAG - InputMethodSwither
     */
    private static String TAG = "IMSwitcher";

	/**
	 * 当前语言信息。
	 */
	private static LangInfo currentLang;


	/**
	 * 当前语言的列表。
	 */
	private static ArrayList langList;

	/**
	 * 正在使用的输入法。
	 */
	private static Alphabet currentInputMethod;
	
	/**
	 * InputMethod对象
	 */
	private static GBIme ime;

	/**
	 * 当前语言的索引号。
	 */
	private static int langIndex = 0;

	/**
	 * 默认语言的索引号。
	 */
	private static int defaultLangIndex = 0;
	
	/**
	 * 当前的键盘DISPLAY类型，例如：26key,T9
	 */
	private static String keyboardType = "";
	
    /**
     * Prediction Mode（6：开启联想，7：关闭联想）
     */
    private static int predictionMode = 6;

    /**
     * 包语言
     */
    public static String packageLanguage;

	/**
	 * 获得当前的输入法。
	 */
	public static Alphabet selectInputMethod() {
		// Class TYPE_NULL reuses an existing input method. Every other case builds or fetches a new
		// one and replaces the current one.
		switch ( EditorInfoUtil.getInputClass() ) {
		case InputType.TYPE_NULL:
			if ( currentInputMethod == null ) {
				// 尚未创建则创建新的键盘。
				currentInputMethod = createInputMethod();
			}
			break;
		case InputType.TYPE_CLASS_TEXT:
			int variation = EditorInfoUtil.getVariation();
			if ( variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_URI ) {
				// These variations switch to the symbol method, with prediction off and shift
				// turned off.
				currentInputMethod = createSymbolInputMethod();
				// 关闭shift状态
				currentInputMethod.getKeyBoard().setShiftState( AbstractGBKeyboard.SHIFT_OFF );
			} else if ( variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE ) {
				// 关闭联想
				currentInputMethod = createInputMethod();
				// Stored in the shared field, so later switchToMode calls from language or view
				// switches keep prediction off until createInputMethod or one of the prediction
				// setters resets it.
				predictionMode = 7;
				currentInputMethod.setMode( predictionMode );
			} else {
				currentInputMethod = createInputMethod();
			}
			break;
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
			// Number and date fields both get the registry's T9 method for the current language
			// index, and prediction mode is left as it is.
			currentInputMethod = createT9Method();
			break;
		case InputType.TYPE_CLASS_PHONE:
			currentInputMethod = createQwertyMethod();
			break;
		default:
			currentInputMethod = createInputMethod();
		}
		return currentInputMethod;
	}

	/**
	 * Picks the keyboard for the current language index and display type, applies the mode (6
	 * turns prediction on, 7 turns it off) and records both as current; it does not redraw, so
	 * callers that need the view refreshed follow it with ime.applyInputMethod.
	 */
	public static Alphabet switchToMode( final int mode ) {
		Alphabet am = selectKeyboard();
		predictionMode = mode;
		am.setMode(mode);
		currentInputMethod = am;
		return am;
	}
	/**
	 * langList must be loaded before findDefaultLangIndex runs, because that method indexes the
	 * list and also sets packageLanguage and defaultLangIndex.
	 */
	public static void init( GBIme gbime ) {
		ime = gbime;
		langList = KeyboardRegistry.getLangList();
		langIndex = findDefaultLangIndex();
		currentLang = (LangInfo)langList.get( langIndex );
		keyboardType = Settings.getKeyboardType();
		return;
	}
	/**
	 * 根据语言选择对应的键盘输入法
	 * 
	 * @param lang
	 */

	public static void selectLanguage( String lang ) {
		// findLangIndex returns langList.size() when no entry matches, so the comparison below
		// tells a hit from a miss.
		int langIdx = findLangIndex( lang );
		// 不存在的语言则用默认语言
		if ( langIdx < langList.size( ) ) {
			switchToLang( langIdx );
		} else {
			switchToLang( defaultLangIndex );
		}
	}
	/*
	* 开启或关闭联想
	* */
	public static void setPredictionEnabled( boolean on ) {
		// Unlike togglePrediction, the flag sets the mode directly, and it is saved to Settings
		// only after the method has been rebuilt.
		predictionMode = on ? 6 : 7;
		currentInputMethod = switchToMode( predictionMode );
		Settings.setPrediction( on );
		ime.applyInputMethod( currentInputMethod );
	}
	/**
	 * 根据传入的locale字符串，到语言列表中查找相应的语言对象
	 * @param lang
	 * @return 语言索引，找不到时为列表大小
	 */
	public static int findLangIndex( String lang ) {
		Logger.debug( TAG, "iso2Index locale: " + lang );
		// i is declared outside the loops because its final value is the result: the matching
		// index, or size when a loop runs to the end.
		int i = 0;
		int size = langList.size( );
		for ( i = 0; i < size; i++ ) {
			LangInfo tempLang = (LangInfo) langList.get( i );
			if ( tempLang.getLocaleName().equalsIgnoreCase( lang ) ) {
				break;
			}
		}
		if ( i >= size ) {
			// 处理 zh_CN --> zh
			int sepIndex = lang.indexOf( '_' );
			// Only a separator after the first character is cut, so "zh_CN" becomes "zh" for the
			// second pass; a string that starts with "_" is searched again unchanged.
			if ( sepIndex > 0 ) {
				lang = lang.substring( 0, sepIndex );
			}
			for ( i = 0; i < size; i++ ) {
				LangInfo tempLang = (LangInfo) langList.get( i );
				if ( tempLang.getLocaleName().equalsIgnoreCase( lang ) ) {
					break;
				}
			}
		}
		// A miss returns size, which is one past the last valid index.
		return i;
	}

	public static Alphabet getActiveInputMethod() {
		return currentInputMethod;
	}

	/**
	 * 设置当前语言。
	 */
	private static void switchToLang( int index ) {

		// currentLang is set before the branch, so it names the chosen language in both branches;
		// langIndex is set only in the local one.
		currentLang = (LangInfo) langList.get( index );
		String keysName = currentLang.getKeysName();
		// A language whose keys live in another package is served by switching the system input
		// method to that package's GBIme service rather than by rebuilding here, and the main
		// package is addressed by its fixed component name.
		if ( keysName != null && ( !PackageUtil.isCurrentPackage( keysName ) )) {
			if ( PackageUtil.isMainPackage( keysName )) {
				ime.switchInputMethod( "com.oblaren.gbime/.GBIme" );
			} else {
				ime.switchInputMethod( keysName + "/.GBIme" );
			}
		} else {
			// The index must be set before switchToMode, because selectKeyboard reads langIndex to
			// fetch this language's alphabets.
			langIndex = index;
			currentInputMethod = switchToMode(predictionMode);
			// Refresh view.
			ime.applyInputMethod( currentInputMethod );
		}
		Logger.info( TAG, "setLang...currLang: "+Settings.getCurrLanguage()+" myLang: "+Settings.getMyLanguage() );
	}

	/**
	 * 获得当前语言。
	 */
	public static LangInfo getCurrentLang() {
		return currentLang;
	}

	public static String getKeyboardType() {
		return keyboardType;
	}
	/**
	 * 创建输入法。
	 */
	public static Alphabet createInputMethod() {
		// The saved class name of the last used method decides which kind of method to rebuild; an
		// empty or unknown name, or a 26-key or 9-key name, all go through switchToMode.
		String lastInputMethod = Settings.getInputMethod();
		// Prediction mode and language are both reset from Settings first, so every branch below
		// builds for the default language.
		predictionMode = ( Settings.isPrediction() ? 6 : 7 );
		langIndex = findDefaultLangIndex();
		currentLang = (LangInfo)langList.get( langIndex );
		if ( lastInputMethod == null || lastInputMethod.equals( "" )) {
			return switchToMode(predictionMode);
		} else if ( lastInputMethod.equals( Alphabet26Mode.class.getName()) ) {
				return switchToMode(predictionMode);
		} else if ( lastInputMethod.equals( Alphabet9Mode.class.getName()) ) {
				return switchToMode(predictionMode);
		} else if ( lastInputMethod.equals( MathSymbolMode.class.getName()) ) {
				// A saved math symbol method comes back as the T9 method.
				return createT9Method();
		} else if ( lastInputMethod.equals( SymbolMode.class.getName()) ) {
				return createSymbolMethod();
		} else if ( lastInputMethod.equals( HandWriteInputMethod.class.getName() )) {
				return createHandWriteMethod();
		} else {
			return switchToMode(predictionMode);
		}
	}
	/**
	 * 创建当前语言支持的输入法对象数组。
	 */
	public static List getLangInputMethods() {
		// The list depends on langIndex, so it changes whenever the language does.
		return KeyboardRegistry.getAlphabets( langIndex );
	}
	/**
	 * 按当前的键盘显示类型，从当前语言的输入法中
	 * 选出对应的输入法；找不到时使用第一个。
	 */
	public static Alphabet selectKeyboard() {
		AlphabetMode am = null;
		// A forced T9 state overrides the saved display type, and the choice is kept in
		// keyboardType for getKeyboardType.
		if ( ime.isT9Forced() ) {
			keyboardType = "T9";
		} else {
			keyboardType = Settings.getKeyboardType();
		}

		// not use t9
		if ( !keyboardType.equals( "T9" ) ) {
			// find and get an alphabet with the keyboard type.
			List list = KeyboardRegistry.getAlphabets( langIndex );
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				// Every alphabet in a non-T9 list must be an Alphabet26Mode, or this cast throws
				// ClassCastException.
				Alphabet26Mode candidate = (Alphabet26Mode) iterator.next();
				// A match is either the keyboard named by the display type, or, when no type is
				// saved, a right-to-left keyboard for a right-to-left language while
				// Settings.isKeyboardR2LAr is on.
				if ( candidate.getKeyBoard().getName().equals( keyboardType )
						|| ( candidate.getLangInfo().isRightToLeft()
								&& candidate.getKeyBoard().isRightLeft()
								&& Settings.isKeyboardR2LAr()
								&& keyboardType.equals( "" ))
					)
				{
					am = candidate;
					break;
				}
			}
			//if null, use dft pattern
			if ( am == null ) {
				// With no match the first alphabet is the default; an empty list throws
				// IndexOutOfBoundsException here.
				am = (AlphabetMode) list.get( 0 );
			}
		} else {
			am = KeyboardRegistry.getT9Alphabet( langIndex );
		}
		// Every selection saves the current locale, while the separate "my language" is written
		// only for languages other than the package's own, so it keeps the last choice that was
		// not the package language.
		Settings.setCurrLanguage( currentLang.getLocaleName() );
		if ( !currentLang.getLocaleName().equalsIgnoreCase( packageLanguage ) ) {
			Settings.setMyLanguage( currentLang.getLocaleName() );
		}
		return am;
	}
	/**
	 * 创建符号输入法。
	 */
	public static Alphabet createSymbolInputMethod() {
		// The symbol method always uses the package's default language, with prediction off (mode
		// 7); the language saved for the next field stays the user's.
		String savedLanguage = Settings.getCurrLanguage();
		// langIndex changes for good, so methods built afterwards, such as createSymbolMethod,
		// also use the default language.
		langIndex = defaultLangIndex;
		currentLang = (LangInfo)langList.get( langIndex );
		Alphabet am = switchToMode(7);
		// selectKeyboard has just overwritten the saved current language with the default one, so
		// the earlier value is put back.
		Settings.setCurrLanguage( savedLanguage );
		return am;
	}
	public static Alphabet createSymbolMethod( ) {
		return KeyboardRegistry.getSymbolMethod( langIndex );
	}
	/**
	 * 创建T9输入法。
	 */
	public static Alphabet createT9Method() {
		return KeyboardRegistry.getT9Method( langIndex );
	}
	/**
	 * 创建Qwerty输入法。
	 */
	public static Alphabet createQwertyMethod() {
		return KeyboardRegistry.getQwertyMethod( langIndex );
	}
	
	/**
	 * 创建手写输入法。
	 */
	public static HandWriteInputMethod createHandWriteMethod() {
		return KeyboardRegistry.getHandWriteMethod( langIndex );
	}
	/**
	 * 切换到下一个语言。
	 */
	public static void nextLang() {
		do {
			// Moves forward, wrapping past the end and skipping languages that Settings marks as
			// disabled; with three languages, for example, index 2 moves to 0.
			langIndex = ( langIndex == langList.size() - 1 ? 0 : langIndex + 1 );
		} while ( !Settings.isLanguageEnabled( ( (LangInfo)langList.get( langIndex ) ).getLocaleName() ));
		switchToLang( langIndex );
	}
    public static void prevLang() {
        do {
            // The same walk backwards: index 0 wraps to the last entry.
            langIndex = ( langIndex == 0 ? langList.size() - 1 : langIndex - 1 );
        } while ( !Settings.isLanguageEnabled( ( (LangInfo)langList.get(langIndex) ).getLocaleName() ));
        switchToLang( langIndex );
    }

	public static void refreshPrediction(){
	    // Refresh view.
	    predictionMode = Settings.isPrediction() ? 6 : 7;
	    // The mode is read from Settings rather than flipped, so this brings the method back in
	    // line after the settings change.
	    currentInputMethod = switchToMode(predictionMode);
	    ime.applyInputMethod(currentInputMethod);
	    return;
	}
	public static void togglePrediction(){
	    // Refresh view.
	    predictionMode = ( predictionMode == 7 ? 6 : 7 );
	    currentInputMethod = switchToMode(predictionMode);
	    // Saved after the rebuild, so the setting matches the new mode, where 6 means on.
	    Settings.setPrediction( predictionMode == 6 );
	    ime.applyInputMethod( currentInputMethod );
	}
	/**
	 * 进入符号状态。
	 */
	public static void showSymbolView() {
		// Takes the registry's symbol method for the current language index and redraws at once.
		currentInputMethod = createSymbolMethod();
		ime.applyInputMethod( currentInputMethod );
        //add analytics on keyboard status
        Analytics.logEvent("enter_symbol_view");
	}
	/**
	 * 退出符号状态，回到Qwerty或T9键盘。
	 */
	public static void showNormalKeyboard( ) {
		// A phone field returns to Qwerty. Every other class returns to T9.
		currentInputMethod = ( EditorInfoUtil.getInputClass( ) == InputType.TYPE_CLASS_PHONE ) ? createQwertyMethod( ) : createT9Method( );
		ime.applyInputMethod( currentInputMethod );
	}
	/**
	 * 进入手写状态。
	 */
	public static void showHandWriting() {
		currentInputMethod = createHandWriteMethod();
		ime.applyInputMethod( currentInputMethod );
	}
	
	/**
	 * 刷新键盘显示的类型。
	 */
	public static void refreshKeyboardType() {
	    String newKeyType = Settings.getKeyboardType();
	    // Only the field is updated and no keyboard is rebuilt; the next selectKeyboard reads
	    // Settings itself unless T9 is forced.
	    if( keyboardType.compareTo(newKeyType) != 0 ) {
	        keyboardType = newKeyType;
	    }
	}
	/**
	 * 刷新语言列表。
	 */
	public static void refreshLangList() {
		Logger.debug( TAG, "refreshLangList" );
		// The reload must come before getLangList so that the new list is read; old indexes may
		// not fit it, so the index and the language are worked out again.
		KeyboardRegistry.reload( );
		// The dropped registry's method goes too; the next field takes the new registry's.
		currentInputMethod = null;
		langList = KeyboardRegistry.getLangList();
		langIndex = findDefaultLangIndex();
		currentLang = (LangInfo)langList.get( langIndex );
	}
	/**
	 * 查找默认语言列表中的索引。
	 * 1. 使用设置中的当前语言，未设置时使用系统语言。
	 * 2. 该语言未启用时，若包语言已启用则使用包语言，否则使用设置里语言列表的第一个。
	 * 3. 在语言列表中找不到时使用包语言。
	 */
	public static int findDefaultLangIndex() {
		// Besides its result, this sets packageLanguage and defaultLangIndex, which
		// selectKeyboard, selectLanguage and createSymbolInputMethod read.
		String packageName = ime.getPackageName();
		if ( "com.oblaren.gbime.alph".equalsIgnoreCase( packageName ) ) {
			packageLanguage = "en";
		} else {
			// Any other package name gives its last dotted segment, so "com.oblaren.gbime.fr"
			// gives "fr".
			packageLanguage = packageName.substring( packageName.lastIndexOf( "." ) + 1, packageName.length() );
		}
		String locale = Settings.getCurrLanguage();
		// When ime is null, the system locale falls back to the saved one.
		String systemLocale = ( ime == null ) ? locale : Settings.getLocale();
		if ( locale == null || locale.equals( "" ) ) {
			locale = systemLocale;
		}
		defaultLangIndex = findLangIndex( packageLanguage );
		
		int result = findLangIndex( locale );
		if ( !Settings.isLanguageEnabled( locale ) ) {
			if ( Settings.isLanguageEnabled( packageLanguage ) ) {
				result = defaultLangIndex;
			} else {
				// 此语言非可选语言
				result = findLangIndex( Settings.getLanguagesArray()[0] );
			}
		} 
		// 查不到的给覆盖
		if ( result >= langList.size() ) {
			// An index still equal to the list size, meaning no match, falls back to the package
			// language's index.
			result = defaultLangIndex;
		}
        return result;
	}
}
