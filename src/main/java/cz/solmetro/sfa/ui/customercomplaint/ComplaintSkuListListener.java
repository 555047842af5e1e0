/*
 * Callback a parent implements to receive the chosen SKU id.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import java.util.UUID;

interface ComplaintSkuListListener {
    public void onSkuSelected(UUID skuId);
}
