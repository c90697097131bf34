/* Stand-in for Facebook Account Kit (not the real SDK): an Account Kit error and its type. */
package com.facebook.accountkit;

public class AccountKitError {
    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    public enum Type {
        /**
         * The real Type has many more values; only LOGIN_INVALIDATED exists here.
         */
        LOGIN_INVALIDATED("No Account Kit account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
