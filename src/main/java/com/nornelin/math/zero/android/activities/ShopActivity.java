/*
 * Shows the shop layout, the screen the settings screen opens for users without a subscription.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.nornelin.math.zero.android.R;

public class ShopActivity extends AppCompatActivity {

    private final String TAG =  ShopActivity.class.getSimpleName();

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

    }


    /**
     * Enables the up button and flattens the action bar; if the theme has no action bar the
     * exception is only logged.
     */
    public void setActionBar(){
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        } catch (Exception ex) {
            Log.e(TAG + "Exception", ex.toString());
        }
    }

}
