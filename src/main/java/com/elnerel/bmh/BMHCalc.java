/*
 * One activity runs one of several tools, chosen by the integer extra "com.elnerel.bmh.Calc":
 * BMI/BSA (1, the default), creatinine clearance (2), an alphabet list (4) and QTc (5). An APACHE
 * II score takes 6. onCreate inflates the chosen layout and binds only that mode's views. It
 * attaches CalcTextWatcher and other listeners, each given this activity, so that edits can reach
 * back into it. calculateEgfr and calculateApacheII read fields that are set only in their own
 * mode, so calling either in another mode finds those fields null. chronicHealthPoints is public
 * state that calculateApacheII reads and nothing in this class changes from 0.
 */
package com.elnerel.bmh;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import listeners.CheckedChangeListener;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.NavUtils;

import app.ui.AlphabetAdapter;
import app.ui.CalcModeListener;
import app.ui.CalcTextWatcher;
import app.ui.ChronicHealthListener;

public class BMHCalc extends AppCompatActivity {

    /**
     * Eight labels in order from the lightest weight band to the heaviest.
     */
    public static final String[] bmiCategories = {"Very severely underweight", "Severely underweight",
            "Underweight", "Normal (healthy weight)", "Overweight", "Obese Class I (Moderately obese)",
            "Obese Class II (Severely obese)", "Obese Class III (Very severely obese)"};

    //region ########## Variables #############
    public EditText weightField;
    public EditText heightField;

    public EditText aagField;
    public EditText ageCcField;
    public EditText creatinineCcField;
    public RadioGroup genderGroup;

    public EditText heartRateQtField;
    public EditText qtField;

    public EditText apacheAgeField;
    public EditText temperatureField;
    public EditText meanArterialPressureField;
    public EditText phField;
    public EditText heartRateField;
    public EditText respiratoryRateField;
    public EditText sodiumField;
    public EditText potassiumField;
    public EditText apacheCreatinineField;
    public EditText hematocritField;
    public EditText wbcField;
    public EditText gcsField;
    public EditText pao2Field;
    public Switch renalFailureSwitch;
    /**
     * calculateApacheII adds 5 points when this is above 1, 2 when it equals 1, and none
     * otherwise.
     */
    public int chronicHealthPoints = 0;
    //endregion : Variables #############

    //region ############################
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent startingIntent = getIntent();

        // A value with no case, such as 3 or 7, sets no content view and binds no fields, but the
        // action bar call below still runs.
        final int modality = startingIntent.getIntExtra("com.elnerel.bmh.Calc", 1);

