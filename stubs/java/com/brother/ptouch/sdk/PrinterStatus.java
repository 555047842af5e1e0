/*
 * Stand-in for Brother Print SDK's PrinterStatus (com.brother.ptouch.sdk; not served by a
 * registry): the outcome of a print call.
 */
package com.brother.ptouch.sdk;

public class PrinterStatus {

    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
}
