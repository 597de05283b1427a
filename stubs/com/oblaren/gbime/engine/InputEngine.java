package com.oblaren.gbime.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's native prediction and handwriting engine, which cannot be had.
 * Typed keys give candidates from a small word list (words.txt beside this class): letters by
 * prefix, 9-key digits '2'..'9' by the phone keypad. Language 17 gives punctuation for key 42
 * (among them a country domain ".{?cn}" whose placeholder the keyboard fills in) and the digit
 * itself for '0'..'9'. The recognizer guesses a few simple shapes from the strokes.
 */
public final class InputEngine {
	private static final int LANG_PUNCT = 17;
	private static final int PAGE_SIZE = 10;
	// Keypad digit of each letter a..z.
	private static final String KEYPAD = "22233344455566677778889999";
	private static final String PUNCT[] = { ",", ".", "?", "!", " ", "'", "\"", ":", ";", "-",
			"(", ")", "@", ".{?cn}", "/", "&", "*", "#", "+", "=", "_", "~", "%", "$", "<", ">", "[", "]",
			"\\", "|", "^" };
	// Shapes the recognizer knows, with the characters each one offers, best first.
	private static final String SHAPES[] = { "l1I|", "-_", "/", "\\", "o0O", "vV", "^", ".", "+t", "xX" };
	private static final List<String> WORDS = new ArrayList<String>();

	private static final StringBuilder input = new StringBuilder();
	private static final StringBuilder composed = new StringBuilder();
	private static List<String> all = new ArrayList<String>();
	private static int page;
	private static int lang;
	private static int inputType = 65514;
	// Points of the character being written: x, y, stroke number.
	private static final List<int[]> points = new ArrayList<int[]>();
	private static int strokes;
	private static String recognized = "";

