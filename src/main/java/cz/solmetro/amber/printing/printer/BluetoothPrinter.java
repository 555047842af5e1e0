/*
 * Marks a printer type whose connection settings are a BluetoothConfig.
 */
package cz.solmetro.amber.printing.printer;

import cz.solmetro.amber.printing.config.BluetoothConfig;

public interface BluetoothPrinter
{
	public BluetoothConfig bluetoothConfig();
}
