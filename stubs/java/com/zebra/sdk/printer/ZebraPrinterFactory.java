/*
 * Stand-in for Zebra Link-OS SDK's ZebraPrinterFactory (com.zebra.sdk.printer; not served by a
 * registry). The real factory asks the printer which control language it speaks. The stand-in's
 * devices cannot answer, so it decides from the kind of connection: an open BluetoothConnection
 * reaches a mobile printer (CPCL); any other connection's language is unknown.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public final class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (connection == null || !connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        if (!(connection instanceof BluetoothConnection)) {
            throw new ZebraPrinterLanguageUnknownException(
                    "Unable to determine the control language of the printer");
        }
        return new CpclPrinter();
    }

    /** A printer that takes CPCL. */
    private static final class CpclPrinter implements ZebraPrinter {
    }
}
