/*
 * Text control that renders the entity's string through TextListItemControl using the long text
 * layout.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;

public final class LongTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public LongTextListItemControl(final Function<ENTITY, String> text) {
        super(new TextListItemControl<>(text, () -> R.layout.long_text_list_item_control));
    }
}
