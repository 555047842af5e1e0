/*
 * Fills one row of a movement item list for a single movement, which the control receives when it
 * is built. view inflates the row layout, and update binds the item's SKU and code to it. update
 * also binds the amount against stock and the reason and purpose, which are the same for the whole
 * movement. A null amount shows as zero. The stock figure appears only when a source store item is
 * found, either linked on the item itself or looked up in the movement's source store by purpose
 * and SKU.
 */
package cz.solmetro.sfa.ui.storeactivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuStoreItem;

/**
 * Row of an item to be moved: SKU name, code (with the inventory number of a particular item), the
 * amount to move against the amount still available in the source store, and the purpose.
 */
public class ItemsForMovementListItemControl implements ListItemControl<SkuMovementItem> {

    /**
     * Shared by every row. Purpose, reason, the source store lookup and the available amount all
     * come from this movement, never from the item.
     */
    private final SkuMovement _movement;

    public ItemsForMovementListItemControl(SkuMovement movement) {
        _movement = movement;
    }

    @Override
    public View view(ViewGroup parent) {
        // attachToRoot is false because the list adapter attaches the returned row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.movement_item_list_item, parent, false);
    }

    @Override
    public void update(View view, SkuMovementItem item, int position) {
        TextView name = view.findViewById(R.id.name);
        TextView code = view.findViewById(R.id.code);
        TextView amount = view.findViewById(R.id.amount);
        TextView purpose = view.findViewById(R.id.purpose);
        // date and reason are treated as optional views and checked for null below; purpose has no
        // such check.
        TextView date = view.findViewById(R.id.date);
        TextView reason = view.findViewById(R.id.reason);

        name.setText(item.getSku().getName());

        // The inventory number is appended only for particular items, e.g. "SKU1 / 42".
        if (item.getIsParticularItem() && item.getInventoryNumber() != null && !item.getInventoryNumber().isEmpty()) {
            code.setText(item.getSku().getCode() + " / " + item.getInventoryNumber());
        } else {
            code.setText(item.getSku().getCode());
        }

        // A null amount is shown as 0 rather than left blank.
        SfaDecimal toMove = item.getAmount() == null ? SfaDecimal.ZERO : item.getAmount();
        SkuStoreItem sourceItem = getSourceStoreItem(item);
        if (sourceItem != null) {
            // For example, "3 / 10" means 3 to move and 10 still available in the source store, as
            // computed for this movement.
            amount.setText(TextUtils.formatDecimal(toMove) + " / " + TextUtils.formatDecimal(sourceItem.getActualAmount(_movement)));
        } else {
            amount.setText(TextUtils.formatDecimal(toMove));
        }

        purpose.setText(_movement.getPurpose() == null ? "" : _movement.getPurpose().getName());
        if (date != null) {
            date.setVisibility(View.GONE);
        }
        if (reason != null) {
            reason.setText(_movement.getReason() == null ? "" : _movement.getReason().getName());
        }
    }

    /**
     * The linked source item, else the item of the same purpose and SKU in the source store.
     */
    private SkuStoreItem getSourceStoreItem(SkuMovementItem item) {
        if (item.getSourceStoreItem() != null) {
            return item.getSourceStoreItem();
        }
        if (_movement.getSourceStore() == null) {
            return null;
        }
        // The fallback lookup is keyed by the movement's purpose and the item's SKU, so stock of
        // the same SKU kept under another purpose is not considered.
        return _movement.getSourceStore().getItems().get(_movement.getPurposeId(), item.getSkuId());
    }
}
