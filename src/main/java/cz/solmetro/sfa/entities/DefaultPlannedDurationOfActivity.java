/*
 * Returns the default planned activity duration from a setting loaded by a fixed id, using its
 * decimal value as an int, or 15 when absent.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class DefaultPlannedDurationOfActivity implements Value<Integer> {

    @Override
    public Integer value() throws Exception {
        Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("2dc8ce3a-4872-4612-b76b-9a368c3a8ffd"));
        return setting ==null ? 15: setting.getValueDecimal().intValue();
    }
}
