/*
 * Adds lookup by key to a collection of settings: getByKey returns the first setting whose key
 * matches the given text under case-sensitive String.equals.
 */
package cz.solmetro.amber.sync.setup.definition;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;

/**
 * Base collection for setting objects
 * 
 */
public abstract class SettingBaseCollection<TSetting extends SettingBase> extends CollectionBase<TSetting> {

	private static final long serialVersionUID = 4875622462520112007L;

	public TSetting getByKey(final String key) {
		return first(new CollectionQuery<TSetting, Boolean>() {

			@Override
			public Boolean apply(TSetting entity) {
				return entity.getKey().equals(key);
			}
		});
	}
}
