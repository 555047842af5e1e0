/*
 * A two-column row of main-styled texts; the left one stretches across the free width, and the
 * right one keeps its own size.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

public final class MainRowListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {

    public MainRowListItemControl(Function<ENTITY, String> left, Function<ENTITY, String> right) {
        super(new DetailRowListItemControl<>(new MainTextListItemControl<>(left)
                , new MainTextListItemControl<>(right)));
    }
}
