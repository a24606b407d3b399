package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import com.elnerel.bmh.BMHCalc;

/**
 * The app's own listener of BMHCalc's chronic health spinner (a merged lambda; the kind picks the
 * body): the chosen position is the chronic health level, and APACHE II is recomputed.
 */
public final class i2_2 implements AdapterView.OnItemSelectedListener {
    public final BMHCalc calc;
    public final int kind;

    public i2_2(BMHCalc calc, int kind) {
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
