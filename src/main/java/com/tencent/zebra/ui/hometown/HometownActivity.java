/*
 * Shows the names from R.array.hometown_cities in a list. A tap splits the chosen entry again,
 * hands its name, latitude and longitude to DataManager, recomputes the hometown data and answers
 * RESULT_OK. The cities array is kept in a field so the click handler can map a row position back
 * to its full entry.
 */
package com.tencent.zebra.ui.hometown;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.mojime.R;
import com.tencent.zebra.logic.data.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the hometown of the hometown watermark (opened with the watermark's "sid"): a city is
 * stored with its coordinates, the distances are worked out again and RESULT_OK goes back; back
 * leaves the stored hometown as it was.
 */
public class HometownActivity extends Activity {
    private String[] cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hometown_layout);
        // Each entry is "name,latitude,longitude".
        cities = getResources().getStringArray(R.array.hometown_cities);
        List<String> names = new ArrayList<String>();
        for (String city : cities) {
            // Only the part before the first comma is shown, and list positions match the array
            // indexes one to one.
            names.add(city.split(",")[0]);
        }
        ListView list = (ListView) findViewById(R.id.hometown_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry with fewer than three comma-separated parts throws
                // ArrayIndexOutOfBoundsException here.
                String[] city = cities[position].split(",");
                DataManager.getInstance().saveHometown(city[0], city[1], city[2]);
                // The hometown is saved before the refresh, so the new distances use the new
                // coordinates.
                DataManager.getInstance().refreshHometownData();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
