package cz.solmetro.sfa.ui.customercomplaint;

/**
 * Implemented by a parent of ComplaintSkuFilterFragment, which finds it through getParent and
 * passes it a copy of the changed filter.
 */
interface ComplaintSkuCustomFilterListener {
    /**
     * uiClosed reports whether the filter UI closed with this change.
     */
    void onComplaintSkuCustomFilterChanged(ComplaintSkuCustomFilter filter, boolean uiClosed);
}
