/*
 * Contract for a list of selectable items of an entity. It sets the entity with a custom filter
 * and optionally prebuilt adapter items, and builds the adapter for a context. It also refreshes
 * one item by UUID, selects a package, clears checked items, scrolls to a position, reads the
 * current adapter item and reports whether an adapter exists.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;

import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

import java.util.List;
import java.util.UUID;

public interface IListPresenceFragment<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> {
    void resetCustomFilterLayer();

    void ensureAdapter(Context context);

    void setEntity(ENTITY entity, SkuSelectCustomFilter filter, List<SkuSelectListAdapter.AdapterItem<ITEM>> adapterItems);

    void setEntity(ENTITY entity, SkuSelectCustomFilter filter);

    void refreshItem(UUID uuid);

    void selectPackage(SkuPackage packag);

    void resetItemChecked();

    void scrollToPosition(int position);

    SkuSelectListAdapter.AdapterItem<ITEM> getAdapterItem();

    boolean isAdapterAvailable();
}
