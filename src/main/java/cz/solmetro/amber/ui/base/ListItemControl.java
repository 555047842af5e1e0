/*
 * Creates a row view inside a parent, then fills it from an entity and that entity's position.
 */
package cz.solmetro.amber.ui.base;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemControl<ENTITY> {

    View view(ViewGroup parent) throws Exception;

    void update(View view, ENTITY entity, int position) throws Exception;

}
