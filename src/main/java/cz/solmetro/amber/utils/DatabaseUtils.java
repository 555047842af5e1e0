package cz.solmetro.amber.utils;

import android.database.SQLException;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SQLite helpers: the date text ORMLite stores, schema changes on upgrade, and ORDER BY terms.
 */
public final class DatabaseUtils {

    /**
     * The form ORMLite writes java.util.Date columns in, e.g. "2013-12-03 10:15:30.000123" (the
     * six digits are milliseconds, zero-padded). Text compares in date order.
     */
    public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

    private DatabaseUtils() {
    }

    /**
     * Parses a stored date; null gives null.
     *
     * @throws SQLException (unchecked) when the text is not in SQL_DATE_FORMAT
     */
    public static Date convertDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter per call, as SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            // android.database.SQLException is unchecked, so CursorUtils.getDate catches it as a
            // RuntimeException.
            throw new SQLException("Cannot parse '" + text + "' as a date", e);
        }
    }

    /**
     * A date as stored, for comparing with date columns; null gives null.
     */
    public static String convertDate(Date date) {
        if (date == null) {
            return null;
        }
        // Locale.US keeps the digits ASCII on any device, which is what lets stored texts compare
        // in date order.
        return new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US).format(date);
    }

    public static void runSqlCommand(DatabaseConnection connection, String sql) throws java.sql.SQLException {
        connection.executeStatement(sql, DatabaseConnection.DEFAULT_RESULT_FLAGS);
    }

    /**
     * Adds a column unless the table already has it; the table may have just been created from the
     * current entity with the column in it.
     *
     * @param sqlType      e.g. "VARCHAR"
     * @param defaultValue null for no DEFAULT clause
     */
    public static void addColumn(DatabaseConnection connection, String table, String column, String sqlType,
                                 boolean nullable, String defaultValue) throws java.sql.SQLException {
        // SQLite rejects ADD COLUMN for a name the table already has, so this check turns a
        // repeated or redundant upgrade step into a no-op.
        if (hasColumn(connection, table, column)) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        // Names are backquoted and inserted as given. For example, table "visit", column "note",
        // type "VARCHAR", not nullable and default "x" give "ALTER TABLE `visit` ADD COLUMN `note`
        // VARCHAR NOT NULL DEFAULT 'x'".
        sql.append("ALTER TABLE `").append(table).append("` ADD COLUMN `").append(column).append("` ").append(sqlType);
        // SQLite accepts an added NOT NULL column only with a non-null default, so a call with
        // nullable false needs a defaultValue.
        if (!nullable) {
            sql.append(" NOT NULL");
        }
        if (defaultValue != null) {
            // DDL takes no bound parameters, so the default is written as an escaped literal.
            sql.append(" DEFAULT ").append(android.database.DatabaseUtils.sqlEscapeString(defaultValue));
        }
        runSqlCommand(connection, sql.toString());
    }

    /**
     * An ORDER BY term that sorts text by the device locale, e.g. "Q.name COLLATE LOCALIZED ASC".
     */
    public static String getOrderByString(String column, boolean ascending) {
        // LOCALIZED is the collator Android registers on its SQLite databases; e.g. ("name",
        // false) gives "name COLLATE LOCALIZED DESC".
        return column + " COLLATE LOCALIZED " + (ascending ? "ASC" : "DESC");
    }

    private static boolean hasColumn(DatabaseConnection connection, String table, String column) throws java.sql.SQLException {
        CompiledStatement statement = connection.compileStatement(
                "SELECT COUNT(*) FROM pragma_table_info(?) WHERE name = ?",
                StatementBuilder.StatementType.SELECT, new FieldType[0], DatabaseConnection.DEFAULT_RESULT_FLAGS);
        try {
            // ORMLite numbers statement arguments from 0.
            statement.setObject(0, table, SqlType.STRING);
            statement.setObject(1, column, SqlType.STRING);
            DatabaseResults results = statement.runQuery(null);
            try {
                // COUNT(*) always yields one row; if first() were false, the column would be read
                // as absent.
                return results.first() && results.getLong(0) > 0;
            } finally {
                // The results and the statement are closed in nested finally blocks, so neither
                // leaks when the query or a read throws.
                results.closeQuietly();
            }
        } finally {
            statement.closeQuietly();
        }
    }
}
