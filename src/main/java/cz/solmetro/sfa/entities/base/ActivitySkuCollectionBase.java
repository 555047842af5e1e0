/*
 * Wraps a list of ActivitySku items that belong to one activity store check and offers building,
 * querying, filtering, sorting and bulk saving over it. createBySkus fills the list inside a
 * database transaction from the store check's active skus. That sku set can be narrowed by sku
 * catalogue types through RestrictSkusBySkuCatalogueTypes, and each item is seeded from the last
 * visit's collection. filter builds a new ActivitySkuCollection from the matching items and sorts
 * them either by a catalogue's positions or by sku type, position and short name. The other
 * methods read presence and check state across the list, and checkAllItems and
 * resetInspectionOrdinalNumber change items and then save the whole list through the ActivitySku
 * DAO.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivitySkuCollection;
import cz.solmetro.sfa.entities.ActivitySkuSummary;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;
import cz.solmetro.sfa.filters.SkuCatalogueItemFilter;
import cz.solmetro.sfa.filters.SkuFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Collection of ActivitySku objects for ActivityStoreCheck
 * 
 */
public abstract class ActivitySkuCollectionBase implements Serializable {
    private static final long serialVersionUID = 2534814843724790347L;
    
    /**
     * Ordering comparator by type (sale type first), position, short name
     */
    public static final Comparator<ActivitySku> positionAndTypeAndNameComparator = new Comparator<ActivitySku>() {
        @Override
        public int compare(ActivitySku s1, ActivitySku s2) {
            int result = 0;
            // Only the sale type is ranked. If the types differ and one is SkuType.SaleTypeUid,
            // that item sorts first. Two different non-sale types leave result at 0, so they are
            // ordered by position alone. Example: a sale item at position 9 sorts before a
            // non-sale item at position 1.
            if (s1.getSku().getTypeUid().equals(s2.getSku().getTypeUid())) {
                result = 0;
            } else {
                if (s1.getSku().getTypeUid().equals(SkuType.SaleTypeUid)) {
                    result = -1;
                } else if (s2.getSku().getTypeUid().equals(SkuType.SaleTypeUid)) {
                    result = 1;
                }
            }
            if (result == 0) {
                // Position breaks ties first and short name second, each with its own compareTo,
                // so names compare lexicographically and case-sensitively.
                result = s1.getSku().getPosition().compareTo(s2.getSku().getPosition());
                if (result == 0) {
                    result = s1.getSku().getShortName().compareTo(s2.getSku().getShortName());
                }
            }

            return result;
        }
    };

    /**
     * Constructor
     * 
     * @param activitySkus list of activity skus
     */
    public ActivitySkuCollectionBase(List<ActivitySku> activitySkus) {
        // A null list is rejected up front so every later method can iterate without null checks.
        // The given list object itself is kept, so items that createBySkus appends also appear in
        // the caller's list.
        if (activitySkus == null) {
            throw new IllegalArgumentException();
        }

        this.list = activitySkus;
    }

    /**
     * Backing list shared by all methods; createBySkus appends to it, and the save methods persist
     * it as a whole.
     */
    private List<ActivitySku> list;

