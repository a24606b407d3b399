/*
 * Builds a list of screen titles from string resources and maps each tapped row position to an
 * activity. Rows 0 to 4 open fixed screens, row 10 opens BMHNIHSS, and rows 5 to 9 open BMHCalc
 * with a mode from calcModes. Both the titles and the targets depend on position alone, so
 * titleIds and the switch must change together.
 */
package com.elnerel.bmh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The "More" screen: a list of the screens the bottom bar does not open.
 */
public class BMHSC extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** Rows 5 to 9 are the calculators, opened with calcModes in the same order. */
    public static final int[] titleIds = {R.string.sc_ip, R.string.sc_ot, R.string.sc_consults,
            R.string.sc_contacts, R.string.sc_loc, R.string.bmi_bsa, R.string.ccce, R.string.alpha,
            R.string.qtc, R.string.apache_ii_score, R.string.sc_nihss};
    /**
     * Indexed by position minus 5: row 5 gives mode 1, row 8 gives mode 5 and row 9 gives mode 6.
     */
    public static final int[] calcModes = {1, 2, 4, 5, 6};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmhsc);
        // Titles are resolved when the screen is created, so they follow the device language in
        // force at that moment.
        String[] titles = new String[titleIds.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = getString(titleIds[i]);
        ListView list = findViewById(R.id.sc_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(this, IPActivity.class);
                break;
            case 1:
                intent = new Intent(this, OTListActivity.class);
                break;
            case 2:
                intent = new Intent(this, ConsultationsActivity.class);
                break;
            case 3:
                intent = new Intent(this, ContactsActivity.class);
                break;
            case 4:
                intent = new Intent(this, BMHQView.class);
                intent.putExtra("com.elnerel.bmh.dQ", false);
                break;
            case 10:
                intent = new Intent(this, BMHNIHSS.class);
                break;
            // With eleven rows, only rows 5 to 9 reach here, so position - 5 runs from 0 to 4 and
            // stays within calcModes.
            default:
                intent = new Intent(this, BMHCalc.class);
                intent.putExtra("com.elnerel.bmh.Calc", calcModes[position - 5]);
        }
        startActivity(intent);
    }
}
