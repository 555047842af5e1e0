/*
 * Turns the generic printer operations into ESC/POS bytes for small battery printers and drives
 * the start-up exchange with them. initializePrinter resets the printer, reads back its one-byte
 * CPU ID, then sends the character set and, when that ID allows it, the code page; the stored ID
 * then decides which charset getTextBinaryData encodes with. getPrinterCommand builds command
 * bytes from the current settings, and checkImageFileSize scales an image to printer dots before
 * comparing it with limits that a model sets through the protected setters. Logo, style sheet and
 * list-reply operations are refused with error -1, and resetPrinter marks the character settings
 * to be sent again.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Base of the mobile (battery, Bluetooth) printer models. They take ESC/POS commands, print text
 * and raster images, and have no logo or style sheet memory. Whether a model can switch code
 * pages depends on its CPU ID, which the printer reports on initialization; below the model's
 * minimum only the built-in code page (PC437) is available.
 */
public class MobilePrinter extends PrinterBase {

    private static final int DEFAULT_SAMPLING_SIZE = 64;
    private static final int DEFAULT_MAX_BLOCK_SIZE = 1024;
    private static final int DEFAULT_SEND_TIMEOUT = 10000;
    private static final int DEFAULT_RECEIVE_TIMEOUT = 3000;

    /** Code page 0, the built-in PC437. */
    private static final int BUILT_IN_CODE_PAGE = 0;

    /** Internal command id: CPU ID request. */
    private static final int COMMAND_CPU_ID = 1002;

    private static final byte[] INITIALIZE_PRINTER = {0x1b, 0x40}; // ESC @
    private static final byte[] TRANSMIT_CPU_ID = {0x1d, 0x49, 0x03}; // GS I 3
    private static final byte[] SELECT_INTERNATIONAL_CHARACTER = {0x1b, 0x52}; // ESC R n
    private static final byte[] SELECT_CHARA_CODE_TABLE = {0x1b, 0x74}; // ESC t n
    private static final byte[] PRINT_RASTER_BIT_IMAGE = {0x1d, 0x76, 0x30, 0x00}; // GS v 0 m xL xH yL yH

    /** Printer resolution in dots per inch, across and along the paper. */
    private final int mResolutionX;
    private final int mResolutionY;
    /** Density of the images given to the SDK in dots per inch; they are scaled to the resolution. */
    private final int mDensityX;
    private final int mDensityY;

    /**
     * Limits in printer dots, compared in checkImageFileSize against the image size after scaling;
     * models narrow them through the setters below.
     */
    private int mRasterBitImageMaxWidth;
    private int mRasterBitImageMaxHeight;
    private int mMaxPrintSpan;
    private int mMinimumCodePageCpuId;

    /** CPU ID reported by the printer; -1 until the printer has been initialized. */
    private int mCpuId = -1;

    /**
     * Images are taken at the printer's own resolution. The raster image limits and the print span
     * default to the print area width (in dots), and every CPU ID may switch code pages, until a
     * model sets its own values. The paper width (in millimetres) needs no handling of its own:
     * the print area lies within it.
     */
    public MobilePrinter(int printAreaWidth, int resolutionX, int resolutionY, int paperWidth) {
        this(printAreaWidth, resolutionX, resolutionY, paperWidth, resolutionX, resolutionY);
    }

    public MobilePrinter(int printAreaWidth, int resolutionX, int resolutionY, int paperWidth,
                         int densityX, int densityY) {
        super(DEFAULT_SAMPLING_SIZE, DEFAULT_MAX_BLOCK_SIZE, DEFAULT_SEND_TIMEOUT, DEFAULT_RECEIVE_TIMEOUT);
        mResolutionX = resolutionX;
        mResolutionY = resolutionY;
        // A density of 0 or less falls back to the resolution, so such images are taken one pixel
        // per dot.
        mDensityX = densityX > 0 ? densityX : resolutionX;
        mDensityY = densityY > 0 ? densityY : resolutionY;

        mRasterBitImageMaxWidth = printAreaWidth;
        mRasterBitImageMaxHeight = printAreaWidth;
        mMaxPrintSpan = printAreaWidth;
        mMinimumCodePageCpuId = 0;
        mCodePage = BUILT_IN_CODE_PAGE;
        mInternationalCharacter = 0;
    }

