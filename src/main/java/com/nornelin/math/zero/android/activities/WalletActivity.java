/*
 * Renders each wallet from Globals.getGlobalWallets as a "name: amount" row in a simple list, e.g.
 * a wallet named Stars with amount 12 reads "Stars: 12". The rows are a snapshot taken in
 * onCreate, and with no wallets the emptyText view shows instead.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.Wallet;

import java.util.ArrayList;

/**
 * Score board: the user's wallets and their amounts.
 */
public class WalletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        setTitle("Bảng điểm");

        ArrayList<String> rows = new ArrayList<>();
        if (Globals.getGlobalWallets() != null) {
            for (Wallet wallet : Globals.getGlobalWallets()) {
                rows.add(wallet.getName() + ": " + wallet.getAmount());
            }
        }
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.emptyText));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
