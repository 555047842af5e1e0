package cz.solmetro.amber.printing.printer.brother;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.pdf.PdfDocument;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

import cz.solmetro.amber.android.common.io.AssetInput;
import cz.solmetro.amber.common.io.LengthOf;
import cz.solmetro.amber.common.io.ReplicatedInput;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.BluetoothConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.generator.pdf.PdfGenerator;
import cz.solmetro.amber.printing.printer.BluetoothPrinter;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BrotherPrinter extends PrinterBase implements BluetoothPrinter {

    private final BluetoothConfig btConfig;

    public BrotherPrinter(Context context, BluetoothConfig btConfig) {
        super(context);

        this.btConfig = btConfig;
    }

    @Override
    public String name() {
        return getContext().getString(R.string.brother_device_type_label);
    }

    @Override
    public BluetoothConfig bluetoothConfig() {
        return btConfig;
    }

    @Override
    public List<PrinterConfig> configs() {
        List<PrinterConfig> list = new ArrayList<PrinterConfig>();
        list.add(btConfig);
        list.add(new PrinterTestPageConfig());
        return list;
    }

    @Override
    public IPrintingResult print(IPrintTemplate template) {
        if (btConfig.macAddress().equals("")) {
            return new DefaultPrintingResult(PrintingResultType.FAIL, getContext().getString(R.string.printing_error_bt_device_not_specified));
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            return new DefaultPrintingResult(PrintingResultType.FAIL, getContext().getString(R.string.bluetooth_is_not_enabled));
        }
        try {
            File binFile = new File(getContext().getDir("printing", Context.MODE_PRIVATE), "rj4030_102mm.bin");
            if (!binFile.exists()) {
                AssetInput res = new AssetInput(getContext(), R.raw.rj4030_102mm);
                ReplicatedInput out = new ReplicatedInput(res, binFile);
                long octets = new LengthOf(out).value();
                if (octets > 0) {
                    LogMessage.logInfo("Printing", "Copy of bin file created");
                }
            }
            PdfGenerator generator = new PdfGenerator(getContext(), 9);
            PdfDocument doc = generator.generate(template);
            File fileDirectory = getContext().getCacheDir();
            File file = new File(fileDirectory, "print.pdf");
            FileOutputStream fos = new FileOutputStream(file);
            doc.writeTo(fos);
            doc.close();

            Printer printer = new Printer();
            PrinterInfo printerInfo = printer.getPrinterInfo();
            printerInfo.printerModel = PrinterInfo.Model.RJ_4030;
            printerInfo.port = PrinterInfo.Port.BLUETOOTH;
            printerInfo.macAddress = btConfig.macAddress();
            printerInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
            printerInfo.customPaper = binFile.getAbsolutePath();
            printerInfo.halftone = PrinterInfo.Halftone.THRESHOLD;

            printer.setPrinterInfo(printerInfo);
            printer.setBluetooth(bluetoothAdapter);

            printer.startCommunication();
            PrinterStatus status = printer.printPdfFile(file.getAbsolutePath(), 1);
            printer.endCommunication();

            file.delete();

            return new DefaultPrintingResult(
                    status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE ? PrintingResultType.SUCCESS : PrintingResultType.FAIL,
                    status.errorCode.toString());
        } catch (Exception e) {
            LogMessage.logException("Printing", "CashinoPtpPrinter", e);
            return new DefaultPrintingResult(PrintingResultType.FAIL, e.getMessage());
        }
    }
}
