/*
 * Defines the ways an SKU list can be ordered. Each constant supplies three things: a
 * SortingClause for DAO queries, a raw ORDER BY fragment for hand-written SQL, and an in-memory
 * comparator for order items. The catalogue-based constants load the catalogue items for one order
 * in prepareForCompareOrderItems, read them in compareOrderItems, and drop them in
 * finishAfterCompareOrderItems, so a sort needs to be bracketed by those two calls. Enum constants
 * are single shared instances, so that loaded state is shared by every caller of the constant.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.CompareUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueItem;

import java.text.Collator;
import java.util.List;

/**
 * getName, required by IContextNameProvider, resolves the long label, and getShortName resolves
 * the compact one. Constants built with one resource id use the same text for both.
 */
public enum SkuSortingMode implements IContextNameProvider {
    POSITION(R.string.position) {
        @Override
        public SortingClause getClause() {
            // Position decides first and name breaks ties.
            return new SortingClause(
                    new SortingDefinition("tblSku", "position"),
                    new SortingDefinition("tblSku", "name", true));
        }

        @Override
        public int compareOrderItems(OrderItem orderItem1, OrderItem orderItem2) {
            // Only the intValue of each position is compared, so two positions that truncate to
            // the same integer give 0. Unlike getClause, there is no name tie-break here.
            return Double.compare(orderItem1.getSku().getPosition().intValue(), orderItem2.getSku().getPosition().intValue());
        }

        @Override
        public String getRawOrderBy() {
            // COLLATE LOCALIZED is Android SQLite's locale-aware collation, which keeps database
            // order in line with the Collator used in memory.
            return "tblSku.position, tblSku.name COLLATE LOCALIZED";
        }
    },
    NAME(R.string.name) {
        @Override
        public SortingClause getClause() {
            return new SortingClause(new SortingDefinition("tblSku", "name", true));
        }

        @Override
        public int compareOrderItems(OrderItem orderItem1, OrderItem orderItem2) {
            // Collator.getInstance follows the device's default locale, so names are ordered by
            // language rules rather than by raw character codes.
            return Collator.getInstance().compare(orderItem1.getSku().getName(), orderItem2.getSku().getName());
        }

        @Override
        public String getRawOrderBy() {
            return "tblSku.name COLLATE LOCALIZED";
        }
    },
    CODE(R.string.code) {
        @Override
        public SortingClause getClause() {
            return new SortingClause(new SortingDefinition("tblSku", "code", true));
        }

        @Override
        public int compareOrderItems(OrderItem orderItem1, OrderItem orderItem2) {
            // Codes are compared as text, so "A10" sorts before "A9" because '1' precedes '9'.
            return Collator.getInstance().compare(orderItem1.getSku().getCode(), orderItem2.getSku().getCode());
        }

        @Override
        public String getRawOrderBy() {
            return "tblSku.code COLLATE LOCALIZED";
        }
    },
    DISTRIBUTOR_POSITION(R.string.sort_distributor_position, R.string.sort_distributor_position_short) {

        // Holds the catalogue items of the order's distributor catalogue. It is null until
        // prepareForCompareOrderItems finds a catalogue and null again after
        // finishAfterCompareOrderItems; while it is null, compareOrderItems falls back to name
        // order.
        private EntityCollection<SkuCatalogueItem> _catalogueItems;

        @Override
        public SortingClause getClause() {
            // At query level this constant orders by SKU code; distributor positions apply only in
            // compareOrderItems and in getRawOrderBy.
            return new SortingClause(new SortingDefinition("tblSku", "code", true));
        }

        @Override
        public void prepareForCompareOrderItems(Order order) {
            // With no distributor there is no catalogue to load, so the field keeps its current
            // value.
            CustomerDistributor distributor = order.getDistributor();
            if (distributor == null) {
                return;
            }

            SfaDate today = SfaDate.getToday();

            SkuCatalogueFilter factoryFilter = new SkuCatalogueFilter();
            factoryFilter.distributorId = distributor.getId();
            factoryFilter.validForDate = today;
            factoryFilter.state = EntityState.Active;
            // Only the top catalogue under the priority sorting is needed, which is why the query
            // is limited to one row.
            factoryFilter.sorting = SkuCatalogueFilter.getSortingByPriority();
            factoryFilter.limitRows = 1L;
            List<SkuCatalogue> catalogues = SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(factoryFilter);
            // If no active catalogue is valid today, the field is left unset.
            if (catalogues.size() == 0) {
                return;
            }
            SkuCatalogue catalogue = catalogues.get(0);

            SkuCatalogueItemFilter itemFilter = new SkuCatalogueItemFilter();
            itemFilter.skuCatalogueUid = catalogue.getId();
            itemFilter.validForDate = today;
            itemFilter.state = EntityState.Active;
            // Items are limited to the chosen catalogue and to entries that are active and valid
            // on the same date used for the catalogue lookup.
            _catalogueItems = new EntityCollection<>(SfaApp.getInstance().getDao(SkuCatalogueItem.class), itemFilter);
        }

        @Override
        public int compareOrderItems(final OrderItem orderItem1, final OrderItem orderItem2) {
            // Without prepared catalogue items, ordering falls back to SKU name.
            if (_catalogueItems == null) {
                return NAME.compareOrderItems(orderItem1, orderItem2);
            }

            // Each order item is matched to its catalogue entry by comparing the entry's SKU uid
            // with the order item's SKU id; first returns the first match.
            SkuCatalogueItem catalogueItem1 = _catalogueItems.first(new CollectionQuery<SkuCatalogueItem, Boolean>() {
                @Override
                public Boolean apply(SkuCatalogueItem item) {
                    return item.getSkuUid().equals(orderItem1.getSkuId());
                }
            });
            SkuCatalogueItem catalogueItem2 = _catalogueItems.first(new CollectionQuery<SkuCatalogueItem, Boolean>() {
                @Override
                public Boolean apply(SkuCatalogueItem item) {
                    return item.getSkuUid().equals(orderItem2.getSkuId());
                }
            });

            {
                // A non-null helper result settles the comparison, except that 0 counts as a tie
                // and is resolved by name.
                Integer compareResult = CompareUtils.getCompareResultIfNull(catalogueItem1, catalogueItem2);
                if (compareResult != null) {
                    if (compareResult == 0) {
                        return NAME.compareOrderItems(orderItem1, orderItem2);
                    }
                    return compareResult;
                }
            }

            // Custom numbers are compared as text with the locale collator, so "10" sorts before
            // "9".
            return Collator.getInstance().compare(catalogueItem1.getCustomNumber(), catalogueItem2.getCustomNumber());
        }

        @Override
        public void finishAfterCompareOrderItems(Order order) {
            // Clearing and nulling the items means the next order cannot reuse this order's
            // catalogue and falls back to name order until it is prepared.
            if (_catalogueItems != null) {
                _catalogueItems.clear();
                _catalogueItems = null;
            }
        }

        @Override
        public String getRawOrderBy() {
            // DI is a table alias that the SQL using this fragment has to define; ties are ordered
            // by localized name.
            return "DI.position, tblSku.name COLLATE LOCALIZED";
        }
    },
    /**
     * Follows the same prepare, compare and finish flow as DISTRIBUTOR_POSITION, but the catalogue
     * is found through the order's customer, and the raw ordering uses the alias CI.
     */
    CUSTOMER_POSITION(R.string.sort_customer_position, R.string.sort_customer_position_short) {

        private EntityCollection<SkuCatalogueItem> _catalogueItems;

        @Override
        public SortingClause getClause() {
            return new SortingClause(new SortingDefinition("tblSku", "code", true));
        }

        @Override
        public void prepareForCompareOrderItems(Order order) {
            Customer customer = order.getCustomer();
            if (customer == null) {
                return;
            }

            SfaDate today = SfaDate.getToday();

            SkuCatalogueFilter factoryFilter = new SkuCatalogueFilter();
            // Selects catalogues whose scope includes this customer instead of matching a
            // distributor id.
            factoryFilter.customerIdInScope = customer.getId();
            factoryFilter.validForDate = today;
            factoryFilter.state = EntityState.Active;
            factoryFilter.sorting = SkuCatalogueFilter.getSortingByPriority();
            factoryFilter.limitRows = 1L;
            List<SkuCatalogue> catalogues = SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(factoryFilter);
            if (catalogues.size() == 0) {
                return;
            }
            SkuCatalogue catalogue = catalogues.get(0);

            SkuCatalogueItemFilter itemFilter = new SkuCatalogueItemFilter();
            itemFilter.skuCatalogueUid = catalogue.getId();
            itemFilter.validForDate = today;
            itemFilter.state = EntityState.Active;
            _catalogueItems = new EntityCollection<>(SfaApp.getInstance().getDao(SkuCatalogueItem.class), itemFilter);
        }

        @Override
        public int compareOrderItems(final OrderItem orderItem1, final OrderItem orderItem2) {
            if (_catalogueItems == null) {
                return NAME.compareOrderItems(orderItem1, orderItem2);
            }

            SkuCatalogueItem catalogueItem1 = _catalogueItems.first(new CollectionQuery<SkuCatalogueItem, Boolean>() {
                @Override
                public Boolean apply(SkuCatalogueItem item) {
                    return item.getSkuUid().equals(orderItem1.getSkuId());
                }
            });
            SkuCatalogueItem catalogueItem2 = _catalogueItems.first(new CollectionQuery<SkuCatalogueItem, Boolean>() {
                @Override
                public Boolean apply(SkuCatalogueItem item) {
                    return item.getSkuUid().equals(orderItem2.getSkuId());
                }
            });

            {
                Integer compareResult = CompareUtils.getCompareResultIfNull(catalogueItem1, catalogueItem2);
                if (compareResult != null) {
                    if (compareResult == 0) {
                        return NAME.compareOrderItems(orderItem1, orderItem2);
                    }
                    return compareResult;
                }
            }

            // Text comparison again, so a custom number "10" precedes "9".
            return Collator.getInstance().compare(catalogueItem1.getCustomNumber(), catalogueItem2.getCustomNumber());
        }

        @Override
        public void finishAfterCompareOrderItems(Order order) {
            if (_catalogueItems != null) {
                _catalogueItems.clear();
                _catalogueItems = null;
            }
        }

        @Override
        public String getRawOrderBy() {
            // CI is a table alias that the SQL using this fragment has to define.
            return "CI.position, tblSku.name COLLATE LOCALIZED";
        }
    },
    PRESENCE(R.string.sort_presence, R.string.sort_presence_short) {

        private EntityCollection<ActivitySku> _activitySkus;

        @Override
        public SortingClause getClause() {
            // Query ordering is the same as POSITION; presence affects only the in-memory
            // comparison.
            return new SortingClause(
                    new SortingDefinition("tblSku", "position"),
                    new SortingDefinition("tblSku", "name", true));
        }

        @Override
        public int compareOrderItems(OrderItem orderItem1, OrderItem orderItem2) {
            // Order items with equal basic-unit amounts are ordered by SKU position; otherwise the
            // amounts themselves are compared through the collator.
            if (orderItem1.getAmountOfBasicUnits().equals(orderItem2.getAmountOfBasicUnits())) {
                return POSITION.compareOrderItems(orderItem1, orderItem2);
            }
            return Collator.getInstance().compare(orderItem1.getAmountOfBasicUnits(), orderItem2.getAmountOfBasicUnits());
        }

        @Override
        public void finishAfterCompareOrderItems(Order order) {
            if (_activitySkus != null) {
                _activitySkus.clear();
                _activitySkus = null;
            }
        }

        @Override
        public String getRawOrderBy() {
            return "tblSku.position, tblSku.name COLLATE LOCALIZED";
        }
    },
    /**
     * In every method shown, this constant behaves the same as PRESENCE; only its labels differ.
     */
    ORDER_OF_INSPECTION(R.string.order_of_inspection, R.string.order_of_inspection_short) {

        private EntityCollection<ActivitySku> _activitySkus;

        @Override
        public SortingClause getClause() {
            return new SortingClause(
                    new SortingDefinition("tblSku", "position"),
                    new SortingDefinition("tblSku", "name", true));
        }

        @Override
        public int compareOrderItems(OrderItem orderItem1, OrderItem orderItem2) {
            if (orderItem1.getAmountOfBasicUnits().equals(orderItem2.getAmountOfBasicUnits())) {
                return POSITION.compareOrderItems(orderItem1, orderItem2);
            }
            return Collator.getInstance().compare(orderItem1.getAmountOfBasicUnits(), orderItem2.getAmountOfBasicUnits());
        }

        @Override
        public void finishAfterCompareOrderItems(Order order) {
            if (_activitySkus != null) {
                _activitySkus.clear();
                _activitySkus = null;
            }
        }

        @Override
        public String getRawOrderBy() {
            return "tblSku.position, tblSku.name COLLATE LOCALIZED";
        }
    };

