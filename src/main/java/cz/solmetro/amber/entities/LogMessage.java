/*
 * Stores application log entries as database rows, each with a date, a rank, a severity, a
 * category, an optional object id and the text. Every overload ends in log(LogType, String,
 * String, String). When the current Db has a queue opened by transactionBegin, log adds the entry
 * to that queue and transactionEnd later saves the whole queue in one SQLite transaction.
 * Otherwise log saves the entry at once. If building or saving an entry throws, the failure and
 * the original message go to a text file through logToFile. The queue map is shared between
 * threads under the class lock, and every transactionBegin must be matched by a transactionEnd on
 * the same Db instance.
 */
package cz.solmetro.amber.entities;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.io.CheckedFilename;
import cz.solmetro.amber.io.ExternalTempRepository;
import cz.solmetro.amber.utils.StringBuilderEx;

import flexjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = LogMessage.TABLE_NAME)
public class LogMessage extends UploadableEntity implements Serializable
{
	private static final long serialVersionUID = 1207216487610358328L;
	
	public static final String CATEGORY_GENERAL = "General";
	public static final String CATEGORY_SYNCHRONIZATION = "Synchronization";

	public enum LogType
	{
		DEBUG,
		INFO,
		WARNING,		
		ERROR		
	}

	public static final String TABLE_NAME = "tblLogMessage";

	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_RANK = "rank";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_OBJECT_ID = "objectId";
	public static final String COLUMN_MESSAGE = "message";

	@DatabaseField(columnName = COLUMN_DATE, canBeNull = false)
	private Date date;

	/**
	 * Filled from lastRank in log, so entries created in one process get 0, 1, 2 and so on. This
	 * orders entries that share the same date.
	 */
	@DatabaseField(columnName = COLUMN_RANK, canBeNull = false)
	private int rank;

	@DatabaseField(columnName = COLUMN_TYPE, canBeNull = false)
	private LogType type;

	@DatabaseField(columnName = COLUMN_CATEGORY, canBeNull = false)
	private String category;

	/**
	 * The only nullable column here; log stores null when the caller passes no object id.
	 */
	@DatabaseField(columnName = COLUMN_OBJECT_ID, canBeNull = true)
	private UUID objectId;

	@DatabaseField(columnName = COLUMN_MESSAGE, canBeNull = false)
	private String message;

