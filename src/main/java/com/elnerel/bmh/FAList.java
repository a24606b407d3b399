package com.elnerel.bmh;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.FaListAdapter;

/**
 * The first-aid topics. A row opens BMHFA with the LOC extra this screen was started with.
 */
public class FAList extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_list);
        RecyclerView list = findViewById(R.id.fa_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new FaListAdapter(this));
    }
}
