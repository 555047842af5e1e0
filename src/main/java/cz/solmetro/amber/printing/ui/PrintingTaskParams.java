/*
 * Plain holder carrying the job, printer and copy count into the background printing task.
 */
package cz.solmetro.amber.printing.ui;

import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.printer.IPrinter;

public class PrintingTaskParams {

    public IPrintingJob job;
    public IPrinter printer;
    public int numberOfCopies;

}
