package com.elbelor.template.store.utils;

import java.util.regex.Pattern;

/**
 * Checks for the order form's phone number and e-mail fields.
 */
public class RegexConstants {
    /**
     * An optional "+", then 5 to 20 digits, spaces, dashes or brackets: "+49 (30) 123-45".
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9 ()\\-]{5,20}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    public static boolean isNumber(String text) {
        return PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text).matches();
    }
}
