/*
 * Resolves a scanned code against active SKUs by querying the SKU table for rows with exactly that
 * code, and passes the code unchanged to the next result when none match. One match is reported at
 * once. Several matches open a single-choice dialog, and the picked row is reported. The cursor is
 * closed on every path: before delegating, after reading the single row, or when a dialog row or
 * the cancel button is pressed.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.DataProvider;

import java.util.UUID;

/**
 * Looks up a scanned code as the code of an active SKU and hands it on to the next result in the
 * chain when nothing matches. The result bundle carries the SKU id under RESULT_TYPE.
 */
public final class SkuCodeScanResult implements ScanResult {

    private static final long serialVersionUID = 1L;

    public static final String RESULT_TYPE = "cz.solmetro.sfa.ui.activity.SkuCodeScanResult.SkuId";

    /**
     * Receives the same activity, code and callback whenever no active SKU has the code.
     */
    private final ScanResult next;

    public SkuCodeScanResult(ScanResult next) {
        this.next = next;
    }

    @Override
    public void onScanned(final Activity context, final String code, final Procedure<Bundle> action) throws Exception {
        // The id is the first selected column, which is why rows are later read with getString(0).
        IClause[] clauses = new IClause[]{
                new ColumnClause("tblSku", "id"),
                new ColumnClause("tblSku", "name"),
                new ColumnClause("tblSku", "code"),
                new FromClause("tblSku"),
                new EqualFilter("tblSku", "state", EntityState.Active.getValue()),
                new EqualFilter("tblSku", "code", code)
        };

        final Cursor c = new DataProvider(clauses, null).load();
        if (c.getCount() == 0) {
            c.close();
            this.next.onScanned(context, code, action);
        } else if (c.getCount() > 1) {
            // Several SKUs share the code: the user picks one.
            ScreenUtils.showToast(context, context.getString(R.string.more_sku_code_found, code));

            ScannedSkuAdapter adapter = new ScannedSkuAdapter(context, c);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.select_scanned_sku);
            // -1 leaves no row preselected; the cursor must stay open until a choice is made
            // because the adapter reads its rows from it.
            builder.setSingleChoiceItems(adapter, -1, (dialog, index) -> {
                c.moveToPosition(index);
                try {
                    action.execute(new ScanResultArgs(RESULT_TYPE, UUID.fromString(c.getString(0))).asBundle());
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                    ScreenUtils.showToast(context, context.getString(R.string.unknown_error));
                }
                c.close();
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> c.close());
            builder.show();
        } else {
            c.moveToFirst();
            // The id is copied out first so the cursor can be closed before the callback runs.
            UUID skuId = UUID.fromString(c.getString(0));
            c.close();
            action.execute(new ScanResultArgs(RESULT_TYPE, skuId).asBundle());
        }
    }
}
