/*
 * Robolectric tests that open each calculator through a row of the More screen, type into its
 * fields and compare the result texts. They pin worked values, band edges and the "..." or empty
 * outputs for missing or out-of-range input. Results are read right after setText, so each field
 * change must recompute at once; only the spinner needs the main looper run. Rows 5 to 9 are BMI
 * with BSA, eGFR, the phonetic alphabet, corrected QT and APACHE II.
 */
package com.elnerel.bmh;

import static com.elnerel.bmh.JobTests.more;
import static com.elnerel.bmh.JobTests.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /** Opens row {@code row} of the More screen (BMHSC) and starts the calculator with the intent it builds. */
    static BMHCalc open(int row) {
        return Robolectric.buildActivity(BMHCalc.class, more(row)).setup().get();
    }

    static void type(BMHCalc c, int id, String s) {
        ((EditText) c.findViewById(id)).setText(s);
    }

    /**
     * The order matches the values given to apache; the A-a gradient field is not in it and is set
     * only by the bands test.
     */
    static final int[] APACHE_FIELDS = {R.id.editAge, R.id.editTemperature, R.id.editMAP, R.id.editHR, R.id.editRR, R.id.editPAO2,
            R.id.editPH, R.id.editNa, R.id.editK, R.id.editCREAT, R.id.editHCT, R.id.editWBC, R.id.editGCS};

    static void apache(BMHCalc c, String... values) {
        for (int i = 0; i < values.length; i++) type(c, APACHE_FIELDS[i], values[i]);
    }

    static void select(BMHCalc c, int position) {
        ((Spinner) c.findViewById(R.id.spinner)).setSelection(position);
        // A spinner reports its selection through a posted message, so the looper is run before
        // the score is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bmiBsaAndHealthyWeightRange() {
        BMHCalc c = open(5);
        type(c, R.id.editWeight, "90");
        type(c, R.id.editHeight, "180");
        // 90 / 1.8² = 90 / 3.24 ≈ 27.78; the BSA equals √(90 × 180 / 3600) = √4.5 ≈ 2.121; the
        // range is 18.5 × 3.24 ≈ 59.9 to 25 × 3.24 = 81.0.
        assertEquals("27.78", text(c, R.id.result));
        assertEquals("Overweight", text(c, R.id.result2));
        assertEquals("2.12 m²", text(c, R.id.result_bsa));
        assertEquals("59.9 to 81.0 kg", text(c, R.id.result3));
    }

    @Test
    public void egfrBySexAndAge() {
        BMHCalc c = open(6);
        type(c, R.id.editAge, "60");
        type(c, R.id.editCreatinine, "1.4");
        assertEquals("57", text(c, R.id.result));
        c.findViewById(R.id.radioFemale).performClick();
        assertEquals("43", text(c, R.id.result));
    }

    @Test
    public void phoneticAlphabetList() {
        ListAdapter a = ((ListView) open(7).findViewById(R.id.alphalist)).getAdapter();
        assertEquals(26, a.getCount());
        assertEquals("A - Alfa", a.getItem(0));
        assertEquals("Z - Zulu", a.getItem(25));
    }

    @Test
    public void correctedQt() {
        BMHCalc c = open(8);
        type(c, R.id.editHR, "100");
        type(c, R.id.editQT, "360");
        // 465 is 360 / √0.6 ≈ 464.8 rounded, where 0.6 s is the beat-to-beat interval at 100 a
        // minute.
        assertEquals("465 msec", text(c, R.id.result));
    }

    @Test
    public void apacheIiScoreAndMortality() {
        BMHCalc c = open(9);
        apache(c, "70", "104", "65", "120", "20", "8", "7.30", "140", "3.2", "2.5", "35", "8", "12");
        assertEquals("APACHE II score: 24\nPredicted mortality: 40%", text(c, R.id.resultTV));
        select(c, 2);
        assertEquals("APACHE II score: 29\nPredicted mortality: 55%", text(c, R.id.resultTV));
        c.findViewById(R.id.rfSwitch).performClick();
        assertEquals("APACHE II score: 32\nPredicted mortality: 75%", text(c, R.id.resultTV));
    }

    @Test
    public void bmiBandsAndLimits() {
        BMHCalc c = open(5);
        type(c, R.id.editHeight, "200");
        // At 200 cm the BMI is weight / 4, so these weights give 14, 15, 16, 18.5, 25, 30, 35 and
        // 40; each sits on a band edge and must land in the band at the same index of
        // bmiCategories.
        String[] weights = {"56", "60", "64", "74", "100", "120", "140", "160"};
        for (int i = 0; i < weights.length; i++) {
            type(c, R.id.editWeight, weights[i]);
            assertEquals(weights[i], BMHCalc.bmiCategories[i], text(c, R.id.result2));
        }
        // 200 kg gives 50 and 40 kg gives 10; both are refused, with "..." for the value and no
        // category.
        type(c, R.id.editWeight, "200");
        assertEquals("...", text(c, R.id.result));
        assertEquals("", text(c, R.id.result2));
        type(c, R.id.editWeight, "40");
        assertEquals("...", text(c, R.id.result));
    }

    @Test
    public void emptyAndZeroInputs() {
        BMHCalc c = open(5);
        type(c, R.id.editHeight, "180");
        assertEquals("59.9 to 81.0 kg", text(c, R.id.result3));
        assertEquals("...", text(c, R.id.result));
        type(c, R.id.editWeight, "0");
        assertEquals("...", text(c, R.id.result_bsa));
        type(c, R.id.editHeight, "300");
        assertEquals("...", text(c, R.id.result3));
        type(c, R.id.editWeight, "");
        type(c, R.id.editHeight, "");
        assertEquals("...", text(c, R.id.result3));

        c = open(6);
        type(c, R.id.editAge, "0");
        type(c, R.id.editCreatinine, "1.0");
        // eGFR and corrected QT leave the result empty for a zero or missing input, while a QTc
        // that can be computed but is out of range (150 at 60 a minute, a 1 s interval) shows
        // "...".
        assertEquals("", text(c, R.id.result));
        type(c, R.id.editAge, "50");
        type(c, R.id.editCreatinine, "");
        assertEquals("", text(c, R.id.result));

        c = open(8);
        type(c, R.id.editHR, "0");
        type(c, R.id.editQT, "400");
        assertEquals("", text(c, R.id.result));
        type(c, R.id.editHR, "60");
        type(c, R.id.editQT, "150");
        assertEquals("...", text(c, R.id.result));

        c = open(9);
        apache(c, "40", "98.6", "90", "80", "16", "12", "7.40", "140", "4.0", "1.0", "40", "8", "");
        assertEquals("", text(c, R.id.resultTV));
        type(c, R.id.editGCS, "15");
        assertEquals("APACHE II score: 0\nPredicted mortality: 4%", text(c, R.id.resultTV));
        type(c, R.id.editHR, "0");
        type(c, R.id.editGCS, "3");
        // With heart rate 0 the text still reads a score of 0, although GCS 3 alone scores 12 in
        // the bands test, so this input gives no new score.
        assertEquals("APACHE II score: 0\nPredicted mortality: 4%", text(c, R.id.resultTV));
    }

    @Test
    public void apacheIiBands() {
        BMHCalc c = open(9);
        apache(c, "40", "98.6", "90", "80", "16", "12", "7.40", "140", "4.0", "1.0", "40", "8", "15");
        // Each row holds a field id as a string, the value to enter, the expected score and the
        // value to restore, so every case is measured from the all-normal baseline of 0; WBC
        // scores 2 both as 39900 and as 39.9.
        String[][] cases = {{"" + R.id.editTemperature, "107.6", "4", "98.6"}, {"" + R.id.editAge, "80", "6", "40"}, {"" + R.id.editRR, "30", "1", "16"},
                {"" + R.id.editAAG, "30", "2", ""}, {"" + R.id.editAAG, "70", "4", ""}, {"" + R.id.editPAO2, "7", "4", "12"},
                {"" + R.id.editWBC, "39900", "2", "8"}, {"" + R.id.editCREAT, "4.0", "4", "1.0"}, {"" + R.id.editGCS, "3", "12", "15"},
                {"" + R.id.editPH, "7.6", "3", "7.40"}, {"" + R.id.editPH, "7.69", "3", "7.40"}, {"" + R.id.editPH, "7.33", "0", "7.40"},
                {"" + R.id.editK, "6.9", "3", "4.0"}, {"" + R.id.editCREAT, "3.4", "3", "1.0"}, {"" + R.id.editHCT, "59.9", "2", "40"},
                {"" + R.id.editWBC, "39.9", "2", "8"}};
        for (String[] k : cases) {
            type(c, Integer.parseInt(k[0]), k[1]);
            assertEquals(k[1], "APACHE II score: " + k[2], text(c, R.id.resultTV).split("\n")[0]);
            type(c, Integer.parseInt(k[0]), k[3]);
        }
        // Position 1 together with creatinine 3.4 and the switch totals 8; age 80 then adds 6,
        // matching its row above, and GCS 4 adds 11, one less than GCS 3 added.
        select(c, 1);
        type(c, R.id.editCREAT, "3.4");
        c.findViewById(R.id.rfSwitch).performClick();
        assertEquals("APACHE II score: 8\nPredicted mortality: 8%", text(c, R.id.resultTV));
        type(c, R.id.editAge, "80");
        assertEquals("APACHE II score: 14\nPredicted mortality: 15%", text(c, R.id.resultTV));
        type(c, R.id.editGCS, "4");
        assertEquals("APACHE II score: 25\nPredicted mortality: 55%", text(c, R.id.resultTV));
    }
}
