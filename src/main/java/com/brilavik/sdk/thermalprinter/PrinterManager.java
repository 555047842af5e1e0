/*
 * Holds at most one open port to a printer and forwards caller-built bytes to it unchanged.
 * connect builds a fresh PortManager for every connection, opens it and only then stores it, and
 * can send ESC @ straight away. If that first command fails, connect disconnects before passing
 * the error on. sendBinary checks the data and the connection, then hands the bytes to the port,
 * which splits them into blocks of at most 1024 bytes, each allowed 10 seconds. disconnect forgets
 * the port before closing it.
 */
package com.brilavik.sdk.thermalprinter;

import com.brilavik.sdk.thermalprinter.port.PortManager;

/**
 * Entry point of the SDK for sending print data that the caller has already built: connects to a
 * printer through a port, passes bytes to it unchanged and disconnects.
 */
public class PrinterManager {

    /** ESC @: clears the print buffer and returns the printer to its power-on settings. */
    private static final byte[] INITIALIZE_PRINTER = {0x1b, 0x40};

    /** Bytes read from the port at most per receive. */
    private static final int RECEIVE_SIZE = 64;

    /** Bytes written to the port at most per write; larger data is sent in blocks of this size. */
    private static final int MAX_BLOCK_SIZE = 1024;

    /** Time allowed for writing one block, in milliseconds. */
    private static final int SEND_TIMEOUT = 10000;

    private PortManager mPortManager;

    /**
     * Opens the port to the printer.
     *
     * @param portType the port, e.g. {@link PortManager#PORT_BLUETOOTH_SPP} (281)
     * @param address the printer's address on that port (for Bluetooth its MAC address)
     * @param initialize true to send ESC @ right after connecting, which resets the printer's
     *                   settings; false keeps the settings the printer has
     * @throws PrinterException -1 for a port type the SDK does not support, -2 for an invalid
     *                          address, -11 if this manager is already connected, -21 if the
     *                          connection cannot be made
     */
    public void connect(int portType, String address, boolean initialize) throws PrinterException {
        // Only a port that is still open blocks a new connection; a port closed by a send timeout
        // leaves mPortManager set but lets connect go ahead and replace it.
        if (mPortManager != null && mPortManager.isOpen()) {
            throw new PrinterException(-11, "Port already opened.");
        }

        PortManager portManager = new PortManager(RECEIVE_SIZE, MAX_BLOCK_SIZE);
        portManager.open(portType, address);
        mPortManager = portManager;

        if (initialize) {
            try {
                mPortManager.send(INITIALIZE_PRINTER, SEND_TIMEOUT);
            } catch (PrinterException e) {
                // A printer that cannot take the first command is as good as not connected.
                disconnect();
                // disconnect has already cleared mPortManager, so a failed first command leaves
                // the manager not connected and a later connect can start over.
                throw e;
            }
        }
    }

    /**
     * Sends the bytes to the printer as they are.
     *
     * @throws PrinterException -3 for null data, -12 when not connected, -13 when a block is not
     *                          taken within the send timeout, -22 when writing fails
     */
    public void sendBinary(byte[] data) throws PrinterException {
        if (data == null) {
            throw new PrinterException(-3, "Invalid parameter.");
        }
        if (mPortManager == null || !mPortManager.isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
        mPortManager.send(data, SEND_TIMEOUT);
    }

    /**
     * Closes the port. Disconnecting a manager that is not connected does nothing.
     *
     * @throws PrinterException -24 when the port fails to close; the manager is disconnected even
     *                          then
     */
    public void disconnect() throws PrinterException {
        PortManager portManager = mPortManager;
        // The field is cleared before close is tried, which is what keeps the manager disconnected
        // when close throws -24 and makes a second disconnect a no-op.
        mPortManager = null;
        if (portManager != null) {
            portManager.close();
        }
    }
}
