/*
 * Lists the kinds of SKU catalogue, each pairing a one-character code with an Android string
 * resource for its display name. getValue exposes the code for ISfaEnum, and getName resolves the
 * resource against a Context.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum SkuCatalogueType implements ISfaEnum, IContextNameProvider {
    MANDATORY_LISTING('L', R.string.sku_catalogue_mandatory_listing),
    RECOMMENDED_LISTING('R', R.string.sku_catalogue_recommended_listing),
    TOP_PRODUCT_LIST('T', R.string.sku_catalogue_top_product_list),
    PRICE_LIST('P', R.string.sku_catalogue_price_list),
    CUSTOMER_SPECIFIC('C', R.string.sku_catalogue_customer_specific),
    DISCOUNT('S', R.string.sku_catalogue_custom_dynamic),
    NEW_PRODUCT_LIST('N', R.string.sku_catalogue_new_product_list),
    DETERMINED_BY_STORE_CHECK('D', R.string.sku_catalogue_determined_by_store_check),
    BUSINESS_CASE('B', R.string.sku_catalogue_business_case),
    QUOTE('Q',R.string.sku_catalogue_quote);

    /**
     * The ten codes L, R, T, P, C, S, N, D, B and Q are all distinct, so each code maps back to
     * exactly one constant.
     */
    private char _value;
    private int _resourceId;

    private SkuCatalogueType(char value, int resourceId) {
        _value = value;
        _resourceId = resourceId;
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    @Override
    public String getName(Context context) {
        // Resolving through the Context gives the text for the Context's current configuration,
        // such as its locale.
        return context.getString(_resourceId);
    }
}
