/*
 * Builds a flat candidate list from the symbol keyboard's three-level table, then navigates it
 * through ArrayCandidateNavigator. init rebuilds the list on every call, so it follows the current
 * keyboard and locale.
 */
package com.oblaren.gbime.alph;

import com.oblaren.gbime.alph.alphabet.AlphabetSymbolKeyboard;

import java.util.ArrayList;
import java.util.List;

public class SymbolCandidateNavigator extends ArrayCandidateNavigator {
    
    List symbolCandidates;

    @Override
    public void init() {
        String[][][] symbols = ((AlphabetSymbolKeyboard) InputMethodSwitcher.createSymbolMethod().getKeyBoard()).getSymbols();
        symbolCandidates = new ArrayList();
        // The country fills the "{?cn}" placeholder, as on the symbol keys.
        String country = GBIme.getInstance().getResources().getConfiguration().locale.getCountry();
        // No country falls back to "cn"; otherwise the code is lowercased, so "US" turns "{?cn}"
        // into "us".
        country = (country == null || country.length() == 0) ? "cn" : country.toLowerCase();
        for (int i = 0, len0 = symbols.length; i < len0; i++) {
            for (int j = 0, len1 = symbols[i].length; j < len1; j++) {
                for (int k = 0, len2 = symbols[i][j].length; k < len2; k++) {
                    String symbol = symbols[i][j][k];
                    // Null, empty and digit-leading entries are skipped; order follows the table
                    // from outer to inner index.
                    if (symbol != null && symbol.length() >= 1) {
                        if (!Character.isDigit(symbol.charAt(0))) {
                            symbolCandidates.add(symbol.replace("{?cn}", country));
                        }
                    }
                }
            }
        }
        // The List overload stores the list without copying; super.init then sets the shared count
        // and resets the cursor to -1.
        super.setCandidates(symbolCandidates);
        super.init();
    }
    
}
