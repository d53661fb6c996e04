/*
 * Input checks for phone numbers and plain alphanumeric text.
 */
package com.elnorex.phonelocation.util;

public class PhoneNumberUtils {

    /**
     * A China mobile number, the same rule PhoneNumberQuery looks numbers up by.
     */
    public static boolean isPhoneNumber(String number) {
        // Exactly 11 digits: 1, then one of 3, 4, 5, 7 or 8, then nine more; 12345678901 fails on
        // its second digit.
        return number != null && number.matches("^1[34578]\\d{9}$");
    }

    /**
     * True when the text has a character other than a letter or a digit.
     */
    public static boolean containsInvalidChars(String text) {
        // A null text throws NullPointerException; an empty string passes, because * allows zero
        // characters.
        return !text.matches("[A-Za-z0-9]*");
    }
}
