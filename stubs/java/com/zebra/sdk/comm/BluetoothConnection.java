/*
 * Stand-in for Zebra Link-OS SDK's BluetoothConnection (com.zebra.sdk.comm; not served by a
 * registry). The stand-in has no radio link: the "printer" at a MAC address is the file
 * zebra-<MAC without colons>.bin in the printer output directory (system property
 * "printer.output.dir", default <java.io.tmpdir>/printer-output). open() checks the address and
 * opens that file for appending, write() appends the bytes exactly as the printer would receive
 * them (CPCL for this app), close() closes it. A run reads the file to see what was printed.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class BluetoothConnection implements Connection {

    private final String macAddress;
    private OutputStream device;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        if (device != null) {
            return;
        }
        String mac = macAddress == null ? "" : macAddress.trim().toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new ConnectionException("Invalid Bluetooth address: " + macAddress);
        }
        File dir = outputDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ConnectionException("Could not connect to device: " + dir + " cannot be created");
        }
        try {
            device = new FileOutputStream(new File(dir, "zebra-" + mac.replace(":", "") + ".bin"), true);
        } catch (IOException e) {
            throw new ConnectionException("Could not connect to device: " + e.getMessage(), e);
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (device == null) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            device.write(data);
            device.flush();
        } catch (IOException e) {
            throw new ConnectionException("Error writing to connection: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws ConnectionException {
        OutputStream out = device;
        device = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                throw new ConnectionException("Error closing connection: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        return device != null;
    }

    private static File outputDirectory() {
        String dir = System.getProperty("printer.output.dir");
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "printer-output");
        }
        return new File(dir);
    }
}
