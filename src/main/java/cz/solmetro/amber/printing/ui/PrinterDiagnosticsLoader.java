/*
 * Loader that reads the device's printer configuration in the background and returns its
 * diagnostic commands. A missing command list becomes an empty list, so the diagnostics fragment
 * can always build its adapter.
 */
package cz.solmetro.amber.printing.ui;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;

import java.util.ArrayList;
import java.util.List;

public class PrinterDiagnosticsLoader extends AsyncTaskLoaderBase<List<IPrinterDiagCommand>>
{
    public PrinterDiagnosticsLoader( Context context )
    {
        super(context);
    }

    @Override
    public List<IPrinterDiagCommand> loadInBackground( )
    {
        // nahrajeme konfiguraci tiskarny
        DeviceConfig config = new DeviceConfig(getContext(), Application.getInstance());
        List<IPrinterDiagCommand> diagCommands = config.value().getDiagCommands();

        // A configuration without diagnostic commands yields an empty, modifiable list instead of
        // null.
        if ( diagCommands == null )
        {
            diagCommands = new ArrayList<IPrinterDiagCommand>();
        }

        return diagCommands;
    }
}
