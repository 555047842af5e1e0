/*
 * Backs the SKU picker list. The row control is chosen once from the organisation unit's SKU list
 * layout setting, and setSecondaryPlacement fills the rows. That method queries SKU list items
 * through DataProvider using the given filter, forced to active sale SKUs. It then drops every SKU
 * already linked to the instance by an active SecondaryPlacementInstanceSku and notifies the list.
 * Row views are reused and refreshed by the same control for each position.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateAsBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.data.SkuListItem;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceSkuFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.products.ProductNameListItemControl;
import cz.solmetro.sfa.ui.products.SkuListItemLayout;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.sql.SQLException;

public class SecondaryPlacementSkuListAdapter extends BaseAdapter {

    private final ListItemControl<SkuListItem> control;
    /**
     * Null until setSecondaryPlacement first runs; getCount treats that as an empty list.
     */
    private CollectionBase<SkuListItem> items;

    public SecondaryPlacementSkuListAdapter(Value<Context> context) {
        SkuListItemLayout layout = OrgUnitSettings.getSkuListItemLayout();
        // Plain layout with no price and no category-colour bar; the code stands alone on its row,
        // and category and brand share a row.
        if (SkuListItemLayout.NOSTATUS_NOPRICE.equals(layout)) {
            control = new StandardListItemControl<>(context, new SkuPreviewListItemControl<>(context,
                    new DefaultActionBarPreparedListItemControl<>(
                            new DetailsListItemControl<>(new ProductNameListItemControl<>(SkuListItem::getName),
                                    new InfoTextListItemControl<>(SkuListItem::getCode),
                                    new InfoRowListItemControl<>(SkuListItem::getCategory, SkuListItem::getBrand))
                    ), SkuListItem::getBlobId));
        } else if (SkuListItemLayout.NOBRAND.equals(layout)) {
            // Price next to the code and a bar fed by the category colour, but the category is
            // shown without the brand.
            control = new StandardListItemControl<>(context, new SkuPreviewListItemControl<>(context,
                    new EntityStateAsBarListItemControl<>(
                            new DetailsListItemControl<>(new ProductNameListItemControl<>(SkuListItem::getName),
                                    new InfoRowListItemControl<>(SkuListItem::getCode, new Money<>(SkuListItem::getPrice)),
                                    new InfoTextListItemControl<>(SkuListItem::getCategory)),
                            SkuListItem::getCategoryColor),
                    SkuListItem::getBlobId));
        } else {
            // Any other layout value gets the price, the category-colour bar, and category
            // together with brand.
            control = new StandardListItemControl<>(context, new SkuPreviewListItemControl<>(context,
                    new EntityStateAsBarListItemControl<>(
                            new DetailsListItemControl<>(new ProductNameListItemControl<>(SkuListItem::getName),
                                    new InfoRowListItemControl<>(SkuListItem::getCode, new Money<>(SkuListItem::getPrice)),
                                    new InfoRowListItemControl<>(SkuListItem::getCategory, SkuListItem::getBrand)),
                            SkuListItem::getCategoryColor),
                    SkuListItem::getBlobId));
        }
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes whenever a reload removes or reorders
        // items.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        try {
            if (rowView == null) {
                rowView = control.view(parent);
            }
            // Every call rebinds the row, whether it was just inflated or reused.
            control.update(rowView, items.get(position), position);
            return rowView;
        } catch (Exception e) {
            // A failure while building or binding a row is logged and an empty view is shown in
            // its place, so one bad item does not stop the list from drawing.
            LogMessage.logException(e);
            return new View(rowView.getContext());
        }
    }

    public void setSecondaryPlacement(SecondaryPlacementInstance instance, SkuFilter filterData) {

        if (filterData == null) {
            filterData = new SkuFilter();
        }

        // These two fields are set on the caller's filter object itself, not on a copy.
        filterData.state = EntityState.Active;
        filterData.typeUid = SkuType.SaleTypeUid;

        // The cursor is closed by try-with-resources once the collection has been built from it;
        // on SQLException the error is only logged and items keeps its previous value.
        try (Cursor cursor = new DataProvider(new SkuListItem.ClauseProvider()
                .getSelectClauses(filterData), null).load()) {
            items = new CollectionBase<>(cursor, new SkuListItem.CursorConvertor());
        } catch (SQLException e) {
            LogMessage.logException(e);
        }

        SecondaryPlacementInstanceSkuFilter filter = new SecondaryPlacementInstanceSkuFilter();
        filter.secondaryPlacementInstanceUid = instance.getId();
        filter.state = EntityState.Active;
        SecondaryPlacementInstanceSkuCollection collection = new SecondaryPlacementInstanceSkuCollection(filter);

        // drop SKUs that are already assigned to the placement
        for (int i = 0; i < items.size(); ) {
            // The index advances only when nothing was removed, because a removal shifts the next
            // item into slot i. For example, with items A, B, C where A and B are assigned, slot 0
            // is checked three times and only C remains.
            if (isInList(items.get(i), collection)) {
                items.remove(i);
                continue;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    private boolean isInList(SkuListItem item, SecondaryPlacementInstanceSkuCollection collection) {
        // Scans the assigned SKUs linearly for every item, so the filtering costs the item count
        // times the number of assigned links.
        for (SecondaryPlacementInstanceSku sku : collection) {
            if (item.getId().equals(sku.getSkuUid())) {
                return true;
            }
        }
        return false;
    }
}
