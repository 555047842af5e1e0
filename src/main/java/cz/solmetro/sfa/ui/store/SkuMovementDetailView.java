/*
 * Builds in code a vertical layout of "label: value" lines for a movement, followed by a list of
 * its items. Each line is a TextView that addLine makes from a string resource and a value. The
 * items list uses SkuMovementItemListAdapter, which is given the source store id.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.formatters.DateTimeFormatter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuStore;

/**
 * Read-only summary of one SKU movement for a confirmation dialog: reason, stores, date and
 * description, then the moved items (SkuMovementItemListAdapter rows).
 */
public class SkuMovementDetailView extends LinearLayout {

    public SkuMovementDetailView(Context context, SkuMovement skuMovement) {
        super(context);

        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.PaddingSmall);
        setPadding(padding, padding, padding, padding);

        // A movement without a reason shows an empty value after its label.
        addLine(context, R.string.reason, skuMovement.getReason() == null ? "" : skuMovement.getReason().getName());
        addLine(context, R.string.from, storeName(skuMovement.getSourceStore()));
        addLine(context, R.string.to, storeName(skuMovement.getTargetStore()));
        addLine(context, R.string.date, new DateTimeFormatter("").format(context, skuMovement.getStartDateTime()));
        // The description line is left out when it is null or empty, unlike the other lines, which
        // always appear.
        if (skuMovement.getDescription() != null && !skuMovement.getDescription().isEmpty()) {
            addLine(context, R.string.description, skuMovement.getDescription());
        }

        SkuMovementItemListAdapter adapter = new SkuMovementItemListAdapter(context);
        adapter.setSourceStoreId(skuMovement.getSourceStoreId());
        adapter.setItems(skuMovement.getItems());

        ListView items = new ListView(context);
        items.setAdapter(adapter);
        addView(items, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addLine(Context context, int labelResId, String value) {
        TextView line = new TextView(context);
        // A null value prints as empty text, giving for example "Reason: ".
        line.setText(context.getString(labelResId) + ": " + (value == null ? "" : value));
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static String storeName(SkuStore store) {
        // A missing store prints as "-", so an absent source or target still gets a visible line.
        return store == null ? "-" : store.getName();
    }
}
