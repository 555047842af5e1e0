/*
 * Stand-in for Zebra Link-OS SDK's ZebraPrinterLanguageUnknownException (com.zebra.sdk.printer;
 * not served by a registry): the printer's control language could not be determined.
 */
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
