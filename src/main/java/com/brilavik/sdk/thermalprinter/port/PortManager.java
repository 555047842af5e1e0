/*
 * Wraps a single RFCOMM connection to a printer and moves raw bytes over it. open checks the port
 * type, address and adapter, connects the socket and only then stores the socket, its two streams
 * and a single-thread writer; isOpen looks at the socket field alone. send hands each block to the
 * writer thread and waits on its Future, so a stalled write can be abandoned after the timeout,
 * while receive polls available() every 10 ms until data arrives or the deadline passes. close and
 * the timeout path both go through releaseStreams, which stops the writer and clears every field,
 * so the port counts as closed from then on.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The byte channel to one printer. The only port the SDK supports is Bluetooth SPP: an RFCOMM
 * socket to the printer's serial port service. Data is written in blocks of at most the maximum
 * block size, each within the send timeout; received data is read as it arrives, at most the
 * receive size at a time.
 */
public class PortManager {

    /** Port type: Bluetooth Serial Port Profile. */
    public static final int PORT_BLUETOOTH_SPP = 281;

    /** Service UUID of the Bluetooth Serial Port Profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * DLE ENQ 2: real-time request, processed even while the printer is busy, to recover from an
     * error and clear the receive and print buffers.
     */
    private static final byte[] REALTIME_RESET = {0x10, 0x05, 0x02};

    /** How long receive waits between two looks at the input, in milliseconds. */
    private static final long POLL_INTERVAL = 10L;

    private final int mReceiveSize;
    private final int mMaxBlockSize;

    /**
     * Set together by open and cleared together by releaseStreams; a non-null mSocket is the open
     * state that isOpen reports.
     */
    private BluetoothSocket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;
    /**
     * A single thread, so blocks are written strictly one after another in submission order, and a
     * timed-out write can stay blocked there while the caller returns.
     */
    private ExecutorService mWriter;

    /**
     * @param receiveSize bytes returned at most by one receive
     * @param maxBlockSize bytes written at most in one block
     */
    public PortManager(int receiveSize, int maxBlockSize) {
        // A size of 0 or less becomes 1: with a block size of 0 send would never advance and would
        // loop forever, and receive would read into empty buffers.
        mReceiveSize = receiveSize > 0 ? receiveSize : 1;
        mMaxBlockSize = maxBlockSize > 0 ? maxBlockSize : 1;
    }

