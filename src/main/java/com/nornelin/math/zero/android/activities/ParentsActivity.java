/*
 * Offers parents two buttons whose clicks both go through goBack, which puts a fixed code into the
 * result intent and closes with a fade. Adding a choice means a new button and a new code that the
 * caller must also handle.
 */
package com.nornelin.math.zero.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.nornelin.math.zero.android.R;

/**
 * Parents' choice: returns "gotoooo" = 1 to go on as a guest, or 2 to sign in. Back returns no
 * result, so FirstActivity shows its buttons again.
 */
public class ParentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parents);

        Button guestBtn = findViewById(R.id.parentsGuestBtn);
        Button loginBtn = findViewById(R.id.parentsLoginBtn);

        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(1);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(2);
            }
        });
    }

    /**
     * RESULT_OK is set before finish so the result reaches the caller; the extra key must match
     * what the caller reads, spelling included.
     */
    private void goBack(int goTo) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("gotoooo", goTo);
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }
}
