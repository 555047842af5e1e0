/*
 * Hosts the business-case edit screen and turns a returned file into an attachment of the case.
 * feature builds the screen from the business case id carried in the launch intent.
 * onActivityResult takes the returned content URI, reads its display name and mime type, passes
 * its stream to ProbablyNewBlobArticle with the compression setting of the customer's area, then
 * saves a new Blob record owned by the case. ActivityIntent both writes the id into the launch
 * intent and reads it back, so the extra key is handled in one place.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.ProbablyNewBlobArticle;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.OrgUnitSettings;

import java.util.Date;
import java.util.UUID;

public class BusinessCaseEditActivity extends ControlActivityBase {

    /**
     * The business case id is read through a lambda, so the launch intent is consulted whenever
     * the feature asks for it rather than once here.
     */
    @Override
    protected Feature feature() throws Exception {
        return new BusinessCaseEditFeature(
                () -> this,
                this::bag,
                () -> new ActivityIntent(this.getIntent()).businessCaseId());
    }

    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent intent) {

        // Only request code 44 with RESULT_OK is handled here; every other result goes straight to
        // the superclass call at the end.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
            try {
                final UUID businessCaseId = new ActivityIntent(this.getIntent()).businessCaseId();
                // The business case becomes the blob's owner and supplies the customer's area for
                // the compression setting.
                final BusinessCase businessCase = SfaApp.getInstance().getDao(BusinessCase.class).load(businessCaseId);

                Uri uri = intent.getData();
                // A null projection returns all columns; only the display name and mime_type of
                // the first row are used, and an empty result saves nothing.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            final String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            // Splits only at the last dot: "report.v2.pdf" gives "report.v2" and
                            // "pdf". A name without a dot gives one part, and the unique name
                            // is then built without an extension.
                            final String[] fileSplitted = fileName.split("\\.(?=[^\\.]+$)");
                            final String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));

                            Blob blob = new Blob(businessCase);
                            blob.setType(
                                    SfaApp.getInstance().getDao(BlobType.class)
                                            .load(UUID.fromString("1854eb64-41a8-4412-955c-3714602c99f5")));
                            // The random id is set before the unique name because the name embeds
                            // it, e.g. "report.v2.pdf" with id X is stored as "report.v2_X.pdf",
                            // while the original name is kept as given.
                            blob.setId(UUID.randomUUID());
                            blob.setUniqueName(fileSplitted[0] + "_" + blob.getId().toString() + (fileSplitted.length > 1 ? "." + fileSplitted[1] : ""));
                            blob.setOriginalName(fileName);
                            blob.setState(EntityState.Active);
                            blob.setDateCreated(new Date());
                            blob.setSyncState(Blob.SyncState.New);
                            blob.setDescription("");
                            blob.setContentType(mimeType);

                            (new ProbablyNewBlobArticle(
                                    () -> this,
                                    blob.getUniqueName(), mimeType, OrgUnitSettings.getPhotoCompression(businessCase.getCustomer().getAreaId())))
                                    .save(getContentResolver().openInputStream(uri));

                            // The file content is written first, so if writing fails the Blob
                            // record is not saved and the error reaches the handler below.
                            SfaApp.getInstance().getDao(Blob.class).save(blob);
                        }
                    } catch (Throwable e) {
                        // Closes the cursor and rethrows so the outer handler still logs the error
                        // and shows the toast.
                        cursor.close();
                        throw e;
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                // Any failure is logged and reported with the file_load_error toast, and the
                // superclass is still called afterwards.
                LogMessage.logException(ex);
                ScreenUtils.showToast(this, R.string.file_load_error);
            }
        }

        // always call super's method
        super.onActivityResult(requestCode, resultCode, intent);
    }


    public final static class ActivityIntent implements IntentEx {

        public ActivityIntent(final Context context, UUID businessCaseId) {
            this(new Intent(context, BusinessCaseEditActivity.class));

            this.intent.putExtra(EXTRA_BUSINESS_CASE_ID, businessCaseId);
        }

        /**
         * Wraps an existing intent, as the activity does with getIntent(), to read the id back.
         */
        private ActivityIntent(final Intent intent) {
            this.intent = intent;
        }

        /**
         * Returns null when the intent carries no such extra.
         */
        public UUID businessCaseId() {
            return (UUID)this.intent.getSerializableExtra(EXTRA_BUSINESS_CASE_ID);
        }

        @Override
        public Intent asIntent() {
            return this.intent;
        }

        private final Intent intent;

        /**
         * The key is the full class path plus a suffix, so it is unlikely to clash with extras
         * from other code.
         */
        private static final String EXTRA_BUSINESS_CASE_ID
                = "cz.solmetro.sfa.ui.businesscase.BusinessCaseEditActivity.ActivityIntent.BusinessCaseId";
    }
}
