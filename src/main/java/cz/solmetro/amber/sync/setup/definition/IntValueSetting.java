package cz.solmetro.amber.sync.setup.definition;

/**
 * A setting definition class for an integer value.
 * 
 */
public class IntValueSetting extends ValueSetting<Integer> {

	private static final long serialVersionUID = 6812477269779198107L;

	@Override
	public void onChangeRequired(ISettingBaseController controller, int userItemCode) {
		// Dispatches to the IntValueSetting overload of the controller.
		controller.changeSetting(this, userItemCode);		
	}

}
