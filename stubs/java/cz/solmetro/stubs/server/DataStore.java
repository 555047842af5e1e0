package cz.solmetro.stubs.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the vendor's sync server (not available): the tables in memory. Every
 * row carries the row version it was last written with; the versions come from one counter, so
 * "rows newer than the client's row version" is a plain comparison. Tables are loaded from
 * stubs/server-data/&lt;Table&gt;.json (an array of row objects) and changed by uploads.
 */
public class DataStore {

    /** Keys the data files may hold for the server only; they are never sent to the client. */
    public static final Set<String> SERVER_ONLY_KEYS = Set.of("Password", "PasswordHash", "ForUsers");

    private static final Pattern TABLE_FILE = Pattern.compile("[A-Z][A-Za-z0-9]*\\.json");
    private static final Pattern UUID_TEXT =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /** A stored row: its values and the row version of its last write. */
    public static final class Row {
        public final Map<String, Object> values;
        public final long rowVersion;

        Row(Map<String, Object> values, long rowVersion) {
            this.values = values;
            this.rowVersion = rowVersion;
        }
    }

    /** One page of rows plus the count of all rows matching the query. */
    public static final class Page {
        public final List<Row> rows;
        public final int totalRowsCount;
        public final boolean hasNextPage;

        Page(List<Row> rows, int totalRowsCount, boolean hasNextPage) {
            this.rows = rows;
            this.totalRowsCount = totalRowsCount;
            this.hasNextPage = hasNextPage;
        }
    }

    private static final class Table {
        final List<Row> rows = new ArrayList<>();
        final Set<String> columns = new LinkedHashSet<>();
    }

    private final Map<String, Table> _tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private long _rowVersion;

