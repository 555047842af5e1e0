/*
 * Plugs printing into the application. It declares a dependency on AmberModule, and in init it
 * registers a Printers.Source that builds the supported printers for a given Context. Each build
 * creates fresh printer instances in a fixed order, starting with NullPrinter, and wraps them in
 * DefaultPrinters. Bluetooth printers receive a BluetoothConfig keyed by their class, and
 * page-length printers receive a PageLengthConfig.
 */
package cz.solmetro.amber.printing.module;

import android.content.Context;
import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.module.AmberModule;
import cz.solmetro.amber.printing.DefaultPrinters;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.config.BluetoothConfig;
import cz.solmetro.amber.printing.config.PageLengthConfig;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.brother.BrotherPrinter;
import cz.solmetro.amber.printing.printer.cashino.CashinoPtpPrinter;
import cz.solmetro.amber.printing.printer.nullprinter.NullPrinter;
import cz.solmetro.amber.printing.printer.pegas.PegasPrinter;
import cz.solmetro.amber.printing.printer.seiko.SeikoMobilePrinter;
import cz.solmetro.amber.printing.printer.textprinter.TextFilePrinter;
import cz.solmetro.amber.printing.printer.zebra.ZebraMobilePrinter;

import java.util.ArrayList;
import java.util.List;

public class PrintingModule extends cz.solmetro.amber.module.Module
{

	public PrintingModule(Application application)
	{
		super(application);
	}

	@Override
	public Class[] dependencies()
	{
		return new Class[] { AmberModule.class };
	}

	@Override
	public void init()
	{
		Log.i("PrintingModule", "Initialize module Printing");

		// A factory is registered instead of a ready list, so printers are created only when build
		// is called with a Context, and each call yields new instances.
		app().put(Printers.Source.class, new Printers.Source()
		{
			@Override
			public Printers build(Context context)
			{
				List<IPrinter> printers = new ArrayList<IPrinter>();

				printers.add(new NullPrinter(context));
				// The numeric arguments are passed to the config unchanged: 90, 30 and 300 here,
				// and 48, 30 and 48 for Cashino.
				printers.add(new TextFilePrinter(context, new PageLengthConfig(context, TextFilePrinter.class, 90, 30, 300)));
				printers.add(new CashinoPtpPrinter(context, new BluetoothConfig(context, CashinoPtpPrinter.class), new PageLengthConfig(context, CashinoPtpPrinter.class, 48, 30, 48)));
				printers.add(new ZebraMobilePrinter(context, new BluetoothConfig(context, ZebraMobilePrinter.class), 725));
				printers.add(new SeikoMobilePrinter(context, new BluetoothConfig(context, SeikoMobilePrinter.class)));
				printers.add(new BrotherPrinter(context, new BluetoothConfig(context, BrotherPrinter.class)));
				printers.add(new PegasPrinter(context, 69));

				return new DefaultPrinters(printers);
			}
		});
	}
}
