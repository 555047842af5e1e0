/*
 * Describes a user-defined server choice. Its id is its own class name, and arrange fills the
 * arrangement with a localized other-server label and the URL stored in preferences. It allows URL
 * editing, requires no selection, then applies all of it to the given text.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;

public class CustomServerInstance implements ServerInstance {
  @Override
  public String id() throws Exception {
    return CustomServerInstance.class.getName();
  }

  @Override
  public void arrange(final Arrangement arrangement, final Object text) throws Exception {
    arrangement
        .withName("")
        .withExtendedName(Application.getInstance().getString(R.string.other_server))
        .withUrl(SfaPreferences.getServer())
        .withEditUrlAllowed(true)
        .withSelectionRequires(false)
        .update(text);
  }
}