    protected void setRasterBitImageMaxWidth(int width) {
        mRasterBitImageMaxWidth = width;
    }

    protected void setRasterBitImageMaxHeight(int height) {
        mRasterBitImageMaxHeight = height;
    }

    protected void setMaxPrintSpan(int span) {
        mMaxPrintSpan = span;
    }

    protected void setMinimumCodePageCpuId(int cpuId) {
        mMinimumCodePageCpuId = cpuId;
    }

    /**
     * Resets the printer with ESC @, asks for its CPU ID, then sends the international character
     * set and, if the CPU can switch code pages, the code page.
     */
    @Override
    public void initializePrinter() throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        // Old received bytes are dropped first, so the byte read below is the reply to GS I 3 and
        // not something left from before.
        deleteReceiveData();
        mPortManager.send(INITIALIZE_PRINTER, mSendTimeout);

        mPortManager.send(TRANSMIT_CPU_ID, mSendTimeout);
        int[] res = new int[1];
        // Waits up to the receive timeout; if the printer does not answer, the -14 from receive
        // propagates and no character settings are sent.
        analyzeReceiveData(res, COMMAND_CPU_ID);
        mCpuId = res[0];

        // Commands 100 and 101 build ESC R and ESC t from mInternationalCharacter and mCodePage;
        // the other arguments are not used for them.
        mPortManager.send(getPrinterCommand(100, 0, 0, 0, 0), mSendTimeout);
        mChangeInternationalCharacter = false;
        if (hasCodePageFonts()) {
            // Example: with a model minimum of 3, a printer reporting CPU ID 2 gets no ESC t and
            // stays on PC437.
            mPortManager.send(getPrinterCommand(101, 0, 0, 0, 0), mSendTimeout);
        }
        // Cleared even when ESC t was skipped, since such a printer stays on PC437 and
        // getTextBinaryData encodes to match.
        mChangeCodePage = false;
    }

    /**
     * Encodes text in the code page, or in PC437 when the printer's CPU cannot switch code pages.
     */
    @Override
    public byte[] getTextBinaryData(String str) throws PrinterException {
        // Example: code page 16 on a CPU that can switch encodes with Cp1252; the same setting on
        // a CPU below the minimum encodes with Cp437, which is what that printer prints.
        String charset = convertCharsetName(hasCodePageFonts() ? mCodePage : BUILT_IN_CODE_PAGE);
        // A code page with no mapping yields no charset name and is reported as -111 before
        // getBytes is reached.
        if (("").equals(charset)) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException ex) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }
    }

    /**
     * Supports 100 (international character set), 101 (code page) and 200 (raster bit image, with
     * the width and height in dots as pageNum and charCode); other ids give an empty array.
     */
    @Override
    public byte[] getPrinterCommand(int cmdId, int pageNum, int charCode, int xsize, int ysize) {
        switch (cmdId) {
            case 100:
                return withParameter(SELECT_INTERNATIONAL_CHARACTER, mInternationalCharacter);
            case 101:
                return withParameter(SELECT_CHARA_CODE_TABLE, mCodePage);
            case 200:
                return getCommandPrintRasterBitImage(pageNum, charCode);
            default:
                return new byte[0];
        }
    }

    private static byte[] withParameter(byte[] command, int parameter) {
        byte[] byteCommand = new byte[command.length + 1];
        System.arraycopy(command, 0, byteCommand, 0, command.length);
        // Only the low byte of the parameter is kept; for example ESC t with code page 16 becomes
        // 1B 74 10.
        byteCommand[command.length] = (byte) (parameter & 0xff);
        return byteCommand;
    }

    private static byte[] getCommandPrintRasterBitImage(int width, int height) {
        byte[] byteCommand = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];
        System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, byteCommand, 0, PRINT_RASTER_BIT_IMAGE.length);
        // The width goes in whole bytes, rounded up, the height in dots.
        int byteWidth = (width + 7) / 8;
        byteCommand[PRINT_RASTER_BIT_IMAGE.length] = (byte) (byteWidth % 256);
        byteCommand[PRINT_RASTER_BIT_IMAGE.length + 1] = (byte) ((byteWidth / 256) & 0xff);
        byteCommand[PRINT_RASTER_BIT_IMAGE.length + 2] = (byte) (height % 256);
        byteCommand[PRINT_RASTER_BIT_IMAGE.length + 3] = (byte) ((height / 256) & 0xff);
        return byteCommand;
    }

    /**
     * Waits for the one-byte reply to the CPU ID request and puts it in result[0]. Mobile printers
     * answer no other command.
     */
    @Override
    protected void analyzeReceiveData(int[] result, int commandId) throws PrinterException {
        // Only the CPU ID request has a reply this class reads; any other id is refused with -1
        // before anything is received.
        if (commandId != COMMAND_CPU_ID) {
            throw new PrinterException(-1, "The port which cannot be used was specified.");
        }
        // One deadline covers the whole wait, so each receive gets only the time left; once that
        // is negative, receive treats it as 0 and throws -14 unless data is already waiting.
        long deadline = System.currentTimeMillis() + mReceiveTimeout;
        while (true) {
            // receive throws once the time is up, so the loop ends.
            byte[] resData = mPortManager.receive((int) (deadline - System.currentTimeMillis()));
            // An empty result, which comes from a read of zero bytes, loops again; only the first
            // byte is taken and any further bytes in the same read are dropped.
            if (resData != null && resData.length > 0) {
                // Masked with 0xff so an ID of 128 or more stays positive instead of turning
                // negative and counting as unknown in hasCodePageFonts.
                result[0] = resData[0] & 0xff;
                return;
            }
        }
    }

    @Override
    protected void analyzeReceiveData(ArrayList<String> result, int commandId) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Only raster bit images (200) are printable. The size is taken at the image density and
     * scaled to the printer resolution; both sides must be within the model's limits and at least
     * one within its print span.
     */
    @Override
    protected boolean checkImageFileSize(int printImageType, int width, int height) {
        // Logos (type 10) are never accepted, since these printers have no logo memory.
        if (printImageType != 200) {
            return false;
        }
        // Example: a 400-pixel-wide image at density 200 on a 203 dpi printer is 400 × 203 / 200 =
        // 406 dots, rounded down; long arithmetic keeps the product from overflowing int.
        long dotsX = (long) width * mResolutionX / mDensityX;
        long dotsY = (long) height * mResolutionY / mDensityY;
        // With the constructor defaults all three limits equal the print area width, so the span
        // test only matters once a model sets them apart; e.g. at 384 a 384 by 600 image fails on
        // the height limit.
        return dotsX <= mRasterBitImageMaxWidth
                && dotsY <= mRasterBitImageMaxHeight
                && (dotsX <= mMaxPrintSpan || dotsY <= mMaxPrintSpan);
    }

    @Override
    public void registerLogo(String logoFilePath, int spaceNumber) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterLogo(int spaceNumber) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    protected int countStyleNum(File sheetFile) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Sends the real-time reset; the printer does not answer it. The character settings are sent
     * again with the next initialization.
     */
    @Override
    public void resetPrinter() throws PrinterException {
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }
        deleteReceiveData();
        // reset drops unread data again and sends DLE ENQ 2 within the send timeout; nothing is
        // read back.
        mPortManager.reset(mSendTimeout);
        mChangeCodePage = true;
        mChangeInternationalCharacter = true;
        mChangeSelectImageLsbMsb = true;
    }

    @Override
    protected boolean checkLogoId(int spaceNumber1, int spaceNumber2) {
        return false;
    }

    @Override
    protected boolean checkStyleSheetNum(int styleSheetNumber) {
        return false;
    }

    /** True while the CPU ID is unknown or at least the model's minimum. */
    private boolean hasCodePageFonts() {
        // Example: with a minimum of 3, ID -1 (not yet initialized) gives true, ID 2 false and ID
        // 5 true; an unknown ID counts as capable, so text encoded before initialization uses the
        // chosen code page.
        return mCpuId < 0 || mCpuId >= mMinimumCodePageCpuId;
    }

    private static String convertCharsetName(int codePage) {
        // Maps ESC t numbers to Java charset names; any other number gets no name, which
        // getTextBinaryData turns into -111.
        switch (codePage) {
            case 0:
                return "Cp437";
            case 2:
                return "Cp850";
            case 16:
                return "Cp1252";
            case 17:
                return "Cp866";
            case 18:
                return "Cp852";
            case 45:
                return "Cp1250";
            case 46:
                return "Cp1251";
            case 47:
                return "Cp1253";
            case 48:
                return "Cp1254";
            default:
                return "";
        }
    }
}
