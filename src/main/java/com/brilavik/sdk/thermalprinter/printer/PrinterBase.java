/*
 * Keeps the connection and settings state that every printer model shares, and leaves the command
 * bytes, reply parsing and limits to subclasses. The constructor stores the port parameters, which
 * connect passes to a new PortManager for each connection; models then send through mPortManager
 * directly. Three change flags record which printer settings must be sent again: they start true,
 * connect sets them back to true because a newly reached printer may hold other settings, and a
 * model clears them once it has sent them. deleteReceiveData empties both the port's unread input
 * and the collected reply before a command whose answer is to be read.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.PortManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the printer models: holds the port to the printer, the timeouts, the character
 * settings and the buffer in which a model collects a printer's reply. Each model supplies its
 * command bytes, its reply parsing and its limits.
 *
 * Command ids of getPrinterCommand: 1 automatic status, 2 execution response request, 3 and 4
 * user area capacity, 5 NV graphics capacity, 6 NV graphics key codes, 10 and 11 register and
 * unregister a logo (stamp), 20 and 21 register and unregister a style sheet, 100 international
 * character set, 101 character code table, 102 kanji code system, 200 raster bit image,
 * 300 start of tag processing, 400 image bit order (MSB first).
 * Image types of checkImageFileSize: 10 logo, 200 raster bit image.
 */
public abstract class PrinterBase {

    /** Size of the reply buffer until a model sizes it for a particular reply. */
    private static final int RECEIVE_BUFFER_SIZE = 128;

    /** The port to the printer; null until connect. */
    protected PortManager mPortManager;

    /** Bytes read from the port at most per receive. */
    protected int mSamplingSize;

    /** Bytes written to the port at most per block. */
    protected int mMaxBlockSize;

    /** Milliseconds allowed for sending one block. */
    protected int mSendTimeout;

    /** Milliseconds allowed for a whole reply to arrive. */
    protected int mReceiveTimeout;

    /** Character code table (ESC t n) the printer is set to, e.g. 16 for Windows-1252. */
    protected int mCodePage;

    /** International character set (ESC R n), 0 for U.S.A. */
    protected int mInternationalCharacter;

    /** Reply being collected across receives. */
    protected byte[] mReceiveData;

    /** Number of bytes collected in mReceiveData. */
    protected int mReceiveOffset;

    /** The code page must be sent to the printer again before text. */
    protected boolean mChangeCodePage;

    /** The international character set must be sent to the printer again before text. */
    protected boolean mChangeInternationalCharacter;

    /** The image bit order must be sent to the printer again before an image. */
    protected boolean mChangeSelectImageLsbMsb;

    /**
     * @param samplingSize bytes read from the port at most per receive
     * @param maxBlockSize bytes written to the port at most per block
     * @param sndTimeout milliseconds allowed for sending one block
     * @param rcvTimeout milliseconds allowed for a reply
     */
    public PrinterBase(int samplingSize, int maxBlockSize, int sndTimeout, int rcvTimeout) {
        // Stored unchecked: PortManager raises sizes of 0 or less to 1 when connect creates it,
        // but the timeouts are used as given, so a send timeout of 0 or less waits without limit.
        mSamplingSize = samplingSize;
        mMaxBlockSize = maxBlockSize;
        mSendTimeout = sndTimeout;
        mReceiveTimeout = rcvTimeout;
        // Allocated once here; mReceiveOffset marks how much of it holds the current reply, so
        // clearing a reply needs only the offset reset.
        mReceiveData = new byte[RECEIVE_BUFFER_SIZE];
        mReceiveOffset = 0;
        // Nothing has been sent to the printer yet.
        mChangeCodePage = true;
        mChangeInternationalCharacter = true;
        mChangeSelectImageLsbMsb = true;
    }

    /**
     * Opens the port to the printer.
     *
     * @param portType port type, e.g. {@link PortManager#PORT_BLUETOOTH_SPP}
     * @param address the printer's address on that port
     */
    public void connect(int portType, String address) throws PrinterException {
        // A port closed by a send timeout no longer counts as connected, so connect may replace it
        // without a disconnect first.
        if (isConnect()) {
            throw new PrinterException(-11, "Port already opened.");
        }
        PortManager portManager = new PortManager(mSamplingSize, mMaxBlockSize);
        portManager.open(portType, address);
        // Assigned only after open succeeded, so a failed open leaves the previous port and the
        // change flags as they were.
        mPortManager = portManager;
        // A printer reached anew has settings of its own.
        mChangeCodePage = true;
        mChangeInternationalCharacter = true;
        mChangeSelectImageLsbMsb = true;
    }

    /** Closes the port; does nothing when not connected. */
    public void disconnect() throws PrinterException {
        PortManager portManager = mPortManager;
        // Cleared before close so that isConnect is false afterwards even when close throws -24.
        mPortManager = null;
        if (portManager != null) {
            portManager.close();
        }
    }

    public boolean isConnect() {
        // The field stays set after a send timeout has closed the port, so it alone does not show
        // a live connection.
        return mPortManager != null && mPortManager.isOpen();
    }

    /** Drops received data not yet read and the reply collected so far. */
    protected void deleteReceiveData() throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        // Unread port bytes are dropped first, then the offset is reset, so the next reply is
        // collected into mReceiveData from its start.
        mPortManager.clearReceived();
        mReceiveOffset = 0;
    }

    /** Initializes the printer and sends it the character settings. */
    public abstract void initializePrinter() throws PrinterException;

    /** Encodes text in the printer's code page. */
    public abstract byte[] getTextBinaryData(String str) throws PrinterException;

    /**
     * Returns the bytes of a command (ids in the class comment); the meaning of the four
     * parameters depends on the command. Unknown ids give an empty array.
     */
    public abstract byte[] getPrinterCommand(int cmdId, int pageNum, int charCode, int xsize, int ysize);

    /** Waits for the reply to a command that reports success or a number in result[0]. */
    protected abstract void analyzeReceiveData(int[] result, int commandId) throws PrinterException;

    /** Waits for the reply to a command that reports a list of values. */
    protected abstract void analyzeReceiveData(ArrayList<String> result, int commandId) throws PrinterException;

    /** Whether an image of the given type and size in dots can be printed or registered. */
    protected abstract boolean checkImageFileSize(int printImageType, int width, int height);

    /** Stores the image in the file as a logo under the space number. */
    public abstract void registerLogo(String logoFilePath, int spaceNumber) throws PrinterException;

    /** Removes the logo stored under the space number. */
    public abstract void unregisterLogo(int spaceNumber) throws PrinterException;

    /** Number of styles in a style sheet file. */
    protected abstract int countStyleNum(File sheetFile) throws PrinterException;

    /** Resets the printer. */
    public abstract void resetPrinter() throws PrinterException;

    /** Whether the two key codes can name a logo. */
    protected abstract boolean checkLogoId(int spaceNumber1, int spaceNumber2);

    /** Whether a style sheet can be stored under the number. */
    protected abstract boolean checkStyleSheetNum(int styleSheetNumber);
}
