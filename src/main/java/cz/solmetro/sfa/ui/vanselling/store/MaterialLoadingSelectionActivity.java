/*
 * Builds a van loading movement for the reason passed in the intent and lets the user fill it,
 * confirm it and print it. The picker, ItemForMaterialLoadingSkuActivity, gets only the movement
 * id. So the movement is saved before the picker starts, and the picker's result is read back from
 * the DAO and replaces _movement. Item edits go through a detail dialog, and onDismiss saves and
 * refreshes when it is closed. The description field is copied into the movement before every
 * save, because refreshItem writes the movement's description back into the field. Confirming
 * sends and finishes the movement, opens printing and closes with RESULT_OK. Leaving marks an
 * already stored movement as canceled.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.printing.vanselling.MaterialLoadingPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Activity that allows user to select sku items and amounts to load them into a van
 */
public class MaterialLoadingSelectionActivity extends FragmentActivityBase implements ItemForMaterialLoadingListAdapter.OnItemClickListener, IMasterContainer, DialogInterface.OnDismissListener {

    // Request codes
    public static final int REQ_CODE_ITEMS_FOR_MOVEMENT = 1;

    /**
     * Required extra holding the reason id as a string; onCreate parses it with UUID.fromString.
     */
    public static final String EXTRA_EMCO_SKU_MOVEMENT_REASON = "cz.solmetro.sfa.ui.storeactivity.MaterialLoadingSelectionActivity.Emco_SkuMovementReason";
    public static final String EXTRA_SKU_MOVEMENT = "cz.solmetro.sfa.ui.storeactivity.MaterialLoadingSelectionActivity.SkuMovement";
    public static final String EXTRA_SKU_MOVEMENT_UID = "cz.solmetro.sfa.ui.storeactivity.MaterialLoadingSelectionActivity.SkuMovementUid";

    private ItemForMaterialLoadingListAdapter _adapter;
    private boolean _isReadOnly;

    private ListView list;
    private TextView totalPrice;
    private TextView description;
    private Button addSku;
    private Button btnIssue;

