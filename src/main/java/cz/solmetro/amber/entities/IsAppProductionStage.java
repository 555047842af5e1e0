/*
 * Reports whether the app runs as production by loading one setting through its fixed UUID.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Value;

import java.util.UUID;

public final class IsAppProductionStage implements Value<Boolean> {
  @Override
  public Boolean value() throws Exception {
    final SettingCore setting = Application.getInstance().<SettingCore>getDao(SettingCore.class)
        .load(
            UUID.fromString("4d80f66c-6f60-40f5-9963-17f4c5998ab0")
        );

    // A missing setting counts as production. Otherwise its decimal value must be exactly 1, and a
    // null value means not production.
    return setting == null ||
        (setting.getValueDecimal() != null && setting.getValueDecimal().doubleValue() == 1);
  }
}
