/* Stand-in for Google Sign-In (not the real SDK): the sign-in options; the stand-in records them but the sign-in screen ignores them. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * The real DEFAULT_SIGN_IN asks for the user ID and basic profile; here both flags start
     * false.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, new ArrayList<Scope>());

    private final boolean email;
    private final boolean profile;
    private final List<Scope> scopes;

    private GoogleSignInOptions(boolean email, boolean profile, List<Scope> scopes) {
        this.email = email;
        this.profile = profile;
        this.scopes = scopes;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{email=" + email + ", profile=" + profile + ", scopes=" + scopes + "}";
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.profile = options.profile;
            this.scopes = new ArrayList<Scope>(options.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        /**
         * Takes a single scope; the real builder also accepts more as varargs.
         */
        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, new ArrayList<Scope>(scopes));
        }
    }
}
