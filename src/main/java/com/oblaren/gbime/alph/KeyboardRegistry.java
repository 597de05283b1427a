/*
 * Keeps, in static state, the language list parsed from the languages XML and each language's
 * input methods. init must supply a Context before the first lookup, because parsing and keyboard
 * construction read resources through it. langList and bundles are parallel lists indexed by
 * language. Each bundles slot starts as a list of {name, layout id, rightLeft} arrays and is
 * replaced by a LangBundle the first time getBundle builds that language. reload empties both, so
 * the next lookup reparses.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.oblaren.gbime.alph.alphabet.Alphabet26Keyboard;
import com.oblaren.gbime.alph.alphabet.Alphabet26Mode;
import com.oblaren.gbime.alph.alphabet.Alphabet9Keyboard;
import com.oblaren.gbime.alph.alphabet.Alphabet9Mode;
import com.oblaren.gbime.alph.alphabet.AlphabetKeyboard;
import com.oblaren.gbime.alph.alphabet.AlphabetMode;
import com.oblaren.gbime.alph.alphabet.AlphabetNumberKeyboard;
import com.oblaren.gbime.alph.alphabet.AlphabetSymbolKeyboard;
import com.oblaren.gbime.alph.alphabet.BasicAlphabetMode;
import com.oblaren.gbime.alph.alphabet.LangBundle;
import com.oblaren.gbime.alph.alphabet.LangInfo;
import com.oblaren.gbime.alph.alphabet.MathSymbolMode;
import com.oblaren.gbime.alph.alphabet.ModeBundle;
import com.oblaren.gbime.alph.alphabet.SymbolMode;
import com.oblaren.gbime.alph.handwrite.HandWriteInputMethod;
import com.oblaren.gbime.alph.handwrite.HandwriteKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 语言与键盘注册表。语言列表来自 res/xml/languages.xml；每种语言的输入法在第一次使用时创建。
 */
public final class KeyboardRegistry {

	private static Context context;

	private static ArrayList langList;

	private static ArrayList bundles;

	/**
	 * Keyboards stored under their integer id by register; reload clears it.
	 */
	private static HashMap keyboards = new HashMap();

	public static void init(Context ctx) {
		context = ctx;
	}

	public static void register(int id, AbstractGBKeyboard keyboard) {
		keyboards.put(Integer.valueOf(id), keyboard);
	}

	public static synchronized ArrayList getLangList() {
		// Parsed lazily under the class lock, so concurrent first calls parse once.
		if (langList == null) {
			loadLanguages();
		}
		return langList;
	}

	/**
	 * Drops every language and input method, so they are read again on next use.
	 */
	public static synchronized void reload() {
		langList = null;
		bundles = null;
		keyboards.clear();
	}

	/**
	 * 当前语言的26键输入法列表。
	 */
	public static List getAlphabets(int langIndex) {
		return getBundle(langIndex).primary.modes;
	}

	public static Alphabet9Mode getT9Alphabet(int langIndex) {
		return getBundle(langIndex).primary.alphabet9Mode;
	}

	/**
	 * 数字、日期输入框的输入法。
	 */
	public static MathSymbolMode getT9Method(int langIndex) {
		return getBundle(langIndex).primary.mathMode;
	}

	/**
	 * 电话输入框的输入法。
	 */
	public static BasicAlphabetMode getQwertyMethod(int langIndex) {
		return getBundle(langIndex).primary.basicMode;
	}

	public static SymbolMode getSymbolMethod(int langIndex) {
		return getBundle(langIndex).primary.symbolMode;
	}

	public static HandWriteInputMethod getHandWriteMethod(int langIndex) {
		return getBundle(langIndex).primary.handWriter;
	}

