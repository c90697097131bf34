/* Stand-in for Google Sign-In (not the real SDK): the sign-in API. getSignInIntent opens the stand-in
 * SignInHubActivity; its result becomes a success only when it carries an account. */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static final String TAG = "Auth";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ID);
            if (id == null) {
                return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                    data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME));
            return new GoogleSignInResult(account, new Status(0, null));
        }

        // Signs nothing out and just reports success; the real call clears the signed-in account.
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            Log.e(TAG, "signOut");
            return new PendingResult<Status>(new Status(0, null));
        }
    };

    private Auth() {
    }
}
