/*
 * Abstract Iterable whose iterator() simply returns the iterator of the wrapped settings source.
 */
package cz.solmetro.amber.entities;

import java.util.Iterator;

public abstract class OrgUnitSettingByTypeWrap implements Iterable<OrgUnitSetting> {

	private final Iterable<OrgUnitSetting> origin;
	
	public OrgUnitSettingByTypeWrap(Iterable<OrgUnitSetting> origin) {
		this.origin = origin;
	}
	
	@Override
	public Iterator<OrgUnitSetting> iterator() {
		return origin.iterator();
	}

	
}
