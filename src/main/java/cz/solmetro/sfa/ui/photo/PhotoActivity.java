/*
 * Edits a single image attachment (a blob) for an entity. The user can take the image with the
 * camera or pick an image file, and leaving the screen writes the blob record and its brand,
 * category and tag relations to the database. Callers build the launch intent with a createIntent
 * overload. onCreate reads those extras, checks whether a stored image already exists, fills the
 * spinners and then restores saved selections in updateControls. Images arrive in
 * onActivityResult, are stored under the blob's filename and set hasPhoto. hasPhoto drives the
 * floating button icon and action, and decides whether onBackPressed persists anything.
 */
package cz.solmetro.sfa.ui.photo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobRelation;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.filters.BlobRelationFilter;
import cz.solmetro.amber.filters.BlobSubTypeFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.io.ExternalTempRepository;
import cz.solmetro.amber.io.ProbablyNewBlobArticle;
import cz.solmetro.amber.io.StandardArticle;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Size;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.utils.BlobShortParcelable;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements MultiSpinnerListener so it can be passed as the listener for the three multi-select
 * spinners; the chosen items are read back from the spinners only when saving in onBackPressed.
 */
public class PhotoActivity extends FragmentActivityBase implements MultiSpinner.MultiSpinnerListener
{
    /**
     * Extra keys are written together by the first createIntent and read in onCreate and
     * updateControls; they are prefixed with the class path so they do not clash with other extras
     * in the same intent.
     */
    public static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.photo.PhotoActivity.Title";
    public static final String EXTRAS_BLOB = "cz.solmetro.sfa.ui.photo.PhotoActivity.Blob";
    public static final String EXTRAS_OBJECT_IDENTIFICATION = "cz.solmetro.sfa.ui.photo.PhotoActivity.ObjectIdentification";
    public static final String EXTRAS_CAN_CREATE_FROM_FILE = "cz.solmetro.sfa.ui.photo.PhotoActivity.CanCreateFromFile";
    /**
     * Both limits use -1 as "not given": onActivityResult replaces a resolution of zero or less,
     * and a quality below zero, with the organisation unit settings.
     */
    public static final String EXTRAS_PHOTO_MAX_RESOLUTION = "cz.solmetro.sfa.ui.photo.PhotoActivity.PhotoMaxResolution";
    public static final String EXTRAS_IMAGE_QUALITY = "cz.solmetro.sfa.ui.photo.PhotoActivity.ImageQuality";
    public static final int EXTRA_TAKE_PHOTO = 0;

    /**
     * Request codes tell the camera result apart from the file picker result in onActivityResult.
     */
    private static final int TAKE_PHOTO_CODE = 8;
    private static final int FILE_SELECT_CODE = 7;

    /**
     * Describes the blob being edited; onCreate gives it a random blobUid when none is set, its
     * filename names the stored image, and onBackPressed copies its type, id and subtype into the
     * Blob record.
     */
    private BlobShortParcelable _blobShort;
    private ObjectIdentification _objectIdentification;
    private boolean _canCreateFromFile;
    private int _photoMaxResolution;
    private int _imageQuality;

    /**
     * Becomes true when a stored image already exists at start or after a capture or pick is
     * saved; it switches the floating button between capture and confirm and gates saving in
     * onBackPressed.
     */
    private boolean hasPhoto = false;

    private EditText txtComment;
    private ImageView imgPhoto;
    private TextView txtPhoto;
    private FloatingActionButton addFromCamera;

    private Spinner spSubType;
    private MultiSpinner spBrand;
    private MultiSpinner spCategory;
    private MultiSpinner spEntityTags;

    private SimpleEntityAdapter<BlobSubType> _subTypeAdapter;
    private TabHost _tabHost;

