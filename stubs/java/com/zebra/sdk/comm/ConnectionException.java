/*
 * Stand-in for Zebra Link-OS SDK's ConnectionException (com.zebra.sdk.comm; not served by a
 * registry): raised when a connection to a printer cannot be opened, written or closed.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
