/*
 * Stand-in for Brother Print SDK's Printer (com.brother.ptouch.sdk; not served by a registry).
 * The stand-in has no radio link and does not rasterize: the "printer" at a MAC address is a pair
 * of files in the printer output directory (system property "printer.output.dir", default
 * <java.io.tmpdir>/printer-output): brother-<MAC without colons>.pdf holds the last document
 * printed, as sent, and brother-<MAC without colons>.log gets one line per job with the model,
 * the paper, the copies, the page count, the halftone and the document size.
 *
 * A custom paper file, which the real SDK reads in Brother's own format, is read here as lines of
 * key=value ('#' starts a comment): width (millimetres, required, above 0), length (millimetres,
 * 0 for a roll) and model (optional; when given it must be the printer model's name).
 */
package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Printer {

    /** A page object of a PDF ("/Type /Page", not "/Type /Pages"). */
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private PrinterInfo info = new PrinterInfo();
    private BluetoothAdapter bluetooth;
    private String device;

    /** A copy of the current settings; change it and pass it to setPrinterInfo. */
    public PrinterInfo getPrinterInfo() {
        return info.copy();
    }

    public boolean setPrinterInfo(PrinterInfo printerInfo) {
        if (printerInfo == null) {
            return false;
        }
        info = printerInfo.copy();
        return true;
    }

    public void setBluetooth(BluetoothAdapter adapter) {
        this.bluetooth = adapter;
    }

    /**
     * Starts talking to the printer at the set MAC address over the set Bluetooth adapter.
     *
     * @return false when the port is not Bluetooth, the adapter is missing or off, or the address
     * is not a MAC address
     */
    public boolean startCommunication() {
        device = null;
        // Only Bluetooth is accepted here, while Brother's SDK also connects over Wi-Fi and USB.
        if (info.port != PrinterInfo.Port.BLUETOOTH || bluetooth == null || !bluetooth.isEnabled()) {
            return false;
        }
        String mac = info.macAddress == null ? "" : info.macAddress.trim().toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        device = mac.replace(":", "");
        return true;
    }

    public boolean endCommunication() {
        boolean wasStarted = device != null;
        device = null;
        return wasStarted;
    }

    /** Prints the PDF document at the path the given number of times. */
    public PrinterStatus printPdfFile(String filePath, int copies) {
        PrinterStatus status = new PrinterStatus();
        status.errorCode = print(filePath, copies);
        return status;
    }

    private PrinterInfo.ErrorCode print(String filePath, int copies) {
        if (device == null) {
            return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        if (info.printerModel == null) {
            return PrinterInfo.ErrorCode.ERROR_WRONG_MODEL;
        }
        if (copies < 1) {
            return PrinterInfo.ErrorCode.ERROR_WRONG_PARAMETER;
        }

        String paper;
        if (info.paperSize == PrinterInfo.PaperSize.CUSTOM) {
            paper = readCustomPaper(info.customPaper);
            if (paper == null) {
                return PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
            }
        } else {
            paper = String.valueOf(info.paperSize);
        }

        byte[] document;
        try {
            document = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException | RuntimeException e) {
            return PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }
        String text = new String(document, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }
        int pages = 0;
        Matcher page = PDF_PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            return PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }

        File dir = outputDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "brother-" + device + ".pdf"));
             Writer log = new FileWriter(new File(dir, "brother-" + device + ".log"), true)) {
            out.write(document);
            log.write("model=" + info.printerModel
                    + " paper=" + paper
                    + " copies=" + copies
                    + " pages=" + pages
                    + " halftone=" + info.halftone
                    + " bytes=" + document.length
                    + "\n");
        } catch (IOException e) {
            return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return PrinterInfo.ErrorCode.ERROR_NONE;
    }

    /**
     * Reads the custom paper file.
     *
     * @return the paper as "<width>x<length>mm", or null when the file is missing, has no width
     * above 0, a length below 0, or names another model
     */
    private String readCustomPaper(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        int width = 0;
        int length = 0;
        try (InputStream in = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("width")) {
                    width = Integer.parseInt(value);
                } else if (key.equals("length")) {
                    length = Integer.parseInt(value);
                } else if (key.equals("model") && !value.equals(info.printerModel.name())) {
                    return null;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        if (width <= 0 || length < 0) {
            return null;
        }
        return width + "x" + length + "mm";
    }

    private static File outputDirectory() {
        String dir = System.getProperty("printer.output.dir");
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "printer-output");
        }
        return new File(dir);
    }
}
