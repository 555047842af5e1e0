package cz.solmetro.amber.sync.setup.definition;

import java.io.Serializable;

/**
 * Base class for describing sync settings that can be modified at the server
 */
public abstract class SettingBase implements Serializable {

	private static final long serialVersionUID = -7245439345738746257L;

	private String _key;
	private String _name;
	private boolean _isEnabled;

	public String getKey() {
		return _key;
	}

	public void setKey(String value) {
		_key = value;
	}

	public String getName() {
		return _name;
	}

	public void setName(String value) {
		_name = value;
	}

	public boolean getIsEnabled() {
		return _isEnabled;
	}

	public void setIsEnabled(boolean value) {
		_isEnabled = value;
	}

	public abstract String getInfo();

	public abstract String getValueInfo();

	/**
	 * Call this method to configure this setting by your concrete implementation. {@link EntitySelection} and
	 * {@link IntValueSetting} implement this method by passing themselves to the controller.
	 * 
	 * @param controller
	 *            setting controller
	 * @param userItemCode
	 *            user-defined option code
	 */
	public abstract void onChangeRequired(ISettingBaseController controller, int userItemCode);

	protected boolean isChangedAgainstBase(SettingBase old) {
		return old == null
				|| getIsEnabled() != old.getIsEnabled();
	}

	/**
	 * Copies only the enabled flag; subclasses merge their own values.
	 */
	protected void mergeWithBase(SettingBase source) {
		setIsEnabled(source.getIsEnabled());
	}

	public abstract void reset();
}