    /**
     * Connects to the printer.
     *
     * @param portType port type; only {@link #PORT_BLUETOOTH_SPP} is supported
     * @param address the printer's Bluetooth MAC address, e.g. "00:11:22:AA:BB:CC" (case does not
     *                matter)
     * @throws PrinterException -1 for another port type, -2 for an invalid address, -11 if already
     *                          open, -20 when Bluetooth is missing or off, -21 when the connection
     *                          fails
     */
    public void open(int portType, String address) throws PrinterException {
        if (portType != PORT_BLUETOOTH_SPP) {
            throw new PrinterException(-1, "The port which cannot be used was specified.");
        }
        if (isOpen()) {
            throw new PrinterException(-11, "Port already opened.");
        }
        // Trimmed and upper-cased because checkBluetoothAddress accepts only upper-case hex; for
        // example " 00:11:22:aa:bb:cc" becomes "00:11:22:AA:BB:CC" and passes.
        String mac = (address == null) ? "" : address.trim().toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new PrinterException(-2, "The specified address is invalid.");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Checked before any socket is made, so a missing or switched-off adapter is reported as
        // -20 instead of as a failed connection.
        if (adapter == null || !adapter.isEnabled()) {
            throw new PrinterException(-20, "Bluetooth is not available.");
        }

        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            try {
                // A running discovery slows the connection down a lot.
                adapter.cancelDiscovery();
            } catch (SecurityException e) {
                // without the scan permission discovery cannot be running on our behalf
            }
            // The RFCOMM channel is found through the service record of that UUID when connecting;
            // connect blocks until the link is up or throws IOException.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            mInput = socket.getInputStream();
            mOutput = socket.getOutputStream();
            // The socket is stored only after both streams are obtained: if anything above throws,
            // isOpen stays false and the catch clears the streams and closes the half-made socket.
            mSocket = socket;
            mWriter = Executors.newSingleThreadExecutor();
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            mInput = null;
            mOutput = null;
            closeQuietly(socket);
            throw new PrinterException(-21, "Failed to connect.");
        }
    }

    public boolean isOpen() {
        return mSocket != null;
    }

    /**
     * Sends all the data.
     *
     * @param timeout milliseconds allowed for each block; 0 or less waits as long as it takes
     */
    public void send(byte[] data, int timeout) throws PrinterException {
        send(data, 0, data.length, timeout);
    }

    /**
     * Sends length bytes of data from offset on.
     *
     * @param timeout milliseconds allowed for each block; 0 or less waits as long as it takes
     * @throws PrinterException -12 when the port is closed, -13 when a block is not written in
     *                          time (the port is then closed, since the printer no longer takes
     *                          data), -22 when writing fails
     */
    public void send(final byte[] data, int offset, int length, int timeout)
            throws PrinterException {
        // The open check comes first, so a closed port reports -12 even when the range is also
        // bad.
        checkOpen();
        // The range must lie inside the array; a length of 0 is accepted and sends nothing, since
        // the loop below does not run.
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new PrinterException(-3, "Invalid parameter.");
        }

        int from = offset;
        int end = offset + length;
        // Example: 2500 bytes with a block size of 1024 go out as blocks of 1024, 1024 and 452
        // bytes, each waited for with its own timeout.
        while (from < end) {
            final int blockOffset = from;
            final int blockLength = Math.min(mMaxBlockSize, end - from);
            final OutputStream output = mOutput;
            Future<Void> written = mWriter.submit(new Callable<Void>() {
                @Override
                public Void call() throws IOException {
                    output.write(data, blockOffset, blockLength);
                    output.flush();
                    return null;
                }
            });

            try {
                if (timeout > 0) {
                    written.get(timeout, TimeUnit.MILLISECONDS);
                } else {
                    written.get();
                }
            } catch (TimeoutException e) {
                written.cancel(true);
                // The write stays blocked in the socket; only closing the socket releases it.
                closeQuietly();
                // The port is now closed, so later calls on this PortManager throw -12 until open
                // is called again.
                throw new PrinterException(-13, "Send timeout.");
            } catch (ExecutionException e) {
                // An IOException thrown by the write task arrives here wrapped; unlike a timeout,
                // this leaves the port open.
                throw new PrinterException(-22, "Failed to send data.");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new PrinterException(-22, "Failed to send data.");
            }
            from += blockLength;
        }
    }

    /**
     * Waits for data from the printer and returns what has arrived, at most the receive size and
     * at least one byte.
     *
     * @param timeout milliseconds to wait; 0 or less means the time is already up, so only data
     *                already received is returned
     * @throws PrinterException -12 when the port is closed, -14 when nothing arrives in time, -23
     *                          when reading fails
     */
    public byte[] receive(int timeout) throws PrinterException {
        checkOpen();
        // Example: a timeout of 3000 puts the deadline 3 s ahead; a timeout of 0 or -5 puts it at
        // now, so the first pass returns data already waiting or throws -14 without sleeping.
        long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
        try {
            while (true) {
                // available() lets the loop give up at the deadline, which a plain read on the
                // socket stream could not do, since it blocks until data arrives.
                int available = mInput.available();
                if (available > 0) {
                    // Example: with 100 bytes waiting and a receive size of 64, at most 64 are
                    // read; the rest stay for the next call.
                    byte[] buffer = new byte[Math.min(available, mReceiveSize)];
                    int read = mInput.read(buffer);
                    if (read < 0) {
                        throw new PrinterException(-23, "Failed to receive data.");
                    }
                    // read may return fewer bytes than the buffer holds, so the result is trimmed
                    // to the count actually read.
                    return Arrays.copyOf(buffer, read);
                }
                if (System.currentTimeMillis() >= deadline) {
                    throw new PrinterException(-14, "Receive timeout.");
                }
                Thread.sleep(POLL_INTERVAL);
            }
        } catch (IOException e) {
            throw new PrinterException(-23, "Failed to receive data.");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PrinterException(-23, "Failed to receive data.");
        }
    }

    /**
     * Throws away everything received so far and not yet read, so that the next receive returns
     * only the answer to the next command.
     */
    public void clearReceived() throws PrinterException {
        checkOpen();
        try {
            int available;
            // Skips until available() reports nothing; a skip that makes no progress ends the loop
            // instead of spinning, and bytes arriving after the loop stay to be read.
            while ((available = mInput.available()) > 0) {
                if (mInput.skip(available) <= 0) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new PrinterException(-23, "Failed to receive data.");
        }
    }

    /**
     * Resets the printer through the port: unread received data is dropped and the real-time
     * reset request is sent.
     */
    public void reset(int timeout) throws PrinterException {
        // Leftovers from earlier commands are dropped before the request goes out, so they are not
        // taken for answers that come later.
        clearReceived();
        send(REALTIME_RESET, timeout);
    }

    /**
     * Closes the connection; closing a closed port does nothing.
     *
     * @throws PrinterException -24 when the socket fails to close (the port counts as closed)
     */
    public void close() throws PrinterException {
        // The socket is taken before releaseStreams clears the field, and the fields are cleared
        // before close is tried, so a -24 still leaves the port closed.
        BluetoothSocket socket = mSocket;
        releaseStreams();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new PrinterException(-24, "Failed to disconnect.");
            }
        }
    }

    private void checkOpen() throws PrinterException {
        if (!isOpen()) {
            throw new PrinterException(-12, "Port closed.");
        }
    }

    /**
     * Same teardown as close, but a failing close is ignored; the timeout path uses it so that -13
     * is the error reported.
     */
    private void closeQuietly() {
        BluetoothSocket socket = mSocket;
        releaseStreams();
        closeQuietly(socket);
    }

    private void releaseStreams() {
        if (mWriter != null) {
            // shutdownNow interrupts the writer thread and drops any write still queued.
            mWriter.shutdownNow();
        }
        mWriter = null;
        mSocket = null;
        mInput = null;
        mOutput = null;
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
