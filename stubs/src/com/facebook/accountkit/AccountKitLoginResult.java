/* Stand-in for Facebook Account Kit (not the real SDK): the result AccountKitActivity returns under
 * "account_kit_log_in_result": cancelled, or a success carrying the access token. */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
    private final AccessToken accessToken;
    private final String authorizationCode;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, String authorizationCode, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the token's account id and the error's type are written, so a result read back from
        // a parcel carries just those; the real Account Kit AccessToken also holds the token
        // string and application id.
        dest.writeString(accessToken == null ? null : accessToken.getAccountId());
        dest.writeString(authorizationCode);
        dest.writeString(error == null ? null : error.getErrorType().name());
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Parcelable.Creator<AccountKitLoginResult> CREATOR = new Parcelable.Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String accountId = in.readString();
            String code = in.readString();
            String errorType = in.readString();
            boolean cancelled = in.readInt() != 0;
            return new AccountKitLoginResult(accountId == null ? null : new AccessToken(accountId), code,
                    errorType == null ? null : new AccountKitError(AccountKitError.Type.valueOf(errorType)), cancelled);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
