/*
 * Stand-in for lvrenyang's BTPrinting (com.lvrenyang.io; not served by a registry): a Bluetooth
 * SPP connection to an ESC/POS printer. The stand-in has no radio link: the "printer" at a MAC
 * address is the file lvrenyang-<MAC without colons>.bin in the printer output directory
 * (system property "printer.output.dir", default <java.io.tmpdir>/printer-output). Open checks
 * the address and opens that file for appending, Write appends the bytes exactly as the printer
 * would receive them, Close closes it. A run reads the file to see what was printed.
 */
package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class BTPrinting extends IO {

    private OutputStream device;

    /**
     * Connects to the printer at the address; a connection already open is closed first.
     *
     * @return false when the address is not a Bluetooth MAC address or the device cannot be reached
     */
    public boolean Open(String address) {
        Close();
        String mac = address == null ? "" : address.trim().toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        File dir = outputDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try {
            device = new FileOutputStream(new File(dir, "lvrenyang-" + mac.replace(":", "") + ".bin"), true);
            return true;
        } catch (IOException e) {
            device = null;
            return false;
        }
    }

    public boolean IsOpened() {
        return device != null;
    }

    public void Close() {
        OutputStream out = device;
        device = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // the connection is gone either way
            }
        }
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        if (device == null) {
            return -1;
        }
        try {
            device.write(buffer, offset, count);
            device.flush();
            return count;
        } catch (IOException | IndexOutOfBoundsException e) {
            return -1;
        }
    }

    private static File outputDirectory() {
        String dir = System.getProperty("printer.output.dir");
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "printer-output");
        }
        return new File(dir);
    }
}
