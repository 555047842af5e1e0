/*
 * Shows a responsive blob preview as a mark on another list item control. It wraps the origin in
 * MarkedListItemControl with a ResponsiveBlobPreviewListItemControl keyed by the entity's blob id,
 * and hands the result to ListItemControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.list;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;

import java.util.UUID;

public final class BlobPreviewAsMarkListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public BlobPreviewAsMarkListItemControl(Value<FragmentActivity> activity,
                                            ListItemControl<ENTITY> origin,
                                            Function<ENTITY, UUID> blobId) {
        super(new MarkedListItemControl<>(origin, new ResponsiveBlobPreviewListItemControl<>(activity, blobId)));
    }
}
