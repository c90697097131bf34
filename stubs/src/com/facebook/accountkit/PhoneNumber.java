/* Stand-in for Facebook Account Kit (not the real SDK): a phone number; toString is the country code followed by the
 * number without its leading 0 (e.g. "+84" and "0912345678" give "+84912345678"). */
package com.facebook.accountkit;

public class PhoneNumber {
    private final String countryCode;
    private final String phoneNumber;
    private final String countryCodeIso;

    public PhoneNumber(String countryCode, String phoneNumber, String countryCodeIso) {
        this.countryCode = countryCode == null ? "" : countryCode.trim();
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber.trim();
        this.countryCodeIso = countryCodeIso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCodeIso() {
        return countryCodeIso;
    }

    @Override
    public String toString() {
        String number = phoneNumber.startsWith("0") ? phoneNumber.substring(1) : phoneNumber;
        return countryCode + number;
    }
}
