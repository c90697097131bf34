/*
 * Shows the children layout, whose back button closes this screen with a fast fade.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.nornelin.math.zero.android.R;

public class ChildrenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_children);

        Button childrenBackBtn = findViewById(R.id.childrenBackBtn);
        childrenBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result canceled, so FirstActivity's
                // onActivityResult makes its two buttons visible and enabled again.
                finish();
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            }
        });
    }
}
