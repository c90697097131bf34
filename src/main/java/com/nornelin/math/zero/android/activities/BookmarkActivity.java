/*
 * Shows the activity_bookmark layout when created and adds nothing beyond it: no listeners, no
 * state and no navigation.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nornelin.math.zero.android.R;

public class BookmarkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

    }

}