    /**
     * Returns ActivitySku entity from collection by its position.
     * 
     * @param position ordinal number of ActivitySku in collection
     * @return ActivitySku item on given position
     */
    public ActivitySku get(int position) {
        // Delegates to List.get, so an index outside 0..getSize()-1 throws
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    /**
     * Returns ActivitySku entity from collection by its skuId (skuId = ActivitySku.skuUid)
     * 
     * @param skuId ActivitySku.skuUid for required ActivitySku
     * @return ActivitySku item with skuId or null
     */
    public ActivitySku getBySkuId(UUID skuId) {
        // Linear scan that returns the first item whose sku uid equals skuId, or null after the
        // whole list has been checked.
        for (ActivitySku as : list) {
            if (as.getSkuUid().equals(skuId)) {
                return as;
            }
        }

        return null;
    }

    /**
     * Returns size of collection
     * 
     * @return collection size
     */
    public int getSize() {
        return list.size();
    }

    /**
     * Returns summary for collection
     */
    public ActivitySkuSummary getSummary() {
        int listedCount = 0;
        int listedSkuCount = 0;
        int missingCount = 0;
        int missingListedCount = 0;
        int problemCount = 0;
        int problemListedCount = 0;

        // listedSkuCount ends equal to the list size; the other counters stay at zero as
        // initialised.
        for (ActivitySku as : list) {
            listedSkuCount++;
        }

        ActivitySkuSummary summary = new ActivitySkuSummary();
        summary.listedCount = listedCount;
        summary.listedSkuCount = listedSkuCount;
        summary.missingCount = missingCount;
        summary.missingListedCount = missingListedCount;
        summary.problemCount = problemCount;
        summary.problemListedCount = problemListedCount;
        summary.faces = 0;

        for (ActivitySku activitySku : list) {
            // Faces are summed over all items, with a null faces value counted as 0; for example
            // faces 3, null and 5 give 8.
            summary.faces += activitySku.getFaces() != null ? activitySku.getFaces() : 0;
        }

        return summary;
    }

    /**
     * Returns subset of list of skus which are included in at least one SkuCatalogueItem for given
     * list of SkuCatalogueTypes
     * 
     * @param list sku list
     * @param skuCatalogueTypes sku types for which will be resolved sku catalogue items
     * @param customer current customer
     * @return list of skus included in catalogues
     */
    public static List<Sku> RestrictSkusBySkuCatalogueTypes(List<Sku> list, List<SkuCatalogueType> skuCatalogueTypes,
            Customer customer) {
        List<Sku> result = new ArrayList<Sku>();

        // Works in two queries. The first finds active sku catalogues valid today, in the
        // customer's scope and of the given types. The second finds the active, currently valid
        // items of those catalogues. The customer must not be null, because its id is read here.
        SkuCatalogueFilter scFilter = new SkuCatalogueFilter();
        scFilter.customerIdInScope = customer.getId();
        scFilter.types = skuCatalogueTypes;
        scFilter.state = EntityState.Active;
        scFilter.validForDate = SfaDate.getToday();
        List<SkuCatalogue> scList = SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(scFilter);

        List<UUID> scIds = new ArrayList<UUID>();
        for (SkuCatalogue sc : scList) {
            scIds.add(sc.getId());
        }

        SkuCatalogueItemFilter scifilter = new SkuCatalogueItemFilter();
        scifilter.skuCatalogueUids = scIds;
        scifilter.state = EntityState.Active;
        scifilter.validForDate = SfaDate.getToday();
        List<SkuCatalogueItem> sciList = SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(scifilter);

        // The sku uids of all catalogue items go into a hash set so each input sku is tested in
        // constant time. The result keeps the input order and any duplicates in the input.
        HashSet<UUID> set = new HashSet<UUID>();

        for (SkuCatalogueItem item : sciList) {
            set.add(item.getSkuUid());
        }

        for (Sku item : list) {
            if (set.contains(item.getId())) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns subset of list of activity skus whose skus are included in at least one
     * SkuCatalogueItem for given list of SkuCatalogueTypes
     * 
     * @param list activity sku list
     * @param skuCatalogueTypes sku types for which will be resolved sku catalogue items
     * @param customer current customer
     * @return list of activity skus included in catalogues
     */
    public static List<ActivitySku> RestrictActivitySkusBySkuCatalogueTypes(List<ActivitySku> list,
            List<SkuCatalogueType> skuCatalogueTypes, Customer customer) {
        List<ActivitySku> result = new ArrayList<ActivitySku>();

        // Same two-query catalogue lookup as RestrictSkusBySkuCatalogueTypes, but it matches on
        // each ActivitySku's sku uid instead of a Sku id. Changes to the catalogue criteria need
        // to be kept in step between the two methods.
        SkuCatalogueFilter scFilter = new SkuCatalogueFilter();
        scFilter.customerIdInScope = customer.getId();
        scFilter.types = skuCatalogueTypes;
        scFilter.state = EntityState.Active;
        scFilter.validForDate = SfaDate.getToday();
        List<SkuCatalogue> scList = SfaApp.getInstance().getDao(SkuCatalogue.class).getByFilter(scFilter);

        List<UUID> scIds = new ArrayList<UUID>();
        for (SkuCatalogue sc : scList) {
            scIds.add(sc.getId());
        }

        SkuCatalogueItemFilter scifilter = new SkuCatalogueItemFilter();
        scifilter.skuCatalogueUids = scIds;
        scifilter.state = EntityState.Active;
        scifilter.validForDate = SfaDate.getToday();
        List<SkuCatalogueItem> sciList = SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(scifilter);

        HashSet<UUID> set = new HashSet<UUID>();

        for (SkuCatalogueItem item : sciList) {
            set.add(item.getSkuUid());
        }

        for (ActivitySku item : list) {
            if (set.contains(item.getSkuUid())) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Creates activity items from list of cz.solmetro.sfa.entities.Sku and existing list of db.ActivityItems
     * 
     * @param activityStoreCheck ActivityStoreCheck
     * @param lastVisitActivitySkus last ActivityStoreCheck activity skus or null, if for skuUid
     *            does not exist ActivitySku, it is created
     * @throws SQLException transaction exception
     */
    public void createBySkus(final ActivityStoreCheck activityStoreCheck, final ActivitySkuCollection lastVisitActivitySkus)
            throws SQLException {

        // Loading the skus, building the items and the final save all run inside one doTransaction
        // callable, so the new items are saved within that transaction.
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SkuFilter skuFilter = new SkuFilter();
                skuFilter.state = EntityState.Active;
                skuFilter.storeCheckId = activityStoreCheck.getStoreCheckId();
                // Only active skus assigned to this activity's store check are candidates for new
                // items.
                final List<Sku> allSkus = SfaApp.getInstance().getDao(Sku.class).getByFilter(skuFilter);

                // sku catalogue types the store check skus are restricted to, if any
                List<SkuCatalogueType> requiredSkuTypes = activityStoreCheck.getStoreCheck().getRestrictToSkuCatalogueTypes();

                List<Sku> skusByPriority;
                // A null or empty restriction list means no catalogue restriction, so all loaded
                // skus are used in their loaded order.
                if (requiredSkuTypes == null || requiredSkuTypes.size() <= 0) {
                    skusByPriority = allSkus;
                } else {
                    skusByPriority = RestrictSkusBySkuCatalogueTypes(allSkus, requiredSkuTypes, activityStoreCheck.getCustomer());
                }

                // shared template for required skus without a last visit item, initialized as not present
                ActivitySku asNotFound = null;

                for (Sku s : skusByPriority) {
                    ActivitySku asLast = null;

                    if (lastVisitActivitySkus != null) {
                        // Previous-visit state is looked up per sku; a null lastVisitActivitySkus
                        // leaves every item without a previous value.
                        asLast = lastVisitActivitySkus.getBySkuId(s.getId());
                    }

                    // The substitution needs all three conditions: no last-visit item, the config
                    // flag on, and the sku among the activity's required skus. Every other sku
                    // keeps asLast null.
                    if (asLast == null && SfaConfig.initRequiredActivitySkuWithoutLastVisitAsNotFound
                            && activityStoreCheck.getActivity().getRequiredSkus().contains(s.getId())) {
                        // The template is built lazily on first need, and the same instance is
                        // then passed for every sku that qualifies.
                        if (asNotFound == null) {
                            asNotFound = new ActivitySku();
                            asNotFound.setIsPresent(true);
                            asNotFound.switchPresent();
                            asNotFound.setIsInMenu(false);
                            asNotFound.setIsExposed(false);
                            asNotFound.setComment("");
                        }

                        asLast = asNotFound;
                    }

                    // Each new item is appended to the existing list, which is not cleared first,
                    // so items already in the list stay and are saved again together with the new
                    // ones.
                    ActivitySku activitySku = new ActivitySku(activityStoreCheck, s, asLast);
                    list.add(activitySku);
                }

                // The whole list is saved, including any items that were present before this call.
                SfaApp.getInstance().getDao(ActivitySku.class).save(ActivitySkuCollectionBase.this.list);
                return null;
            }
        });
    }

    /**
     * Returns new ActivitySkuCollection with filtered items which match all the given filter
     * parameters
     * 
     * @param filter ActivitySkuFilter
     * @return filtered ActivitySkuCollection
     */
    public ActivitySkuCollection filter(ActivitySkuFilter filter) {
        List<ActivitySku> matchedItems = new ArrayList<ActivitySku>();
        Map<UUID, Integer> positions = new HashMap<UUID, Integer>();

        // With topCatalogueId set, positions maps each sku uid in that catalogue's active,
        // currently valid items to its catalogue position.
        if (filter.topCatalogueId != null) {
            SkuCatalogueItemFilter si = new SkuCatalogueItemFilter();
            si.skuCatalogueUid = filter.topCatalogueId;
            si.state = EntityState.Active;
            si.validForDate = SfaDate.getToday();
            List<SkuCatalogueItem> items = SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(si);

            for (SkuCatalogueItem item : items) {
                positions.put(item.getSkuUid(), item.getPosition());
            }
        }

        // With catalogueUid set, positions is replaced by that catalogue's positions. When a top
        // catalogue was also given, only skus found in both are kept, with positions taken from
        // catalogueUid. Example: top holds A and B and the catalogue holds B and C, so positions
        // ends with only B.
        if (filter.catalogueUid != null) {
            Map<UUID, Integer> positionsWithCatalogue = new HashMap<UUID, Integer>();
            SkuCatalogueItemFilter si = new SkuCatalogueItemFilter();
            si.skuCatalogueUid = filter.catalogueUid;
            si.state = EntityState.Active;
            si.validForDate = SfaDate.getToday();
            List<SkuCatalogueItem> items = SfaApp.getInstance().getDao(SkuCatalogueItem.class).getByFilter(si);

            for (SkuCatalogueItem item : items) {
                if (filter.topCatalogueId != null) {
                    if (positions.containsKey(item.getSkuUid())) {
                        positionsWithCatalogue.put(item.getSkuUid(), item.getPosition());
                    }
                } else {
                    positionsWithCatalogue.put(item.getSkuUid(), item.getPosition());
                }
            }

            positions = positionsWithCatalogue;
        }

        Set<UUID> restrictedToStoreCheckSkuUids = new HashSet<UUID>();

        // The store check sku query sets only the store check id, with no state or date criteria.
        if (filter.storeCheckUid != null) {
            SkuFilter sf = new SkuFilter();
            sf.storeCheckId = filter.storeCheckUid;

            List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(sf);

            for (Sku sku : skus) {
                restrictedToStoreCheckSkuUids.add(sku.getId());
            }
        }

        // Every criterion is tested for each item, and any failing one clears match. Null or empty
        // criteria are skipped, so a filter with nothing set keeps all items.
        for (ActivitySku item : list) {
            boolean match = true;

            // If either catalogue id is set, an item must have an entry in positions, which is the
            // intersection of both catalogues when both are set.
            if ((filter.catalogueUid != null || filter.topCatalogueId != null)) {
                if (!positions.containsKey(item.getSkuUid())) {
                    match = false;
                }
            }

            if (filter.storeCheckUid != null) {
                if (!restrictedToStoreCheckSkuUids.contains(item.getSkuUid())) {
                    match = false;
                }
            }

            // The code must match exactly, while the name criteria below are case-sensitive
            // substring tests using String.contains.
            if (filter.code != null && !filter.code.isEmpty() && !filter.code.equals(item.getSku().getCode())) {
                match = false;
            }

            if (filter.nameLike != null && !filter.nameLike.isEmpty()
                    && !item.getSku().getName().contains(filter.nameLike)) {
                match = false;
            }

            if (filter.shortNameLike != null && !filter.shortNameLike.isEmpty()
                    && !item.getSku().getShortName().contains(filter.shortNameLike)) {
                match = false;
            }

            if (filter.categoryUid != null) {
                if (item.getSku().getCategoryUid() == null || !item.getSku().getCategoryUid().equals(filter.categoryUid)) {
                    match = false;
                }
            }

            if (filter.typeUid != null) {
                if (item.getSku().getTypeUid() == null || !item.getSku().getTypeUid().equals(filter.typeUid)) {
                    match = false;
                }
            }

            if (filter.brandUid != null) {
                if (item.getSku().getBrandUid() == null || !item.getSku().getBrandUid().equals(filter.brandUid)) {
                    match = false;
                }
            }

            if (filter.levelUid != null) {
                if (item.getSku().getHierarchyLevelId() == null
                        || !item.getSku().getHierarchyLevelId().equals(filter.levelUid)) {
                    match = false;
                }
            }

            if (filter.isPresent != null) {
                if (item.getIsPresent() != filter.isPresent) match = false;
            }

            // isPresentNull true keeps only items whose presence is unset, and false keeps only
            // items whose presence is set.
            if (filter.isPresentNull != null) {
                if ((filter.isPresentNull && item.getIsPresent() != null) || (!filter.isPresentNull && item.getIsPresent() == null))
                    match = false;
            }

            if (filter.isCheckedCompletely != null) {
                if (filter.isCheckedCompletely != item.isCheckedCompletely()) match = false;
            }

            if (filter.isOnSale != null) {
                // isOnSale is compared against the flag on the sku's optimization record.
                if (item.getSku().getSkuOptimization().getIsOnSale() != filter.isOnSale.booleanValue()) match = false;
            }

            if (match) {
                matchedItems.add(item);
            }
        }

        // Catalogue ordering is used only when catalogueUid is set. A filter with only
        // topCatalogueId still sorts with positionAndTypeAndNameComparator, which uses the skus'
        // own positions rather than catalogue positions.
        if (filter.catalogueUid != null) {
            Collections.sort(matchedItems, new CatalogueComparator(positions));
        } else {
            Collections.sort(matchedItems, positionAndTypeAndNameComparator);
        }

        return new ActivitySkuCollection(matchedItems);
    }

    /**
     * Switches presence of all items whose presence is not set yet and saves all items
     */
    public void checkAllItems() {
        // Only items with unset presence are switched; items already marked present or not present
        // keep their value, though every item is saved.
        for (ActivitySku activitySku : list) {
            if (activitySku.getIsPresent() == null) {
                activitySku.switchPresent(null);
            }
        }
        // save all
        SfaApp.getInstance().getDao(ActivitySku.class).save(list);
    }

    /**
     * Resets inspection ordinal numbers by shifting those between 1 and 9999 by 10000
     */
    public void resetInspectionOrdinalNumber() {
        for (ActivitySku activitySku : list) {

            // Numbers from 1 to 9999 move up by 10000, so 7 becomes 10007. Null, zero, negative
            // values and values of 10000 or more stay as they are, so a repeated call leaves
            // already shifted numbers alone.
            if (activitySku.getInspectionOrdinalNumber() != null && activitySku.getInspectionOrdinalNumber() > 0
                    && activitySku.getInspectionOrdinalNumber() < 10000) {
                activitySku.setInspectionOrdinalNumber(activitySku.getInspectionOrdinalNumber() + 10000);
            }

        }
        // save all
        SfaApp.getInstance().getDao(ActivitySku.class).save(list);
    }

    /**
     * Determines if all activity items are checked completely - if the store check restricts the
     * mandatory check to sku catalogue types, only items from those catalogues are considered
     * 
     * @return true if are checked, else false
     */
    public boolean AreAllChecked() {
        // An empty collection counts as fully checked.
        if (this.list.size() == 0) {
            return true;
        }

        // The store check is taken from the first item, so all items are treated as belonging to
        // that one activity store check.
        ActivityStoreCheck storeCheck = list.get(0).getActivityStoreCheck();
        StoreCheck sc = storeCheck.getStoreCheck();

        List<ActivitySku> restrictedToMandatorySkus = new ArrayList<ActivitySku>();

        // If the restriction flag is set but no mandatory catalogue types are configured,
        // restrictedToMandatorySkus stays empty and the method returns true without checking any
        // item.
        if (sc.getIsMandatoryCheckRestrictedToSkuCatalogueTypes()) {
            List<SkuCatalogueType> mandatorySct = sc.getMandatoryCheckRestrictedToSkuCatalogueTypes();
            if (mandatorySct != null && mandatorySct.size() > 0) {
                restrictedToMandatorySkus = RestrictActivitySkusBySkuCatalogueTypes(list, mandatorySct,
                        storeCheck.getCustomer());
            }
        } else {
            restrictedToMandatorySkus = list;
        }

        // Returns false at the first considered item that is not completely checked; otherwise the
        // loop falls through to true.
        for (ActivitySku c : restrictedToMandatorySkus) {
            if (c.isCheckedCompletely() == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates string with names of all unchecked mandatory items, names are separated with ", ".
     * When more than 200 names have been added, stops adding to string
     * 
     * @return list of unchecked item names separated with ", " or empty string if all items are
     *         checked
     */
    public String getUncheckedSkuNames() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Only items that are both mandatory and not completely checked contribute names, and the
        // separator goes before every name except the first.
        for (ActivitySku c : list) {
            if (c.isCheckedCompletely() == false && c.isMandatory()) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(c.getSku().getName());
                i++;
            }

            // The limit is tested after each item, so the loop stops once 201 names have been
            // appended, not 200.
            if (i > 200) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Presence has three states. Items whose presence is null appear in neither getPresentItems
     * nor getNotPresentItems, and both methods return new lists in collection order.
     */
    public List<ActivitySku> getPresentItems() {
        List<ActivitySku> present = new ArrayList<ActivitySku>();
        for (ActivitySku c : list) {
            if (c.getIsPresent() != null && c.getIsPresent()) {
                present.add(c);
            }
        }

        return present;
    }

    public List<ActivitySku> getNotPresentItems() {
        List<ActivitySku> notPresent = new ArrayList<ActivitySku>();
        for (ActivitySku c : list) {
            if (c.getIsPresent() != null && !c.getIsPresent()) {
                notPresent.add(c);
            }
        }

        return notPresent;
    }

    /**
     * Stops at the first item explicitly marked not present; items with unset presence do not
     * count.
     */
    public boolean existNotPresentItem() {
        for (ActivitySku c : list) {
            if (c.getIsPresent() != null && !c.getIsPresent()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Orders items like positionAndTypeAndNameComparator, except that the middle key is the
     * position from the given catalogue map instead of the sku's own position.
     */
    class CatalogueComparator implements Comparator<ActivitySku> {
        CatalogueComparator(Map<UUID, Integer> map) {
            this._map = map;
        }

        Map<UUID, Integer> _map;

        /**
         * Skus missing from the map get position 0, so they sort before skus with positive
         * catalogue positions within the same type group.
         */
        Integer getCompositePosition(ActivitySku tf) {
            Integer r = _map.get(tf.getSkuUid());
            if (r != null) {
                return r;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(ActivitySku s1, ActivitySku s2) {
            int result = 0;
            if (s1.getSku().getTypeUid().equals(s2.getSku().getTypeUid())) {
                result = 0;
            } else {
                if (s1.getSku().getTypeUid().equals(SkuType.SaleTypeUid)) {
                    result = -1;
                } else if (s2.getSku().getTypeUid().equals(SkuType.SaleTypeUid)) {
                    result = 1;
                }
            }
            if (result == 0) {
                // Example: two sale-type items with catalogue positions 2 and 5 sort with the 2
                // first; equal positions fall back to short name.
                result = getCompositePosition(s1).compareTo(getCompositePosition(s2));
                if (result == 0) {
                    result = s1.getSku().getShortName().compareTo(s2.getSku().getShortName());
                }
            }
            return result;
        }
    }
}
