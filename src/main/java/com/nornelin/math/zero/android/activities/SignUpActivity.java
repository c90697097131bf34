/*
 * Collects an account name and password, prefilled from the intent when possible, and posts them
 * with the account type to the register endpoint through the shared Volley queue. The reply is
 * parsed as the session token, stored in Globals.token and saved locally before the activity
 * returns RESULT_OK. A failure shows the server's message and re-enables the button for another
 * try.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.custom.GZipRequest;
import com.nornelin.math.zero.android.objects.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers an account, prefilled from the "Account" extra (a phone number or an email verified
 * by Account Kit, with "Type" sms or email). On success the token is saved and RESULT_OK returned,
 * so LoginActivity loads the profile.
 */
public class SignUpActivity extends AppCompatActivity {

    private final String TAG = SignUpActivity.class.getSimpleName();
    private EditText accountInput, passwordInput;
    private Button signUpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        setTitle("Đăng ký");

        accountInput = findViewById(R.id.signUpAccount);
        passwordInput = findViewById(R.id.signUpPassword);
        signUpBtn = findViewById(R.id.signUpBtn);

        // Without a Type extra an empty string is sent, so the Type form field is always present
        // in the body.
        final String type = getIntent().hasExtra("Type") ? getIntent().getStringExtra("Type") : "";
        if (getIntent().hasExtra("Account")) {
            accountInput.setText(getIntent().getStringExtra("Account"));
        }

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a password of only spaces counts as empty and
                // leading or trailing spaces are never sent.
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Only one error shows per tap: an empty account is reported before the password
                // is checked.
                if (account.isEmpty()) {
                    accountInput.setError("Bạn chưa nhập email hoặc số điện thoại");
                } else if (password.isEmpty()) {
                    passwordInput.setError("Bạn chưa nhập mật khẩu");
                } else {
                    // Disabled while the request is in flight so a second tap cannot register
                    // twice.
                    signUpBtn.setEnabled(false);
                    Register(account, password, type);
                }
            }
        });
    }

    public void Register(String username, String password, String type) {

        Map<String, String> query = new HashMap<>();
        // Only the app id goes in the query here, because no token exists yet, unlike in the
        // profile update.
        query.put("appId", "com.nornelin.math.zero.android");
        Map<String, String> params = new HashMap<>();
        params.put("UserName", username);
        params.put("Password", password);
        params.put("Type", type);

        GZipRequest postRequest = new GZipRequest(Request.Method.POST,
                Helpers.encodeUrl("https://apis.nornelin.com/v1/account/register", query), params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        // The whole reply becomes the Token, which replaces any earlier token in
                        // Globals before it is saved.
                        Globals.token = new Gson().fromJson(response, Token.class);
                        Globals.SaveTokenToLocal();
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helpers.toastVolleyMessage(error, SignUpActivity.this);
                // Re-enabled only after a failure, since success finishes the activity.
                signUpBtn.setEnabled(true);
            }
        });

        Globals.queue.add(postRequest);
    }
}
