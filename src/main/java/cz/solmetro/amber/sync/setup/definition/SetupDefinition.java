/*
 * Groups integer settings and entity selections and treats them as one list for display, change
 * detection and merging. combineAllSettings lists integer settings before entity selections and
 * skips a null collection, so getInfo and isCustomSetupEnabled follow that order.
 */
package cz.solmetro.amber.sync.setup.definition;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection of mutable collections of sync settings that can be modified at the server
 */
public class SetupDefinition implements Serializable {

	private static final long serialVersionUID = 2547390797367407028L;

	private IntValueSettingCollection _integerSettings;
	private EntitySelectionCollection _entitySelections;

	public IntValueSettingCollection getIntegerSettings() {
		return _integerSettings;
	}

	public void setIntegerSettings(IntValueSettingCollection value) {
		_integerSettings = value;
	}

	public EntitySelectionCollection getEntitySelections() {
		return _entitySelections;
	}

	public void setEntitySelections(EntitySelectionCollection value) {
		_entitySelections = value;
	}

	/**
	 * Joins the info text of each enabled setting with '; ', so two enabled settings with texts X
	 * and Y give 'X; Y'; when none is enabled, the default-setup string is returned instead.
	 */
	public String getInfo() {
		Context context = Application.getInstance().getApplicationContext();
		if (isCustomSetupEnabled()) {
			StringBuilderEx sb = new StringBuilderEx();
			sb.setSeparator("; ");

			for (SettingBase settingBase : combineAllSettings()) {
				if (settingBase.getIsEnabled()) {
					sb.append(settingBase.getInfo());
				}
			}

			String result = sb.toString();
			return result;
		}

		return context.getString(R.string.synchronization_setup_default);
	}

	/**
	 * A null old definition counts as changed; otherwise integer settings are compared first, and
	 * entity selections only when the integer settings show no change.
	 */
	public boolean isChanged(SetupDefinition old) {
		if(old == null) {
			return true;
		}

		return getIntegerSettings().isChangedAgainst(old.getIntegerSettings())
				|| getEntitySelections().isChangedAgainst(old.getEntitySelections());

	}

	/**
	 * True as soon as any setting in either collection is enabled; empty or null collections give
	 * false.
	 */
	public boolean isCustomSetupEnabled() {
		for (SettingBase settingBase : combineAllSettings()) {
			if (settingBase.getIsEnabled()) {
				return true;
			}
		}

		return false;
	}

	public List<SettingBase> combineAllSettings() {
		List<SettingBase> result = new ArrayList<SettingBase>();
		if (getIntegerSettings() != null) {
			result.addAll(getIntegerSettings());
		}

		if (getEntitySelections() != null) {
			result.addAll(getEntitySelections());
		}

		return result;
	}

	/**
	 * Merges the settings of the given definition into this one.
	 * 
	 * @param source
	 */
	public void mergeWith(SetupDefinition source) {
		// A null source leaves this definition untouched; otherwise integer settings merge before
		// entity selections, each matched by key.
		if (source == null) {
			return;
		}

		getIntegerSettings().mergeWith(source.getIntegerSettings());
		getEntitySelections().mergeWith(source.getEntitySelections());
	}
}
