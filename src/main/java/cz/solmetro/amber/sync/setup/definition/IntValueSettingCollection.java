/*
 * Binds ValueSettingCollection to Integer-valued IntValueSetting items and adds no members of its
 * own.
 */
package cz.solmetro.amber.sync.setup.definition;

/**
 * Collection of IntValueSetting objects
 * 
 */
public class IntValueSettingCollection extends ValueSettingCollection<Integer, IntValueSetting> {

	private static final long serialVersionUID = 7440451612585823434L;
}
