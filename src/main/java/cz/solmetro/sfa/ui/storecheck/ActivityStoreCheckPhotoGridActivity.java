/*
 * Translates this screen's own extras into the general photo grid's extras and then lets the photo
 * grid run. onCreate swaps in the translated intent before the superclass is created;
 * toPhotoGridIntent copies the original intent and adds each present value under the matching
 * photo grid key.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.sfa.ui.photogrid.PhotoGridActivity;

/**
 * The photo grid of an activity store check's header photos. The store check lists pass their
 * extras under this screen's own keys; they are handed to the general photo grid as its extras.
 */
public class ActivityStoreCheckPhotoGridActivity extends PhotoGridActivity {

    public static final String EXTRA_ENTITY_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityId";
    public static final String EXTRA_ENTITY_SERVER_TYPE = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityServerType";
    public static final String EXTRA_READ_ONLY = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ReadOnly";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ActivityId";
    public static final String EXTRA_BLOB_TYPE_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobTypeId";
    public static final String EXTRA_CAN_BE_SUB_TYPE_CHANGED = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.CanBeSubTypeChanged";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaced before super.onCreate so that anything reading getIntent during creation
        // already finds the photo grid keys.
        setIntent(toPhotoGridIntent(getIntent()));
        super.onCreate(savedInstanceState);
        // The callers reload their lists on return, so the grid always reports success.
        setResult(RESULT_OK);
    }

    static Intent toPhotoGridIntent(Intent source) {
        // Starts from a copy of the source, so the original extras and target stay and the
        // translated keys are added beside them.
        Intent intent = new Intent(source);
        copyString(source, intent, EXTRA_ENTITY_ID, PhotoGridActivity.EXTRA_ENTITY_ID);
        copyString(source, intent, EXTRA_ENTITY_SERVER_TYPE, PhotoGridActivity.EXTRA_ENTITY_SERVER_TYPE);
        copyString(source, intent, EXTRA_ACTIVITY_ID, PhotoGridActivity.EXTRA_ACTIVITY_ID);
        copyString(source, intent, EXTRA_BLOB_TYPE_ID, PhotoGridActivity.EXTRA_BLOB_TYPE_ID);
        // Flags are copied only when present; the default true applies only if the stored value is
        // not a boolean.
        if (source.hasExtra(EXTRA_READ_ONLY)) {
            // Unlike the string extras, a flag overwrites any value already under the photo grid
            // key.
            intent.putExtra(PhotoGridActivity.EXTRA_READ_ONLY, source.getBooleanExtra(EXTRA_READ_ONLY, true));
        }
        if (source.hasExtra(EXTRA_CAN_BE_SUB_TYPE_CHANGED)) {
            intent.putExtra(PhotoGridActivity.EXTRA_CAN_BE_SUB_TYPE_CHANGED, source.getBooleanExtra(EXTRA_CAN_BE_SUB_TYPE_CHANGED, true));
        }
        return intent;
    }

    private static void copyString(Intent source, Intent target, String from, String to) {
        // A value already under the photo grid key wins: if the source carries both keys, the
        // photo grid value stays and this screen's value is ignored.
        if (source.hasExtra(from) && !source.hasExtra(to)) {
            target.putExtra(to, source.getStringExtra(from));
        }
    }
}
