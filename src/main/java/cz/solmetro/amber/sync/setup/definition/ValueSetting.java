/*
 * A setting that holds a current value and a default value of type TValue, on top of SettingBase.
 * It builds display text, detects changes by comparing the base state plus the current value, and
 * merges by taking the other setting's base state and value. reset disables the setting and clears
 * the value.
 */
package cz.solmetro.amber.sync.setup.definition;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.CompareUtils;

import java.io.Serializable;

public abstract class ValueSetting<TValue> extends SettingBase implements Serializable {

    private static final long serialVersionUID = -2473314423700440557L;

    private TValue _defaultValue;
    private TValue _value;

    public TValue getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(TValue defaultValue) {
        this._defaultValue = defaultValue;
    }

    public TValue getValue() {
        return _value;
    }

    public void setValue(TValue value) {
        _value = value;
    }

    @Override
    public String getInfo() {
        // Gives "name: value". A null value prints as "null" through String.format.
        return String.format("%s: %s", getName(), getValue());
    }

    public boolean isChangedAgainst(ValueSetting<TValue> other) {
        // Only the current value is compared, through CompareUtils.isEqual. A difference in
        // default values alone does not count as a change.
        return isChangedAgainstBase(other) || CompareUtils.isEqual(other.getValue(), getValue()) == false;
    }

    @Override
    public String getValueInfo() {
        // Fills a string resource with the current value and the default value, in that order.
        return Application.getInstance().getString(R.string.value_setting_value_info, getValue(), getDefaultValue());
    }

    public void mergeWith(ValueSetting<TValue> cloneAllSettings) {
        // The base state is merged first, and then this setting takes the argument's value, even
        // when that value is null.
        mergeWithBase(cloneAllSettings);
        setValue(cloneAllSettings.getValue());
    }

    @Override
    public void reset() {
        // The default value is kept, so it can still be shown after a reset.
        setIsEnabled(false);
        setValue(null);
    }
}
