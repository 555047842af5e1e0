/*
 * Adds change detection and merging to a keyed collection of ValueSettings. Entries in the two
 * collections are matched by key through getByKey.
 */
package cz.solmetro.amber.sync.setup.definition;

public abstract class ValueSettingCollection<TValue, TSetting extends ValueSetting<TValue>> extends
        SettingBaseCollection<TSetting> {

    private static final long serialVersionUID = -4595433244240286993L;

    public boolean isChangedAgainst(ValueSettingCollection<TValue, TSetting> other) {

        // Only this collection's keys are walked, so a setting present only in other is never
        // noticed. A missing key passes null to isChangedAgainst. The first changed setting stops
        // the loop.
        for (TSetting addSetting : this) {
            TSetting otherSetting = other.getByKey(addSetting.getKey());
            if (addSetting.isChangedAgainst(otherSetting))
                return true;
        }

        return false;
    }

    public void mergeWith(ValueSettingCollection<TValue, TSetting> cloneAllSettings) {
        for (TSetting setting : this) {
            // A key that cloneAllSettings lacks is skipped, and that setting stays as it is. Each
            // matched setting takes the other setting's value.
            ValueSetting<TValue> otherSetting = cloneAllSettings.getByKey(setting.getKey());
            if (otherSetting == null)
                continue;
            setting.mergeWith(otherSetting);
        }
    }

}
