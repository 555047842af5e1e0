/*
 * Formats UUIDs as a quoted, comma-separated list for an SQL IN clause; two ids a and b give 'a',
 * 'b'.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.util.List;
import java.util.UUID;

public final class FilterUtils {
    private FilterUtils() {
    }

    public static String getInFilterValues(List<UUID> values) {
        // Null or empty input gives an empty string, so callers must handle an empty IN list
        // themselves.
        if (values == null || values.size() == 0) {
            return "";
        }

        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (UUID uuid : values) {
            if (!first) {
                text.append(", ");
            }

            text.append("'");
            text.append(uuid.toString());
            text.append("'");
            first = false;
        }

        return text.toString();
    }
}
