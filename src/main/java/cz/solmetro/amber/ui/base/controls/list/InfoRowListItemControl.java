/*
 * A two-column row of info-styled texts: the left text stretches across the free width and the
 * right text keeps its own width.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

public final class InfoRowListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public InfoRowListItemControl(final Function<ENTITY, String> left, final Function<ENTITY, String> right) {
        super(new DetailRowListItemControl<>(new InfoTextListItemControl<>(left)
                , new InfoTextListItemControl<>(right)));
    }
}
