/*
 * Stand-in for Brother Print SDK's PrinterInfo (com.brother.ptouch.sdk; not served by a
 * registry): the settings of a print job, with only the fields and values this app uses and the
 * error codes the stand-in Printer reports.
 */
package com.brother.ptouch.sdk;

public class PrinterInfo {

    public enum Model { RJ_4030 }

    public enum Port { BLUETOOTH }

    public enum PaperSize { CUSTOM }

    public enum Halftone { THRESHOLD }

    public enum ErrorCode {
        ERROR_NONE,
        /** No printer model was set. */
        ERROR_WRONG_MODEL,
        /** Copies below one. */
        ERROR_WRONG_PARAMETER,
        /** No communication started, no Bluetooth, a wrong address, or the device failed. */
        ERROR_COMMUNICATION_ERROR,
        /** The custom paper file is missing or not a paper definition for this model. */
        ERROR_WRONG_CUSTOM_INFO,
        /** The file to print is missing or not a PDF document. */
        ERROR_FILE_NOT_SUPPORTED
    }

    public Model printerModel;
    public Port port;
    public String macAddress;
    public PaperSize paperSize;
    /** Path of the custom paper file, used when paperSize is CUSTOM. */
    public String customPaper;
    public Halftone halftone;

    PrinterInfo copy() {
        PrinterInfo copy = new PrinterInfo();
        copy.printerModel = printerModel;
        copy.port = port;
        copy.macAddress = macAddress;
        copy.paperSize = paperSize;
        copy.customPaper = customPaper;
        copy.halftone = halftone;
        return copy;
    }
}
