/*
 * Static helper that joins two strings with Java concatenation, so a null argument appears as the
 * text null.
 */
package app.actionmode;

public final class StringUtils {
    public static String concat(String a, String b) {
        return a + b;
    }
}
