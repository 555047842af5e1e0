/*
 * Stands for no server chosen. Its id is its class name, and arrange gives a localized
 * not-selected label and an empty, non-editable URL, and marks a selection as required.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;

public class EmptyServerInstance implements ServerInstance {
  @Override
  public String id() throws Exception {
    return EmptyServerInstance.class.getName();
  }

  @Override
  public void arrange(final Arrangement arrangement, final Object text) throws Exception {
    arrangement
        .withName("")
        .withExtendedName(Application.getInstance().getString(R.string.not_selected))
        .withUrl("")
        .withEditUrlAllowed(false)
        .withSelectionRequires(true)
        .update(text);
  }
}
