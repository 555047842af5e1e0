/*
 * Hosts the detail screen for one promo action instance, identified by the id carried in the
 * launching intent. onCreate checks and reads the extras, adds PromoActionInstanceDetailFragment
 * to pnlContainer on first creation, and shows the photo and delete toolbar items only in an
 * editable mode. The activity provides the instance and the edit mode to its fragments; the
 * instance is reloaded from the DAO on each request instead of being kept. Leaving by back saves
 * through the wrapped fragment, and delete asks for confirmation before deactivating through the
 * same fragment. IntentBuilder produces the intent with the extras this activity reads.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceProvider;
import cz.solmetro.sfa.ui.photo.PhotoActivity;

import java.util.UUID;

public class PromoActionInstanceDetailActivity extends FragmentActivityBase
        implements
        IPromoActionInstanceProvider,
        IPromoActionInstanceEditModeProvider, ConfirmationDialogFragment.Listener, View.OnClickListener {

    /**
     * Holds the instance id as a UUID string; onCreate fails without it.
     */
    public static final String EXTRA_PROMO_ACTION_INSTANCE_ID = "cz.solmetro.sfa.ui.promoaction.PromoActionInstanceDetailActivity.PromoActionInstanceId";
    /**
     * Holds the name of a PromoActionInstanceEditMode constant and is optional.
     */
    public static final String EXTRA_MODE = "cz.solmetro.sfa.ui.promoaction.PromoActionInstanceDetailActivity.Mode";

    @IView View itemTakePhoto;
    @IView View itemDeletePromoActionInstance;

    /**
     * Parsed once in onCreate; every DAO load of the instance uses this id.
     */
    private UUID _promoActionInstanceId;
    /**
     * Stays READ_ONLY when the intent carries no mode extra.
     */
    private PromoActionInstanceEditMode _editMode = PromoActionInstanceEditMode.READ_ONLY;

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_detail_activity;
    }

    /**
     * Order matters. Extras are checked before parsing, and the mode is resolved before
     * refreshToolbar reads it. On recreation the fragment manager restores the detail fragment, so
     * adding it again would stack a second copy in pnlContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.checkIntentExtras();
        this.resolveFieldsFromIntent();

        if (savedInstanceState == null) {
            this.initializeLayout();
        }
        this.refreshToolbar();
        itemTakePhoto.setOnClickListener(this);
        itemDeletePromoActionInstance.setOnClickListener(this);
        this.setTitle(getActivityTitle());
    }

    @Override
    public void onClick(View v) {
        // The back item saves before finishing, the same as the hardware back button.
        if (v.getId() == R.id.itemBack) {
            this.saveData();
            this.finish();
        } else if (v.getId() == R.id.itemTakePhoto) {
            this.onTakePhotoClick();
        } else if (v.getId() == R.id.itemDeletePromoActionInstance) {
            // Nothing is deleted here; the deletion runs only in onPositiveClick, after the user
            // confirms.
            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newDeleteRecordDialogInstance(null, null, null, getActivityTitle());
            dialog.show(getSupportFragmentManager(), "ConfirmationDialog");
        }
    }

    @Override
    public void onBackPressed() {
        this.saveData();
        super.onBackPressed();
    }

    /**
     * Each call is a fresh DAO load by id, so callers see the stored state rather than an object
     * held in memory.
     */
    @Override
    public PromoActionInstance getPromoActionInstance() {
        return this.getDao(PromoActionInstance.class).load(this._promoActionInstanceId);
    }

    @Override
    public PromoActionInstanceEditMode getPromoActionInstanceEditMode() {
        return this._editMode;
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID referenceId, Integer token) {

    }

    /**
     * The wrapped fragment deactivates and saves the instance. The activity then closes whether or
     * not that save succeeded.
     */
    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID referenceId, Integer token) {
        this.getWrappedFragment().onDelete();
        this.finish();
    }

    /**
     * Without this check, the null string would make UUID.fromString fail with a less useful
     * error.
     */
    private void checkIntentExtras() {
        if (!this.getIntent().hasExtra(PromoActionInstanceDetailActivity.EXTRA_PROMO_ACTION_INSTANCE_ID)) {
            throw new IllegalArgumentException("Intent must contain EXTRA_PROMO_ACTION_INSTANCE_ID");
        }
    }

    /**
     * Builds the localized check string, followed by a space and the promo action name. When no
     * promo action is linked, only the check string is returned.
     */
    private String getActivityTitle() {
        StringBuilderEx builder = new StringBuilderEx(this);
        builder.appendCtx(R.string.check);
        if (this.getPromoActionInstance().getPromoAction() != null) {
            builder.append(" ");
            builder.append(this.getPromoActionInstance().getPromoAction().getName());
        }
        return builder.toString();
    }

    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant. When the extra
     * is absent, the READ_ONLY default is kept.
     */
    private void resolveFieldsFromIntent() {
        this._promoActionInstanceId = UUID.fromString(this.getIntent().getStringExtra(PromoActionInstanceDetailActivity.EXTRA_PROMO_ACTION_INSTANCE_ID));

        if (this.getIntent().hasExtra(PromoActionInstanceDetailActivity.EXTRA_MODE)) {
            this._editMode = PromoActionInstanceEditMode.valueOf(this.getIntent().getStringExtra(PromoActionInstanceDetailActivity.EXTRA_MODE));
        }
    }

    private void initializeLayout() {
        PromoActionInstanceDetailFragment detailFragment = PromoActionInstanceDetailFragment.newInstance();
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.pnlContainer, detailFragment)
                .commit();
    }

    /**
     * In read-only mode both actions are GONE, so they take no toolbar space.
     */
    private void refreshToolbar() {
        this.itemDeletePromoActionInstance.setVisibility(this._editMode.isEditable() ? View.VISIBLE : View.GONE);
        this.itemTakePhoto.setVisibility(this._editMode.isEditable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Delegates to the fragment, which persists only when its own edit mode is editable.
     */
    private void saveData() {
        this.getWrappedFragment().onSave();
    }

    /**
     * The cast assumes pnlContainer holds the detail fragment. When nothing is attached, null
     * passes through the cast.
     */
    private PromoActionInstanceDetailFragment getWrappedFragment() {
        return (PromoActionInstanceDetailFragment) this.getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
    }

    /**
     * Creating photos from a file depends on a permission checked against the area of the
     * instance's activity. Request code 0 is the one onActivityResult reacts to.
     */
    private void onTakePhotoClick() {
        boolean canCreateFromFile = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, this.getPromoActionInstance().getActivity().getAreaId());
        Intent photoIntent = PhotoActivity.createIntent(this, new ObjectIdentification(null, this.getPromoActionInstance().getId(), this.getPromoActionInstance().getServerType(), null), CatalogContainer.BlobTypes.PROMO_ACTION_INSTANCE_BLOB_TYPE, null, null, true, canCreateFromFile, this.getPromoActionInstance().getCustomer());
        this.startActivityForResult(photoIntent, 0);
    }

    /**
     * Only the photo request (code 0) triggers a refresh, since new photos can change the validity
     * state the menu shows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                this.updateDetailFragment();
                break;
        }
    }

    /**
     * The instanceof test covers both an empty container and a different fragment type, so the
     * call is skipped in either case.
     */
    public void updateDetailFragment() {
        if (this.getSupportFragmentManager().findFragmentById(R.id.pnlContainer) instanceof PromoActionInstanceDetailFragment) {
            ((PromoActionInstanceDetailFragment) this.getSupportFragmentManager().findFragmentById(R.id.pnlContainer)).updateMenu();
        }
    }

    /**
     * setPromoActionInstance and setMode must both be called before build; otherwise build throws
     * NullPointerException when reading the id or the mode name.
     */
    public static class IntentBuilder {
        private Context _context;
        private PromoActionInstance _promoActionInstance;
        private PromoActionInstanceEditMode _mode;

        public IntentBuilder() {
        }

        public IntentBuilder setContext(Context context) {
            this._context = context;
            return this;
        }

        public IntentBuilder setPromoActionInstance(PromoActionInstance promoActionInstance) {
            this._promoActionInstance = promoActionInstance;
            return this;
        }

        public IntentBuilder setMode(PromoActionInstanceEditMode value) {
            this._mode = value;
            return this;
        }

        /**
         * The mode extra is always written, so intents from this builder never fall back to the
         * activity's READ_ONLY default.
         */
        public Intent build() {
            Intent intent = new Intent(this._context, PromoActionInstanceDetailActivity.class);

            intent.putExtra(PromoActionInstanceDetailActivity.EXTRA_PROMO_ACTION_INSTANCE_ID, this._promoActionInstance.getId().toString());
            intent.putExtra(PromoActionInstanceDetailActivity.EXTRA_MODE, this._mode.name());

            return intent;
        }
    }
}
