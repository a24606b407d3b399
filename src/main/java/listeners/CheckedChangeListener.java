package listeners;

import android.widget.CompoundButton;

import com.elnerel.bmh.BMHCalc;

/**
 * The renal failure switch of BMHCalc's APACHE II: any change recomputes the score.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BMHCalc calc;
    public final int kind;

    public CheckedChangeListener(BMHCalc calc, int kind) {
        this.calc = calc;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.calc.calculateApacheII();
    }
}
