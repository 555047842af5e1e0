/*
 * A list item control that also reports left and right margins in pixels for a context, which
 * ActionBarListItemControl uses to pad its action strip.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;

import cz.solmetro.amber.ui.base.ListItemControl;

public interface ActionBarPreparedListItemControl<ENTITY> extends ListItemControl<ENTITY> {

    int leftMargin(Context context) throws Exception;

    int rightMargin(Context context) throws Exception;
}
