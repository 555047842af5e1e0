/*
 * Contract for a master list's host: item selection, filtering, per-item refresh and access to the
 * loaded section.
 */
package cz.solmetro.sfa.ui;

import cz.solmetro.amber.ui.IRetainedStore;

import java.util.UUID;

public interface IMasterContainer extends IRetainedStore {
   void onItemSelected(UUID id);
   void filter(Object filter);
   void resetFilter();
   void refreshItem(UUID parseObject);
   IMasterFragment getLoadedSection();
}
