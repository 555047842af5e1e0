/*
 * Text control that renders the entity's string through TextListItemControl using the info text
 * layout.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;

public final class InfoTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public InfoTextListItemControl(final Function<ENTITY, String> text) {
        super(new TextListItemControl<>(text, () -> R.layout.info_text_list_item_control));
    }
}
