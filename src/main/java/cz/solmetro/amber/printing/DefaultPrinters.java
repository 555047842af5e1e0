/*
 * Looks up a printer in a fixed list by its exact runtime class and exposes that list for
 * iteration. A lookup that finds no match returns a new NullPrinter, never null.
 */
package cz.solmetro.amber.printing;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.nullprinter.NullPrinter;

import java.util.Iterator;
import java.util.List;

public final class DefaultPrinters implements Printers {

    private final List<IPrinter> printers;

    public DefaultPrinters(List<IPrinter> printers){
        this.printers = printers;
    }

    /**
     * Returns the registered printer of the given class, or a {@link NullPrinter} when none matches.
     */
    @Override
    public IPrinter printer(Context context, Class<? extends IPrinter> printerClass) {
        for(IPrinter printer : printers) {
            // Class equality is exact, so a subclass of printerClass does not match. If the list
            // holds duplicates, the first one wins.
            if(printer.getClass().equals(printerClass)) {
                return printer;
            }
        }
        return new NullPrinter(context);
    }

    @Override
    public Iterator<IPrinter> iterator() {
        return printers.iterator();
    }

}
