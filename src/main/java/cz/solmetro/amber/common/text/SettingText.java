/*
 * Reads a setting value by UUID through the application's SettingCore DAO and returns a default
 * when no such setting is stored. The default is empty when none is given.
 */
package cz.solmetro.amber.common.text;

import androidx.annotation.NonNull;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.Text;
import cz.solmetro.amber.entities.SettingCore;

import java.io.IOException;
import java.util.UUID;

/**
 * Settings text
 */
public final class SettingText implements Text {

    private final UUID id;
    private final String def;

    public SettingText(@NonNull String id) {
        this(id, "");
    }

    public SettingText(@NonNull String id, String def) {
        // UUID.fromString throws IllegalArgumentException for a malformed id, so a bad id fails at
        // construction and not on read.
        this(UUID.fromString(id), def);
    }

    public SettingText(@NonNull UUID id) {
        this(id, "");
    }

    public SettingText(@NonNull UUID id, String def) {
        this.id = id;
        this.def = def;
    }

    @Override
    public String asString() throws IOException {
        // The setting is loaded afresh on each call, so changes made after construction are seen.
        final SettingCore setting = Application.getInstance().getDao(SettingCore.class).load(id);
        return setting == null ? def : setting.getValueString();
    }
}
