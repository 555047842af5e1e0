/*
 * Compares and merges entity selection settings matched by key; a setting whose lookup in the
 * other collection yields null counts as changed, and merging leaves it untouched.
 */
package cz.solmetro.amber.sync.setup.definition;

/**
 * Collection of EntitySelection objects
 * 
 */
public class EntitySelectionCollection extends SettingBaseCollection<EntitySelection> {

	private static final long serialVersionUID = 1787965737296198856L;

	public boolean isChangedAgainst(EntitySelectionCollection old) {
		for (EntitySelection setting : this) {
			if (setting.isChangedAgainst(old.getByKey(setting.getKey()))) {
				return true;
			}
		}

		return false;
	}

	public void mergeWith(EntitySelectionCollection source) {

		for (EntitySelection setting : this) {
			EntitySelection sourceSetting = source.getByKey(setting.getKey());
			if (sourceSetting != null) {
				setting.mergeWith(sourceSetting);
			}
		}
	}
}
