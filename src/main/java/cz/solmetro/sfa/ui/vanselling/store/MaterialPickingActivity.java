/*
 * Empties the source store for the picking purpose. A new movement with the fixed material picking
 * reason is filled with every active store item at its full amount and listed. Rows are
 * highlighted when the stock cannot cover them. Confirming saves the movement and its items, sends
 * and finishes the movement, then opens an auto-printing job and closes with RESULT_OK. Nothing is
 * restored after recreation: each onCreate builds a fresh movement from current stock, and Back
 * cancels without asking.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.printing.vanselling.MaterialPickingPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;
import cz.solmetro.sfa.ui.storeactivity.ItemsForMovementListItemControl;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

/**
 * Activity that moves all active items of the source store by a material picking movement
 */
public class MaterialPickingActivity extends FragmentActivityBase {

    /**
     * onActivityResult checks for this code, but this class does not start any activity for a
     * result.
     */
    public static final int REQ_CODE_ITEMS_FOR_MOVEMENT = 1;

    private EnhancedListAdapter<SkuMovementItem> _adapter;

    private ListView list;
    private TextView description;
    private Button btnIssue;

    // Data
    private UUID _purposeId;
    private SkuMovement _movement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_flush_view);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        list = findViewById(R.id.list);
        list.setDrawSelectorOnTop(true);
        description = findViewById(R.id.description);
        btnIssue = findViewById(R.id.confirm);

        // Must run before the adapter below is built, because the row control and the highlight
        // function both read _movement.
        createMovement();

        btnIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MaterialPickingActivity.this)
                        .setTitle(R.string.material_picking)
                        .setMessage(R.string.material_picking_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int count) {
                                // The movement is saved first and then its item collection through
                                // its own save. Only after that are sending and finishing run.
                                getMovement().setDescription(description.getText().toString());
                                getDao(SkuMovement.class).save(getMovement());
                                getMovement().getItems().save();
                                try {
                                    getMovement().sendMovementToTarget();
                                    getMovement().finishAndProceedMovement(new Date());
                                    getMovement().preventUploadOfInvalidItems();

                                    startPrintActivity();

                                    MaterialPickingActivity.this.setResult(Activity.RESULT_OK);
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
        });

        // items without a source store item or with insufficient stock are highlighted red
        _adapter = new SimpleAdapter<>(new StandardListItemControl<>(
                new ItemsForMovementListItemControl(_movement),
                item -> {
                    // Uses the store item linked on the row. If there is none, it looks one up in
                    // the source store by the movement's purpose and the row's SKU.
                    SkuStoreItem sourceItem;

                    if (item.getSourceStoreItem() != null) {
                        sourceItem = item.getSourceStoreItem();
                    } else {
                        sourceItem = _movement.getSourceStore().getItems().get(_movement.getPurposeId(), item.getSkuId());
                    }

                    // A row is red when no store item exists or when its actual amount for this
                    // movement is below the row amount. For example, an actual amount of 5 against
                    // an amount of 8 is red, and 8 against 8 stays white.
                    if (sourceItem == null || sourceItem.getActualAmount(_movement).lessThan(item.getAmount())) {
                        return ContextCompat.getDrawable(this, R.color.ListRedLight);
                    }

                    return ContextCompat.getDrawable(this, R.color.ListWhite);
                }));
        // The adapter gets the movement's full item list, unfiltered.
        _adapter.setItems(_movement.getItems());
    }

    private void createMovement() {
        // The reason is fixed by catalog id; no intent extra is read.
        SkuMovementReason reason = SfaApp.getInstance().getDao(SkuMovementReason.class).load(CatalogContainer.SkuMovementReasons.MATERIAL_PICKING);
        _purposeId = reason.getPurposeId();

        //create the movement and fill it with all active items of the source store
        _movement = SkuMovement.createInstance(reason);
        // Each active store item for the purpose becomes a movement item with the item's whole
        // amount, so the movement moves all of that stock.
        for (SkuStoreItem storeItem : _movement.getSourceStore().getItems().getAllActive(_purposeId)) {
            _movement.addItem(storeItem).setAmount(storeItem.getAmount());
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        list.setAdapter(_adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_ITEMS_FOR_MOVEMENT) {
            // The id is read under the ItemForMovementSkuActivity key, and data must be present.
            // Only _movement is replaced; the adapter is not given new items.
            _movement = getDao(SkuMovement.class).load(UUID.fromString(data.getStringExtra("cz.solmetro.sfa.ui.storeactivity.ItemForMovementSkuActivity.SkuMovement")));
        } else {
            // propagate result
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Handles Android Back button by canceling the movement and returning correct response
     */
    @Override
    public void onBackPressed() {
        // Leaving is immediate. The movement is marked CANCELED and saved only when its data state
        // is LOADED; a freshly built, unsaved movement is simply dropped.
        if (_movement != null) {
            if (_movement.getDataState().equals(SfaEntity.DataState.LOADED)) {
                _movement.setState(SkuMovementState.CANCELED);
                getDao(SkuMovement.class).save(_movement);
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Handles action bar navigate up button
     */
    @Override
    public boolean onSupportNavigateUp() {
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
        // Nothing about the movement is stored, so a recreated activity starts over from the
        // store's current stock.
        super.onSaveInstanceState(outState);
    }

    private void startPrintActivity() {
        SkuMovement movement = getMovement();
        MaterialPickingPrintTemplate template = new MaterialPickingPrintTemplate(movement.getId());

        // The movement code is passed as a format argument to the title string.
        String title = getString(R.string.material_picking, movement.getCode());

        TemplatePrintingJob job = new TemplatePrintingJob.Builder(template)
                .setActivityTitle(title)
                .setAutoPrint(true)
                .build();

        startActivity(new PrintingActivity.IntentBuilder()
                .setContext(MaterialPickingActivity.this)
                .setPrintingJob(job)
                .build());
    }
}
