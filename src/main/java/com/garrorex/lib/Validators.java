package com.garrorex.lib;

import android.util.Patterns;

import java.util.Arrays;
import java.util.List;

/**
 * Input checks for forms and searches. Each takes the text as entered.
 *
 * Account rules (the strings login_userNameRules and login_passwordRules, and the account
 * creation messages, state the same):
 *  - User name: 6 to 50 characters; letters, numbers, periods (.), underscores (_), hyphens (-)
 *    and @ only (an e-mail address, which the auto-login screen suggests, qualifies), no spaces.
 *  - Password: 8 to 20 characters, with at least one letter and one number, and no spaces.
 */
public class Validators {

    /**
     * The list includes DC. Lookups are exact matches after upper-casing.
     */
    private static final List<String> STATES_US = Arrays.asList(
            "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL",
            "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE",
            "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD",
            "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY");

    private static final List<String> PROVINCES_CANADA = Arrays.asList(
            "AB", "BC", "MB", "NB", "NL", "NS", "NT", "NU", "ON", "PE", "QC", "SK", "YT");

    public boolean isEMailAddress(String s) {
        // The null check is needed because Pattern.matcher throws on null.
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * Ten digits (or eleven starting with 1), optionally written with spaces, dots, dashes,
     * brackets or a leading +.
     */
    public boolean isPhoneNumber(String s) {
        // The first pattern limits the characters but not where they go. Then only the digits
        // count: "(555) 123-4567" gives 10 and passes, and "+1 555 123 4567" gives 11 starting
        // with 1 and passes.
        if (s == null || !s.matches("[0-9 ().+-]+")) return false;
        String digits = s.replaceAll("[^0-9]", "");
        return digits.length() == 10 || (digits.length() == 11 && digits.startsWith("1"));
    }

    /** A US state or Canadian province abbreviation, such as CA or ON. */
    public boolean isState(String s) {
        return isStateUS(s) || isStateCanada(s);
    }

    public boolean isStateUS(String s) {
        // Upper-casing makes the check case-insensitive, so "on" and "ca" pass.
        return s != null && STATES_US.contains(s.toUpperCase());
    }

    public boolean isStateCanada(String s) {
        return s != null && PROVINCES_CANADA.contains(s.toUpperCase());
    }

    /** Five digits, such as 90210. */
    public boolean isZipCode(String s) {
        return s != null && s.matches("[0-9]{5}");
    }

    /** Letter digit letter, an optional space, digit letter digit, such as K1A 0B1. */
    public boolean isCanadianPostalCode(String s) {
        return s != null && s.matches("[A-Za-z][0-9][A-Za-z] ?[0-9][A-Za-z][0-9]");
    }

    /** Letters with spaces, apostrophes, hyphens or periods between, such as O'Neil or St. Louis. */
    public boolean isPersonName(String s) {
        // Leading and trailing spaces are trimmed first. The first character must be a letter of
        // any script, so "José" passes.
        return s != null && s.trim().matches("\\p{L}[\\p{L} '.-]*");
    }

    public boolean isFiveDigit(String s) {
        return s != null && s.matches("[0-9]{5}");
    }

    public boolean isUserName(String s) {
        return isUserNameLengthOk(s) && isUserNameFormatOk(s);
    }

    public boolean isUserNameLengthOk(String s) {
        return s != null && s.length() >= 6 && s.length() <= 50;
    }

    public boolean isUserNameFormatOk(String s) {
        // The @ is allowed so that an e-mail address qualifies. Length is checked separately.
        return s != null && s.matches("[A-Za-z0-9._@-]+");
    }

    public boolean isPassword(String s) {
        return isPasswordLengthOk(s) && isPasswordFormatOk(s);
    }

    public boolean isPasswordLengthOk(String s) {
        // Length counts UTF-16 chars.
        return s != null && s.length() >= 8 && s.length() <= 20;
    }

    public boolean isPasswordFormatOk(String s) {
        // matches needs the whole string, so \S* on both sides rules out spaces anywhere. One pass
        // needs an ASCII letter and the other a digit: "abcdefg1" passes, "abc defg1" and
        // "abcdefgh" fail.
        return s != null && s.matches("\\S*[A-Za-z]\\S*") && s.matches("\\S*[0-9]\\S*");
    }
}
