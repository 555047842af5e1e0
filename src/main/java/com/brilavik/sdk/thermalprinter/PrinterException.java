/*
 * Checked error of the printer SDK that carries a negative error code next to the message, so
 * callers can branch on getErrorCode instead of the text.
 */
package com.brilavik.sdk.thermalprinter;

/**
 * Error raised by the thermal printer SDK. The error code tells the kind of failure (all codes are
 * negative, e.g. -12 port closed, -21 connection failed); the message is the SDK's English text.
 */
public class PrinterException extends Exception {

    private final int mErrorCode;

    public PrinterException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