    // Data
    private UUID _purposeId;
    /**
     * The movement being edited. onActivityResult swaps in a freshly loaded copy, so keep no other
     * references to the old one.
     */
    private SkuMovement _movement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_loading_activity);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        list = findViewById(R.id.list);
        totalPrice = findViewById(R.id.price_value);
        description = findViewById(R.id.description);
        addSku = findViewById(R.id.add_sku);
        btnIssue = findViewById(R.id.confirm);

        // Every new movement is built from this reason. Its purpose id decides which store items
        // the picker offers and which purpose the title names.
        SkuMovementReason reason = SfaApp.getInstance().getDao(SkuMovementReason.class).load(
                UUID.fromString(getIntent().getStringExtra(EXTRA_EMCO_SKU_MOVEMENT_REASON)));

        _purposeId = reason.getPurposeId();

        // On first creation a new, unsaved movement is made. After recreation the movement is
        // reloaded by the id stored in onSaveInstanceState. If it was never saved, that load finds
        // nothing and a new movement is built, so unsaved work is lost.
        if (savedInstanceState == null) { // create new instance of an object
            _movement = SkuMovement.createInstance(reason);
        } else {    // created object from saved instance
            UUID _movementId = (UUID) savedInstanceState.getSerializable("movementId");
            _movement = getDao(SkuMovement.class).load(_movementId);
            if (_movement == null) {
                _movement = SkuMovement.createInstance(reason);
            }
        }

        addSku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker cannot be opened without a reason, so the user gets a "reason is
                // required" toast instead.
                if (_movement.getReason() == null) {
                    Toast.makeText(
                            getBaseContext(),
                            getString(
                                    R.string.field_x_is_required,
                                    getString(R.string.reason)
                            ),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    // save movement
                    getMovement().setDescription(description.getText().toString());
                    // Saved here because the picker receives only the id and loads the movement
                    // itself.
                    getDao(SkuMovement.class).save(_movement);

                    Intent intent = new Intent(getBaseContext(), ItemForMaterialLoadingSkuActivity.class);
                    // onActivityResult reads the result back under this same key, so both places
                    // must use the same string.
                    intent.putExtra("cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.SkuMovement", _movement.getId().toString());
                    intent.putExtra("cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.PurposeUid", _purposeId.toString());
                    startActivityForResult(intent, REQ_CODE_ITEMS_FOR_MOVEMENT);
                }
            }
        });

        btnIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming needs at least one item. The count covers everything getItems
                // returns, not only the rows the list shows.
                if (getMovement().getItems().size() < 1) {
                    ScreenUtils.showToast(MaterialLoadingSelectionActivity.this, R.string.material_loading_no_items);
                } else {
                    new AlertDialog.Builder(MaterialLoadingSelectionActivity.this)
                            .setTitle(R.string.store_receiving)
                            .setMessage(R.string.material_loading_confirmation)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int count) {
                                    // Order matters: the movement is saved with the current
                                    // description before it is sent and finished with the current
                                    // date. preventUploadOfInvalidItems then runs, and printing
                                    // opens before this screen closes.
                                    getMovement().setDescription(description.getText().toString());
                                    getDao(SkuMovement.class).save(getMovement());
                                    try {
                                        getMovement().sendMovementToTarget();
                                        getMovement().finishAndProceedMovement(new Date());
                                        getMovement().preventUploadOfInvalidItems();
                                        startPrintActivity();
                                        MaterialLoadingSelectionActivity.this.setResult(Activity.RESULT_OK);
                                        finish();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    } catch (SfaException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, null).show();
                }
            }
        });
        // The adapter gets its click listener and is attached to the list in onPostCreate.
        _adapter = new ItemForMaterialLoadingListAdapter(getBaseContext(), _isReadOnly);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        _adapter.setOnItemClickListener(this);
        list.setAdapter(_adapter);
        // The first refresh fills the list and also sets the title, total price and description
        // through updateControls.
        refreshItem(null);
    }

    /**
     * Updates screen controls by current data object
     */
    private void updateControls() {
        // getPurpose runs a DAO load on each call, so the purpose is read fresh every time the
        // controls update.
        setTitle(_movement.getReason().getName() + " - " + getPurpose().getName());
        totalPrice.setText(TextUtils.formatPriceWithCurrency(_movement.getTotalPrice()));
        description.setText(getMovement().getDescription());
        if (_isReadOnly) {
            description.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_ITEMS_FOR_MOVEMENT) {
            // Runs for any result code and needs data that contains the movement id. The reloaded
            // movement holds the items the picker saved.
            _movement = getDao(SkuMovement.class).load(UUID.fromString(data.getStringExtra("cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.SkuMovement")));
            refreshItem(null);
        } else {
            // propagate result
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Handles Android Back button by confirming action and returning correct response
     */
    @Override
    public void onBackPressed() {
        // An empty movement is left without asking. It is marked CANCELED and saved only when its
        // data state is LOADED; in any other state it is not saved at all.
        if (getMovement().getItems().size() < 1) {
            if (getMovement().getDataState().equals(SfaEntity.DataState.LOADED)) {
                getMovement().setState(SkuMovementState.CANCELED);
                getDao(SkuMovement.class).save(getMovement());
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // With items present the user must confirm leaving. The same cancel rule then applies,
            // and the result is RESULT_CANCELED.
            new AlertDialog.Builder(MaterialLoadingSelectionActivity.this)
                    .setTitle(R.string.store_receiving)
                    .setMessage(R.string.material_loading_leave_confirmation)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (getMovement().getDataState().equals(SfaEntity.DataState.LOADED)) {
                                getMovement().setState(SkuMovementState.CANCELED);
                                getDao(SkuMovement.class).save(getMovement());
                            }
                            MaterialLoadingSelectionActivity.this.setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }).setNegativeButton(R.string.no, null).show();
        }
    }

    /**
     * Handles action bar navigate up button
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same confirmation and cancel logic as Back.
        onBackPressed();
        return true;
    }

    /**
     * Gets associated purpose from _purposeId
     *
     * @return {@link cz.solmetro.sfa.entities.SkuStoreItemPurpose}
     */
    public SkuStoreItemPurpose getPurpose() {
        return getDao(SkuStoreItemPurpose.class).load(_purposeId);
    }

    /**
     * Gets in progress object
     *
     * @return {@link SkuMovement} instance fo work on
     */
    public SkuMovement getMovement() {
        return _movement;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getMovement() != null) {
            // Only the id is kept. onCreate can restore the movement only if it was saved to the
            // database before this point.
            outState.putSerializable("movementId", getMovement().getId());
        }
    }

    /**
     * Reloads the list with all items of the movement that have a positive amount
     *
     * @param requeryId
     *            not used, the whole list is always refreshed
     */
    @Override
    public void refreshItem(UUID requeryId) {
        // The list shows only items with an amount above zero. Removed items stay in the movement
        // with amount zero, so they drop out here. For example, amounts 3, 0 and 2 give two rows.
        List<SkuMovementItem> items = new ArrayList<>();
        for (SkuMovementItem item : _movement.getItems()) {
            if (item.getAmount().moreThan(SfaDecimal.ZERO)) {
                items.add(item);
            }
        }
        _adapter.setItems(items);
        updateControls();
    }

    /**
     * Removes item from the {@link #_adapter} and underlying {@link #_movement} after confirmation
     */
    @Override
    public void onRemoveRequested(ItemForMaterialLoadingListAdapter adapter, int position) {
        // position indexes the adapter's filtered list, not the movement's full item list.
        final SkuMovementItem item = _adapter.getItem(position);
        new AlertDialog.Builder(this)
                .setTitle(item.getSku().getShortName())
                .setMessage(R.string.delete_confirmation)
                .setPositiveButton(R.string.delete_confirmation_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The item is not taken out of the movement. Its amount, prices and state
                        // are cleared, and the positive-amount filter in refreshItem then hides
                        // it.
                        item.setAmount(SfaDecimal.ZERO);
                        item.setPricePerUnit(null);
                        item.setTotalPrice(null);
                        item.setState(EntityState.Inactive);
                        // The typed description is copied in first; otherwise the refresh below
                        // would overwrite the field with the stored value.
                        getMovement().setDescription(description.getText().toString());
                        getDao(SkuMovement.class).save(_movement);
                        refreshItem(null);
                    }
                })
                .setNegativeButton(R.string.delete_confirmation_negative, null)
                .show();
    }

    /**
     * Shows the product detail or a dialog to edit the item's amount
     *
     * @param adapter {@link ItemForMaterialLoadingListAdapter}
     * @param position {@link Integer} ind of the item that is to be detailed
     */
    @Override
    public void onDetailRequested(ItemForMaterialLoadingListAdapter adapter, int position, boolean isInDeleteMode) {
        final SkuMovementItem item = _adapter.getItem(position);

        // In delete mode a tap only shows read-only product details: a dialog on tablets, or
        // DetailActivity with the SKU id and detail provider on phones. Otherwise the amount edit
        // dialog opens.
        if (isInDeleteMode) {
            if (TabletUtils.isTablet(this)) {
                ProductDetailDialog dialog = ProductDetailDialog.newInstance(null, item.getSku().getId());
                dialog.show(getSupportFragmentManager(), "detail");
            } else {
                Bundle args = new Bundle();
                args.putSerializable("id", item.getSkuId());
                args.putSerializable("detail", ProductsDetailFragmentProvider.class);

                Intent i = new Intent(this, DetailActivity.class);
                i.putExtras(args);
                startActivity(i);
            }
        } else {
            if (_movement.getReason() == null) {
                Toast.makeText(
                        getBaseContext(),
                        getString(
                                R.string.field_x_is_required,
                                getString(R.string.reason)
                        ),
                        Toast.LENGTH_LONG
                ).show();
            } else {
                // Saved before the dialog opens because the dialog gets the movement. Changes it
                // makes are picked up by onDismiss.
                getDao(SkuMovement.class).save(_movement);
                ItemForMaterialLoadingSkuDetailFragment.newInstance(new ItemForMaterialLoadingAdapter.AdapterItem(item.getSkuId(), item), _movement)
                        .show(getSupportFragmentManager(), "editDetail");
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs when a dialog reports its dismissal to this activity. It stores the description and
        // movement, then redraws the list and totals.
        getMovement().setDescription(description.getText().toString());
        getDao(SkuMovement.class).save(_movement);
        refreshItem(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void filter(Object filterValue) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetFilter() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getFragmentObject(Class<? extends Fragment> section) {
        // There are no sections here, so every section gets null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFragmentObject(Class<? extends Fragment> section, Object argument) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(UUID dataId) {

    }

    /**
     * The print template gets only the movement id, so the movement must be saved and finished
     * before this runs; the confirm handler calls it after finishing. The movement code is passed
     * as a format argument to the title string.
     */
    private void startPrintActivity() {
        SkuMovement movement = getMovement();
        MaterialLoadingPrintTemplate template = new MaterialLoadingPrintTemplate(movement.getId());

        String title = getString(R.string.store_receiving, movement.getCode());

        TemplatePrintingJob job = new TemplatePrintingJob.Builder(template)
                .setActivityTitle(title)
                .build();

        startActivity(new PrintingActivity.IntentBuilder()
                .setContext(MaterialLoadingSelectionActivity.this)
                .setPrintingJob(job)
                .build());
    }
}
