/*
 * Decides whether a phone number may be used. toInternationalNumber parses the raw input with
 * libphonenumber, using countryCode as the default region, and reduces it to international digits.
 * isAllowedNumber then applies a rule chosen by packageName, using matchesPrefix against
 * allowedPrefixes or built-in defaults.
 */
package com.welrevex.uc;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

public class PhoneNumberChecker {
    String packageName;
    String countryCode;
    public PhoneNumberChecker(String packageName, String countryCode) {
        this.packageName = packageName;
        this.countryCode = countryCode;
    }
    public String toInternationalNumber(String rawNumber) throws NumberParseException {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Example: "(201) 555-0123" with region "US" formats as "+1 201-555-0123" and normalizes
        // to "12015550123".
        String formattedNumber = PhoneNumberUtil.normalizeDigitsOnly(phoneNumberUtil.format(phoneNumberUtil.parse(rawNumber, countryCode), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));

        // Results shorter than 11 digits, country code included, are rejected as parse errors.
        if(formattedNumber.length() < 11) {
            throw new NumberParseException(NumberParseException.ErrorType.TOO_SHORT_AFTER_IDD, "");
        }
        return formattedNumber;
    }
    private ArrayList<String> allowedPrefixes = null;
    public void setAllowedPrefixes(ArrayList<String> allowedPrefixes) {
        this.allowedPrefixes = allowedPrefixes;
    }
    public boolean isAllowedNumber(String rawNumber) {
        try {
            // Any parse error or short number lands in the empty catch and yields false.
            String formattedNumber = toInternationalNumber(rawNumber);

            // Three packages require a prefix match, "com.welrevex.uci" allows any number, and
            // every other package denies all.
            if (packageName.compareTo("com.welrevex.uc") == 0 || packageName.compareTo("com.welrevex.ucb") == 0 || packageName.compareTo("com.welrevex.ucc") == 0) {
                if (matchesPrefix(formattedNumber)) {
                    return true;
                }
                return false;
            } else if (packageName.compareTo("com.welrevex.uci") == 0) {
                return true;
            }

            return false;
        } catch(Exception ex) { }
        return false;
    }

    public boolean matchesPrefix(String formattedNumber) {
        // When no list has been set, only numbers starting with 1 or 972 match.
        if(allowedPrefixes == null) {
            if (formattedNumber.startsWith("1")) {
                return true;
            }
            if (formattedNumber.startsWith("972")) {
                return true;
            }
            return false;
        }
        for (int i = 0; i < allowedPrefixes.size(); i++) {
            // A "*" entry matches every number. Since any match returns true, the order of entries
            // does not change the result.
            if (allowedPrefixes.get(i).equals("*")) {
                return true;
            }
            if (formattedNumber.startsWith(allowedPrefixes.get(i))) {
                return true;
            }
        }
        return false;
    }
}
