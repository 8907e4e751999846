package org.obdavo.cromatica.util;

/**
 * Small text helpers shared by item names and screens.
 */
public final class TextUtil {

    private TextUtil() {}

    /** First letter upper-cased, the rest unchanged; null and empty strings come back as given. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only one char is upper-cased. For example, "ender pearl" becomes "Ender pearl".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
