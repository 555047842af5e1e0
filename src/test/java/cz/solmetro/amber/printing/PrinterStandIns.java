/*
 * Sets up, on Robolectric shadows, the Bluetooth devices and the fiscal service that printing
 * tests talk to. install grants the Bluetooth permissions, enables the adapter, registers DEVICES
 * as bonded and binds the service intent to a PegasService. It then starts a single daemon
 * SocketReader thread, which is the only state shared across calls and is kept in the static
 * reader field. install calls uninstall first, so calling it twice still leaves one reader. Tests
 * set printer.output.dir before install, because the reader's file is fixed at that moment, and
 * call uninstall in teardown.
 */
package cz.solmetro.amber.printing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import cz.solmetro.amber.printing.printer.pegas.test.TestPegasDevice;
import sk.solnevik.android.pegas.service.PegasFmScript;

/**
 * The devices a printing run talks to, set up on Robolectric's shadows (a run of the app has no
 * radio and no Pegas app):
 * <ul>
 * <li>Bluetooth on, with four paired printers ({@link #DEVICES}); the Zebra, Brother and Cashino
 * stand-ins write what reaches them to the printer output directory themselves.</li>
 * <li>The Seiko printers' SDK talks to a real Bluetooth socket (Robolectric's shadow, a pipe of 1 KiB
 * that nobody reads): a reader appends all bytes sent over it to {@code bluetooth-spp.bin} in the
 * printer output directory (system property printer.output.dir, default
 * java.io.tmpdir/printer-output), and hands out a fresh socket after each closed connection.</li>
 * <li>The Pegas fiscal module's service (the app sk.solnevik.android.pegas.service) answers each
 * script through {@link TestPegasDevice}, which shows it in PegasResultActivity and returns the
 * answer sent from there.</li>
 * </ul>
 */
public final class PrinterStandIns {

    /** Paired devices: address and name. */
    public static final String[][] DEVICES = {
            { "00:11:22:33:44:01", "Zebra ZQ520" },
            { "00:11:22:33:44:02", "Seiko DPU-S445" },
            { "00:11:22:33:44:03", "Brother RJ-4030" },
            { "00:11:22:33:44:04", "Cashino PTP-II" },
    };

    /**
     * The same string serves as the intent action and as the class name of the ComponentName that
     * binding returns.
     */
    public static final String PEGAS_ACTION = "sk.solnevik.android.pegas.service.PegasFmService";
    public static final String PEGAS_PACKAGE = "sk.solnevik.android.pegas.service";

    /**
     * This field is static, so one reader serves the whole JVM across tests. Only install sets it
     * and only uninstall clears it.
     */
    private static Thread reader;

    private PrinterStandIns() {
    }

    public static void install(Application app) {
        // Granting these permissions lets code that checks the runtime Bluetooth permissions go on
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A LinkedHashSet keeps the insertion order of DEVICES in the set that is handed to the
        // adapter.
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        for (String[] device : DEVICES) {
            BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device[0]);
            shadowOf(bluetoothDevice).setName(device[1]);
            paired.add(bluetoothDevice);
        }
        shadowOf(adapter).setBondedDevices(paired);

        Intent pegas = new Intent(PEGAS_ACTION).setPackage(PEGAS_PACKAGE);
        // Binding to an intent equal to pegas then connects to this binder under that component
        // name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(pegas,
                new ComponentName(PEGAS_PACKAGE, PEGAS_ACTION), new PegasService(app));

        // Stops any reader left by an earlier install, so only one thread polls the socket.
        uninstall();
        // The file path is computed now. If printer.output.dir changes after install, the reader
        // keeps writing to the old directory.
        reader = new Thread(new SocketReader(new File(outputDirectory(), "bluetooth-spp.bin")), "bluetooth-spp");
        // As a daemon thread, the reader does not keep the JVM alive if a test never calls
        // uninstall.
        reader.setDaemon(true);
        reader.start();
    }

    /** Stops the socket reader (a test must leave no thread behind). */
    public static void uninstall() {
        if (reader != null) {
            reader.interrupt();
            try {
                // The join waits at most 2 seconds. The reader returns from either of its sleeps
                // when interrupted, so it normally ends within one polling pass.
                reader.join(2000);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the field is still cleared
                // below.
                Thread.currentThread().interrupt();
            }
            reader = null;
        }
    }

    public static File outputDirectory() {
        String dir = System.getProperty("printer.output.dir");
        // A missing or empty property gives java.io.tmpdir/printer-output. A property of "/x"
        // gives the directory /x.
        return dir == null || dir.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "printer-output") : new File(dir);
    }

    /** The Pegas app's script service: each script goes to a TestPegasDevice. */
    static final class PegasService extends PegasFmScript.Stub {

        private final Context context;

        PegasService(Application app) {
            // the device opens its screen from outside an activity, as a service would
            this.context = new ContextWrapper(app) {
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
        }

        @Override
        public String executeScript(String script) throws RemoteException {
            // Each script gets a fresh device. disconnect runs in the finally block, so it runs
            // after success and after failure alike.
            TestPegasDevice device = new TestPegasDevice();
            try {
                device.connect(context);
                return device.processFmScript(script);
            } catch (RemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new RemoteException(e.getMessage());
            } finally {
                device.disconnect();
            }
        }
    }

    /** Empties Robolectric's RFCOMM socket into a file. */
    private static final class SocketReader implements Runnable {

        private final File file;

        SocketReader(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            while (true) {
                try {
                    // Reflection reads Robolectric's static field holding the current socket. It
                    // is null before the first connection and after the reset below.
                    BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
                    if (socket != null) {
                        InputStream sink = shadowOf(socket).getOutputStreamSink();
                        // The reader reads only the bytes already available, at most 4096 per
                        // pass, so it never waits on the pipe.
                        int available = sink.available();
                        if (available > 0) {
                            int read = sink.read(buffer, 0, Math.min(available, buffer.length));
                            // The directory is created on every write, so the first write succeeds
                            // in a folder that does not exist yet. Appending collects every
                            // connection's bytes in one file.
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file, true)) {
                                out.write(buffer, 0, read);
                            }
                            // Skipping the sleep drains a full pipe at once instead of 4096 bytes
                            // every 20 ms.
                            continue;
                        }
                        // The state is read by reflection and compared by its string form, so the
                        // code does not depend on the shadow's enum type.
                        Object state = ReflectionHelpers.getField(shadowOf(socket), "state");
                        if ("CLOSED".equals(String.valueOf(state))) {
                            // the next connection gets a new socket, as on a device
                            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
                        }
                    }
                    // With nothing to read, the reader polls again after 20 ms.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                } catch (IOException | RuntimeException e) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        }
    }
}
