/*
 * Recomputes one calculator result on each text change, picked by the mode given at construction:
 * mode 0 derives BMI, its category, body surface area and the healthy weight range from the weight
 * and height fields; mode 1 calls calculateEgfr; mode 2 computes a corrected QT from heart rate
 * and QT; any other mode calls calculateApacheII. Results go straight into the calculator's views,
 * and unusable input shows placeholders.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.elnerel.bmh.BMHCalc;
import com.elnerel.bmh.R;

import java.util.Locale;

public final class CalcTextWatcher implements TextWatcher {
    /**
     * Fixed at construction; 0, 1 and 2 select their cases in onTextChanged and every other value
     * falls to the default.
     */
    public final int mode;

    public final BMHCalc calc;

    public CalcTextWatcher(BMHCalc mainCalc, int mode) {
        this.mode = mode;
        this.calc = mainCalc;
    }

    @Override
    public final void afterTextChanged(Editable editable) {}

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    /**
     * Only this callback does work, and it re-reads the fields' whole current text instead of
     * using the changed range, so each edit recomputes from scratch.
     */
    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence data, int start, int before, int count) {
        String str2;
        // Index 0 remains for BMI below 15 but above the lower limit of 10.
        int categoryIndex = 0;
        switch (this.mode) {
            case 0:
                TextView bmiResultText = (TextView) this.calc.findViewById(R.id.result);
                TextView bsaView = (TextView) this.calc.findViewById(R.id.result_bsa);
                TextView categoryText = (TextView) this.calc.findViewById(R.id.result2);
                TextView weightRangeText = (TextView) this.calc.findViewById(R.id.result3);

                String weight = this.calc.weightField.getText().toString();
                String height = this.calc.heightField.getText().toString();

                // bothEmpty is the only case where the reset below also clears the weight range;
                // on every other failure path the range keeps its last text.
                boolean bothEmpty = false;
                if (weight.length() == 0 && height.length() == 0) {
                    bothEmpty = true;
                } else if (weight.length() == 0) {
                    // Only the height is given: show the healthy weight range for it
                    try {
                        // Centimetres become metres, so 200 becomes 2.0; whatever follows, control
                        // then reaches the reset below, leaving BMI, category and surface area as
                        // placeholders while the range text stays as set here.
                        float floatHeight =
                                Float.parseFloat(this.calc.heightField.getText().toString()) / 100.0f;
                        if (floatHeight != 0.0f) {
                            float heightSquared = floatHeight * floatHeight;
                            double d = floatHeight;

                            // Height in metres must lie between 0.5 and 2.8
                            if (d > 0.5 && d < 2.8) {
                                // The range is BMI 18.5 to 25 times height squared: 2.0 m squared
                                // is 4.0, giving "74.0 to 100.0 kg".
                                weightRangeText.setText(String.format(Locale.US, "%.1f to %.1f kg", 18.5f * heightSquared, heightSquared * 25.0f));
                            } else {
                                weightRangeText.setText("...");
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Unparsable height: fall through to the reset below
                    }
                } else {

                    // Weight is present here; an empty or unparsable field ends in the reset below.
                    try {
                        // An empty height makes parseFloat throw, so a weight without a height
                        // goes to the reset with the range text unchanged.
                        float floatHeight =
                                Float.parseFloat(this.calc.heightField.getText().toString()) / 100.0f;
                        float heightSquared = floatHeight * floatHeight;
                        float weightValue;

                        if (floatHeight != 0.0f) {
                            double d = floatHeight;

                            // Height in metres must lie between 0.5 and 2.8
                            if (d > 0.5 && d < 2.8) {
                                weightRangeText.setText(String.format(Locale.US, "%.1f to %.1f kg", heightSquared * 18.5f, heightSquared * 25.0f));
                            } else {
                                weightRangeText.setText("...");
                            }

                        }

                        // Weight is parsed only after the range is written, so an unparsable
                        // weight still leaves a refreshed range before the reset.
                        weightValue = Float.parseFloat(this.calc.weightField.getText().toString());
                        if (weightValue != 0.0f && floatHeight != 0.0f) {
                            // Filter out implausible values here
                            float bmiNum = weightValue / heightSquared;
                            // Both bounds are exclusive, so exactly 10 or 50 goes to the reset;
                            // example: 80 kg at 2.0 m gives 80 / 4.0 = "20.00", index 3.
                            if (bmiNum < 50.0f && bmiNum > 10.0f) {
                                bmiResultText.setText(String.format(Locale.US, "%.2f", bmiNum));

                                // Each threshold is an inclusive lower bound, so exactly 25.0
                                // falls in category 4.
                                if (bmiNum >= 40.0f) {
                                    categoryIndex = 7;
                                } else if (bmiNum >= 35.0f) {
                                    categoryIndex = 6;
                                } else if (bmiNum >= 30.0f) {
                                    categoryIndex = 5;
                                } else if (bmiNum >= 25.0f) {
                                    categoryIndex = 4;
                                } else if (((double) bmiNum) >= 18.5d) {
                                    categoryIndex = 3;
                                } else if (((double) bmiNum) >= 16.0d) {
                                    categoryIndex = 2;
                                } else if (bmiNum >= 15.0f) {
                                    categoryIndex = 1;
                                }

                                // Body surface area from weight and height (Mosteller)
                                bsaView.setText(String.format(Locale.US, "%.2f m²", Float.valueOf((float) Math.sqrt((weightValue * floatHeight) / 36.0d))));

                                // For 80 kg and 2.0 m the surface area above is sqrt(80 * 2.0 /
                                // 36) ≈ 2.11 m², since metres over 36 equals centimetres over
                                // 3600; bmiCategories must hold at least eight entries for indices
                                // 0 to 7.
                                categoryText.setText(BMHCalc.bmiCategories[categoryIndex]);
                                // Index 3 gets one color, indices 2 and 4 a second, and every
                                // other index a third.
                                categoryText.setTextColor(categoryIndex == 3 ? -16742400
                                        : categoryIndex != 2 && categoryIndex != 4 ? -3407872 : -2065664);
                                // Only a BMI inside the bounds returns here; every other mode-0
                                // path ends in the reset below.
                                return;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Unparsable input: fall through to the reset below
                    }

                }

                // Reached for empty, unparsable, zero or out-of-bound input; it also sets the
                // result's text color.
                bmiResultText.setText("...");
                bmiResultText.setTextColor(-14540254);
                categoryText.setText("");
                bsaView.setText("...");
                if (bothEmpty) {
                    weightRangeText.setText("...");
                }
                return;

            case 1:
                this.calc.calculateEgfr();
                return;

            case 2:
                // Corrected QT interval from heart rate and QT
                TextView qtcText = (TextView) this.calc.findViewById(R.id.result);
                String heartRate = this.calc.heartRateQtField.getText().toString();
                String qt = this.calc.qtField.getText().toString();
                // Either field empty clears the result without parsing.
                if (heartRate.length() != 0 && qt.length() != 0) {
                    try {
                        float heartRateValue = Float.parseFloat(this.calc.heartRateQtField.getText().toString());
                        float qtValue = Float.parseFloat(this.calc.qtField.getText().toString());
                        // Zero in either field clears the result; a zero rate would otherwise make
                        // 60 / rate infinite.
                        if (heartRateValue == 0.0f || qtValue == 0.0f) {
                            qtcText.setText("");
                            return;
                        }
                        // QT divided by the square root of the RR interval in seconds, 60 / rate:
                        // rate 60 with QT 400 gives 400; rate 100 gives RR 0.6 and 400 / 0.775 ≈
                        // 516.
                        int qtc = (int) Math.round(qtValue /
                                Math.sqrt(60.0d / heartRateValue));
                        // Results of 200 or below and 700 or above show a placeholder instead of a
                        // value.
                        if (qtc >= 700 || qtc <= 200) {
                            str2 = "...";
                        } else {
                            str2 = String.format(Locale.US, "%d msec", Integer.valueOf(qtc));
                        }
                        qtcText.setText(str2);
                        return;
                    } catch (NumberFormatException e) {
                        qtcText.setText("");
                        return;
                    }
                }
                qtcText.setText("");
                return;
            default:
                this.calc.calculateApacheII();
        }
    }
}
