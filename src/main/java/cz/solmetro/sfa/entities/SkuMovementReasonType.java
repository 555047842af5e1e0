/*
 * Sorts movement reason ids into two directions, stock in and removal from store, and gives each
 * direction its own print template for a movement. getByReasonId scans each constant's id array in
 * declaration order and returns the first type that lists the id, so an id listed under neither
 * type yields null.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.MaterialLoadingPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.MaterialPickingPrintTemplate;

import java.util.UUID;

public enum SkuMovementReasonType {

	STOCK_IN(new UUID[] {
			CatalogContainer.SkuMovementReasons.MATERIAL_LOADING,
			CatalogContainer.SkuMovementReasons.STORE_RECEIPT }) {

		@Override
		public IPrintTemplate getPrintTemplate(UUID skuMovementUid) {
			return new MaterialLoadingPrintTemplate(skuMovementUid);
		}
	},

	REMOVAL_FROM_STORE(new UUID[] {
			CatalogContainer.SkuMovementReasons.MATERIAL_PICKING,
			CatalogContainer.SkuMovementReasons.STORE_ISSUE }) {

		@Override
		public IPrintTemplate getPrintTemplate(UUID skuMovementUid) {
			return new MaterialPickingPrintTemplate(skuMovementUid);
		}
	};

	private final UUID[] _reasonIds;

	private SkuMovementReasonType(UUID[] reasonIds) {
		_reasonIds = reasonIds;
	}

	public UUID[] getReasonIds() {
		return _reasonIds;
	}

	/**
	 * Each constant overrides this, building a new template for the given movement uid on every
	 * call.
	 */
	public abstract IPrintTemplate getPrintTemplate(UUID skuMovementUid);

	/**
	 * A linear search that makes at most four equals calls with the two constants of two ids each;
	 * a null reasonId matches nothing and returns null.
	 */
	public static SkuMovementReasonType getByReasonId(UUID reasonId) {
		for (SkuMovementReasonType reasonType : values()) {
			for (UUID typeReasonId : reasonType.getReasonIds()) {
				if (typeReasonId.equals(reasonId)) {
					return reasonType;
				}
			}
		}

		return null;
	}
}
