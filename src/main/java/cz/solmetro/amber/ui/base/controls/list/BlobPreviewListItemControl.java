/*
 * Shows a square, rounded thumbnail of an entity's blob inside a list row. view builds a CardView
 * holding a single ImageView and gives the card an id. update finds the card by that id and
 * resolves the blob id. It runs the missing procedure when there is no id, runs the error
 * procedure when the record or its file can't be loaded, and otherwise decodes and scales the file
 * into the ImageView. Both procedures receive the card.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Size;

import java.util.UUID;

public final class BlobPreviewListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Function<ENTITY, UUID> blobId;
    /**
     * The id given to the card in view and used to find it again in update.
     */
    private final Value<Integer> id;

    private final ImageView.ScaleType scale;
    /**
     * Side length in dp of the image, and the basis of the corner radius.
     */
    private final int size;

    /**
     * Runs when the entity has no blob id.
     */
    private final Procedure<ViewGroup> missing;
    /**
     * Runs when a blob id exists but its record or file can't be loaded.
     */
    private final Procedure<ViewGroup> error;

    public BlobPreviewListItemControl(Function<ENTITY, UUID> blobId) {
        this(blobId, 56);
    }

    public BlobPreviewListItemControl(Function<ENTITY, UUID> blobId, int size) {
        // By default a missing blob hides the card, while a failed load puts the ic_list_photo
        // icon into the card's first child, the ImageView.
        this(blobId, ImageView.ScaleType.CENTER_CROP, size, container -> container.setVisibility(View.GONE),
                container -> ((ImageView) container.getChildAt(0)).setImageResource(R.drawable.ic_list_photo));
    }

    public BlobPreviewListItemControl(Function<ENTITY, UUID> blobId,
                                      ImageView.ScaleType scale,
                                      Procedure<ViewGroup> missingAndErrorProcedure) {
        // A single procedure covers both the missing and the error case, with the default 56 dp
        // size.
        this(blobId, scale, 56, missingAndErrorProcedure, missingAndErrorProcedure);
    }

    public BlobPreviewListItemControl(Function<ENTITY, UUID> blobId,
                                      ImageView.ScaleType scale,
                                      int size,
                                      Procedure<ViewGroup> missing,
                                      Procedure<ViewGroup> error) {
        this.blobId = blobId;
        this.id = new ControlId();
        this.scale = scale;
        this.size = size;
        this.missing = missing;
        this.error = error;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(this.scale);
        CardView container = new CardView(parent.getContext());
        container.setId(this.id.value());
        // The radius is a tenth of the size by integer division, so a size of 56 gives 5 dp.
        container.setRadius(ScreenUtils.dpToPixels(parent.getContext(), this.size / 10));
        container.setCardElevation(0f);
        // The ImageView is the card's only child, which update and the default error procedure
        // reach through getChildAt(0).
        container.addView(view, new ViewGroup.LayoutParams(ScreenUtils.dpToPixels(parent.getContext(), this.size), ScreenUtils.dpToPixels(parent.getContext(), this.size)));
        return container;
    }

    @Override
    public void update(View parent, ENTITY entity, int position) throws Exception {
        ViewGroup container = parent.findViewById(this.id.value());
        UUID blobId = this.blobId.apply(entity);
        if (blobId == null) {
            this.missing.execute(container);
        } else {
            // A recycled card may have been hidden by the missing procedure for an earlier entity,
            // so it is made visible again before loading.
            container.setVisibility(View.VISIBLE);
            Blob blob = Application.getInstance().getDao(Blob.class).load(blobId);
            if (blob == null) {
                LogMessage.logWarning(String.format("Blob record not found (id = %s)", blobId));
                this.error.execute(container);
                return;
            }
            // The decode target uses the same dp-to-pixel conversion as the view. If 56 dp
            // converts to 112 px, the target is 112 × 112.
            Size targetSize = new Size(ScreenUtils.dpToPixels(parent.getContext(), this.size), ScreenUtils.dpToPixels(parent.getContext(), this.size));
            Bitmap small = BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), targetSize.getWidth(), targetSize.getHeight());
            if (small == null) {
                LogMessage.logWarning(String.format("Blob file %s not found (blob id = %s)", blob.getUniqueName(), blobId));
                this.error.execute(container);
                return;
            }
            // The final size comes from CameraUtils.getRatioSize over the decoded dimensions and
            // the target; the scale type set in view then fits the bitmap into the square.
            Size ratio = CameraUtils.getRatioSize(new Size(small.getWidth(), small.getHeight()), targetSize);
            Bitmap bitmap = Bitmap.createScaledBitmap(small, ratio.getWidth(), ratio.getHeight(), true);
            // With a null bitmap, the image left from an earlier update stays in place.
            if (bitmap != null) {
                ((ImageView) container.getChildAt(0)).setImageBitmap(bitmap);
            }
        }
    }
}
