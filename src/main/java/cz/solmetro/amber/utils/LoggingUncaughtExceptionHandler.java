/*
 * Builds a text crash report for an uncaught exception, saves it through a StacktraceRepository,
 * then passes the exception on to the default handler that was installed before. getInstance hands
 * out one shared instance, created lazily on the first call. init must run before any crash: it
 * saves the previous handler, installs this one and sets the context that both the report and the
 * repository read. The report holds the exception, the time it was collected, its stack trace, the
 * trace of each cause, and device information.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.util.Log;

import cz.solmetro.amber.io.ArticleRepository;
import cz.solmetro.amber.io.StacktraceRepository;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static LoggingUncaughtExceptionHandler _instance;

    /**
     * Default handler that was in place before init, kept so a crash still reaches it after the
     * report is written.
     */
    private Thread.UncaughtExceptionHandler _previousHandler;
    private Context _context;
    private ArticleRepository repository;

    public void init(final Context context) {
        _previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The lambda reads _context only when the repository asks for it, so the context assigned
        // on the next line still reaches the repository.
        repository = new StacktraceRepository(() -> _context);
        this._context = context;
    }


    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.US);
        Date now = new Date();

        String report = throwable.toString();
        report += "\n\n";
        report += "Error report collected on " + sdf.format(now) + "\n\n";
        report += "Stack trace:\n";
        report += "============\n";
        report += LogUtils.getStackTrace(throwable) + "\n\n";

        // Stack traces of the whole cause chain
        report += "Causes:\n";
        report += "======\n";
        // Follows getCause until it returns null, adding one trace per level, so a chain of two
        // causes adds two blocks.
        Throwable cause = throwable.getCause();
        while(cause != null) {
            report += LogUtils.getStackTrace(cause) + "\n\n";
            cause = cause.getCause();
        }

        report += "Informations:\n";
        report += "=============\n";
        report += new AppDeviceInformation().collectInformations(_context).toString() + "\n\n";
        report += "****  End of current Report ***";

        try {
            // The name is stack-yyyyMMdd_HHmmss.stacktrace, precise to the second.
            String reportFileName = "stack-" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".stacktrace";
            repository.save(new ByteArrayInputStream(report.getBytes()), reportFileName);
        }
        catch(Exception e) {
            // A failed save is only logged, so the previous handler below still runs.
            Log.e("UncaughtException", "Error save stacktrace to file", e);
        }

        //call original handler
        _previousHandler.uncaughtException(thread, throwable);
    }


    public static LoggingUncaughtExceptionHandler getInstance() {
        if(_instance == null) {
            _instance = new LoggingUncaughtExceptionHandler();
        }
        return _instance;
    }
}
