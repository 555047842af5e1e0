/*
 * Builds a thumbnail drawable for an entity from a stored blob. The entity is mapped to a blob id,
 * the blob record is loaded through the application DAO, and its file is decoded at reduced
 * resolution and then rescaled. When the record or the decoded bitmap is missing, a warning is
 * logged and the supplied error function produces the drawable instead.
 */
package cz.solmetro.amber.ui.base.controls.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.Size;

import java.util.UUID;

public class BlobDrawable<ENTITY> implements Function<ENTITY, Drawable> {

    private final Function<ENTITY, UUID> blobId;
    private final int sizeInDp;
    private final Function<ENTITY, Drawable> error;

    public BlobDrawable(Function<ENTITY, UUID> blobId, int sizeInDp, Function<ENTITY, Drawable> error) {
        this.blobId = blobId;
        this.sizeInDp = sizeInDp;
        this.error = error;
    }

    @Override
    public Drawable apply(ENTITY entity) throws Exception {
        UUID blobId = this.blobId.apply(entity);
        // A null result means there is no record for this id. The lookup is repeated on every
        // apply call, with no caching.
        Blob blob = Application.getInstance().getDao(Blob.class).load(blobId);
        if (blob == null) {
            LogMessage.logWarning(String.format("Blob record not found (id = %s)", blobId));
            return this.error.apply(entity);
        }
        // A square target with sizeInDp on each side bounds both the sampled decode and the final
        // scale.
        Size targetSize = new Size(sizeInDp, sizeInDp);
        Bitmap small = BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), targetSize.getWidth(), targetSize.getHeight());
        if (small == null) {
            LogMessage.logWarning(String.format("Blob file %s not found (blob id = %s)", blob.getUniqueName(), blobId));
            return this.error.apply(entity);
        }
        // The final size comes from CameraUtils.getRatioSize, applied to the decoded bitmap's
        // dimensions and the target.
        Size ratio = CameraUtils.getRatioSize(new Size(small.getWidth(), small.getHeight()), targetSize);
        Bitmap bitmap = Bitmap.createScaledBitmap(small, ratio.getWidth(), ratio.getHeight(), true);
        return new BitmapDrawable(Application.getInstance().getResources(), bitmap);
    }
}
