/*
 * Shows the entity's text in the caution layout by giving that layout to TextListItemControl and
 * wrapping the result with ListItemControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;

public final class CautionTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public CautionTextListItemControl(Function<ENTITY, String> textProvider) {
        super(new TextListItemControl<>(textProvider, () -> R.layout.caution_text_list_item_control));
    }
}
