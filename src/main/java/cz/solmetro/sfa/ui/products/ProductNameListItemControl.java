/*
 * List item control that shows text from the given provider for any entity, wrapping a
 * TextListItemControl that uses the SKU-name item layout.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.TextListItemControl;
import cz.solmetro.sfa.R;

public class ProductNameListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

	public ProductNameListItemControl(Function<ENTITY, String> textProvider) {
		super(new TextListItemControl<ENTITY>(textProvider, () -> R.layout.sku_name_list_item_control));
	}
}
