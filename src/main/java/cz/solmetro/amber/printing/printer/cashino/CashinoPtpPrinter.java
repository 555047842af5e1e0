package cz.solmetro.amber.printing.printer.cashino;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.Pos;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.BluetoothConfig;
import cz.solmetro.amber.printing.config.PageLengthConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.printer.BluetoothPrinter;
import cz.solmetro.amber.printing.printer.PageLengthPrinter;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.printer.cashino.generator.CashinoPtpGenerator;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.util.ArrayList;
import java.util.List;

public final class CashinoPtpPrinter
		extends PrinterBase
		implements BluetoothPrinter, PageLengthPrinter {
	private final BluetoothConfig btConfig;
	private final PageLengthConfig plConfig;
	private final BTPrinting btPrinting;
	private final Pos pos;

	public CashinoPtpPrinter(Context context,
							 BluetoothConfig btConfig,
							 PageLengthConfig plConfig) {
		super(context);

		this.btConfig = btConfig;
		this.plConfig = plConfig;
		this.btPrinting = new BTPrinting();
		this.pos = new Pos();
	}

	@Override
	public String name() {
		return getContext().getString(R.string.cashino_device_type_label);
	}

	@Override
	public BluetoothConfig bluetoothConfig() {
		return btConfig;
	}

	@Override
	public PageLengthConfig pageLengthConfig() {
		return plConfig;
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
		try {
			byte[] lpNext = new CashinoPtpGenerator(getContext(), plConfig).generate(template).asBytes();

			if (!this.btPrinting.IsOpened()) {
				String address = this.btConfig.macAddress();
				if (address.equals("")) {
					return new DefaultPrintingResult(
							PrintingResultType.FAIL,
							getContext().getString(R.string.printing_error_bt_device_not_specified));
				}
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					return new DefaultPrintingResult(
							PrintingResultType.FAIL,
							getContext().getString(R.string.bluetooth_is_not_enabled)
					);
				}
				if (!this.btPrinting.Open(address)) {
					return new DefaultPrintingResult(
							PrintingResultType.FAIL,
							getContext().getString(R.string.printing_error_connection_unsuccessful));
				}
				this.pos.Set(this.btPrinting);
			}
			int len, from = 0;

			// Send the data in chunks of at most 1024 bytes with a pause between them
			while (from < lpNext.length) {
				if (from > 0) {
					Thread.sleep(1700);
				}
				len = Math.min(lpNext.length - from, 1024);
				this.pos.IO.Write(lpNext, from, len);
				from += len;
			}

			return new DefaultPrintingResult(
					PrintingResultType.SUCCESS,
					getContext().getString(R.string.print_finished));
		} catch (Exception e) {
			LogMessage.logException("Printing", "CashinoPtpPrinter", e);
			return new DefaultPrintingResult(PrintingResultType.FAIL, e.getMessage());
		}
	}

	@Override
	public void onPrintingFinished(boolean successful) {
		if (successful) {
			this.btPrinting.Close();
		}
	}
}
