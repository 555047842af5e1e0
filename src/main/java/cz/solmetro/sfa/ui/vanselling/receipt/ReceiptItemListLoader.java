/*
 * Loads a receipt by id through the application's DAO and returns its active items; the base class
 * wraps the outcome in the EntityResult the fragment receives.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;

import java.sql.SQLException;
import java.util.UUID;

public class ReceiptItemListLoader extends ResultLoaderBase<EntityCollection<ReceiptItem>> {

    private final UUID _receiptId;

    public ReceiptItemListLoader(Context context, UUID receiptId) {
        super(context);

        // Only Receipt is registered as observed, not ReceiptItem.
        setObservedClasses(Receipt.class);
        _receiptId = receiptId;
    }

    @Override
    protected EntityCollection<ReceiptItem> loadInBackgroundSafe() throws SQLException {
        Receipt receipt = SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
        // Returns only the active items, not every item of the receipt.
        return receipt.getActiveItems();
    }
}
