/*
 * Loads a promo action's attachment Blobs for the attachment list fragment, wrapping them through
 * ResultLoaderBase.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.PromoAction;

public class PromoActionAttachementListLoader extends ResultLoaderBase<EntityCollection<Blob>> {
	private final PromoAction _promoAction;

	public PromoActionAttachementListLoader(Context context, PromoAction promoAction) {
		super(context);
		_promoAction = promoAction;
	}

	@Override
	protected EntityCollection<Blob> loadInBackgroundSafe() {
		return _promoAction.getAtachments();
	}
}
