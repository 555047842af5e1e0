package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.sfa.entities.base.SkuBase;
import cz.solmetro.sfa.entities.base.SkuQuantityCollection;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSku")
public class Sku extends SkuBase implements Serializable, INameProvider {
    private static final long serialVersionUID = 7329854772798813021L;

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        super.updateFromJson(json);
    }

    /**
     * Validates, zda zadaný požadavek na množství s danou specifikací balení je možný.
     * Bere v úvahu stav zásob.
     *
     * @param count    počet
     * @param package_ balení
     * @return true, je-li zadání možné
     */
    public boolean checkStock(SfaDecimal count, SkuPackage package_) {
        SfaDecimal onStock = getOnStockCount(package_);
        // A null count asks whether any stock exists at all; otherwise the count must not exceed
        // what is on stock in the given package.
        return (count == null && !onStock.equals(SfaDecimal.ZERO)) || (count != null && !count.moreThan(onStock));
    }

    /**
     * Validates, zda zadaný požadavek na množství s danou specifikací balení je možný.
     * Bere v úvahu stav zásob a přepočítává na balení, ve kterém je do
     * aplikace zásobu stáhnuta.
     * V případě, že count == null, jde o žádost o výdej nejmenšího balení,
     * v kterém má uživatel ještě nějaké zboží.
     *
     * @param count    počet
     * @param package_ balení
     * @return true, je-li zadání možné
     */
    public boolean checkStore(SfaDecimal count, SkuPackage package_) {
        SfaDecimal onStore = getOnStoreCount(package_);
        // Same rule as checkStock but against the vehicle store: null passes only when the store
        // is non-zero, e.g. 3 requested against 2.5 on store fails.
        return (count == null && !onStore.equals(SfaDecimal.ZERO)) || (count != null && !count.moreThan(onStore));
    }

    /**
     * Provádí kalkulaci množství dostupného na vozidle přepočítaného na požadované package
     * <p/>
     * Vrací 0 v případě, že ve vozidle není žádné zboží, které lze na package přepočíst
     *
     * @param package_ package, pro které je požadovaný výpočet prováděn (obsahuje specifikaci konverze)
     * @return množství zboží na vozidle přepočítané podle konverzní velikosti specifikované v parametru
     */
    public SfaDecimal getOnStoreCount(SkuPackage package_) {
        SfaDecimal onStore;

        // Returns zero when the package cannot be converted: no basic-unit count and its unit
        // differs from the SKU's basic unit, or a basic-unit count of zero, which also prevents
        // dividing by zero below.
        if (package_ != null && ((package_.getBasicUnitCount() == null && (getBasicUnitUid() == null || !getBasicUnitUid().equals(package_.getUnitUid()))) || (package_.getBasicUnitCount() != null && package_.getBasicUnitCount().equals(SfaDecimal.ZERO)))) {
            return SfaDecimal.ZERO;
        }

        SkuStore store = SkuStore.getUserStore(User.getCurrentId());
        onStore = store.getOnStoreCount(getId(), CatalogContainer.SkuStoreItemPurposes.SALE);

        // Store quantities are in basic units; e.g. 24 pieces with a package of 6 basic units
        // gives 4 packages. A null package returns the raw basic-unit count.
        if (package_ != null && package_.getBasicUnitCount() != null) {
            onStore = onStore.divide(package_.getBasicUnitCount());
        }

        return onStore;
    }

    /**
     * Metoda převádí požadované zboží zadané v danné specifikaci (SkuPackage) na Casingy,
     * ve kterých se toto zboží standardně dodává,
     * pokud jsou tedy definovné nějaké casingy
     *
     * @param count      požadované množství zboží (ve specifikaci z dalšího parametru)
     * @param orderItem specifikace zboží požadovaného zákazníkem
     * @return požadované množství převedené na casingy, ve kterých se zboží nejlépe
     *         objednává/dodává.
     */
    public SkuQuantityCollection getCasingQuantities(SfaDecimal count, SkuPackage orderItem) {
        SkuQuantityCollection result = new SkuQuantityCollection();

        for (SkuCasing skuCasing : getSkuCasings()) {
            // Both factors do not depend on the casing and are recomputed for every casing; a null
            // factor skips that casing rather than failing the whole conversion.
            SfaDecimal countInBasicUnitDivisor = getSubUnitsCount(orderItem.getUnitUid(), getBasicUnitUid(), getId());
            if (countInBasicUnitDivisor == null)
                continue;
            SfaDecimal casingCountInBasicUnitDivident = getSubUnitsCount(getCasingUnitIdSafe(), getBasicUnitUid(), getId());
            if (casingCountInBasicUnitDivident == null)
                continue;

            // Rounds down to whole casings: 50 pieces requested with a 12-piece casing gives
            // floor(50/12) = 4. Each casing is computed independently from the full count, so
            // results are not a split of the order. A null count throws here.
            int casingCount = (int) Math.floor(count.multiply(countInBasicUnitDivisor).divide(skuCasing.getAmount().multiply(casingCountInBasicUnitDivident)).doubleValue());

            if (casingCount > 0)
                result.add(skuCasing.getCasing(), new SfaDecimal(casingCount));
        }

        return result;
    }

    /**
     * najde počet jednotek basicUnit v jednotce unit
     * pokud je jednotka basicUnit shodná s unit, vrací 1
     * pokud balení není definováno, vrací null
     */
    private SfaDecimal getSubUnitsCount(UUID unit, UUID basicUnit, UUID skuId) {
        // Walks the package chain from unit down to basicUnit, multiplying sub-unit counts; e.g.
        // carton of 4 boxes, box of 6 pieces gives 24. If the chain ends before reaching basicUnit
        // the partial product is returned.
        if (unit == null) {
            return null;
        }
        SfaDecimal amount = SfaDecimal.ONE;

        SkuPackage package_ = getPackageFor(skuId, unit);

        if (package_ == null)
            return null;

        int iteration = 0;
        while (!EqualUtils.areEqual(basicUnit, unit) && package_ != null) {

            // Guards against a cyclic package chain, failing after about 30 steps instead of
            // looping forever.
            if (iteration++ > 30) {
                throw new RuntimeException("BasicUnitPackage iteration is probably recurrent");
            }

            unit = package_.getSubUnitUid();

            if (package_.getSubUnitCount() == null)
                throw new RuntimeException("SubUnitCount for package " + package_.getId().toString() + " is not found");

            amount = amount.multiply(package_.getSubUnitCount());
            package_ = getPackageFor(skuId, unit);
        }
        return amount;
    }

    /**
     * Returns SKU package for given SKU and unit (package referring to Unit as SKU container)
     */
    private SkuPackage getPackageFor(UUID skuId, UUID unitId) {
        if (skuId == null || unitId == null)
            return null;

        SkuPackageFilter filter = new SkuPackageFilter();
        filter.skuUid = skuId;
        filter.unitUid = unitId;
        // With several matching packages the first one returned by the filter is used.
        List<SkuPackage> packages = getDao(SkuPackage.class).getByFilter(filter);
        if (packages.size() > 0)
            return packages.get(0);
        else
            return null;
    }
}
