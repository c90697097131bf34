/* Stand-in for Facebook Account Kit (not the real SDK): the login configuration passed to AccountKitActivity. */
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.accountkit.PhoneNumber;

public class AccountKitConfiguration implements Parcelable {
    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final PhoneNumber initialPhoneNumber;
    final String initialEmail;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType,
                                    PhoneNumber initialPhoneNumber, String initialEmail) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.initialPhoneNumber = initialPhoneNumber;
        this.initialEmail = initialEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType.name());
        dest.writeString(responseType.name());
        dest.writeInt(initialPhoneNumber == null ? 0 : 1);
        if (initialPhoneNumber != null) {
            dest.writeString(initialPhoneNumber.getCountryCode());
            dest.writeString(initialPhoneNumber.getPhoneNumber());
            dest.writeString(initialPhoneNumber.getCountryCodeIso());
        }
        dest.writeString(initialEmail);
    }

    public static final Parcelable.Creator<AccountKitConfiguration> CREATOR = new Parcelable.Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            LoginType loginType = LoginType.valueOf(in.readString());
            AccountKitActivity.ResponseType responseType = AccountKitActivity.ResponseType.valueOf(in.readString());
            PhoneNumber phone = in.readInt() == 0 ? null
                    : new PhoneNumber(in.readString(), in.readString(), in.readString());
            return new AccountKitConfiguration(loginType, responseType, phone, in.readString());
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    /**
     * Offers only the initial phone number and email; the real builder has many more settings,
     * such as the default country code.
     */
    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private PhoneNumber initialPhoneNumber;
        private String initialEmail;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber initialPhoneNumber) {
            this.initialPhoneNumber = initialPhoneNumber;
            return this;
        }

        public AccountKitConfigurationBuilder setInitialEmail(String initialEmail) {
            this.initialEmail = initialEmail;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, initialPhoneNumber, initialEmail);
        }
    }
}
