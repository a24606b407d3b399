/*
 * On every check change in the radio group, calls the calculator's calculateEgfr, ignoring which
 * button was checked.
 */
package app.ui;

import android.widget.RadioGroup;

import com.elnerel.bmh.BMHCalc;

public final class CalcModeListener implements RadioGroup.OnCheckedChangeListener {
    public final BMHCalc calc;

    public CalcModeListener(BMHCalc mainCalc) {
        this.calc = mainCalc;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.calc.calculateEgfr();
    }
}
