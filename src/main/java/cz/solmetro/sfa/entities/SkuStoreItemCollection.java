/*
 * Wraps a list of SKU store items in the inherited collection type, passing the list straight to
 * the base constructor.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.SkuStoreItemCollectionBase;

import java.util.List;

public class SkuStoreItemCollection extends SkuStoreItemCollectionBase {
	private static final long serialVersionUID = -688676083800482040L;

	public SkuStoreItemCollection(final List<SkuStoreItem> items) {
		super(items);
	}
}
