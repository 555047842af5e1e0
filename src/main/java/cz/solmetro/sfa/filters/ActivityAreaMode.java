/*
 * Two area scopes, all and own, each tied to an Android string resource so getName yields the
 * localised label for the given Context.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.sfa.R;

public enum ActivityAreaMode implements IContextNameProvider {
	ALL (R.string.all_area),
	OWN(R.string.own_area);
	
	private int _resourceId;
	
	ActivityAreaMode(int resourceId)
	{
		_resourceId = resourceId;
	}
	
	public int getResourceId()
	{
		return _resourceId;
	}
	
	@Override
	public String getName(Context context) {
		return context.getString(_resourceId);
	}
}
