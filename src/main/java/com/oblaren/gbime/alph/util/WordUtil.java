package com.oblaren.gbime.alph.util;

public class WordUtil {
    /**
     * Checks whether a string is word like or not.
     *
     * @param word String for which check word-like constraint
     * @return true if string is word like character
     */
    public static boolean isWordLike(String word) {
        if (word == null || word.length() == 0) {
            return false;
        }

        // Word-like means the first and last characters are letters and the length is under 32.
        // For example "don't" passes while "abc1" and "1abc" fail.
        int len = word.length();
        if (!Character.isLetter(word.charAt(0))
                || !Character.isLetter(word.charAt(word.length() - 1))
                || len >= 32) {
            return false;
        }

        return true;
    }

    /**
     * Verify which capital case for putting word
     *
     * @param word - string to check for case conventions.
     * @return 0: default , 1: first character capital, 2: complete word capital
     */
    public static int getCaseType(String word) {
        // Case is compared with the default locale. "ABC" gives 2, "Abc" gives 1 and "aBc" gives
        // 0. Text with no cased letters, such as "12", equals its upper-case form and so gives 2.
        if (word == null || word.length() == 0) {
            return 0;
        } else if (word.equals(word.toUpperCase())) {
            return 2; //"IBM" ",UCB".. etc
        } else if (!word.equals(word.toLowerCase()) && Character.isUpperCase(word.charAt(0)) && word.substring(1).equals(word.substring(1).toLowerCase())) {
            return 1; //"Abc" is "1"
        } else {
            return 0;
        }
    }
}