    /**
     * Loads every table file of the directory; the rows get row versions 1, 2, ... in file name
     * order.
     */
    @SuppressWarnings("unchecked")
    public synchronized void load(Path dataDir, Placeholders placeholders) throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(dataDir)) {
            for (Path file : dir) {
                if (Files.isRegularFile(file) && TABLE_FILE.matcher(file.getFileName().toString()).matches()) {
                    files.add(file);
                }
            }
        }
        files.sort(Comparator.comparing(p -> p.getFileName().toString()));
        for (Path file : files) {
            String name = file.getFileName().toString();
            String table = name.substring(0, name.length() - ".json".length());
            Object content;
            try {
                content = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ex) {
                throw new IOException(file + ": " + ex.getMessage(), ex);
            }
            if (!(content instanceof List)) {
                throw new IOException(file + ": a JSON array of row objects was expected");
            }
            Table t = table(table);
            for (Object item : (List<Object>) content) {
                if (!(item instanceof Map)) {
                    throw new IOException(file + ": every row must be a JSON object");
                }
                Map<String, Object> row = (Map<String, Object>) placeholders.resolve(item);
                t.rows.add(new Row(row, ++_rowVersion));
                t.columns.addAll(row.keySet());
            }
        }
    }

    /** The row version of the last write; at least 1 so that a client never stores 0. */
    public synchronized long currentRowVersion() {
        return Math.max(1, _rowVersion);
    }

    public synchronized Set<String> columns(String table) {
        Table t = _tables.get(table);
        return t == null ? Set.of() : new LinkedHashSet<>(t.columns);
    }

    /** Copies of all rows of a table, oldest write first. */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> result = new ArrayList<>();
        Table t = _tables.get(table);
        if (t != null) {
            for (Row row : sorted(t)) {
                result.add(new LinkedHashMap<>(row.values));
            }
        }
        return result;
    }

    /** Copy of the row with the given Id, or null. */
    public synchronized Map<String, Object> findById(String table, Object id) {
        Table t = _tables.get(table);
        if (t == null || id == null) {
            return null;
        }
        int ix = indexOf(t, id);
        return ix < 0 ? null : new LinkedHashMap<>(t.rows.get(ix).values);
    }

    /**
     * The page of rows written after the given row version that the filter lets through, ordered
     * by row version; pages start at 1.
     */
    public synchronized Page rowsAfter(String table, long rowVersion, int page, int pageSize, Predicate<Map<String, Object>> filter) {
        List<Row> matching = new ArrayList<>();
        Table t = _tables.get(table);
        if (t != null) {
            for (Row row : sorted(t)) {
                if (row.rowVersion > rowVersion && filter.test(row.values)) {
                    matching.add(new Row(new LinkedHashMap<>(row.values), row.rowVersion));
                }
            }
        }
        int from = Math.min(matching.size(), (page - 1) * pageSize);
        int to = Math.min(matching.size(), from + pageSize);
        return new Page(new ArrayList<>(matching.subList(from, to)), matching.size(), to < matching.size());
    }

    /**
     * Writes a row with a new row version. A row with the Id of a stored row is merged into it
     * (the given values win). A new row gets, when fillMissing is set, a default for every column
     * the table's other rows have and it lacks, so that it reads back like them. Returns the new
     * row version.
     */
    public synchronized long upsert(String table, Map<String, Object> values, boolean fillMissing) {
        Table t = table(table);
        Object id = values.get("Id");
        int ix = id == null ? -1 : indexOf(t, id);
        Map<String, Object> merged = new LinkedHashMap<>();
        if (ix >= 0) {
            merged.putAll(t.rows.get(ix).values);
        } else if (fillMissing) {
            for (String column : t.columns) {
                if (!values.containsKey(column) && !SERVER_ONLY_KEYS.contains(column)) {
                    merged.put(column, defaultLike(t, column));
                }
            }
        }
        merged.putAll(values);
        Row row = new Row(merged, ++_rowVersion);
        if (ix >= 0) {
            t.rows.set(ix, row);
        } else {
            t.rows.add(row);
        }
        t.columns.addAll(merged.keySet());
        return row.rowVersion;
    }

    private Table table(String name) {
        return _tables.computeIfAbsent(name, n -> new Table());
    }

    private static List<Row> sorted(Table t) {
        List<Row> rows = new ArrayList<>(t.rows);
        rows.sort(Comparator.comparingLong(r -> r.rowVersion));
        return rows;
    }

    private static int indexOf(Table t, Object id) {
        String key = id.toString().toLowerCase(Locale.ROOT);
        for (int i = 0; i < t.rows.size(); i++) {
            Object other = t.rows.get(i).values.get("Id");
            if (other != null && other.toString().toLowerCase(Locale.ROOT).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSfaDate(String s) {
        if (!s.matches("(19|20)\\d{6}")) {
            return false;
        }
        try {
            LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE);
            return true;
        } catch (DateTimeParseException ex) {
            return false;
        }
    }

    /**
     * A neutral value of the same kind as the column holds in the first row that has it: false,
     * 0, "0" for a decimal string, "" for text (also for codes of eight or more digits), the same
     * one-character code for enums, null for ids and dates (epoch milliseconds, "yyyyMMdd",
     * "/Date(ms)/").
     */
    private static Object defaultLike(Table t, String column) {
        for (Row row : t.rows) {
            Object sample = row.values.get(column);
            if (sample == null) {
                continue;
            }
            if (sample instanceof Boolean) {
                return Boolean.FALSE;
            }
            if (sample instanceof Long) {
                return ((Long) sample) > 100_000_000_000L ? null : 0L;
            }
            if (sample instanceof Number) {
                return BigDecimal.ZERO;
            }
            if (sample instanceof String) {
                String s = (String) sample;
                if (UUID_TEXT.matcher(s).matches() || s.startsWith("/Date(") || isSfaDate(s)) {
                    return null;
                }
                if (s.length() == 1) {
                    return s;
                }
                if (s.matches("-?\\d{1,7}(\\.\\d+)?")) {
                    return "0";
                }
                return "";
            }
            return null;
        }
        return null;
    }
}
