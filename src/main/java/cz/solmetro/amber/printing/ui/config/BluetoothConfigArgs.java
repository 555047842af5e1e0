/*
 * Carries the printer class for the Bluetooth config dialog inside a Bundle, storing it under a
 * key built from this class's name and reading it back with an unchecked cast.
 */
package cz.solmetro.amber.printing.ui.config;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.printing.printer.IPrinter;

public final class BluetoothConfigArgs implements BundleEx {

    private static String PRINTER_CLASS = BluetoothConfigArgs.class.getName() + ".PrinterClass";

    private final Bundle args;

    public BluetoothConfigArgs(Class<? extends IPrinter> printerClass) {
        this(new Bundle());
        args.putSerializable(PRINTER_CLASS, printerClass);
    }

    /**
     * Wraps an existing bundle, such as fragment arguments, by reference so that printerClass
     * reads from it directly.
     */
    BluetoothConfigArgs(Bundle args) {
        this.args = args;
    }

    /**
     * Returns null when the bundle has no entry under the key.
     */
    @SuppressWarnings({ "unchecked" })
    Class<? extends IPrinter> printerClass() {
        return (Class<? extends IPrinter>) args.getSerializable(PRINTER_CLASS);
    }

    @Override
    public Bundle asBundle() {
        return args;
    }
}
