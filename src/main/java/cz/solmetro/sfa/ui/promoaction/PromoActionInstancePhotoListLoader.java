/*
 * Loads the photo blobs of one promo action instance in the background by calling its getPhotos,
 * and registers Blob as the observed class with the base loader. No filtering happens here;
 * whatever getPhotos returns is the result.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.PromoActionInstance;

public class PromoActionInstancePhotoListLoader extends ResultLoaderBase<EntityCollection<Blob>> {
	private final PromoActionInstance _promoActionInstance;

	public PromoActionInstancePhotoListLoader(Context context, PromoActionInstance promoActionInstance) {
		super(context);
		setObservedClasses(Blob.class);
		_promoActionInstance = promoActionInstance;
	}

	@Override
	protected EntityCollection<Blob> loadInBackgroundSafe() {
		return _promoActionInstance.getPhotos();
	}
}
