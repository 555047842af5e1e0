/*
 * Supplies the default promo action for order items by loading one setting by its fixed id and
 * converting that setting's string value to the enum.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;

import java.util.UUID;

public class DefaultPromoAction implements Value<OrderItemDefaultPromoAction> 
{
	@Override
	public OrderItemDefaultPromoAction value() throws Exception 
	{
		Setting defaultPromoActionSetting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("6b8d7118-f859-48b4-8b10-bee17e8697cb"));
		// If no setting row exists, BEST_PRICE is returned instead of calling the converter.
		return defaultPromoActionSetting == null ? OrderItemDefaultPromoAction.BEST_PRICE : EnumUtils.valueToEnum(OrderItemDefaultPromoAction.class, defaultPromoActionSetting.getValueString());
	}
}
