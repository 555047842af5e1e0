/*
 * Collection of ActivitySku rows with no @DatabaseTable annotation; the list goes to
 * ActivitySkuCollectionBase.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.ActivitySkuCollectionBase;

import java.util.List;

public class ActivitySkuCollection extends ActivitySkuCollectionBase {
	private static final long serialVersionUID = 303214183492952196L;

	public ActivitySkuCollection(final List<ActivitySku> skus) {
        super(skus);
    }
}