    /**
     * Every other overload delegates here, so this is the only place the extras are packed; the
     * title may be null, and updateControls then uses the default photo title.
     */
    public static Intent createIntent(Context context, ObjectIdentification objectIdentification, BlobShortParcelable blobShort, String title, boolean canCreateFromFile, int photoMaxResolution, int imageQuality) {
        Bundle b = new Bundle();
        b.putString(PhotoActivity.EXTRAS_TITLE, title);
        b.putParcelable(PhotoActivity.EXTRAS_BLOB, blobShort);
        b.putParcelable(PhotoActivity.EXTRAS_OBJECT_IDENTIFICATION, objectIdentification);
        b.putBoolean(PhotoActivity.EXTRAS_CAN_CREATE_FROM_FILE, canCreateFromFile);
        b.putInt(PhotoActivity.EXTRAS_PHOTO_MAX_RESOLUTION, photoMaxResolution);
        b.putInt(PhotoActivity.EXTRAS_IMAGE_QUALITY, imageQuality);
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtras(b);

        return intent;
    }

    /**
     * Wraps an existing Blob and passes -1 for both limits, so stored images use the organisation
     * unit resolution and compression.
     */
    public static Intent createIntent(Context context, ObjectIdentification objectIdentification, Blob blob, String title, boolean canBeSubTypeChanged, boolean canCreateFromFile) {
        BlobShortParcelable blobShort = BlobShortParcelable.createFromBlob(blob, canBeSubTypeChanged);
        return PhotoActivity.createIntent(context, objectIdentification, blobShort, title, canCreateFromFile, -1, -1);
    }

    /**
     * Starts a new, empty blob description; with a null customer the recommended file name is
     * passed as an empty string.
     */
    public static Intent createIntent(Context context, ObjectIdentification objectIdentification, UUID blobUid, String title, UUID blobSubTypeUid, boolean canBeSubTypeChanged, boolean canCreateFromFile, Customer customer) {
        BlobShortParcelable blobShort = BlobShortParcelable.createEmpty(blobUid, blobSubTypeUid, canBeSubTypeChanged, customer != null ? customer.getRecommendedFileName() : "");
        return PhotoActivity.createIntent(context, objectIdentification, blobShort, title, canCreateFromFile, -1, -1);
    }

