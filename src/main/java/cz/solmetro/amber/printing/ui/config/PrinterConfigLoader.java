/*
 * Loads the rows of the printer config screen on the loader's background thread.
 */
package cz.solmetro.amber.printing.ui.config;

import android.content.Context;

import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.ui.base.ResultLoaderBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class PrinterConfigLoader extends ResultLoaderBase<List<PrinterConfig>> {

    private final DeviceConfig deviceConfig;
    PrinterConfigLoader(Context context, DeviceConfig deviceConfig) {
        super(context);
        this.deviceConfig = deviceConfig;
    }

    @Override
    protected List<PrinterConfig> loadInBackgroundSafe() throws SQLException {
        // The device config itself is always the first row, followed by the configs of the printer
        // it currently holds, in that order.
        List<PrinterConfig> configs = new ArrayList<PrinterConfig>();
        configs.add(deviceConfig);
        configs.addAll(deviceConfig.value().configs());
        return configs;
    }
}
