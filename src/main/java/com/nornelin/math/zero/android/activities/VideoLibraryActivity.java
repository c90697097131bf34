/*
 * Builds a plain text list of the names of the sections in Globals.videos, read once when the
 * screen is created. If that list is null or empty, the layout's emptyText view takes the list's
 * place. The rows have no click handling.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.Section;

import java.util.ArrayList;

/**
 * Video library: the video sections that MainActivity loaded into Globals.videos.
 */
public class VideoLibraryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        setTitle("Thư viện video");

        ArrayList<String> rows = new ArrayList<>();
        if (Globals.videos != null) {
            for (Section video : Globals.videos) {
                rows.add(video.getName());
            }
        }
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.emptyText));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
