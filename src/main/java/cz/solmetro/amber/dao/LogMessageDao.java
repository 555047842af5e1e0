/*
 * DAO for log messages. clear empties the table of whichever database DbAdapter resolves at that
 * moment, and a failure is recorded as a log message instead of being thrown.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.table.TableUtils;

import cz.solmetro.amber.entities.LogMessage;

import java.sql.SQLException;

public class LogMessageDao extends SfaDao<LogMessage>
{
    public LogMessageDao()
    {
        super(LogMessage.class, false);
    }

    public void clear()
    {
        try
        {
            TableUtils.clearTable(DbAdapter.getInstance().getDb().getConnectionSource(), LogMessage.class);
        }
        catch (SQLException e)
        {
            LogMessage.logException(e);
        }
    }
}
