/*
 * Exposes a comma-separated string setting, looked up by its id, as an iterable of trimmed values.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.IterableWrap;
import cz.solmetro.amber.iterable.Mapped;

import java.util.UUID;

public final class SettingStringValues extends IterableWrap<String> {

    public SettingStringValues(String settingId) {
        this(() -> UUID.fromString(settingId));
    }

    /**
     * The database lookup runs inside the Value handed to the wrapper, not in this constructor. A
     * missing row or a blank value gives no items. Otherwise " a, b ,c" yields a, b and c, and
     * "a,,b" keeps an empty middle item.
     */
    public SettingStringValues(Value<UUID> settingId) {
        super((Value<Iterable<String>>) () -> {

            SettingCore setting = Application.getInstance().getDao(SettingCore.class).load(settingId.value());

            return new Mapped<>(String::trim, new IterableOf<>(
                    (setting != null && !setting.getValueString().trim().isEmpty()) ?
                            setting.getValueString().split(",") :
                            new String[0]
            ));
        });
    }

}
