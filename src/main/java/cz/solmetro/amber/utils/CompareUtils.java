/*
 * Lets a comparator place null first with one call and fall through to its own comparison when the
 * call returns null. It also checks equality with nulls allowed.
 */
package cz.solmetro.amber.utils;

/**
 * Null handling for comparators.
 */
public final class CompareUtils {

    private CompareUtils() {
    }

    /**
     * Settles the order when a side is null, with null first: both null gives 0, only lhs null
     * gives -1, only rhs null gives 1. When neither is null the result is null and the caller
     * compares the values.
     */
    public static Integer getCompareResultIfNull(Object lhs, Object rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }
        // Here null is a signal to continue, not an order, so callers must test for it before
        // unboxing.
        return null;
    }

    /**
     * True when both are null or lhs.equals(rhs).
     */
    public static boolean isEqual(Object lhs, Object rhs) {
        return EqualUtils.areEqual(lhs, rhs);
    }
}
