/*
 * Text control that renders the entity's string through TextListItemControl with the main text
 * layout.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;

public final class MainTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public MainTextListItemControl(final Function<ENTITY, String> text) {
        super(new TextListItemControl<>(text, () -> R.layout.main_text_list_item_control));
    }
}
