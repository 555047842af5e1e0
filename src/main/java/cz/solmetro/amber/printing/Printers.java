/*
 * Contract for an iterable printer registry that is queried by class; Source lets a Chest build
 * one from a Context.
 */
package cz.solmetro.amber.printing;

import android.content.Context;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.printing.printer.IPrinter;

public interface Printers extends Iterable<IPrinter> {

    IPrinter printer(Context context, Class<? extends IPrinter> printerClass);

    interface Source extends Chest.Source<Printers, Context> {

    }

}