        switch (modality) {
            case 1: // BMI
                setContentView(R.layout.layoutbmi);
                setTitle(R.string.bmi_bsa);
                weightField = findViewById(R.id.editWeight);
                heightField = findViewById(R.id.editHeight);
                // The watcher's second argument is its own index, not the modality: BMI passes 0,
                // CC 1, QTc 2 and APACHE 3. One watcher is shared by both fields, so an edit to
                // either fires the same handler.
                final CalcTextWatcher bmiWatcher = new CalcTextWatcher(this, 0);
                weightField.addTextChangedListener(bmiWatcher);
                heightField.addTextChangedListener(bmiWatcher);
                // The keyboard is shown on entry in the BMI, CC and QTc modes, but not in the
                // alphabet or APACHE modes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            case 2: // CC
                setContentView(R.layout.layoutcc);
                setTitle(R.string.ccce);
                ageCcField = findViewById(R.id.editAge);
                creatinineCcField = findViewById(R.id.editCreatinine);
                genderGroup = findViewById(R.id.rgMF);
                final CalcTextWatcher ccWatcher = new CalcTextWatcher(this, 1);
                ageCcField.addTextChangedListener(ccWatcher);
                creatinineCcField.addTextChangedListener(ccWatcher);
                // A radio group raises no text-change events, so a change of gender needs its own
                // listener.
                genderGroup.setOnCheckedChangeListener(new CalcModeListener(this));
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            case 4: // Alphabet
                setContentView(R.layout.alphabet);
                setTitle(R.string.alpha);
                final ListView lv = findViewById(R.id.alphalist);
                // Alphabet mode only shows a list and binds none of the input fields.
                lv.setAdapter(new AlphabetAdapter(this));
                break;
            case 5: // QTc
                setContentView(R.layout.layoutqtc);
                setTitle(R.string.qtc);
                heartRateQtField = findViewById(R.id.editHR);
                qtField = findViewById(R.id.editQT);
                final CalcTextWatcher qtcWatcher = new CalcTextWatcher(this, 2);
                heartRateQtField.addTextChangedListener(qtcWatcher);
                qtField.addTextChangedListener(qtcWatcher);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            case 6: // APACHE II
                setContentView(R.layout.layout_apache);
                setTitle(R.string.apache_ii_score);
                final Spinner spinner = findViewById(R.id.spinner);
                renalFailureSwitch = findViewById(R.id.rfSwitch);
                spinner.setOnItemSelectedListener(new ChronicHealthListener(this, 2));
                renalFailureSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
                apacheAgeField = findViewById(R.id.editAge);
                temperatureField = findViewById(R.id.editTemperature);
                meanArterialPressureField = findViewById(R.id.editMAP);
                phField = findViewById(R.id.editPH);
                heartRateField = findViewById(R.id.editHR);
                respiratoryRateField = findViewById(R.id.editRR);
                sodiumField = findViewById(R.id.editNa);
                potassiumField = findViewById(R.id.editK);
                apacheCreatinineField = findViewById(R.id.editCREAT);
                hematocritField = findViewById(R.id.editHCT);
                wbcField = findViewById(R.id.editWBC);
                gcsField = findViewById(R.id.editGCS);
                aagField = findViewById(R.id.editAAG);
                pao2Field = findViewById(R.id.editPAO2);
                // All fourteen APACHE inputs share one watcher, so an edit to any of them fires
                // the same handler.
                EditText editsp[] = {apacheAgeField, temperatureField, meanArterialPressureField, phField, heartRateField, respiratoryRateField,
                        sodiumField, potassiumField, apacheCreatinineField, hematocritField, wbcField, gcsField, aagField, pao2Field};
                final CalcTextWatcher ctw = new CalcTextWatcher(this, 3);
                for (int i = 0; i < editsp.length; i++)
                    editsp[i].addTextChangedListener(ctw);
                break;

        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    //endregion : onCreate(...) ##########

    //region ###### OptionsMenu ##
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This returns to the parent activity declared in the manifest, not simply to the
            // previous screen.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion : OptionsMenu ####

    //region ############################
    public final void calculateEgfr() {
        TextView resultTextView = findViewById(R.id.result);

        String ageString = ageCcField.getText().toString();
        String creatinineString = creatinineCcField.getText().toString();

        // Any state other than the female button checked, including none checked, is treated as
        // male.
        boolean isFemale = genderGroup.getCheckedRadioButtonId() == R.id.radioFemale;

        if (ageString.length() == 0 || creatinineString.length() == 0) {
            resultTextView.setText("");
            return;
        }
        double age;
        double creatinine;
        double Kappa;
        double Alpha;
        double kappaConstant;
        double floor;

        try {
            age = Double.parseDouble(ageString);
            creatinine = Double.parseDouble(creatinineString);
            // A zero would give pow(0, negative) = infinity, so it is blanked here rather than
            // reaching the range check.
            if (age == 0 || creatinine == 0) {
                resultTextView.setText("");
                return;
            }

            kappaConstant = isFemale ? 0.7 : 0.9;

            Kappa = creatinine / kappaConstant;
            // α depends on whether creatinine is below κ. For example, a woman with 0.6 gives
            // 0.857, which is below 1, so α is −0.329.
            if (Kappa < 1) {
                Alpha = isFemale ? -0.329 : -0.411;
            } else {
                Alpha = -1.209;
            }
            floor = isFemale ? 1.018 : 1.0;

            // Adding 0.5 before the int cast rounds positive values half up, so 91.9 becomes 92
            // and 91.4 becomes 91.
            int resultInt = (int) (Math.pow(Kappa, Alpha) * 141.0 * Math.pow(0.993, age) * (floor * 1.052) + 0.5);

            // Only values from 2 to 199 are shown. Anything else, including the int cast's clamp
            // of infinity, shows "...".
            if (resultInt < 200 && resultInt > 1) {
                resultTextView.setText(String.valueOf(resultInt));
            } else resultTextView.setText("...");

        } catch (NumberFormatException numEx) {
            // Text such as "." or "1.2.3" fails to parse and blanks the result.
            resultTextView.setText("");
        }
    }
    //endregion : eGFR Calculation

    //region ############################
    public final void calculateApacheII() {

        // Fields are read in order. An empty or unparseable field blanks the result, and a zero
        // returns early, leaving the previous result text on screen.
        int score = 0;

        try {
            int age = Integer.parseInt(apacheAgeField.getText().toString());
            if (age == 0) return;
            // Age bands: above 74 scores 6, 65–74 scores 5, 55–64 scores 3, 45–54 scores 2 and
            // under 45 scores 0.
            score += (age > 74 ? 6 : (age >= 65 ? 5 : (age >= 55 ? 3 : (age >= 45 ? 2 : 0))));
            score += (chronicHealthPoints > 1 ? 5 : (chronicHealthPoints == 1 ? 2 : 0));
            // The temperature is entered in Fahrenheit and converted. For example, 104 F gives
            // 40.0 C, which scores 3.
            float fahrenheit = Float.parseFloat(temperatureField.getText().toString());
            if (fahrenheit == 0.0f) return;
            float celsius = (float) ((fahrenheit - 32.0) * 5.0 / 9.0);
            // Celsius bands: above 40.9 scores 4, 39 to 40.9 scores 3, 38.5 to under 39 scores 1,
            // and 36 to under 38.5 scores 0. From 34 to under 36 scores 1, 32 to under 34 scores
            // 2, 30 to under 32 scores 3, and below 30 scores 4.
            score += celsius > 40.9 ? 4 :
                    (celsius >= 39 ? 3 :
                            (celsius >= 38.5 ? 1 :
                                    (celsius >= 36.0 ? 0 :
                                            (celsius >= 34.0 ? 1 :
                                                    (celsius >= 32.0 ? 2 :
                                                            (celsius >= 30.0 ? 3 :
                                                                    (celsius < 30.0 ? 4 : 0)))))));
            int map = Integer.parseInt(meanArterialPressureField.getText().toString());
            if (map == 0) return;
            // MAP bands: 160 or more scores 4, 130–159 scores 3, 110–129 scores 2, 70–109 scores
            // 0, 50–69 scores 2 and below 50 scores 4.
            score += map <= 159 ? (map >= 130 ? 3 : (map < 110 ? (map >= 70 ? 0 : (map < 50 ? 4 : 2)) : 2)) : 4;
            int hr = Integer.parseInt(heartRateField.getText().toString());
            if (hr == 0) return;
            // Heart rate bands: 180 or more scores 4, 140–179 scores 3, 110–139 scores 2, 70–109
            // scores 0, 55–69 scores 2, 40–54 scores 3 and below 40 scores 4.
            score += hr <= 179 ? (hr < 140 ? (hr < 110 ? (hr >= 70 ? 0 : (hr < 55 ? (hr >= 40 ? 3 : 4) : 2)) : 2) : 3) : 4;
            int rr = Integer.parseInt(respiratoryRateField.getText().toString());
            if (rr == 0) return;
            // Respiratory rate bands: 50 or more scores 4, 35–49 scores 3, 25–34 scores 1, 12–24
            // scores 0, 10–11 scores 1, 6–9 scores 2, below 6 scores 4.
            score += rr <= 49 ? (rr < 35 ? (rr < 25 ? (rr >= 12 ? 0 : (rr < 10 ? (rr >= 6 ? 2 : 4) : 1)) : 1) : 3) : 4;
            int aag;
            // This is the only field where empty counts as zero instead of failing the parse. That
            // zero sends scoring to the PaO2 branch below.
            aag = aagField.getText().toString().isEmpty() ? 0 : Integer.parseInt(aagField.getText().toString());
            if (aag != 0) {
                // kPa to mmHg
                aag = aag * 15 / 2;
                // The conversion uses integer division, e.g. 47 gives 352, scoring 3. Results
                // below 200 score 0.
                score += aag > 499 ? 4 :
                        (aag >= 350 ? 3 :
                                (aag >= 200 ? 2 :
                                        (aag < 200 ? 0 : 0)));
            } else {
                // PaO2 is used only when the gradient field is empty or zero, and then it must be
                // filled. It gets the same kPa scaling. For example, 8 gives 60, which is not
                // above 60 but is 55 or more, so it scores 3.
                int pO2 = Integer.parseInt(pao2Field.getText().toString());
                if (pO2 == 0) return;
                pO2 = pO2 * 15 / 2;
                // Bands after scaling: above 70 scores 0, 61–70 scores 1, 55–60 scores 3 and below
                // 55 scores 4.
                score += pO2 <= 70 ? (pO2 > 60 ? 1 : (pO2 >= 55 ? 3 : 4)) : 0;
            }
            double ph = Double.parseDouble(phField.getText().toString());
            if (ph == 0.0f) return;
            // For example, pH 7.40 scores 0 and 7.20 falls in the 7.15 band, scoring 3.
            score += ph > 7.69 ? 4 :
                    (ph >= 7.6 ? 3 :
                            (ph >= 7.5 ? 1 :
                                    (ph >= 7.33 ? 0 :
                                            (ph >= 7.25 ? 2 :
                                                    (ph >= 7.15 ? 3 :
                                                            (ph < 7.15 ? 4 : 0))))));
            int sodium = Integer.parseInt(sodiumField.getText().toString());
            if (sodium == 0) return;
            // Sodium bands: 180 or more scores 4, 160–179 scores 3, 155–159 scores 2, 150–154
            // scores 1, 130–149 scores 0, 120–129 scores 2, 111–119 scores 3 and 110 or less
            // scores 4.
            score += sodium <= 179 ? (sodium < 160 ? (sodium < 155 ? (sodium >= 150 ? 1 : (sodium >= 130 ? 0 : (sodium < 120 ? (sodium >= 111 ? 3 : 4) : 2))) : 2) : 3) : 4;
            double potassium = Double.parseDouble(potassiumField.getText().toString());
            if (potassium == 0.0f) return;
            // For example, potassium 5.7 scores 1 and 3.2 also scores 1.
            score += potassium > 6.9 ? 4 :
                    (potassium >= 6.0 ? 3 :
                            (potassium >= 5.5 ? 1 :
                                    (potassium >= 3.5 ? 0 :
                                            (potassium >= 3.0 ? 1 :
                                                    (potassium >= 2.5 ? 2 :
                                                            (potassium < 2.5 ? 4 : 0))))));
            double creatinine = Double.parseDouble(apacheCreatinineField.getText().toString());
            if (creatinine == 0.0f) return;
            // The renal failure switch doubles the creatinine points from 1.5 up. For example, 2.5
            // scores 6 instead of 3. Values below 0.6 score 2 either way.
            boolean rf = renalFailureSwitch.isChecked();
            score += creatinine > 3.4 ? (rf ? 8 : 4) :
                    (creatinine >= 2.0 ? (rf ? 6 : 3) :
                            (creatinine >= 1.5 ? (rf ? 4 : 2) :
                                    (creatinine >= 0.6 ? 0 :
                                            (creatinine < 0.6 ? 2 : 0))));
            double hct = Double.parseDouble(hematocritField.getText().toString());
            if (hct == 0.0f) return;
            // For example, a hematocrit of 48 scores 1 and 25 scores 2.
            score += hct > 59.9 ? 4 :
                    (hct >= 50 ? 2 :
                            (hct >= 46 ? 1 :
                                    (hct >= 30 ? 0 :
                                            (hct >= 20 ? 2 :
                                                    (hct < 20 ? 4 : 0)))));
            double wbc = Double.parseDouble(wbcField.getText().toString());
            if (wbc == 0.0f) return;
            // counts entered per mm³ are scaled to thousands
            wbc = wbc > 1000 ? (wbc / 1000.0) : wbc;
            // For example, 12000 becomes 12 and scores 0. A count of 1000 or less is taken as
            // already in thousands.
            score += wbc > 39.9 ? 4 :
                    (wbc >= 20 ? 2 :
                            (wbc >= 15 ? 1 :
                                    (wbc >= 3 ? 0 :
                                            (wbc >= 1 ? 2 :
                                                    (wbc < 1 ? 4 : 0)))));

            int gcs = Integer.parseInt(gcsField.getText().toString());
            if (gcs == 0) return;
            // GCS adds 15 minus its value, so GCS 10 adds 5 and GCS 15 adds nothing.
            score = 15 - gcs + score;
            // Mortality estimate by total: 0–4 gives 4%, 5–9 gives 8%, 10–14 gives 15%, 15–19
            // gives 25%, 20–24 gives 40%, 25–29 gives 55%, 30–34 gives 75%, 35 or more gives 85%.
            int mPercent = score > 34 ? 85 :
                    (score >= 30 ? 75 :
                            (score >= 25 ? 55 :
                                    (score >= 20 ? 40 :
                                            (score >= 15 ? 25 :
                                                    (score >= 10 ? 15 :
                                                            (score >= 5 ? 8 : 4))))));
            TextView result = findViewById(R.id.resultTV);
            // Both the total and the mortality percentage are put into one string resource.
            result.setText(getString(R.string.apache_result, score, mPercent));
        } catch (NumberFormatException ignored) {
            ((TextView) findViewById(R.id.resultTV)).setText("");
        }
    }
    //endregion : APACHE II Calculation
}
