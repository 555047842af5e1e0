/*
 * Holds, in final fields, the references that the business-case item edit feature passes around.
 * These are the owning activity, four suitcase items (current guide item, current detail item,
 * custom filter, selected item), three bag items with the list, filter and detail content, the
 * suitcase and bag themselves, and the business case id. The constructor stores each argument as
 * given, and each accessor returns its field unchanged. No validation or copying takes place, so
 * every holder of this object shares the same underlying instances.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.Suitcase;
import cz.solmetro.amber.ui.base.SuitcaseItem;

import java.util.UUID;

public class BusinessCaseItemEditFeatureParams {

    private final Value<ControlActivityBase> activity;

    /**
     * Suitcase items typed by nested classes of BusinessCaseItemEditFeature, plus the custom
     * filter; they are kept here so that the feature's parts read and write the same slots.
     */
    private final SuitcaseItem<BusinessCaseItemEditFeature.CurrentGuideItem> currentGuideItem;
    private final SuitcaseItem<BusinessCaseItemEditFeature.CurrentDetailItem> currentDetailItem;
    private final SuitcaseItem<BusinessCaseItemCustomFilter> filter;
    private final SuitcaseItem<BusinessCaseItemEditFeature.SelectedItem> selectedItem;

    /**
     * The filter and detail content types implement ControlContent with load and clear. The detail
     * one is the bag item that BusinessCaseItemEditItemDetailContent.Control reads values from and
     * announces on after each edit.
     */
    private final BagItem<BusinessCaseItemEditSkuListContent> listData;
    private final BagItem<BusinessCaseItemEditFilterContent> filterData;
    private final BagItem<BusinessCaseItemEditItemDetailContent> detailData;

    private final Value<Suitcase> suitcase;
    private final Value<Bag> bag;

    /**
     * Id of the business case whose items are edited. The detail content uses an id of this kind
     * in its left join on tblBusinessCaseItem and again when totalling the case.
     */
    private final Value<UUID> businessCaseId;

    /**
     * No null checks are made, so a missing argument only shows up when a caller uses the value
     * returned by the matching accessor.
     */
    public BusinessCaseItemEditFeatureParams(Value<ControlActivityBase> activity,
                                             SuitcaseItem<BusinessCaseItemEditFeature.CurrentGuideItem> currentGuideItem,
                                             SuitcaseItem<BusinessCaseItemEditFeature.CurrentDetailItem> currentDetailItem,
                                             SuitcaseItem<BusinessCaseItemCustomFilter> filter,
                                             SuitcaseItem<BusinessCaseItemEditFeature.SelectedItem> selectedItem,
                                             BagItem<BusinessCaseItemEditSkuListContent> listData,
                                             BagItem<BusinessCaseItemEditFilterContent> filterData,
                                             BagItem<BusinessCaseItemEditItemDetailContent> detailData,
                                             Value<Suitcase> suitcase,
                                             Value<Bag> bag,
                                             Value<UUID> businessCaseId) {
        this.activity = activity;
        this.currentGuideItem = currentGuideItem;
        this.currentDetailItem = currentDetailItem;
        this.filter = filter;
        this.selectedItem = selectedItem;
        this.listData = listData;
        this.filterData = filterData;
        this.detailData = detailData;
        this.suitcase = suitcase;
        this.bag = bag;
        this.businessCaseId = businessCaseId;
    }

    public Value<ControlActivityBase> activity() {
        return activity;
    }

    public SuitcaseItem<BusinessCaseItemEditFeature.CurrentGuideItem> currentGuideItem() {
        return currentGuideItem;
    }

    public SuitcaseItem<BusinessCaseItemEditFeature.CurrentDetailItem> currentDetailItem() {
        return currentDetailItem;
    }

    public SuitcaseItem<BusinessCaseItemCustomFilter> filter() {
        return filter;
    }

    public SuitcaseItem<BusinessCaseItemEditFeature.SelectedItem> selectedItem() {
        return selectedItem;
    }

    public BagItem<BusinessCaseItemEditSkuListContent> listData() {
        return listData;
    }

    public BagItem<BusinessCaseItemEditFilterContent> filterData() {
        return filterData;
    }

    public BagItem<BusinessCaseItemEditItemDetailContent> detailData() {
        return detailData;
    }

    public Value<Suitcase> suitcase() {
        return suitcase;
    }

    public Value<Bag> bag() {
        return bag;
    }

    public Value<UUID> businessCaseId() {
        return businessCaseId;
    }

}
