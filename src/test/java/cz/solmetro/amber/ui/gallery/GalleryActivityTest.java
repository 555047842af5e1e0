/*
 * Saves two PNG images of different sizes as blob files with matching Blob rows, then opens the
 * gallery with their ids. The test checks that the pager has two pages and that each built page's
 * PhotoView holds a bitmap of one of those sizes. Native graphics mode makes the PNGs really
 * encode and decode, so the decoded bitmaps keep their dimensions. Each image is identified by its
 * size rather than its position, because the page order follows the query.
 */
package cz.solmetro.amber.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.dao.ISfaDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The gallery pages through the images of the blobs it is given, each zoomable and decoded from
 * the blob's stored file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    @Test
    public void showsTheImagesOfTheBlobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two sizes differ in width, in height and in orientation, so each decoded bitmap can
        // be matched to its blob.
        Blob shelf = photo(app, "shelf.png", 64, 48);
        Blob display = photo(app, "display.png", 30, 90);

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                new GalleryActivity.ActivityIntent(app, new String[]{shelf.getId().toString(), display.getId().toString()}).asIntent());
        try {
            GalleryActivity gallery = controller.setup().get();
            // Lets the pager build its pages and decoding finish on the main looper before the
            // views are read.
            shadowOf(Looper.getMainLooper()).idle();

            ViewPager pager = gallery.findViewById(R.id.pager);
            // The adapter counts every blob given, including pages that are not built.
            assertEquals(2, pager.getAdapter().getCount());
            // both pages are built (the current one and its neighbour); the order is the query's
            Set<String> shown = new HashSet<>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Each pager child is expected to be a PhotoView holding a BitmapDrawable; the
                // casts fail the test if a page shows anything else.
                Bitmap image = ((BitmapDrawable) ((PhotoView) pager.getChildAt(i)).getDrawable()).getBitmap();
                shown.add(image.getWidth() + "x" + image.getHeight());
            }
            assertEquals(Set.of("64x48", "30x90"), shown);
        } finally {
            // Destroyed in finally so a failed assertion still tears the activity down.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Writes the PNG through BlobArticle under the given name, then saves a Blob row with the same
     * name marked Downloaded and Exist, so the gallery finds both the row and its file.
     */
    private static Blob photo(Application app, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill only gives the PNG some content; the test checks dimensions, not colour.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        new BlobArticle(() -> app, name).save(new ByteArrayInputStream(png.toByteArray()));

        Blob blob = new Blob();
        // The PNG's byte count is recorded as the blob size and image/png as its type.
        blob.updateProperties(name, name, "Shelf photo", new Date(), UUID.randomUUID(), EntityState.Active,
                Blob.SyncState.Downloaded, png.size(), "image/png", UUID.randomUUID(), "Customer", null,
                Blob.BlobContentState.Exist);
        // The app's Application is named in full here because android.app.Application is imported
        // under the same simple name.
        ISfaDao<Blob> dao = cz.solmetro.amber.Application.getInstance().getDao(Blob.class);
        dao.save(blob);
        return blob;
    }
}