    /**
     * Resource ids of the long and short labels, resolved against a Context by getName and
     * getShortName.
     */
    private int _resourceId;
    private int _shortResourceId;

    /**
     * With a single id, the long label doubles as the short label.
     */
    private SkuSortingMode(int resourceId) {
        _resourceId = resourceId;
        _shortResourceId = resourceId;
    }

    private SkuSortingMode(int resourceId, int shortResourceId) {
        _resourceId = resourceId;
        _shortResourceId = shortResourceId;
    }

    /**
     * Gives the long label's resource id to code that resolves strings on its own.
     */
    public int getResourceId() {
        return _resourceId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    public String getShortName(Context context) {
        return context.getString(_shortResourceId);
    }

    /**
     * Used when DAO queries are built from filter objects.
     */
    public abstract SortingClause getClause();

    public abstract int compareOrderItems(OrderItem orderItem1, OrderItem orderItem2);

    /**
     * Does nothing by default. Constants that need per-order data override it, and it has to run
     * before that order's items are compared.
     */
    public void prepareForCompareOrderItems(Order order) {
    }

    /**
     * Does nothing by default. It pairs with prepareForCompareOrderItems to release per-order data
     * once sorting ends.
     */
    public void finishAfterCompareOrderItems(Order order) {
    }

    /**
     * Plain SQL ordering text, without the ORDER BY keyword, for queries written by hand.
     */
    public abstract String getRawOrderBy();

}