	@JSON(include = true)
	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	@JSON(include = true)
	public int getRank()
	{
		return rank;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	@JSON(include = true)
	public LogType getType()
	{
		return type;
	}

	public void setType(LogType type)
	{
		this.type = type;
	}

	@JSON(include = true)
	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	@JSON(include = true)
	public UUID getObjectId()
	{
		return objectId;
	}

	public void setObjectId(UUID objectId)
	{
		this.objectId = objectId;
	}

	@JSON(include = true)
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * An uploaded entry is only marked unchanged; none of its values are altered.
	 */
	@Override
	public void finishUpload()
	{
		setNotChanged();
	}

	@Override
	@JSON(include = false)
	public boolean isSaveBroadcastAllowed()
	{
		return false;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// Log messages are not updated from JSON
	}

	/**
	 * Advanced once per call to log, before the save, so a failed save still uses up a rank.
	 */
	private static int lastRank = 0;
	/**
	 * Keyed by database. An entry exists only while a transaction opened through transactionBegin
	 * is still open on that database. Every read and write of this map holds the class lock.
	 */
	private static final Map<Db, WaitingLog> _waitingLogs = new HashMap<Db, WaitingLog>();

	/**
	 * Builds the whole entry first, then checks under the class lock whether a queue exists. The
	 * DAO save runs after the lock is released, so other threads are not held up by the write.
	 * objectId must be null or a valid UUID string; otherwise UUID.fromString throws. That
	 * exception, like any from the DAO, is sent to Logcat and logToFile and is never rethrown to
	 * the caller.
	 */
	public static void log(LogType type, String category, String objectId, String message)
	{
		try
		{
			LogMessage logMessage = new LogMessage();
			logMessage.date = new Date();
			logMessage.rank = lastRank++;
			logMessage.type = type;
			logMessage.category = category;
			logMessage.objectId = objectId == null ? null : UUID.fromString(objectId);
			logMessage.message = message;

			// Queues are looked up by the current Db instance, so a transaction opened on a
			// different Db does not divert this entry.
			Db currentDb = DbAdapter.getInstance().getDb();
			WaitingLog waitingLog;
			synchronized (LogMessage.class)
			{
				waitingLog = _waitingLogs.get(currentDb);
				if (waitingLog != null)
				{
					waitingLog.addLog(logMessage);
				}
			}
			// waitingLog is null here only when no transaction is open for the current Db, so the
			// entry is written straight to the table.
			if (waitingLog == null)
			{				
				Application.getInstance().getDao(LogMessage.class).save(logMessage);
			}
		}
		catch (Exception e)
		{			
			Log.e("CRM", "Log.save " + e.getMessage());

			logToFile(type, category, objectId, message, e);
		}
	}

	/**
	 * Turns the UUID into a string, which the main log overload parses back into a UUID.
	 */
	public static void log(LogType type, String category, UUID objectId, String message)
	{
		log(type, category, objectId.toString(), message);
	}

	public static void log(LogType type, String category, String message)
	{
		log(type, category, (String) null, message);
	}

	public static void log(LogType type, UUID objectId, String message)
	{
		log(type, CATEGORY_GENERAL, objectId.toString(), message);
	}

	public static void log(LogType type, String message)
	{
		log(type, CATEGORY_GENERAL, message);
	}

	/**
	 * Each level helper writes to Logcat under the tag CRM before storing, so the text reaches
	 * Logcat even if the database save later fails.
	 */
	public static void logDebug(String category, String objectId, String message)
	{
		Log.d("CRM", message);

		log(LogType.DEBUG, category, objectId, message);
	}

	public static void logDebug(String category, UUID objectId, String message)
	{
		logDebug(category, objectId.toString(), message);
	}

	public static void logDebug(String category, String message)
	{
		logDebug(category, (String) null, message);
	}

	public static void logDebug(UUID objectId, String message)
	{
		logDebug(CATEGORY_GENERAL, objectId.toString(), message);
	}

	public static void logDebug(String message)
	{
		logDebug(CATEGORY_GENERAL, message);
	}

	public static void logInfo(String category, String objectId, String message)
	{
		Log.i("CRM", message);

		log(LogType.INFO, category, objectId, message);
	}

	public static void logInfo(String category, UUID objectId, String message)
	{
		logInfo(category, objectId.toString(), message);
	}

	public static void logInfo(String category, String message)
	{
		logInfo(category, (String) null, message);
	}

	public static void logInfo(UUID objectId, String message)
	{
		logInfo(CATEGORY_GENERAL, objectId.toString(), message);
	}

	public static void logInfo(String message)
	{
		logInfo(CATEGORY_GENERAL, message);
	}

	public static void logWarning(String category, String objectId, String message)
	{
		Log.w("CRM", message);

		log(LogType.WARNING, category, objectId, message);
	}

	public static void logWarning(String category, UUID objectId, String message)
	{
		logWarning(category, objectId.toString(), message);
	}

	public static void logWarning(String category, String message)
	{
		logWarning(category, (String) null, message);
	}

	public static void logWarning(UUID objectId, String message)
	{
		logWarning(CATEGORY_GENERAL, objectId.toString(), message);
	}

	public static void logWarning(String message)
	{
		logWarning(CATEGORY_GENERAL, message);
	}

	public static void logError(String category, String objectId, String message)
	{
		Log.e("CRM", message);

		log(LogType.ERROR, category, objectId, message);
	}

	public static void logError(String category, UUID objectId, String message)
	{
		logError(category, objectId.toString(), message);
	}

	public static void logError(String category, String message)
	{
		logError(category, (String) null, message);
	}

	public static void logError(UUID objectId, String message)
	{
		logError(CATEGORY_GENERAL, objectId.toString(), message);
	}

	public static void logError(String message)
	{
		logError(CATEGORY_GENERAL, message);
	}

	/**
	 * Builds the full text with composeException and writes it to Logcat with the category as tag,
	 * split into pieces. It then stores the same text as an ERROR entry, so the table row contains
	 * the stack trace too.
	 */
	public static void logException(String category, String objectId, String message, Throwable ex)
	{
		String fullMessage = composeException(message, ex);

		logExceptionToLogCat(category, fullMessage);

		log(LogType.ERROR, category, objectId, fullMessage);
	}

	public static void logException(String category, UUID objectId, String message, Throwable ex)
	{
		logException(category, objectId.toString(), message, ex);
	}

	public static void logException(String category, String message, Throwable ex)
	{
		logException(category, (String) null, message, ex);
	}

	public static void logException(UUID objectId, String message, Throwable ex)
	{
		logException(CATEGORY_GENERAL, objectId.toString(), message, ex);
	}

	public static void logException(String message, Exception ex)
	{
		logException(CATEGORY_GENERAL, message, ex);
	}

	public static void logException(String category, UUID objectId, Throwable ex)
	{
		logException(category, objectId.toString(), "", ex);
	}

	public static void logException(UUID objectId, Throwable ex)
	{
		logException(CATEGORY_GENERAL, objectId.toString(), "", ex);
	}

	public static void logException(Throwable ex)
	{
		logException(CATEGORY_GENERAL, "", ex);
	}

	/**
	 * A null ex gives back only the caller's message. A non-null ex whose getMessage() is null
	 * skips the "Message:" part but still adds the stack trace. Parts are appended through
	 * StringBuilderEx with "\n" set as separator.
	 */
	private static String composeException(String message, Throwable ex)
	{
		StringBuilderEx strBuilder = new StringBuilderEx(message);

		strBuilder.setSeparator("\n");

		if (ex != null)
		{
			if (ex.getMessage() != null)
			{
				strBuilder.append("Message: " + ex.getMessage());
			}
			strBuilder.append("StackTrace: " + getStackTrace(ex));
		}

		return strBuilder.toString();
	}

	/**
	 * printStackTrace writes the trace, including any chained causes, into the StringWriter, which
	 * is returned as one string.
	 */
	private static String getStackTrace(Throwable ex)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Fallback for when the table write fails. The file holds the current date, the failure's
	 * message and stack trace, then the original type, category, object id (only when not null)
	 * and message. e must not be null, because its message and trace are read. Any exception
	 * inside is only reported to Logcat, so this method never throws.
	 */
	public static void logToFile(LogType type, String category, String objectId, String message, Exception e)
	{
		try
		{
			StringBuilderEx strBuilder = new StringBuilderEx();
			strBuilder.setSeparator("\n");
			// getDateInstance formats only the calendar date, so the time of day is not recorded.
			strBuilder.append(DateFormat.getDateInstance().format(new Date()));
			strBuilder.append("Error during write to Log table.");
			strBuilder.append(e.getMessage());
			strBuilder.append(getStackTrace(e));
			strBuilder.append("Original message to log:");
			strBuilder.append(type.toString());
			strBuilder.append(category);
			if (objectId != null)
			{
				strBuilder.append(objectId);
			}
			strBuilder.append(message);

			ExternalTempRepository repository = new ExternalTempRepository(() -> Application.getInstance());
			String filename = new CheckedFilename(repository, () -> "log").asString();

			// The text is encoded with the platform default charset before it is saved.
			repository.save(new ByteArrayInputStream(strBuilder.toString().getBytes()), filename);
		}
		catch (Exception ex1)
		{
			Log.e("CRM", "Log.log " + ex1.getMessage());
		}
	}

	/**
	 * Being static synchronized, this locks LogMessage.class, the same lock used by log and
	 * transactionEnd. The first call for a Db creates a queue with nesting 1, and each further
	 * call before the matching end adds one level.
	 */
	public static synchronized void transactionBegin(Db dbAdapter)
	{
		WaitingLog waitingLog = _waitingLogs.get(dbAdapter);
		if (waitingLog == null)
		{
			_waitingLogs.put(dbAdapter, new WaitingLog());
		}
		else
		{
			waitingLog.incNested();
		}
	}

	/**
	 * Expects a queue from an earlier transactionBegin and throws a NullPointerException if none
	 * exists. When the count drops to 0, the entry is removed and the queued logs are saved, so
	 * later logs go straight to the table.
	 */
	public static void transactionEnd(Db dbAdapter)
	{
		WaitingLog waitingLog;
		synchronized (LogMessage.class)
		{
			waitingLog = _waitingLogs.get(dbAdapter);
			// Example: begin, begin, end, end. The first end lowers nesting from 2 to 1 and
			// returns; the second lowers it to 0 and removes the queue.
			if (waitingLog.decNested() != 0)
			{
				return;
			}
			_waitingLogs.remove(dbAdapter);
		}
		// Saving starts after the entry is removed and the lock is released. Entries logged
		// meanwhile go straight to the table instead of into the queue being saved.
		waitingLog.saveLogs();
	}
	
	/**
	 * Splits the message into 4000-character pieces by recursion and logs each at error level with
	 * the category as tag. Example: 9000 characters are logged as 4000, 4000 and 1000.
	 */
	private static void logExceptionToLogCat(String category, String message)
	{
		if (message.length() > 4000)
		{
			Log.e(category, message.substring(0, 4000));
			logExceptionToLogCat(category, message.substring(4000));
		}
		else
		{
			Log.e(category, message);
		}
	}

	// Holds messages logged during a (possibly nested) transaction until the outermost one ends
	public static class WaitingLog
	{
		/**
		 * Starts at 1 because an instance is created only by the first transactionBegin for a Db.
		 */
		private int _nesting = 1;

		/**
		 * Kept in the order entries were logged, and saveLogs writes them in that order.
		 */
		private final List<LogMessage> _logQueue = new ArrayList<LogMessage>();

		public void incNested()
		{
			_nesting++;
		}

		public int decNested()
		{
			return --_nesting;
		}

		public void addLog(LogMessage logMessage)
		{
			_logQueue.add(logMessage);
		}

		public void saveLogs()
		{
			// An empty queue returns without opening a database transaction.
			if (_logQueue.size() == 0)
			{
				return;
			}

			// Uses the Db current at save time, taken from DbAdapter.
			SQLiteDatabase db = DbAdapter.getInstance().getDb().getWritableDatabase();
			db.beginTransactionNonExclusive();
			try
			{
				for (LogMessage logMessage : _logQueue)
				{
					Application.getInstance().getDao(LogMessage.class).save(logMessage);
				}
				// Reached only if every save succeeded. If any save throws, this is skipped, and
				// endTransaction then rolls back this transaction's writes while the exception is
				// dropped.
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				// Do not save logs
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
}