    /**
     * Same as the previous overload but with explicit limits, which still fall back to the
     * settings when they are -1.
     */
    public static Intent createIntent(Context context, ObjectIdentification objectIdentification, UUID blobUid, String title, UUID blobSubTypeUid, boolean canBeSubTypeChanged, boolean canCreateFromFile, Customer customer, int photoMaxResolution, int imageQuality) {
        BlobShortParcelable blobShort = BlobShortParcelable.createEmpty(blobUid, blobSubTypeUid, canBeSubTypeChanged, customer != null ? customer.getRecommendedFileName() : "");
        return PhotoActivity.createIntent(context, objectIdentification, blobShort, title, canCreateFromFile, photoMaxResolution, imageQuality);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed on entry even though the comment field is editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.photo_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tabs are built only when the layout contains a tab host; setup() has to run before
        // addTab on a TabHost that is not hosted by a TabActivity.
        _tabHost = (TabHost)findViewById(R.id.tab_host);
        if(_tabHost != null) {
            _tabHost.setup();

            _tabHost.addTab(_tabHost.newTabSpec("tab_photo")
                    .setIndicator(getString(R.string.photo))
                    .setContent(R.id.pnlPhoto));
            _tabHost.addTab(_tabHost.newTabSpec("tab_assignment")
                    .setIndicator(getString(R.string.assignment))
                    .setContent(R.id.pnlAssignment));
            _tabHost.setCurrentTab(0);
        }

        txtComment = (EditText) findViewById(R.id.txtComment);
        imgPhoto = (ImageView) findViewById(R.id.photo);
        txtPhoto = (TextView) findViewById(R.id.txtPhoto);
        addFromCamera = (FloatingActionButton) findViewById(R.id.fab);

        spSubType = (Spinner) findViewById(R.id.spSubType);
        spBrand = (MultiSpinner) findViewById(R.id.spBrand);
        spCategory = (MultiSpinner) findViewById(R.id.spCategory);
        spEntityTags = (MultiSpinner) findViewById(R.id.spEntityTags);

        // The blob extra is required: _blobShort is dereferenced right after. The -1 defaults mean
        // that the settings fall back as for createIntent.
        _blobShort = this.getIntent().getParcelableExtra(PhotoActivity.EXTRAS_BLOB);
        _objectIdentification = this.getIntent().getParcelableExtra(PhotoActivity.EXTRAS_OBJECT_IDENTIFICATION);
        _canCreateFromFile = this.getIntent().getBooleanExtra(PhotoActivity.EXTRAS_CAN_CREATE_FROM_FILE, false);
        _photoMaxResolution = this.getIntent().getIntExtra(PhotoActivity.EXTRAS_PHOTO_MAX_RESOLUTION, -1);
        _imageQuality = this.getIntent().getIntExtra(PhotoActivity.EXTRAS_IMAGE_QUALITY, -1);

        // A missing blobUid marks a new blob and gets a fresh random id. Otherwise the stored file
        // named by _blobShort.filename is checked, and a failure during that check is logged and
        // rethrown, which aborts creation.
        if(_blobShort.blobUid == null) {
            _blobShort.blobUid = UUID.randomUUID();
        } else {
            try {
                BlobArticle blobArticle = new BlobArticle(() -> this, (Text) () -> _blobShort.filename);

                if (blobArticle.exists()) {
                    hasPhoto = true;
                }
            } catch (Exception e) {
                LogMessage.logException(e);
                throw new RuntimeException(e);
            }
        }

        // Without an image the button starts a capture; once an image exists it acts as confirm
        // and runs onBackPressed, which saves and closes.
        addFromCamera.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(!hasPhoto){
                    takePhoto();
                }else{
                    PhotoActivity.this.onBackPressed();
                }
            }
        });

        // Order matters: loadSubTypes creates _subTypeAdapter and the spinners receive their items
        // before updateControls selects entries in them.
        this.loadSubTypes();
        this.loadEntityTags();
        this.loadBrands();
        this.loadCategories();
        this.updateControls();

        // When an image is missing and file picking is not allowed, the camera is the only source,
        // so it opens at once.
        if(!hasPhoto && !_canCreateFromFile){
            takePhoto();
        }
    }

    /**
     * Without camera permission this only requests it and returns; the camera is not started in
     * that call.
     */
    private void takePhoto(){
        if(PermissionUtils.checkCameraPermission(this) == false) {
            requestPermissions(new String[]{ Manifest.permission.CAMERA }, PermissionUtils.PERMISSIONS_REQUEST_CAMERA);
        }
        else {
            try{

                // The camera writes to the fixed temp file from getTempFile, and onActivityResult
                // reads that same location back.
                CameraUtils.startPhotoActivity(PhotoActivity.this, getTempFile().uri(), TAKE_PHOTO_CODE, -1);
            }catch (Exception e){
                LogMessage.logException(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Each call makes a new handle to the same name, Photo.jpg, in the external temp repository,
     * so capture and result handling agree on the path; any failure is logged and rethrown
     * unchecked.
     */
    private StandardArticle getTempFile(){
        try {
            return new StandardArticle(new ExternalTempRepository(() -> this), "Photo.jpg");
        } catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the name stored on the Blob record; with no filename it builds one from the uid, e.g.
     * uid 0f3a…-…-… gives "Photo0f3a…-…-….jpg". Image storage itself uses _blobShort.filename
     * directly.
     */
    private String getFilenameString() {
        if (_blobShort.filename == null) {
            return "Photo" + _blobShort.blobUid.toString() + ".jpg";
        } else {
            return _blobShort.filename;
        }
    }

    /**
     * Shows the stored image, or clears the view and shows the placeholder text when none exists.
     * OutOfMemoryError is caught in its own clause because it is an Error, not an Exception, and
     * decoding a large image can raise it.
     */
    private void refreshPhotoView() {
        try
        {
            BlobArticle blobArticle = new BlobArticle(() -> this, (Text) () -> _blobShort.filename);
            if(!blobArticle.exists()){
                imgPhoto.setImageResource(android.R.color.transparent);
                txtPhoto.setVisibility(View.VISIBLE);
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(blobArticle.get());
            imgPhoto.setImageBitmap(bitmap);
            txtPhoto.setVisibility(View.INVISIBLE);

            // The icon only changes once an image is on screen, so the button shows confirm
            // exactly when pressing it would save.
            if(hasPhoto){
                addFromCamera.setImageResource(R.drawable.ic_check);
            }else {
                addFromCamera.setImageResource(R.drawable.ic_shutter_white);
            }
        }
        catch (Exception e) {
            LogMessage.logException(e);
        }
        catch (OutOfMemoryError e) {
            ScreenUtils.showToast(this, "OutOfMemoryError - Failed to load image data");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing, including hasPhoto.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case TAKE_PHOTO_CODE: {
                StandardArticle tempFile = getTempFile();

                try {
                    // If the camera wrote no temp file, the result is ignored.
                    if (!tempFile.exists())
                        return;

                    // Non-positive resolution and negative quality come from the organisation unit
                    // settings of the first area returned for the current user; a quality of 0 is
                    // kept because only values below zero fall back.
                    int photoMaxResolution = PhotoActivity.this._photoMaxResolution;
                    if (photoMaxResolution <= 0) {
                        photoMaxResolution = OrgUnitSettings.getPhotoMaxResolution((new ListOf<>(new AreasForCurrentUser()).get(0)).getId());
                    }
                    int imageQuality = PhotoActivity.this._imageQuality;
                    if (imageQuality < 0) {
                        imageQuality = OrgUnitSettings.getPhotoCompression((new ListOf<>(new AreasForCurrentUser()).get(0)).getId());
                    }

                    // The size passed is square, with both sides set to the limit, e.g. a limit of
                    // 1600 gives Size(1600, 1600); the content type is taken from the temp file's
                    // URI.
                    ProbablyNewBlobArticle blob = new ProbablyNewBlobArticle(() -> this, _blobShort.filename, this.getContentResolver().getType(tempFile.uri()), new Size(photoMaxResolution, photoMaxResolution), imageQuality);
                    blob.save(tempFile.get());
                    // The temp file is deleted only after the save succeeds. Any exception returns
                    // from this branch without refreshing the view and without setting hasPhoto.
                    tempFile.delete();

                    hasPhoto = true;
                } catch (Exception e) {
                    return;
                }

                refreshPhotoView();
            }
            break;

            // A picked file uses the same limit fallback as the camera branch, but the image is
            // read from the returned content URI rather than a temp file.
            case FILE_SELECT_CODE: {
                try {
                    Uri uri = data.getData();

                    int photoMaxResolution = PhotoActivity.this._photoMaxResolution;
                    if (photoMaxResolution <= 0) {
                        photoMaxResolution = OrgUnitSettings.getPhotoMaxResolution((new ListOf<>(new AreasForCurrentUser()).get(0)).getId());
                    }
                    int imageQuality = PhotoActivity.this._imageQuality;
                    if (imageQuality < 0) {
                        imageQuality = OrgUnitSettings.getPhotoCompression((new ListOf<>(new AreasForCurrentUser()).get(0)).getId());
                    }

                    ProbablyNewBlobArticle blob = new ProbablyNewBlobArticle(() -> this, _blobShort.filename, this.getContentResolver().getType(uri), new Size(photoMaxResolution, photoMaxResolution), imageQuality);
                    InputStream is = this.getContentResolver().openInputStream(uri);
                    blob.save(is);
                } catch (Exception e) {
                    // Load or save failures are logged and reported with a toast, and hasPhoto
                    // stays unchanged.
                    LogMessage.logException(e);
                    ScreenUtils.showToast(this, cz.solmetro.sfa.R.string.file_load_error);
                    return;
                }

                hasPhoto = true;
                this.refreshPhotoView();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saving happens only when an image exists; without one the activity just closes with
        // RESULT_OK.
        if (hasPhoto) { // ulozime ji do DB
            if (_blobShort == null)
                return;

            // A Blob stored under the object identification id is used if found. Otherwise the
            // entity is loaded through the DAO chosen by the identification tag and wrapped in a
            // new Blob.
            Blob blob = getDao(Blob.class).load(_objectIdentification.getId()); //zobrazeny blob zjistim z DB
            if (blob == null) {
                blob = new Blob(getDao(_objectIdentification.getTag()).load(_objectIdentification.getId()));
            }

            // Type, state, id and content type are set only while the record is NEW; an existing
            // blob keeps them.
            if (blob.getDataState().equals(SfaEntity.DataState.NEW)) {
                blob.setType(SfaApp.getInstance().getDao(BlobType.class).load(_blobShort.blobTypeUid));
                blob.setState(EntityState.Active);
                blob.setId(_blobShort.blobUid);
                blob.setContentType("image/jpeg");
            }

            // The null placeholder added in loadSubTypes yields no selected item, which clears the
            // subtype.
            if (spSubType.getSelectedItem() != null) {
                blob.setSubType((BlobSubType) spSubType.getSelectedItem());
            } else {
                blob.setSubType(null);
            }

            // These fields are overwritten on every save, so the creation date is reset to now and
            // the sync state to New even for an existing blob.
            blob.setDescription(txtComment.getText().toString());
            blob.setUniqueName(this.getFilenameString());
            blob.setOriginalName(this.getFilenameString());
            blob.setDateCreated(new Date());
            blob.setSyncState(Blob.SyncState.New);

            // Only SQLException is caught; it is logged with the blob type and filename, and the
            // activity still closes with RESULT_OK.
            try {
                blob.save();

                //finds all relations for actual blob
                BlobRelationFilter filter = new BlobRelationFilter(); //zjistim vsechny (podane) relations
                filter.blobId = blob.getId();
                List<BlobRelation> blobRelations = getDao(BlobRelation.class).getByFilter(filter);

                // deactivate all relations, the selected ones are reactivated below
                for (BlobRelation relation : blobRelations) {
                    relation.setState(EntityState.Inactive);
                    relation.save();
                }

                // Each selected brand reactivates every earlier relation with the same related
                // entity id, or gets a new relation if none matches. Matching compares ids only,
                // not entity types. Example: with stored relations to brand A and category C,
                // selecting brands A and B reactivates A, creates B and leaves C inactive unless
                // it is also selected below.
                for (SkuBrand selectedBrand : spBrand.<SkuBrand>getSelected()) { //vrati se nastavene navazane skubrands

                    boolean edited = false;
                    for (BlobRelation relation : blobRelations) //zacyklim se pres vsechny zjistene relace z DB
                    {
                        if (!relation.getRelatedEntityId().equals(selectedBrand.getId()))
                            continue; //preskocim dokud nenarazim na e.id z fronty

                        relation.setState(EntityState.Active);
                        relation.save();
                        edited = true;
                    }

                    if (!edited) { //jestli jsem se nezacyklil - automaticky vytvorim novou relaci
                        BlobRelation newRelation = new BlobRelation(blob, selectedBrand);
                        newRelation.save();
                    }
                }

                // Same reactivate-or-create step for categories; a category whose relation was
                // reactivated by the brand loop is saved again here.
                for (SkuCategory selectedCategory : spCategory.<SkuCategory>getSelected()) {
                    boolean edited = false;
                    for (BlobRelation relation : blobRelations) {
                        if (relation.getRelatedEntityId().equals(selectedCategory.getId())) {
                            relation.setState(EntityState.Active);
                            relation.save();
                            edited = true;
                        }
                    }
                    if (edited == false) {
                        BlobRelation newRelation = new BlobRelation(blob, selectedCategory);
                        newRelation.save();
                    }
                }

                // Same reactivate-or-create step for product entity tags.
                for (EntityTag selectedEntityTag : spEntityTags.<EntityTag>getSelected()) {
                    boolean edited = false;
                    for (BlobRelation relation : blobRelations) {
                        if (relation.getRelatedEntityId().equals(selectedEntityTag.getId())) {
                            relation.setState(EntityState.Active);
                            relation.save();
                            edited = true;
                        }
                    }
                    if (edited == false) {
                        BlobRelation newRelation = new BlobRelation(blob, selectedEntityTag);
                        newRelation.save();
                    }
                }

            } catch (SQLException e) {
                LogMessage.logError("Error while saving blob: " + e.getMessage() + " BlobTypeId: " + blob.getTypeId());
                LogMessage.logError("Error while saving blob Type: " + (blob.getType() == null ? "null" : blob.getType().getName()) + ", FileName: " + this.getFilenameString());
            }
        }

        // The caller gets RESULT_OK with its own launching intent whether or not anything was
        // saved.
        this.setResult(RESULT_OK, this.getIntent());
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // The file menu item follows the flag from the intent; onPrepareOptionsMenu runs before
        // the menu is shown, so the item is hidden when file picking is not allowed.
        menu.findItem(R.id.menu_item_create_from_file).setVisible(_canCreateFromFile);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_create_from_file) {
            // Asks for any image, starting from the folder in the preferences; CATEGORY_OPENABLE
            // limits results to URIs that can be opened as streams, which the FILE_SELECT_CODE
            // branch relies on.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()), "image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(intent, FILE_SELECT_CODE);
            } catch (ActivityNotFoundException e) {
                // Without an app able to handle the request, a toast is shown instead of a crash.
                ScreenUtils.showToast(this, cz.solmetro.sfa.R.string.no_file_manager_error);
            }
            return true;
        }
        // Other items are not handled here.
        return false;
    }

    /**
     * With subtype changes allowed, the spinner lists all active subtypes of the blob type, which
     * requires blobTypeUid to load because getId() is called on the result. Otherwise it lists
     * only the preset subtype, if any. An empty list gets one null entry, shown with the "not
     * assigned" text, and the spinner is disabled.
     */
    private void loadSubTypes() {
        BlobType blobType = SfaApp.getInstance().getDao(BlobType.class).load(_blobShort.blobTypeUid);
        List<BlobSubType> subTypes;
        if (_blobShort.canBeSubTypeChanged) {
            BlobSubTypeFilter subTypeFilter = new BlobSubTypeFilter();
            subTypeFilter.state = EntityState.Active;
            subTypeFilter.blobTypeId = blobType.getId();
            subTypes = SfaApp.getInstance().getDao(BlobSubType.class).getByFilter(subTypeFilter);
        } else {
            subTypes = new ArrayList<>();
            if (_blobShort.blobSubTypeUid != null) {
                subTypes.add(SfaApp.getInstance().getDao(BlobSubType.class).load(_blobShort.blobSubTypeUid));
            }
        }

        if (subTypes.size() == 0) {
            subTypes.add(0, null);
            spSubType.setEnabled(false);
        }

        _subTypeAdapter = Utils.createSimpleEntityAdapter(this, subTypes, new DefaultNameFormatter(R.string.not_assigned));
        spSubType.setAdapter(_subTypeAdapter);
    }

    private void loadEntityTags() {
        // Loads the product entity tags into their spinner through the shared helper, with this
        // activity as listener.
        CommonListAdapterUtils.loadEntityTags(this, CatalogContainer.EntityTagTypes.PRODUCT, spEntityTags, this);
    }

    private void loadBrands() {
        // Offers active brands sorted by name, with "not assigned" as the empty text.
        SkuBrandFilter skuBrandFilter = new SkuBrandFilter();
        skuBrandFilter.state = EntityState.Active;
        skuBrandFilter.sorting = SkuBrandFilter.getSortByName();
        EntityCollection<SkuBrand> skuBrands = new EntityCollection<SkuBrand>(SfaApp.getInstance().getDao(SkuBrand.class), skuBrandFilter);

        spBrand.setItems(skuBrands, getString(R.string.not_assigned), this);
    }

    private void loadCategories() {
        // Offers active categories sorted by position, then name.
        SkuCategoryFilter skCategoryFilter = new SkuCategoryFilter();
        skCategoryFilter.state = EntityState.Active;
        skCategoryFilter.sorting = SkuCategoryFilter.getSortByPositionName();
        EntityCollection<SkuCategory> skuCategories = new EntityCollection<SkuCategory>(SfaApp.getInstance().getDao(SkuCategory.class), skCategoryFilter);

        spCategory.setItems(skuCategories, getString(R.string.not_assigned), this);
    }

    /**
     * Restores the screen from _blobShort: title, comment, subtype, and the brands, categories and
     * tags that currently have active relations to this blob.
     */
    private void updateControls() {
        String title = this.getIntent().getStringExtra(PhotoActivity.EXTRAS_TITLE);
        setTitle(title == null ? getString(R.string.photo_shoot) : title);
        txtComment.setText(_blobShort.description);

        // The subtype is looked up again so the adapter can find its position among the loaded
        // entries.
        if (_blobShort.blobSubTypeUid != null) {
            BlobSubType subType = SfaApp.getInstance().getDao(BlobSubType.class).load(_blobShort.blobSubTypeUid);
            spSubType.setSelection(_subTypeAdapter.getPosition(subType, true));
        }

        // One filter is reused for three queries; only entityType changes between them, while blob
        // id and the Active state stay set.
        BlobRelationFilter blobRelationFilter = new BlobRelationFilter();
        blobRelationFilter.blobId = _blobShort.blobUid;
        blobRelationFilter.state = EntityState.Active;

        // A new instance is made only to read the server type name used by relations to brands.
        blobRelationFilter.entityType = new SkuBrand().getServerType();
        List<BlobRelation> blobRelations = this.getDao(BlobRelation.class).getByFilter(blobRelationFilter);
        List<SkuBrand> selectedBrands = new ArrayList<>();

        for (BlobRelation blobRelation : blobRelations) {
            SkuBrand brand = this.getDao(SkuBrand.class).load(blobRelation.getRelatedEntityId());
            selectedBrands.add(brand);
        }
        spBrand.setSelected(selectedBrands);

        blobRelationFilter.entityType = new SkuCategory().getServerType();
        blobRelations = this.getDao(BlobRelation.class).getByFilter(blobRelationFilter);
        List<SkuCategory> categories = new ArrayList<>();

        for (BlobRelation blobRelation : blobRelations) {
            SkuCategory category = this.getDao(SkuCategory.class).load(blobRelation.getRelatedEntityId());
            categories.add(category);
        }
        spCategory.setSelected(categories);

        blobRelationFilter.entityType = new EntityTag().getServerType();
        blobRelations = this.getDao(BlobRelation.class).getByFilter(blobRelationFilter);
        List<EntityTag> entityTags = new ArrayList<>();

        for (BlobRelation blobRelation : blobRelations) {
            EntityTag entityTag = this.getDao(EntityTag.class).load(blobRelation.getRelatedEntityId());
            entityTags.add(entityTag);
        }
        spEntityTags.setSelected(entityTags);

        // Runs last so that an existing image shows and the floating button icon matches hasPhoto.
        this.refreshPhotoView();
    }

    @Override
    public void onItemsSelected(boolean[] selected, int currentEntryForItem) {

    }
}
