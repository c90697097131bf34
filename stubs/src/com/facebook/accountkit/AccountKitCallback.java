/* Stand-in for Facebook Account Kit (not the real SDK): receives the outcome of an Account Kit call. */
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