	static {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					InputEngine.class.getResourceAsStream("words.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0) {
					WORDS.add(line.trim());
				}
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("word list unreadable", e);
		}
	}

	/** Appends a key (or text) to the input; 65504 deletes the last input, else composed, char. */
	public static boolean processKey(final int key, final CharSequence text) {
		if (key == 65504) {
			if (input.length() > 0) {
				input.setLength(input.length() - 1);
			} else if (composed.length() > 0) {
				composed.setLength(composed.length() - 1);
			} else {
				return false;
			}
		} else if (text != null) {
			input.append(text);
		} else if (key > 0 && key < 65504) {
			input.append((char) key);
		} else {
			return false;
		}
		update();
		return true;
	}

	/** Adds a chosen char (or text) to the composing text, clearing the input; 65504 takes one back. */
	public static boolean commitKey(final int key, final CharSequence text) {
		if (key == 65504) {
			if (composed.length() == 0) {
				return false;
			}
			composed.setLength(composed.length() - 1);
		} else {
			composed.append(text != null ? text : String.valueOf((char) key));
			input.setLength(0);
		}
		update();
		return true;
	}

	/** The current page of candidates. */
	public static List<String> getCandidates() {
		final int from = Math.min(page * PAGE_SIZE, all.size());
		return new ArrayList<String>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
	}

	public static boolean nextCandidatePage() {
		if ((page + 1) * PAGE_SIZE >= all.size()) {
			return false;
		}
		page++;
		return true;
	}

	/** Gives a candidate the case of the typed text: "HEL" gives HELLO, "Hel" gives Hello. */
	public static String formatCandidate(final String cand) {
		final String key = getComposing();
		if (key.length() > 1 && key.equals(key.toUpperCase()) && !key.equals(key.toLowerCase())) {
			return cand.toUpperCase();
		}
		if (key.length() > 0 && Character.isUpperCase(key.charAt(0)) && cand.length() > 0) {
			return Character.toUpperCase(cand.charAt(0)) + cand.substring(1);
		}
		return cand;
	}

	public static void reset() {
		composed.setLength(0);
		points.clear();
		strokes = 0;
		recognized = "";
		resetInput();
	}

	public static void resetInput() {
		input.setLength(0);
		update();
	}

	public static int getInputLang() {
		return lang;
	}

	/** A change of language drops the typed input. */
	public static void setInputLang(final int newLang) {
		if (newLang != lang) {
			lang = newLang;
			resetInput();
		}
	}

	/** The engine's mode is its input language; 17 is punctuation. */
	public static int getMode() {
		return lang;
	}

	public static String getInputString() {
		return input.toString();
	}

	/** Composing text followed by the typed input. */
	public static String getComposing() {
		return composed.toString() + input;
	}

	public static String getComposingText() {
		return composed.toString();
	}

	public static List<Character> getComposingChars() {
		final List<Character> chars = new ArrayList<Character>();
		for (int i = 0; i < composed.length(); i++) {
			chars.add(composed.charAt(i));
		}
		return chars;
	}

	/** 1 while something is composing, else 0. */
	public static int getState() {
		return getComposing().length() > 0 ? 1 : 0;
	}

	/** Type 0 adds a point, 1 ends a stroke, 2 ends the character and recognizes it. */
	public static void addPoint(final int x, final int y, final int type) {
		if (type == 2) {
			recognized = recognize();
			points.clear();
			strokes = 0;
			return;
		}
		points.add(new int[] { x, y, strokes });
		if (type == 1) {
			strokes++;
		}
	}

	/** 1 while a character is being written, 2 while composing text is held, else 0. */
	public static int getRecognizeState() {
		return !points.isEmpty() ? 1 : composed.length() > 0 ? 2 : 0;
	}

	/** The recognized characters, best first, ended by one '\0'. */
	public static String getRecognizedText() {
		return recognized + '\0';
	}

	public static void setInputType(final int type) {
		inputType = type;
	}

	private static void update() {
		page = 0;
		all = compute();
	}

	private static void add(final List<String> list, final String s) {
		if (!list.contains(s)) {
			list.add(s);
		}
	}

	private static List<String> compute() {
		final List<String> res = new ArrayList<String>();
		final String key = getComposing();
		if (lang == LANG_PUNCT) {
			if (input.toString().equals("*")) {
				for (String p : PUNCT) {
					res.add(p);
				}
			} else if (input.length() > 0) {
				res.add(input.toString());
			}
		} else if (composed.length() == 0 && key.matches("[2-9]+")) {
			// 9-key: words of that length, the key's letters, longer words, then the digits.
			for (String w : WORDS) {
				if (w.length() == key.length() && toDigits(w).equals(key)) {
					add(res, w);
				}
			}
			for (int c = 0; key.length() == 1 && c < 26; c++) {
				if (KEYPAD.charAt(c) == key.charAt(0)) {
					add(res, String.valueOf((char) ('a' + c)));
				}
			}
			for (String w : WORDS) {
				if (toDigits(w).startsWith(key)) {
					add(res, w);
				}
			}
			add(res, key);
		} else if (key.length() > 0) {
			res.add(key);
			final String low = key.toLowerCase();
			for (String w : WORDS) {
				if (w.startsWith(low) && !w.equals(low)) {
					res.add(w);
				}
			}
		}
		return res;
	}

	private static String toDigits(final String word) {
		final StringBuilder sb = new StringBuilder();
		for (char c : word.toCharArray()) {
			sb.append(c >= 'a' && c <= 'z' ? KEYPAD.charAt(c - 'a') : c);
		}
		return sb.toString();
	}

	private static String recognize() {
		if (points.isEmpty()) {
			return "";
		}
		final List<List<int[]>> list = new ArrayList<List<int[]>>();
		for (int[] p : points) {
			if (list.size() <= p[2]) {
				list.add(new ArrayList<int[]>());
			}
			list.get(p[2]).add(p);
		}
		double score[] = new double[SHAPES.length];
		if (list.size() == 2) {
			// Two straight strokes: upright and level make a plus, two diagonals a cross.
			final double a[] = fit(list.get(0)), b[] = fit(list.get(1));
			score[8] = Math.max(a[0] * b[1], a[1] * b[0]);
			score[9] = Math.max(a[2] * b[3], a[3] * b[2]);
		}
		if (score[8] < 0.3 && score[9] < 0.3) {
			score = fit(points);
		}
		final StringBuilder sb = new StringBuilder();
		while (true) {
			int best = 0;
			for (int i = 1; i < score.length; i++) {
				best = score[i] > score[best] ? i : best;
			}
			if (score[best] < 0.3) {
				return sb.toString();
			}
			score[best] = 0;
			for (char c : SHAPES[best].toCharArray()) {
				if (inputType == 65515 ? Character.isLetter(c) : inputType != 65516 || Character.isDigit(c)) {
					sb.append(c);
				}
			}
		}
	}

	private static double dist(final int a[], final int b[]) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	private static double clamp(final double v) {
		return Math.max(0, Math.min(1, v));
	}

	/** Scores in 0..1 of one path against each shape. */
	private static double[] fit(final List<int[]> s) {
		final double f[] = new double[SHAPES.length];
		final int a[] = s.get(0), b[] = s.get(s.size() - 1);
		int minX = a[0], maxX = a[0], minY = a[1], maxY = a[1], top = 0, bottom = 0;
		double len = 0;
		for (int i = 1; i < s.size(); i++) {
			final int p[] = s.get(i);
			len += dist(s.get(i - 1), p);
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			top = p[1] < minY ? i : top;
			minY = Math.min(minY, p[1]);
			bottom = p[1] > maxY ? i : bottom;
			maxY = Math.max(maxY, p[1]);
		}
		final double w = maxX - minX, h = maxY - minY, size = Math.max(w, h);
		if (size < 10) {
			f[7] = 1;
			return f;
		}
		final double d = dist(a, b), straight = d / len;
		if (straight > 0.85) {
			final double ang = Math.toDegrees(Math.atan2(Math.abs(b[1] - a[1]), Math.abs(b[0] - a[0])));
			f[0] = straight * clamp(1 - (90 - ang) / 30);
			f[1] = straight * clamp(1 - ang / 30);
			f[(b[0] - a[0]) * (b[1] - a[1]) < 0 ? 2 : 3] = straight * clamp(1 - Math.abs(ang - 45) / 30);
		}
		if (len > 2.5 * size) {
			f[4] = clamp(1 - 2 * d / size) * Math.min(w, h) / size;
		}
		f[5] = bend(s, bottom, len, h);
		f[6] = bend(s, top, len, h);
		return f;
	}

	/** Two straight legs turning at point k, the ends on both sides of it and half the height away. */
	private static double bend(final List<int[]> s, final int k, final double len, final double h) {
		final int a[] = s.get(0), m[] = s.get(k), b[] = s.get(s.size() - 1);
		if ((a[0] - m[0]) * (b[0] - m[0]) >= 0 || Math.abs(a[1] - m[1]) < h / 2 || Math.abs(b[1] - m[1]) < h / 2) {
			return 0;
		}
		final double legs = (dist(a, m) + dist(m, b)) / len;
		return legs > 0.85 ? legs : 0;
	}
}
