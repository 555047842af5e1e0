/*
 * Resolves a customer's price, discount rate and customer and distributor item numbers for each
 * SKU and package unit, for one date and one inventory status. On the first lookup, initPrices
 * fills a two-level map, keyed by SKU id and then by unit id. It reads the customer's valid
 * catalogues first and then, if a distributor is set, the distributor's, keeping for each field
 * the value from the catalogue with the lowest priority number. Both getPrice overloads read that
 * map under a per-instance lock. When a unit has no entry they walk down its default sub-units,
 * and when nothing matches they cache a fallback entry. The map is built once per instance and
 * never rebuilt.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuPackageUnitFilter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CustomerPriceFinder {

    private static final Comparator<SkuCatalogue> positionComparator_FromHighPriorityNumberToLow = (c1, c2) -> Integer.compare(c2.getPriority(), c1.getPriority());

    /**
     * Cap on how many default-sub-unit hops one lookup may take. The iteration counter is reset
     * only after a nested call returns, so a chain of calls sees 0 through 8 and descends at most
     * nine levels before it falls back.
     */
    private static int MAX_ITERATIONS = 9;
    /**
     * Maps SKU id to a map of unit id to resolved data. It stays null until the first getPrice
     * call triggers initPrices. The inner key may be null, which the Sku overload uses for its
     * fallback entry.
     */
    private HashMap<UUID, HashMap<UUID, CustomerPriceFinderData>> _pricesData;
    /**
     * Depth of the current sub-unit descent, shared by both overloads. It is only read or written
     * while holding lock.
     */
    private int iteration = 0;

    private final UUID _customerId;
    private final UUID _distributorId;
    private final SfaDate _date;
    /**
     * Private monitor for both getPrice methods. The nested recursive calls enter it again, which
     * Java's reentrant synchronized blocks allow.
     */
    private final Object lock;
    private final UUID inventoryStatusId;

    public CustomerPriceFinder(UUID customerId, UUID distributorId, SfaDate date, UUID inventoryStatusId) {
        this._customerId = customerId;
        this._distributorId = distributorId;
        this._date = date;
        this.lock = new Object();
        this.inventoryStatusId = inventoryStatusId;
    }

    /**
     * Package units by id, loaded on the first call of the UUID overload and kept for the life of
     * the instance. It is used to follow default sub-unit ids.
     */
    private Map<UUID, SkuPackageUnit> skuPackageUnitCache;

    /**
     * Looks up the entry for the SKU and the unit's id. On a miss it retries with the unit's
     * default sub-unit, and if the whole chain finds nothing it returns the SKU's own base price
     * with no discount. Example: unit U has no row, but its default sub-unit V has one, so U's
     * lookup returns V's entry.
     */
    public CustomerPriceFinderData getPrice(Sku sku, SkuPackageUnit unit) {
        synchronized (lock) {
            if (this._pricesData == null)
                this.initPrices();
            CustomerPriceFinderData result = null;
            if (this._pricesData.get(sku.getId()) != null)
                result = this._pricesData.get(sku.getId()).get(EntityUtils.getNullableId(unit));

            if (result == null && unit != null && this.iteration < MAX_ITERATIONS) {
                this.iteration++;
                result = this.getPrice(sku, unit.getDefaultSubUnit());
            }
            // Reset after the nested call so that the next top-level lookup starts from zero.
            // Nested levels reset it too, but only after their own depth check has run.
            this.iteration = 0;

            // Only the innermost level reaches this with a null result. The fallback is stored
            // under the null unit key, not under the requested unit, so a later lookup for that
            // unit still walks the sub-unit chain first.
            if (result == null) {
                result = new CustomerPriceFinderData(sku);
                if (!this._pricesData.containsKey(sku.getId()))
                    this._pricesData.put(sku.getId(), new HashMap<>());
                this._pricesData.get(sku.getId()).put(null, result);
            }
            return result;
        }
    }

    /**
     * Performs the same lookup and sub-unit descent as the Sku overload, but by ids. Sub-units are
     * found through skuPackageUnitCache, and on a total miss the caller's pricePerBasicUnit
     * becomes the fallback price.
     */
    public CustomerPriceFinderData getPrice(UUID skuUid, UUID unitUid, SfaDecimal pricePerBasicUnit) {
        synchronized (lock) {
            if (this._pricesData == null)
                this.initPrices();
            CustomerPriceFinderData result = null;
            if (this._pricesData.get(skuUid) != null)
                result = this._pricesData.get(skuUid).get(unitUid);
            if (skuPackageUnitCache == null) {
                SkuPackageUnitFilter filter = new SkuPackageUnitFilter();
                List<SkuPackageUnit> list = SfaApp.getInstance().getDao(SkuPackageUnit.class).getByFilter(filter);
                skuPackageUnitCache = new HashMap<>(list.size());
                for (SkuPackageUnit unit : list)
                    skuPackageUnitCache.put(unit.getId(), unit);
            }
            // An id that is not in the cache yields null here, which stops the descent.
            SkuPackageUnit unit = skuPackageUnitCache.get(unitUid);

            if (result == null && unit != null && this.iteration < MAX_ITERATIONS) {
                this.iteration++;
                result = this.getPrice(skuUid, unit.getDefaultSubUnitUid(), pricePerBasicUnit);
            }
            this.iteration = 0;

            // Unlike the Sku overload, the fallback is cached under the unitUid of the deepest
            // call, so repeating that exact lookup hits it directly. The fallback carries no
            // discount and empty numbers.
            if (result == null) {
                result = new CustomerPriceFinderData(skuUid, pricePerBasicUnit, null, "", "");
                if (!this._pricesData.containsKey(skuUid))
                    this._pricesData.put(skuUid, new HashMap<>());
                this._pricesData.get(skuUid).put(unitUid, result);
            }
            return result;
        }
    }

    /**
     * Builds _pricesData in two passes, customer catalogues first and distributor catalogues
     * second, so that distributor values can take over at equal priority. Lower priority numbers
     * win. Price, discount and each number are decided separately, and each remembers the priority
     * and source it came from.
     */
    private void initPrices() {
        this._pricesData = new HashMap<>();
        ValidCustomerSkuCatalogues validCustomerSkuCatalogues = new ValidCustomerSkuCatalogues(this._customerId, this._date);
        for (SkuCatalogue customerSkuCatalogue : validCustomerSkuCatalogues) {
            int position = customerSkuCatalogue.getPriority();

            for (SkuCatalogueItem skuCatalogueItem : new ValidSkuCatalogueItems(customerSkuCatalogue.getId(), this._date)) {
                // Only customer items whose inventory status equals the finder's, as judged by
                // EqualUtils.areEqual, are used.
                if (!EqualUtils.areEqual(this.inventoryStatusId, skuCatalogueItem.getInventoryStatusId())) {
                    continue;
                }
                if (this._pricesData.get(skuCatalogueItem.getSkuUid()) == null) {
                    this._pricesData.put(skuCatalogueItem.getSkuUid(), new HashMap<>());
                }
                CustomerPriceFinderData data = this._pricesData.get(skuCatalogueItem.getSkuUid()).get(skuCatalogueItem.getUnitId());
                // The first item for this SKU and unit seeds every field and stamps each with this
                // catalogue's priority and source. Its custom number goes into the customer-number
                // slot.
                if (data == null) {
                    data = new CustomerPriceFinderData(skuCatalogueItem.getSkuUid(), skuCatalogueItem.getPricePerUnit(), skuCatalogueItem.getDiscountRate(), skuCatalogueItem.getCustomNumber(), "");
                    data.setCatalogPriority(position);
                    data.setCatalogSource(CustomerPriceFinderData.Source.CUSTOMER_SCOPE);
                    this._pricesData.get(skuCatalogueItem.getSkuUid()).put(skuCatalogueItem.getUnitId(), data);
                    continue;
                }
                // The price is replaced when this catalogue has a lower priority number, when no
                // price is held yet, or when priorities are equal and this price is strictly
                // cheaper. A null item price never overwrites. Example: 100 is held at priority 2;
                // an item of 90 at priority 2 replaces it, but an item of 95 at priority 3 does
                // not.
                if (
                        position < data.getPricePriority()
                        || data.getPricePerUnit() == null
                        || (position == data.getPricePriority() && skuCatalogueItem.getPricePerUnit() != null && skuCatalogueItem.getPricePerUnit().lessThan(data.getPricePerUnit()))
                )
                    data.setPricePerBasicUnitIfNotNull(skuCatalogueItem.getPricePerUnit(), CustomerPriceFinderData.Source.CUSTOMER_SCOPE, position);
                // The discount follows the same rule, so at equal priority the smaller rate
                // replaces the held one.
                if (
                        position < data.getDiscountPriority()
                        || data.getDiscountRate() == null
                        || (position == data.getDiscountPriority() && skuCatalogueItem.getDiscountRate() != null && skuCatalogueItem.getDiscountRate().lessThan(data.getDiscountRate()))
                )
                    data.setDiscountRateIfNotNull(skuCatalogueItem.getDiscountRate(), CustomerPriceFinderData.Source.CUSTOMER_SCOPE, position);

                // A non-empty held customer number is kept unless this catalogue outranks it. At
                // equal priority the first number read stays.
                if (position >= data.getCustomerNumberPriority() && !TextUtils.isEmpty(data.getCustomerNumber()))
                    continue;

                data.setCustomerNumberIfNotNull(skuCatalogueItem.getCustomNumber(), CustomerPriceFinderData.Source.CUSTOMER_SCOPE, position);
            }
        }

        // The distributor pass runs only when a distributor id was given.
        if (_distributorId != null) {
            ValidDistributorSkuCatalogues validDistributorSkuCatalogues = new ValidDistributorSkuCatalogues(this._distributorId, this._date);
            for (SkuCatalogue distributorSkuCatalogue : validDistributorSkuCatalogues) {
                int position = distributorSkuCatalogue.getPriority();
                for (SkuCatalogueItem skuCatalogueItem : new ValidSkuCatalogueItems(distributorSkuCatalogue.getId(), this._date)) {
                    // With an inventory status, distributor items of any other status are
                    // skipped; without one, all of them count.
                    if (inventoryStatusId != null && !inventoryStatusId.equals(skuCatalogueItem.getInventoryStatusId())) {
                        continue;
                    }

                    if (this._pricesData.get(skuCatalogueItem.getSkuUid()) == null) {
                        this._pricesData.put(skuCatalogueItem.getSkuUid(), new HashMap<>());
                    }
                    CustomerPriceFinderData data = this._pricesData.get(skuCatalogueItem.getSkuUid()).get(skuCatalogueItem.getUnitId());
                    if (data == null) {
                        // An entry created by a distributor item puts the custom number in the
                        // distributor slot and leaves the customer number empty.
                        data = new CustomerPriceFinderData(skuCatalogueItem.getSkuUid(), skuCatalogueItem.getPricePerUnit(), skuCatalogueItem.getDiscountRate(), "", skuCatalogueItem.getCustomNumber());
                        data.setCatalogPriority(position);
                        data.setCatalogSource(CustomerPriceFinderData.Source.DISTRIBUTOR);
                        this._pricesData.get(skuCatalogueItem.getSkuUid()).put(skuCatalogueItem.getUnitId(), data);
                        continue;
                    }
                    // Follows the customer rule, with one addition: at equal priority a
                    // distributor price always replaces a price that came from a customer
                    // catalogue. Example: customer 100 at priority 3, then distributor 120 at
                    // priority 3, gives 120; a later distributor 110 at priority 3 then wins as
                    // the cheaper price.
                    if (
                            position < data.getPricePriority()
                                    || data.getPricePerUnit() == null
                                    || (
                                    position == data.getPricePriority()
                                            && data.getPriceSource() == CustomerPriceFinderData.Source.CUSTOMER_SCOPE
                            )
                                    || (
                                    position == data.getPricePriority()
                                            && skuCatalogueItem.getPricePerUnit() != null
                                            && skuCatalogueItem.getPricePerUnit().lessThan(data.getPricePerUnit())
                            )
                    )
                        data.setPricePerBasicUnitIfNotNull(skuCatalogueItem.getPricePerUnit(), CustomerPriceFinderData.Source.DISTRIBUTOR, position);
                    // At equal priority, a customer-sourced rate always yields to the
                    // distributor's. Otherwise only a smaller rate replaces the held one.
                    if (
                            position < data.getDiscountPriority()
                                    || data.getDiscountRate() == null
                                    || (
                                    position == data.getDiscountPriority()
                                            && data.getDiscountSource() == CustomerPriceFinderData.Source.CUSTOMER_SCOPE
                            )
                                    || (
                                    position == data.getDiscountPriority()
                                            && skuCatalogueItem.getDiscountRate() != null
                                            && skuCatalogueItem.getDiscountRate().lessThan(data.getDiscountRate())
                            )
                    )
                        data.setDiscountRateIfNotNull(skuCatalogueItem.getDiscountRate(), CustomerPriceFinderData.Source.DISTRIBUTOR, position);

                    // An entry first created by a customer catalogue has an empty distributor
                    // number, so the first distributor item with a non-empty number always sets
                    // it.
                    if (position >= data.getDistributorNumberPriority() && !TextUtils.isEmpty(data.getDistributorNumber()))
                        continue;

                    data.setDistributorNumberIfNotNull(skuCatalogueItem.getCustomNumber(), CustomerPriceFinderData.Source.DISTRIBUTOR, position);

                }
            }
        }
    }
}
