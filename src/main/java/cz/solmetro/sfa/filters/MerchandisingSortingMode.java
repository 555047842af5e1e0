/*
 * Lists three sorting choices, each tied to a string resource, so getName returns its localized
 * label for the given Context.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.sfa.R;

public enum MerchandisingSortingMode implements IContextNameProvider {

	CUSTOMER(R.string.customer), 
	MERCHANDISER(R.string.merchandising_short), 
	SERVICE(R.string.service);

	private int _resourceId;

	MerchandisingSortingMode(int resourceId) {
		_resourceId = resourceId;
	}

	public int getResourceId() {
		return _resourceId;
	}

	@Override
	public String getName(Context context) {
		return context.getString(_resourceId);
	}
}
