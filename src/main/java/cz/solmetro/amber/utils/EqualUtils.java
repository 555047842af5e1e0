/*
 * A static, null-tolerant equality check for any two objects.
 */
package cz.solmetro.amber.utils;

/**
 * Null-safe equality.
 */
public final class EqualUtils {

    private EqualUtils() {
    }

    /**
     * True when both are null or first.equals(second).
     */
    public static boolean areEqual(Object first, Object second) {
        // Covers both the same instance and the case where both are null.
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }
}