	/**
	 * Every keyboard that the language entry names, read from its <keyboard> children.
	 */
	private static void loadLanguages() {
		langList = new ArrayList();
		bundles = new ArrayList();
		ArrayList layouts = null;
		try {
			XmlResourceParser parser = context.getResources().getXml(R.xml.languages);
			int event;
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
				// Text and end events are skipped; only start tags carry the data read here.
				if (event != XmlResourceParser.START_TAG) {
					continue;
				}
				// A language tag opens a new layout list, and the keyboard tags after it append to
				// that list until the next language.
				if (parser.getName().equals("language")) {
					LangInfo info = new LangInfo();
					info.setContext(context);
					info.setShortName(parser.getAttributeValue(null, "shortName"));
					info.setDisplayName(parser.getAttributeValue(null, "displayName"));
					info.setLocaleName(parser.getAttributeValue(null, "locale"));
					info.setKind(parser.getAttributeIntValue(null, "kind", 0));
					info.setCode(parser.getAttributeIntValue(null, "code", 0));
					info.setAutoCapEnabled(parser.getAttributeBooleanValue(null, "autoCap", false));
					info.setCapWordsFlag(parser.getAttributeBooleanValue(null, "capWords", false));
					info.setComposingFlag(parser.getAttributeBooleanValue(null, "composing", true));
					info.setKeysName(parser.getAttributeValue(null, "keysName"));
					info.setSymbolsName(parser.getAttributeValue(null, "symbolsName"));
					langList.add(info);
					layouts = new ArrayList();
					bundles.add(layouts);
				} else if (parser.getName().equals("keyboard")) {
					// Each keyboard becomes a {name, layout resource id, rightLeft} array; missing
					// attributes give 0 and false.
					layouts.add(new Object[] { parser.getAttributeValue(null, "name"),
							Integer.valueOf(parser.getAttributeResourceValue(null, "layout", 0)),
							Boolean.valueOf(parser.getAttributeBooleanValue(null, "rightLeft", false)) });
					((LangInfo) langList.get(langList.size() - 1)).setLayout(
							((Integer) ((Object[]) layouts.get(0))[1]).intValue());
				}
			}
			parser.close();
		} catch (Exception e) {
			// Any read or parse failure is rethrown unchecked, with the resource name as its
			// message.
			throw new IllegalStateException("languages.xml", e);
		}
	}

	/**
	 * Builds the language's input methods on first use. The symbol method comes first, since the
	 * letter keyboards look it up while they label their keys.
	 */
	private static synchronized LangBundle getBundle(int langIndex) {
		// Makes sure both lists exist before indexing them.
		getLangList();
		Object entry = bundles.get(langIndex);
		if (entry instanceof LangBundle) {
			return (LangBundle) entry;
		}
		LangInfo info = (LangInfo) langList.get(langIndex);
		LangBundle bundle = new LangBundle(info);
		ModeBundle modes = new ModeBundle();
		bundle.primary = modes;
		// The placeholder is replaced before building, but entry still refers to the layout list
		// read further down.
		bundles.set(langIndex, bundle);

		AlphabetSymbolKeyboard symbols = new AlphabetSymbolKeyboard(context, 0);
		// The language's symbol set: the string-arrays <symbolsName>_face, _math and _other, an
		// item a page.
		String[] typeNames = { null, "_face", "_math", "_other" };
		for (int type = AlphabetSymbolKeyboard.FACE; type <= AlphabetSymbolKeyboard.OTHER; type++) {
			String[] pages = context.getResources().getStringArray(context.getResources().getIdentifier(
					info.getSymbolsName() + typeNames[type], "array", context.getPackageName()));
			for (int page = 0; page < pages.length; page++) {
				symbols.setSymbols(type, page, pages[page]);
			}
		}
		// bind returns the mode it was given, so each cast restores the concrete type.
		modes.symbolMode = (SymbolMode) bind(new SymbolMode(), symbols, info, "SYM");
		modes.mathMode = (MathSymbolMode) bind(new MathSymbolMode(), new AlphabetNumberKeyboard(context, R.xml.kb_number), info, "123");
		modes.basicMode = (BasicAlphabetMode) bind(new BasicAlphabetMode(), new AlphabetKeyboard(context, R.xml.kb_phone), info, "PHONE");
		ArrayList list = (ArrayList) entry;
		// One 26-key mode per keyboard entry, in the order the XML lists them.
		for (int i = 0; i < list.size(); i++) {
			Object[] layout = (Object[]) list.get(i);
			Alphabet26Keyboard keyboard = new Alphabet26Keyboard(context, ((Integer) layout[1]).intValue());
			keyboard.setRightLeft(((Boolean) layout[2]).booleanValue());
			keyboard.init();
			modes.modes.add(bind(new Alphabet26Mode(), keyboard, info, (String) layout[0]));
		}
		modes.alphabet9Mode = (Alphabet9Mode) bind(new Alphabet9Mode(), new Alphabet9Keyboard(context, R.xml.kb_9key), info, "T9");
		modes.alphabet9Mode.addRange('2', '9', "abcdefghijklmnopqrstuvwxyz");
		modes.handWriter = (HandWriteInputMethod) bind(new HandWriteInputMethod(), new HandwriteKeyboard(context, 0), info, "HW");
		return bundle;
	}

	private static AlphabetMode bind(AlphabetMode mode, AlphabetKeyboard keyboard, LangInfo info, String name) {
		// Gives the keyboard its name and ties the mode to both the keyboard and the language
		// info.
		mode.setKeyBoard(keyboard);
		keyboard.setName(name);
		mode.setBaseInfo(info);
		return mode;
	}
}
