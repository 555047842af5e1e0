/*
 * Stand-in for Zebra Link-OS SDK's Connection (com.zebra.sdk.comm; not served by a registry):
 * a byte channel to a printer, with only the members this app calls.
 */
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();
}
