/*
 * Checks a file's type from its leading bytes or first line, counts brace blocks in a text file,
 * closes streams without raising errors, and turns Android bitmaps into packed raster bits for a
 * thermal printer. For images, getMonoChromeImage first thresholds every pixel to pure black or
 * white. getRasterBitImage then packs each row through createRowBitData, where only pixels whose
 * RGB is exactly zero become set bits. All members are static and share no mutable state; file I/O
 * failures become PrinterException -302 and bitmap failures become -303.
 */
package com.brilavik.sdk.thermalprinter.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtil {

    public static final String ENCODE_UTF8 = "UTF8";

    /**
     * Two leading bytes a file must begin with for checkBmpFile to return true.
     */
    private static final byte[] FILE_HEADER_BMP = {(byte) 0x42, (byte) 0x4D};

    private static final byte[] FILE_HEADER_JPEG = {(byte) 0xFF, (byte) 0xD8};

    /**
     * Compared against the upper-cased first line, so "<html lang=en>" becomes "<HTML LANG=EN>"
     * and matches; leading whitespace before the prefix prevents a match.
     */
    private static final String[] FILE_HEADER_HTML = {"<!DOCTYPE", "<HTML"};

    /**
     * A missing or unreadable file raises an IOException from the stream, reported as -302; a file
     * shorter than the header returns false.
     */
    public static boolean checkBmpFile(File file)
            throws PrinterException {

        boolean ret = false;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(file);

            byte[] actual = new byte[FILE_HEADER_BMP.length];

            // read may return fewer bytes than requested, or -1 on an empty file; either way ret
            // stays false without comparing bytes.
            if (fin.read(actual) == FILE_HEADER_BMP.length) {
                ret = true;
                for (int i = 0; i < FILE_HEADER_BMP.length; ++i) {
                    if (actual[i] != FILE_HEADER_BMP[i]) {
                        ret = false;
                        break;
                    }
                }
            }

        }
        /*
         * IOException only
         */
        catch (IOException e) {
            throw new PrinterException(-302,
                    "The specified file is being used by another process.");
        }
        /*
         * Release resources
         */
        finally {
            closeStream(fin);
        }

        return ret;

    }

    /**
     * Same check as checkBmpFile, but against the JPEG header bytes.
     */
    public static boolean checkJpegFile(File file)
            throws PrinterException {

        boolean ret = false;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(file);

            byte[] actual = new byte[FILE_HEADER_JPEG.length];

            if (fin.read(actual) == FILE_HEADER_JPEG.length) {
                ret = true;
                for (int i = 0; i < FILE_HEADER_JPEG.length; ++i) {
                    if (actual[i] != FILE_HEADER_JPEG[i]) {
                        ret = false;
                        break;
                    }
                }
            }

        }
        /*
         * IOException only
         */
        catch (IOException e) {
            throw new PrinterException(-302,
                    "The specified file is being used by another process.");
        }
        /*
         * Release resources
         */
        finally {
            closeStream(fin);
        }

        return ret;

    }

    /**
     * Only the first line, decoded as UTF-8, is examined; an empty file gives a null line and
     * returns false.
     */
    public static boolean checkHtmlFile(File file)
            throws PrinterException {

        boolean ret = false;
        FileInputStream fin = null;
        InputStreamReader reader = null;
        BufferedReader breader = null;

        try {
            fin = new FileInputStream(file);
            reader = new InputStreamReader(fin, ENCODE_UTF8);
            breader = new BufferedReader(reader);

            String line = breader.readLine();

            if (line != null) {
                line = line.toUpperCase();
                for (String header : FILE_HEADER_HTML) {
                    if (line.startsWith(header)) {
                        ret = true;
                        break;
                    }
                }
            }

        }
        /*
         * IOException only
         */
        catch (IOException e) {
            throw new PrinterException(-302,
                    "The specified file is being used by another process.");
        }
        /*
         * Release resources
         */
        finally {
            // The null checks in the helpers skip any reader not yet built when a constructor
            // threw; closing the outer reader first already closes the ones it wraps.
            closeReader(breader);
            closeReader(reader);
            closeStream(fin);
        }

        return ret;

    }

    /*
     * Counts '{' blocks in the file; returns -1 if the braces are unbalanced.
     */
    public static int countStyleNum(File file)
            throws PrinterException {

        // Starting at -1 lets the early return on a stray '}' report -1, while finally still
        // closes the readers.
        int ret = -1;
        FileInputStream fin = null;
        InputStreamReader reader = null;
        BufferedReader breader = null;

        try {
            fin = new FileInputStream(file);
            reader = new InputStreamReader(fin, ENCODE_UTF8);
            breader = new BufferedReader(reader);

            int c;
            int result = 0;
            int nest = 0;

            // Every '{' counts, including ones inside strings or comments, since nothing else is
            // parsed; "a{b{}}c{}" gives result 3 with nest 0, while "}{" returns -1 at the first
            // character.
            while ((c = breader.read()) != -1) {
                if (c == '{') {
                    result++;
                    nest++;
                } else if (c == '}') {
                    nest--;

                    if (nest < 0) {
                        return ret;
                    }
                }
            }

            // Unclosed braces, as in "{{}", leave nest at 1 and give -1; an empty file gives 0.
            ret = (nest != 0) ? (-1) : result;

        }
        /*
         * IOException only
         */
        catch (IOException e) {
            throw new PrinterException(-302,
                    "The specified file is being used by another process.");
        }
        /*
         * Release resources
         */
        finally {
            closeReader(breader);
            closeReader(reader);
            closeStream(fin);
        }

        return ret;

    }

    /**
     * Swallowing the close failure lets finally blocks call this without hiding the exception
     * already in flight.
     */
    public static void closeStream(InputStream st) {

        if (st != null) {
            try {
                st.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Same quiet close as closeStream, for readers.
     */
    public static void closeReader(Reader r) {

        if (r != null) {
            try {
                r.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * A mutable bitmap is changed in place and returned; an immutable one is copied to a mutable
     * RGB_565 bitmap, so the caller's original stays unchanged.
     */
    public static Bitmap getMonoChromeImage(Bitmap bitmap)
            throws PrinterException {

        if (bitmap == null) {
            throw new PrinterException(-303, "File is invalid.");
        }

        Bitmap workBitmap;
        if (!bitmap.isMutable()) {
            workBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            bitmap = workBitmap;
        }

        try {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int[] pixels = new int[width * height];
            int r, g, b, gray;
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // The loops walk column by column, but the index is row-major, matching the
                    // stride given to getPixels.
                    int position = j * width + i;
                    int color = pixels[position];
                    r = Color.red(color);
                    g = Color.green(color);
                    b = Color.blue(color);
                    // Plain channel average: (100,120,150) gives 123 and turns black, while
                    // (130,130,130) turns white. Results are exactly black or white, which is what
                    // createRowBitData tests for.
                    gray = (r + g + b) / 3;
                    if (gray < 128) {
                        gray = 0x00;
                    } else {
                        gray = 0xFF;
                    }
                    pixels[position] = Color.rgb(gray, gray, gray);
                }
            }

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (IllegalStateException e) {
            throw new PrinterException(-303, "File is invalid.");
        } catch (IllegalArgumentException e) {
            throw new PrinterException(-303, "File is invalid.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PrinterException(-303, "File is invalid.");
        }

        return bitmap;

    }

    /**
     * Output holds ceil(width/8) bytes per row, with rows placed top to bottom and no separators.
     * In each byte the most significant bit is the leftmost pixel, and a set bit means the pixel's
     * RGB is exactly zero. Any non-zero colour, even near-black, becomes a clear bit, so input is
     * expected to be thresholded first.
     */
    public static byte[] getRasterBitImage(Bitmap bitmap)
            throws PrinterException {

        if (bitmap == null) {
            throw new PrinterException(-303, "File is invalid.");
        }

        int widthPx = bitmap.getWidth();
        int heightPx = bitmap.getHeight();
        int[] pixels = new int[widthPx * heightPx];

        try {
            bitmap.getPixels(pixels, 0, widthPx, 0, 0, widthPx, heightPx);
        } catch (IllegalArgumentException e) {
            throw new PrinterException(-303, "File is invalid.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PrinterException(-303, "File is invalid.");
        }

        // Rounds up to whole bytes: a 20 by 10 image gives 3 bytes per row and 30 bytes in all.
        int widthByte = (widthPx % 8) != 0 ? (widthPx / 8) + 1 : (widthPx / 8);
        int dataSize = widthByte * heightPx;
        byte[] bitImageData = new byte[dataSize];
        int index = 0;

        /*
         * Creates bit-image data for thermal printer.
         */
        for (int row = 0; row < heightPx; ++row) {
            byte[] rowImageData = createRowBitData(pixels, widthPx, row);

            // index advances by one row's byte count, so each row lands right after the previous
            // one.
            System.arraycopy(rowImageData, 0, bitImageData, index, rowImageData.length);
            index += rowImageData.length;
        }

        return bitImageData;

    }

    private static byte[] createRowBitData(int[] pixels, int width, int row) {

        int widthByte = (width % 8) != 0 ? (width / 8) + 1 : (width / 8);
        byte[] rowImageData = new byte[widthByte];

        // End of the row, clamped to the array length. Subtracting 7 makes the loop start a full
        // group only when all eight pixels lie inside the row. For width 20, row 0 gives 13, so
        // groups start at 0 and 8 but not at 16.
        int maxLength = (pixels.length >= ((row + 1) * width)) ? ((row + 1) * width) : pixels.length;
        maxLength -= 7;
        // Number of unused low bits in the last byte: 4 for width 20, 0 for widths that are a
        // multiple of 8.
        int pad = (width % 8) != 0 ? (8 - (width % 8)) : 0;
        int bitData;
        byte data;

        int i = row * width;
        int index = 0;
        for (; i < maxLength; i += 8, ++index) {
            data = 0x00;
            // The mask ignores alpha, so a transparent pixel with zero RGB also counts as black.
            if ((pixels[i + 0] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x80;
            }
            if ((pixels[i + 1] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x40;
            }
            if ((pixels[i + 2] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x20;
            }
            if ((pixels[i + 3] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x10;
            }
            if ((pixels[i + 4] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x08;
            }
            if ((pixels[i + 5] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x04;
            }
            if ((pixels[i + 6] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x02;
            }
            if ((pixels[i + 7] & 0x00FFFFFF) == 0x00000000) {
                data |= (byte) 0x01;
            }
            rowImageData[index] = data;
        }

        /*
         * Remaining pixels of the row, left-aligned in the last byte.
         */
        if (pad > 0) {
            bitData = 0;
            // Restores the real row end so the leftover pixels, indices 16 to 19 for width 20, are
            // read one at a time. For widths under 8, such as 5, the group loop never runs and all
            // five pixels go through here.
            maxLength += 7;
            for (; i < maxLength; i++) {
                if ((pixels[i] & 0x00FFFFFF) == 0x00000000) {
                    bitData = (bitData << 1) + 1;
                } else {
                    bitData <<= 1;
                }
            }
            // Shifting by pad moves the leftover bits to the top: black, white, black, black gives
            // 0b1011, which shifted by 4 becomes 0xB0.
            data = (byte) (bitData << pad & 0xFF);
            rowImageData[index] = data;
        }

        return rowImageData;

    }

}
