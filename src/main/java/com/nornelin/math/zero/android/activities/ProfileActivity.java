/*
 * Form screen that edits the child's profile held in Globals.profile. onCreate prefills the fields
 * from it, and the save button validates them; only valid input disables the button and calls
 * UpdateProfile. That method posts the form, with the session token as a query parameter, through
 * the shared Volley queue. The success callback copies the server's saved values back into
 * Globals.profile and saves them locally before finishing, while the error callback shows the
 * message and re-enables the button for a retry.
 */
package com.nornelin.math.zero.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.custom.GZipRequest;
import com.nornelin.math.zero.android.objects.NorneLinProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes the profile: name, birthday (yyyy-MM-dd) and gender are saved to the server and to
 * Globals.profile, then RESULT_OK is returned.
 */
public class ProfileActivity extends AppCompatActivity {

    private final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Views are kept as fields because the click listener and the network callbacks reach them
     * after onCreate returns.
     */
    private EditText nameInput, birthdayInput;
    private RadioGroup genderGroup;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        setTitle("Hồ sơ của bé");

        nameInput = findViewById(R.id.profileNameInput);
        birthdayInput = findViewById(R.id.profileBirthdayInput);
        genderGroup = findViewById(R.id.profileGender);
        saveBtn = findViewById(R.id.profileSaveBtn);

        NorneLinProfile profile = Globals.profile;
        nameInput.setText(profile.getName());
        // The stored birthday carries a time part, so only its first ten characters are shown,
        // e.g. "2015-06-01T00:00:00" shows "2015-06-01"; shorter strings leave the field empty.
        if (profile.getBirthday() != null && profile.getBirthday().length() >= 10) {
            birthdayInput.setText(profile.getBirthday().substring(0, 10));
        }
        // A negative gender leaves both buttons unchecked; 1 checks the boy button and any other
        // non-negative value checks the girl button.
        if (profile.getGender() >= 0) {
            genderGroup.check(profile.getGender() == 1 ? R.id.profileBoy : R.id.profileGirl);
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // The time part is appended so the yyyy-MM-dd input matches the full pattern
                // checkBirthdayValid parses, and it is sent to the server in that same form.
                String birthday = birthdayInput.getText().toString().trim() + "T00:00:00";
                // Checks run in order and stop at the first failure, so only one error shows per
                // tap.
                if (name.isEmpty()) {
                    nameInput.setError("Bạn chưa nhập tên của bé");
                } else if (!Helpers.checkBirthdayValid(birthday)) {
                    birthdayInput.setError("Ngày sinh chưa đúng (năm-tháng-ngày)");
                } else if (genderGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(ProfileActivity.this, "Bạn chưa chọn giới tính", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before sending so repeated taps can't post twice; the callbacks
                    // decide whether it comes back.
                    saveBtn.setEnabled(false);
                    // The boy button maps to 1 and the other choice to 0, which matches how
                    // onCreate reads the gender back.
                    UpdateProfile(name, birthday, genderGroup.getCheckedRadioButtonId() == R.id.profileBoy ? 1 : 0);
                }
            }
        });
    }

    public void UpdateProfile(String name, String birthday, int gender) {

        Map<String, String> query = new HashMap<>();
        // Globals.token must already be set, because its id goes in the query string rather than
        // the body.
        query.put("tokenId", Globals.token.getTokenId());
        query.put("appId", "com.nornelin.math.zero.android");
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("Birthday", birthday);
        params.put("Gender", String.valueOf(gender));

        GZipRequest postRequest = new GZipRequest(Request.Method.POST,
                Helpers.encodeUrl("https://apis.nornelin.com/v1/account/profile", query), params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        // Only name, birthday and gender are copied from the parsed reply, so the
                        // other fields of Globals.profile keep their values.
                        NorneLinProfile saved = new Gson().fromJson(response, NorneLinProfile.class);
                        Globals.profile.setName(saved.getName());
                        Globals.profile.setBirthday(saved.getBirthday());
                        Globals.profile.setGender(saved.getGender());
                        // Saved locally only after the in-memory copy is updated, so both hold the
                        // same values when the caller resumes.
                        Globals.SaveProfileToLocal();
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helpers.toastVolleyMessage(error, ProfileActivity.this);
                // Re-enabled only on failure, because success finishes the activity instead.
                saveBtn.setEnabled(true);
            }
        });

        Globals.queue.add(postRequest);
    }
}
