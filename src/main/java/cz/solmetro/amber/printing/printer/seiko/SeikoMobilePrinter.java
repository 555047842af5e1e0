/*
 * Prints a template on a Bluetooth thermal printer. First SeikoPrintGenerator renders the template
 * into byte chunks at 51 characters per line. The code then checks that a device address is
 * configured and that Bluetooth is enabled. Next PrinterManager connects to that address and sends
 * each chunk in order, then disconnects. Outcomes from generation, the checks and the SDK calls
 * come back as DefaultPrintingResult values. Failures that carry an exception are also logged.
 */
package cz.solmetro.amber.printing.printer.seiko;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterManager;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.BluetoothConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.printer.BluetoothPrinter;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.util.ArrayList;
import java.util.List;

public class SeikoMobilePrinter extends PrinterBase implements BluetoothPrinter {

    /**
     * Holds the target device address that print reads on every call.
     */
    private final BluetoothConfig btConfig;

    public SeikoMobilePrinter(Context context, BluetoothConfig btConfig) {
        super(context);

        this.btConfig = btConfig;
    }

    @Override
    public String name() {
        return getContext().getString(R.string.seiko_mobile_device_type_label);
    }

    /**
     * Returns a new list on each call: the Bluetooth config first, then the test page config.
     */
    @Override
    public List<PrinterConfig> configs() {
        List<PrinterConfig> result = new ArrayList<>();
        result.add(bluetoothConfig());
        result.add(new PrinterTestPageConfig());

        return result;
    }

    @Override
    public BluetoothConfig bluetoothConfig() {
        return btConfig;
    }

    @Override
    public IPrintingResult print(IPrintTemplate template) {
        List<byte[]> dataToPrint;
        try {
            // 51 is the line width in characters that the generator uses for separators and table
            // layout.
            dataToPrint = new SeikoPrintGenerator(getContext(), 51).generate(template);
        } catch (Exception e) {
            // Generation errors become a failed result with the exception message in the localized
            // text.
            return createErrorResult(
                    getContext().getString(R.string.print_generating_error, e.getMessage()),
                    e);
        }

        // A template that produces no chunks counts as printed without touching Bluetooth.
        if (dataToPrint == null || dataToPrint.size() == 0) {
            return createSuccessResult();
        }

        // An empty address fails before the Bluetooth adapter is queried.
        if (btConfig.macAddress().equals("")) {
            return new DefaultPrintingResult(
                    PrintingResultType.FAIL,
                    getContext().getString(R.string.printing_error_bt_device_not_specified)
            );
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Disabled Bluetooth is reported as a failed result; the code does not try to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            return new DefaultPrintingResult(
                    PrintingResultType.FAIL,
                    getContext().getString(R.string.bluetooth_is_not_enabled)
            );
        }

        PrinterManager printerManager = new PrinterManager();
        try {
            // 281 = Bluetooth SPP interface
            printerManager.connect(
                    281,
                    btConfig.macAddress(),
                    false);
        } catch (PrinterException e) {
            // Error code -21 gets the localized connection-failure message; any other code is
            // reported as raw "Code=...; Message=..." text.
            if (e.getErrorCode() == -21) {
                return createErrorResult(
                        getContext().getString(R.string.printing_error_connection_unsuccessful),
                        e);
            }

            return createErrorResult(
                    "Code=" + e.getErrorCode() + "; Message=" + e.getMessage(),
                    e);
        }

        try {
            for (byte[] data : dataToPrint) {
                // Null or empty chunks are skipped. The generator can produce empty ones, for
                // example text that begins with a bold tag.
                if ((data != null) && (data.length > 0)) {
                    printerManager.sendBinary(data);
                }
            }

            // Errors while disconnecting after a successful send are ignored, so the result stays
            // a success. The thread then sleeps 200 ms after the disconnect.
            try {
                printerManager.disconnect();
                Thread.sleep(200L);
            } catch (Exception e) {}

            return createSuccessResult();
        } catch (PrinterException e) {
            try {
                printerManager.disconnect();
            } catch (Exception de) {}
            return createErrorResult(
                    "Code=" + e.getErrorCode() + "; Message=" + e.getMessage(),
                    e);
        } catch (Exception e) {
            // Other exceptions during sending are handled the same way but report only the
            // exception message.
            try {
                printerManager.disconnect();
            } catch (Exception de) {}
            return createErrorResult(e.getMessage(), e);
        }
    }

    private DefaultPrintingResult createSuccessResult() {
        return new DefaultPrintingResult(
                PrintingResultType.SUCCESS,
                getContext().getString(R.string.print_finished)
        );
    }

    /**
     * Logs only when an exception is given; every call in this class passes one.
     */
    private DefaultPrintingResult createErrorResult(String errorMessage, Exception ex) {
        if (ex != null) {
            LogMessage.logException(
                    "Printing",
                    "SeikoMobilePrinter",
                    ex
            );
        }

        return new DefaultPrintingResult(PrintingResultType.FAIL, errorMessage);
    }
}
