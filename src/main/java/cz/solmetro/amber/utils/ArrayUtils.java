/*
 * Static helpers that treat null input in different ways. contains and addAll take a null input as
 * empty, and compare takes a null first list as empty. sum and maxPosition need a non-null list
 * and skip only null elements.
 */
package cz.solmetro.amber.utils;

import java.util.List;

/**
 * Helpers for arrays and lists.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * True when some element equals value (null matches null); a null array contains nothing.
     */
    public static <T> boolean contains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            // Equality goes through EqualUtils.areEqual rather than equals, so null elements can
            // be compared.
            if (EqualUtils.areEqual(item, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every element of first is also in second. One direction only: call it both ways,
     * with equal sizes, to test that two lists hold the same elements. Null counts as empty.
     */
    public static <T> boolean compare(List<T> first, List<T> second) {
        // An empty or null first list is contained in anything, even in a null second list.
        if (first == null || first.isEmpty()) {
            return true;
        }
        if (second == null) {
            return false;
        }
        // Membership is checked element by element, so duplicates are not counted: [a, a] against
        // [a, b] gives true.
        for (T item : first) {
            if (!second.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the items of source to target; a null source adds nothing.
     *
     * @param unique when true, items that target already holds are skipped
     */
    public static <T> void addAll(List<T> target, List<? extends T> source, boolean unique) {
        if (source == null) {
            return;
        }
        for (T item : source) {
            // target grows as items are added, so with unique set, duplicates inside source are
            // dropped too. E.g. target [a] and source [a, b, b] give [a, b]; without unique they
            // give [a, a, b, b].
            if (!unique || !target.contains(item)) {
                target.add(item);
            }
        }
    }

    /**
     * Sum of the values; null elements count as 0.
     */
    public static int sum(List<Integer> values) {
        int sum = 0;
        for (Integer value : values) {
            if (value != null) {
                // Plain int addition, so a sum past Integer.MAX_VALUE wraps around.
                sum += value;
            }
        }
        return sum;
    }

    /**
     * Index of the greatest value, the first one on a tie; -1 for an empty list. Null elements are
     * skipped.
     */
    public static int maxPosition(List<Integer> values) {
        int position = -1;
        for (int i = 0; i < values.size(); i++) {
            Integer value = values.get(i);
            // Only a strictly greater value moves the position, so the first of equal maxima is
            // kept: [3, null, 7, 7] gives 2. A list holding only nulls gives -1, like an empty
            // list.
            if (value != null && (position < 0 || value > values.get(position))) {
                position = i;
            }
        }
        return position;
    }
}
