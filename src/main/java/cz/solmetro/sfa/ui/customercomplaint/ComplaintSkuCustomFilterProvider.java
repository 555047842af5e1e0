/*
 * ComplaintSkuActivity answers with its own filter object, not with a copy.
 */
package cz.solmetro.sfa.ui.customercomplaint;

/**
 * Implemented by a parent of ComplaintSkuListFragment; gives the filter the SKU list loads with.
 */
interface ComplaintSkuCustomFilterProvider {
    ComplaintSkuCustomFilter getComplaintSkuCustomFilter();
}
