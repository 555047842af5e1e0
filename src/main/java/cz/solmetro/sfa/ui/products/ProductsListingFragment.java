/*
 * Declares an empty fragment that adds nothing to FragmentBase.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.amber.ui.base.FragmentBase;

public class ProductsListingFragment extends FragmentBase {
}
