/*
 * Checks, over a Robolectric-shadowed Bluetooth adapter, that PrinterManager writes the given
 * bytes to the printer's RFCOMM socket unchanged, after the two leading bytes the test expects.
 * Connect, send and disconnect run first; the written bytes are then read back from the socket's
 * output sink.
 */
package com.brilavik.sdk.thermalprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrinterManagerTest {

    private static final String PRINTER = "00:11:22:AA:BB:CC";

    @Test
    public void sendsInitializationAndDataUnchangedOverBluetooth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The connect permission and an enabled adapter are put in place before connecting.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        PrinterManager manager = new PrinterManager();
        // The address is passed in lower case, while the socket below is looked up by the
        // upper-case form.
        manager.connect(281, PRINTER.toLowerCase(), true);
        manager.sendBinary(new byte[] { 'A', 0x1b, 'E', 'B', '\n' });
        manager.disconnect();

        // Robolectric hands out one socket for every RFCOMM connection.
        BluetoothSocket socket = adapter.getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream printer = shadowOf(socket).getOutputStreamSink();
        // available() sizes the buffer to everything written so far.
        byte[] received = new byte[printer.available()];
        int read = printer.read(received);

        // 0x1b, 0x40 must lead, and the payload's own 0x1b 'E' pair must arrive untouched; read is
        // clamped at zero so a -1 cannot give copyOf a negative length.
        assertArrayEquals(new byte[] { 0x1b, 0x40, 'A', 0x1b, 'E', 'B', '\n' },
                Arrays.copyOf(received, Math.max(read, 0)));
    }
}
