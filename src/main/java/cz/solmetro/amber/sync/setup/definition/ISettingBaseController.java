package cz.solmetro.amber.sync.setup.definition;

/**
 * An interface of a caller
 */
public interface ISettingBaseController {

	/**
	 * Call this method to configure your concrete setting implementation that will be re-read by the sync process.
	 * Works for integer value setting item.
	 * 
	 * @param setting
	 * @param intValue
	 */
	<TValue> void changeSetting(IntValueSetting setting, int intValue);

	/**
	 * Call this method to configure your concrete setting implementation that will be re-read by the sync process.
	 * Works for entity selection setting item.
	 * 
	 * @param setting
	 * @param intValue
	 */
	void changeSetting(EntitySelection setting, int intValue);
}
