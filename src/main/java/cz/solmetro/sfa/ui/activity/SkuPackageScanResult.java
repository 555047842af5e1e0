/*
 * Looks up a scanned barcode among active SKU packages whose EAN equals the code and whose SKU is
 * also active, and reports a match as a bundle carrying the package id. With no match, the code is
 * handed unchanged to the next handler. With one match, the action runs at once. With several, the
 * user picks one from a single-choice dialog. That dialog's adapter and click callback share the
 * same cursor, which is closed only after the chosen row has been read.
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
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.DataProvider;

import java.util.UUID;

public final class SkuPackageScanResult implements ScanResult {

    private static final long serialVersionUID = 1L;

    /**
     * Type key paired with the package UUID in every ScanResultArgs this class produces.
     */
    public static final String RESULT_TYPE = "cz.solmetro.sfa.ui.activity.SkuPackageScanResult.SkuPackageId";

    private final ScanResult next;

    public SkuPackageScanResult(ScanResult next) {
        this.next = next;
    }

    @Override
    public void onScanned(final Activity context, final String code, final Procedure<Bundle> action) throws Exception {
        // Column order matters: the package id must stay column 0 because the result bundles read
        // it with getString(0), and the other columns go to the dialog adapter through the cursor.
        IClause[] clauses = new IClause[]{
                new ColumnClause("tblSkuPackage", "id"),
                new ColumnClause("tblSku", "name"),
                new ColumnClause("tblSku", "code"),
                new ColumnClause("tblSkuPackage", "ean"),
                new FromClause("tblSkuPackage"),
                new JoinClause("tblSku", "id", "tblSkuPackage", "sku_id"),
                new EqualFilter("tblSkuPackage", "state", EntityState.Active.getValue()),
                new EqualFilter("tblSkuPackage", "ean", code),
                new EqualFilter("tblSku", "state", EntityState.Active.getValue())
        };

        final Cursor c = new DataProvider(clauses, null).load();
        if (c.getCount() == 0) {
            // The fallback receives the raw scanned code, and the empty cursor is closed after
            // delegation.
            this.next.onScanned(context, code, action);
            c.close();
        } else if (c.getCount() > 1) {
            // The toast tells the user that the code matched more than one SKU before the chooser
            // opens.
            ScreenUtils.showToast(context, context.getString(R.string.more_sku_code_found, code));

            ScannedSkuPackageAdapter adapter = new ScannedSkuPackageAdapter(context, c);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.select_scanned_sku);
            // Nothing is preselected (-1), and index is the clicked row, so the cursor is moved
            // there before its id is read. Errors from the action or from UUID parsing are logged
            // and shown as a toast, and the dialog is still dismissed and the cursor closed.
            builder.setSingleChoiceItems(adapter, -1, (dialog, index) -> {
                c.moveToPosition(index);

                try {
                    action.execute(new ScanResultArgs(RESULT_TYPE, UUID.fromString(c.getString(0))).asBundle());
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                    ScreenUtils.showToast(context, context.getString(R.string.unknown_error));
                }
                dialog.dismiss();
                c.close();
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            // Single match: the action receives the package id straight away, without any dialog.
            action.execute(new ScanResultArgs(RESULT_TYPE, UUID.fromString(c.getString(0))).asBundle());
            c.close();
        }
    }
}
