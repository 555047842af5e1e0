package cz.solmetro.amber.printing.diag;

import android.content.Context;

/**
 * Diagnostic action offered for a printer, with a title for display and a start entry point.
 */
public interface IPrinterDiagCommand {

    /**
     * Get title for printer diagnostic command
     */
    String getTitle(Context context);

    /**
     * Start given printer diagnostic command
     */
    void start(Context context);
}
