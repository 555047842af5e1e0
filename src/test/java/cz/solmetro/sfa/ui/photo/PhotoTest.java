/*
 * Opens the photo screen for a started visit and takes a photo by choosing "create from file". The
 * test answers the resulting content pick with a small JPEG that it writes to the cache directory.
 * Leaving the screen with back keeps the photo. The test then checks three things: the visit has
 * exactly one active blob, of the visit-photo type, that still needs uploading; the blob's file
 * exists; and the visit's photo grid shows one photo.
 */
package cz.solmetro.sfa.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.sfa.ui.photogrid.PhotoGridActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

/**
 * A visit photo taken from a picked file: it is stored as a blob of the visit, ready for upload,
 * and the visit's photo grid shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoTest {

    /**
     * Under JUnit this runs after each test, whether it passed or failed.
     */
    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    static final UUID VISIT = UUID.fromString("ac5e027e-5218-5fcf-9b58-0366c68c8953");

    @Test
    public void pickedFileBecomesAVisitPhotoForUpload() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            // The photo's owner is the visit, identified by its id and tagged with its server
            // type.
            ObjectIdentification owner = new ObjectIdentification.Builder().setId(VISIT).setTag(visit.getServerType()).create();
            Intent intent = PhotoActivity.createIntent(RuntimeEnvironment.getApplication(), owner,
                    CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE, "Regál", null, true, true, visit.getCustomer());
            PhotoActivity photo = Ui.open(PhotoActivity.class, intent).get();

            shadowOf(photo).clickMenuItem(R.id.menu_item_create_from_file);
            // Choosing "create from file" starts a content pick for a result. That request is
            // captured so it can be answered with the prepared file.
            ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The picked file comes back as a file URI in the result's data.
            shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
            Ui.idle();

            // The photo is checked only after the screen has been left with back.
            photo.onBackPressed();
            Ui.idle();

            BlobFilter filter = new BlobFilter();
            // Only active blobs whose parent is the visit are counted, so exactly one means the
            // single photo was kept.
            filter.parentId = VISIT;
            filter.state = EntityState.Active;
            List<Blob> blobs = SfaApp.getInstance().getDao(Blob.class).getByFilter(filter);
            assertEquals(1, blobs.size());
            Blob blob = blobs.get(0);
            assertEquals(CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE, blob.getType().getId());
            assertTrue(blob.needsUpload());
            // The blob's file is looked up under the blob's unique name.
            assertTrue(new BlobArticle(RuntimeEnvironment::getApplication, blob.getUniqueName()).exists());

            // The grid is opened for the same visit and photo type, and is not read-only.
            Intent grid = new Intent(RuntimeEnvironment.getApplication(), PhotoGridActivity.class)
                    .putExtra(PhotoGridActivity.EXTRA_ENTITY_ID, VISIT.toString())
                    .putExtra(PhotoGridActivity.EXTRA_ENTITY_SERVER_TYPE, visit.getServerType())
                    .putExtra(PhotoGridActivity.EXTRA_ACTIVITY_ID, VISIT.toString())
                    .putExtra(PhotoGridActivity.EXTRA_BLOB_TYPE_ID, CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE.toString())
                    .putExtra(PhotoGridActivity.EXTRA_READ_ONLY, false);
            PhotoGridActivity photos = Ui.open(PhotoGridActivity.class, grid).get();
            assertEquals(1, ((GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());
        }
    }

    /**
     * Writes a 64 x 48 image of one colour as a JPEG at quality 90. The file name is fixed, so
     * each call overwrites it, and the stream is closed before the file is returned.
     */
    private static File pictureFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
