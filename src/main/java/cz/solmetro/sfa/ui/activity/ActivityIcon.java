/*
 * Maps an entity to a drawable: the supplied function picks a Blob, and if that blob's stored
 * article exists it is decoded as a bitmap. A null blob or a missing article falls back to the
 * businessperson drawable.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.sfa.R;

public class ActivityIcon<ENTITY> implements Function<ENTITY, Drawable> {
	private final Value<Context>			context;
	private final Function<ENTITY, Blob>	blob;

	public ActivityIcon(@NonNull Value<Context> context, @NonNull Function<ENTITY, Blob> blob) {
		this.context = context;
		this.blob = blob;
	}

	@Override
	public Drawable apply(ENTITY entity) throws Exception {
		Blob blob = this.blob.apply(entity);
		if (blob != null) {
			// The lambda wraps the already extracted blob so BlobArticle can read it as a Value.
			BlobArticle article = new BlobArticle(context, (Value<Blob>) () -> blob);
			if (article.exists()) {
				// Resources come from the context so the bitmap gets the device's density.
				return new BitmapDrawable(this.context.value().getResources(), BitmapFactory.decodeStream(article.get()));
			}
		}
		return ContextCompat.getDrawable(this.context.value(), R.drawable.ic_businessperson);
	}
}
