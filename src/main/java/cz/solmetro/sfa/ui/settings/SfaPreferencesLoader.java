/*
 * Loads the name of the device configuration's current value as the loader's String result,
 * through ResultLoaderBase's loadInBackgroundSafe hook.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.ui.base.ResultLoaderBase;

import java.sql.SQLException;

final class SfaPreferencesLoader extends ResultLoaderBase<String> {
	
	private final DeviceConfig deviceConfig;

	SfaPreferencesLoader(Context context, DeviceConfig deviceConfig) {
		super(context);
		this.deviceConfig = deviceConfig;
	}
	
	@Override
	protected String loadInBackgroundSafe() throws SQLException {
		return deviceConfig.value().name();
	}
}
