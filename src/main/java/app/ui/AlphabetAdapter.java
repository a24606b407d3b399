/*
 * Feeds a list view with the phonetic alphabet, one "letter - word" string per row, drawn with the
 * platform's one-line text item layout on the calculator screen.
 */
package app.ui;

import android.widget.ArrayAdapter;

import com.elnerel.bmh.BMHCalc;

/**
 * The phonetic alphabet list of BMHCalc's Calc 4, one letter a row.
 */
public final class AlphabetAdapter extends ArrayAdapter<String> {
    /**
     * Twenty-six entries in A to Z order, so row n shows the (n+1)-th letter, for example row 0 "A
     * - Alfa" and row 25 "Z - Zulu".
     */
    public static final String[] letters = {"A - Alfa", "B - Bravo", "C - Charlie", "D - Delta",
            "E - Echo", "F - Foxtrot", "G - Golf", "H - Hotel", "I - India", "J - Juliett",
            "K - Kilo", "L - Lima", "M - Mike", "N - November", "O - Oscar", "P - Papa",
            "Q - Quebec", "R - Romeo", "S - Sierra", "T - Tango", "U - Uniform", "V - Victor",
            "W - Whiskey", "X - X-ray", "Y - Yankee", "Z - Zulu"};

    public AlphabetAdapter(BMHCalc calc) {
        super(calc, android.R.layout.simple_list_item_1, letters);
    }
}
