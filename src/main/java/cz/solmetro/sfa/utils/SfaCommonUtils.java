/*
 * Looks up active SKU package definitions through the application's DAO and derives quantities
 * from them. getPackageFor is the single query point: it filters by SKU, unit and active state and
 * returns the first match or null, and getPackageIdFor and getSubUnitsCount build on it.
 * getSubUnitsCount follows each package down to its sub unit, multiplying sub-unit counts until
 * the requested unit is reached. The hierarchy methods walk upward instead, collecting depth first
 * every active unit whose default sub unit is the current one.
 */
package cz.solmetro.sfa.utils;

import android.util.Log;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.filters.SkuPackageFilter;
import cz.solmetro.sfa.filters.SkuPackageUnitFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SfaCommonUtils {

    public static UUID getPackageIdFor(UUID skuId, UUID unitId) {

        SkuPackage skuPackage = getPackageFor(skuId, unitId);
        return EntityUtils.getNullableId(skuPackage);
    }

    public static SkuPackage getPackageFor(UUID skuId, UUID unitId) {

        // A missing SKU or unit skips the query entirely and yields null.
        if(skuId == null || unitId == null)
            return null;

        SkuPackageFilter filter = new SkuPackageFilter();
        filter.skuUid = skuId;
        filter.unitUid = unitId;
        filter.state = EntityState.Active;

        List<SkuPackage> packages = SfaApp.getInstance().getDao(SkuPackage.class).getByFilter(filter);

        if (packages.size() > 0) {

            // When several active packages match, the first in DAO order is used and only a
            // warning is logged, so callers cannot detect the ambiguity.
            if (packages.size() > 1)
                Log.w("CRM", "More tahn one basic package found fot sku " + skuId.toString() + ". Using the first");

            return packages.get(0);
        }

        return null;
    }

    /**
     * Returns the package's basic unit count, or null both for a null package and for a package
     * whose count is unset; only the latter logs a warning.
     */
    public static SfaDecimal getPackageBasicUnitPieces(SkuPackage skuPackage) {

        if (skuPackage != null) {

            if (skuPackage.getBasicUnitCount() != null)
                return skuPackage.getBasicUnitCount();

            Log.w("CRM", "SubUnitCount null for BasicUnit " + skuPackage.getId().toString());
        }

        return null;
    }

    /**
     * Computes count of sub units from the given package level down to the requested unit according to package definitions for the particular sku
     */
    public static SfaDecimal getSubUnitsCount(UUID packageLevelUid, UUID rightmostUnitUid, UUID skuId) {

        if (packageLevelUid == null)
            return null;

        SkuPackage skuPackage = getPackageFor(skuId, packageLevelUid);

        if (skuPackage == null)
            return null;

        // Starting at one means equal start and target units skip the loop and give 1. Example:
        // carton has sub unit box with count 12, box has sub unit piece with count 6, so carton to
        // piece gives 1 × 12 × 6 = 72.
        SfaDecimal result = SfaDecimal.ONE;
        UUID unitUid = packageLevelUid;

        //safeguard for recurrent or eternal loop
        int maxIters = 30, iter = 0;

        // The loop also ends when no active package exists for the current unit, returning the
        // product gathered so far even if the target unit was not reached.
        while (!EqualUtils.areEqual(rightmostUnitUid, unitUid) && skuPackage != null) {

            //in case packages are definend in recurrent way
            if (iter > maxIters)
                throw new RuntimeException("BasicUnitPackage iteration is probably recurrent");

            iter++;
            // The unit moves down before the count check, so the next lookup uses this package's
            // sub unit.
            unitUid = skuPackage.getSubUnitUid();

            if (skuPackage.getSubUnitCount() == null)
                throw new RuntimeException("SubUnitCount for package " + skuPackage.getId().toString() + " is not found");

            result = result.multiply(skuPackage.getSubUnitCount());

            skuPackage = getPackageFor(skuId, unitUid);
        }

        return result;
    }


    /***
     * find all units above unitB, optionally including unitB itself
     */
    public static List<SkuPackageUnit> getSkuPackageHierarchyFromBottomToTop(SkuPackageUnit unitB, boolean shouldReturnTopUnit) {

        List<SkuPackageUnit> result = new ArrayList<>();

        // When requested, the starting unit is placed first, at index 0, before any unit above it.
        if (shouldReturnTopUnit) {
            result.add(unitB);
        }

        SkuPackageUnitFilter filter = new SkuPackageUnitFilter();
        // Parents are found by asking which active units name this unit as their default sub unit.
        filter.defaultSubUnitUid = unitB.getId();
        filter.state = EntityState.Active;

        List<SkuPackageUnit> unitsWithSubUnit = SfaApp.getInstance().getDao(SkuPackageUnit.class).getByFilter(filter);
        addSkuPackageHierarchyFromBottomToTop(result, unitsWithSubUnit);

        return result;
    }


    /**
     * Each unit is appended and then its own parents are appended recursively before its next
     * sibling, so the list is depth first; every unit visited costs one DAO query.
     */
    private static void addSkuPackageHierarchyFromBottomToTop(List<SkuPackageUnit> orderedList, List<SkuPackageUnit> skuPackageUnits) {

        for (SkuPackageUnit unit : skuPackageUnits) {

            orderedList.add(unit);

            SkuPackageUnitFilter filter = new SkuPackageUnitFilter();
            filter.defaultSubUnitUid = unit.getId();
            filter.state = EntityState.Active;
            List<SkuPackageUnit> unitsWithSubUnit = SfaApp.getInstance().getDao(SkuPackageUnit.class).getByFilter(filter);

            addSkuPackageHierarchyFromBottomToTop(orderedList, unitsWithSubUnit);
        }
    }
}
