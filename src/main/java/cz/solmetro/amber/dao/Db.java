/*
 * Base SQLite helper for one tenant's database, built on ORMLite through AmberConnectionSource. On
 * creation it registers SfaDecimalType, recreates the table of every registered entity class,
 * resets the last sync and adds a calendar index. An upgrade from below getUpdatableVersion wipes
 * tables and blobs and rebuilds them; a later upgrade adds missing tables and then calls
 * doUpgrade. doTransaction wraps ORMLite transactions with begin and end notifications to
 * LogMessage and SavedEntityCollector, and clears the DAO caches on failure.
 */
package cz.solmetro.amber.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.io.BlobRepository;
import cz.solmetro.amber.utils.DatabaseUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class Db extends OrmLiteSqliteOpenHelper
{

    protected ITenant _tenant;
    private final String _databaseName;
    protected TransactionManager transactionManager;

    public Db(Context context, String databaseName, int databaseVersion, ITenant tenant)
    {
        super(context, databaseName, null, databaseVersion);
        // Replaces the connection source the parent helper set up, so getConnectionSource returns
        // the Amber variant with its own database type.
        connectionSource = new AmberConnectionSource(this);
        _tenant = tenant;
        _databaseName = databaseName;
    }

    public ITenant getTenant() {
        return _tenant;
    }


    @Override
    public String getDatabaseName()
    {
        return _databaseName;
    }

    public abstract String getDatabasePath();

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try
        {
            // Checked exceptions are wrapped because the overridden callback cannot throw them.
            initDatabase(connectionSource);
            onPostCreate(connectionSource);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs after the tables exist, so tblCalendarDay must already be created. A subclass override
     * replaces this index unless it calls super.
     */
    protected void onPostCreate(ConnectionSource cs) throws Exception
    {
        // vytvoreni indexu pro kalendar podle zeme a data
        DatabaseUtils.runSqlCommand(cs.getReadWriteConnection(), "CREATE INDEX `tblCalendarDay_country_id_calendar_date_idx` ON `tblCalendarDay` ( `country_id`, `calendar_date` )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            // Example: with getUpdatableVersion 10, upgrading from 8 drops every table, deletes
            // all blobs and rebuilds from scratch, while upgrading from 12 keeps the data, creates
            // only the missing tables and runs doUpgrade.
            if (oldVersion < getUpdatableVersion())
            {
                // A failed drop is only logged so the rebuild still goes ahead; initDatabase drops
                // each table again anyway before creating it.
                dropTablesSafe(connectionSource);
                new BlobRepository(() -> Application.getInstance()).deleteAll();
                initDatabase(connectionSource);
            }
            else
            {
                // Missing tables are created before doUpgrade, so migration code can rely on them
                // existing.
                createTables(connectionSource, true);
                doUpgrade(connectionSource, oldVersion, newVersion);
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    protected abstract void doUpgrade(ConnectionSource connectionSource, int oldVersion, int newVersion) throws Exception;

    protected abstract int getUpdatableVersion();

    protected void executeSql(DatabaseConnection connection, String sql) throws SQLException
    {
        connection.compileStatement(sql, StatementBuilder.StatementType.EXECUTE, null, -1).runExecute();
    }

    /**
     * Synchronized, so calls on the same Db run one at a time; the TransactionManager is created
     * on first use and reused. The begin notifications run before the callable, and the end
     * notifications always run, in reverse order, even when the transaction fails.
     */
    public synchronized <T> T doTransaction(Callable<T> callable) throws SQLException {
        if (transactionManager == null) {
            transactionManager = new TransactionManager(getConnectionSource());
        }
        try {
            LogMessage.transactionBegin(this);
            SavedEntityCollector.transactionBegin();
            return transactionManager.callInTransaction(callable);
        } catch (SQLException e) {
            // After a rollback, cached entities may no longer match the database, so every DAO
            // cache is cleared before the exception is rethrown.
            Application.getInstance().getDaoManager().clearCache();
            throw e;
        }
        finally
        {
            SavedEntityCollector.transactionEnd();
            LogMessage.transactionEnd(this);
        }
    }

    /**
     * Unchecked variant: logs the full stack trace through LogMessage and rethrows it as Android's
     * unchecked SQLException carrying the trace text. The lock is reentrant, so the nested
     * doTransaction call does not block.
     */
    public synchronized <T> T doTransactionEx(Callable<T> callable)
    {
        try
        {
            return doTransaction(callable);
        }
        catch (SQLException e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            LogMessage.logError("doTransactionEx: Chyba v transakci: " + errors.toString());
            throw new android.database.SQLException("doTransactionEx: Chyba v transakci " + errors.toString());
        }
    }

    public SimpleDateFormat getDateFormat() {
        // A new formatter is built on each call because SimpleDateFormat is not thread safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    public String getSqliteDate(Date date) {
        // Pads the milliseconds to six fractional digits, for example a time formatted as
        // 12:30:45.123 becomes 12:30:45.123000.
        return this.getDateFormat().format(date) + "000";
    }

    public String getOrderByString(String fieldName, boolean asc)
    {
        // For example ("name", false) gives name COLLATE LOCALIZED DESC, which uses Android
        // SQLite's locale-aware collation.
        return fieldName + " " + "COLLATE LOCALIZED" + " " + (asc ? "ASC" : "DESC");
    }

    protected void addColumn(DatabaseConnection connection, String table, String column, String type, Boolean isNull, String defaultValue) throws SQLException
    {
        // A null isNull leaves out the nullability clause, and defaultValue is inserted verbatim,
        // so a string default must carry its own quotes. Example: table tblA, column note, type
        // TEXT, isNull true and defaultValue null run ALTER TABLE tblA ADD COLUMN note TEXT NULL.
        executeSql(connection, "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + (isNull != null ? " ".concat(isNull ? "NULL" : "NOT NULL") : "") + (defaultValue != null ? " DEFAULT " + defaultValue : ""));
    }

    private void initDatabase(ConnectionSource connectionSource) throws Exception
    {
        // The persister is registered before createTables so that entity fields using
        // SfaDecimalType resolve when the table definitions are built. The last sync is then reset
        // to null because the tables start empty.
        DataPersisterManager.registerDataPersisters(SfaDecimalType.getSingleton());
        createTables(connectionSource, false);
        SfaPreferences.setLastSync(null);
    }

    /**
     * With ifNotExists true it only adds missing tables. With false it drops each table, ignoring
     * errors, and recreates it, losing its rows.
     */
    private void createTables(ConnectionSource connectionSource, boolean ifNotExists) throws Exception
    {
        for (Class<? extends SfaEntity> clazz : Application.getInstance().getDaoManager().getRegisteredClasses())
        {
            if (ifNotExists)
            {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
            else
            {
                TableUtils.dropTable(connectionSource, clazz, true);
                TableUtils.createTable(connectionSource, clazz);
            }
        }
    }

    private void dropTablesSafe(ConnectionSource connectionSource)
    {
        try
        {
            dropTables(connectionSource);
        }
        catch (SQLException e)
        {
             Log.e(Db.class.getName(), "Unable to drop tables", e);
        }
    }

    private void dropTables(ConnectionSource connectionSource) throws SQLException
    {
        for (Class<? extends SfaEntity> clazz : Application.getInstance().getDaoManager().getRegisteredClasses())
        {
            TableUtils.dropTable(connectionSource, clazz, true);
        }
    }

    public Cursor getCursor(String stmt, StatementBuilder.StatementType type) throws SQLException
    {
        Log.i("Db","Sb.getCursor: " + stmt );
        // Uses the read-write connection and ORMLite's Android compiled statement to reach the raw
        // Cursor, which is returned open for the caller to read and close.
        return ((AndroidCompiledStatement)getConnectionSource().getReadWriteConnection().compileStatement(stmt,type, null, -1)).getCursor();
    }
}
