package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elnerel.bmh.BMHCalc;

/**
 * The listener of BMHCalc's chronic health spinner: the chosen position is the chronic health
 * level, and APACHE II is recomputed.
 */
public final class ChronicHealthListener implements AdapterView.OnItemSelectedListener {
    public final BMHCalc calc;
    public final int kind;

    public ChronicHealthListener(BMHCalc calc, int kind) {
        this.calc = calc;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.calc.chronicHealthPoints = position;
        this.calc.calculateApacheII();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
