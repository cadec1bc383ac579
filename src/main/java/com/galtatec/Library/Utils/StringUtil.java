package com.galtatec.Library.Utils;

import android.util.Patterns;

public final class StringUtil {

    /**
     * False for null, empty or blank text, so callers may take substring(0, 1) right after it.
     */
    public static boolean isGoodString(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean areGoodStrings(String... strings) {
        // An empty argument list gives true.
        for (String s : strings)
            if (!isGoodString(s))
                return false;
        return true;
    }

    public static boolean areAnyGoodString(String... strings) {
        // An empty argument list gives false.
        for (String s : strings)
            if (isGoodString(s))
                return true;
        return false;
    }

    /**
     * Null-safe equals; two nulls are equal.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean validEmail(String email) {
        // isGoodString runs first, so null never reaches the matcher.
        return isGoodString(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
