/*
 * Shows a blob preview that opens the gallery when tapped: BlobPreviewListItemControl draws the
 * preview and ResponsiveListItemControl attaches the click procedure.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.gallery.GalleryActivity;

import java.util.UUID;

public final class ResponsiveBlobPreviewListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public ResponsiveBlobPreviewListItemControl(Value<FragmentActivity> activity, Function<ENTITY, UUID> blobIdentifierSource) {
        // The preview size defaults to 56.
        this(activity, blobIdentifierSource, 56);
    }

    public ResponsiveBlobPreviewListItemControl(Value<FragmentActivity> activity, Function<ENTITY, UUID> blobIdentifierSource, int size) {
        super(new ResponsiveListItemControl<>(
                new BlobPreviewListItemControl<>(blobIdentifierSource, size),
                entity -> {
                    // The gallery gets a one-element array holding the tapped entity's blob
                    // identifier as a string.
                    Intent i = new GalleryActivity.ActivityIntent(activity.value(), new String[] { blobIdentifierSource.apply(entity).toString() }).asIntent();
                    activity.value().startActivity(i);
                }));
    }
}
