/*
 * Contract for a master list section: its detail provider, menu id, title, filter state and
 * refresh hooks.
 */
package cz.solmetro.sfa.ui;

import java.util.UUID;

public interface IMasterFragment {
   DetailFragmentProvider getDetailProvider();
   boolean isFilterActive();
   String getMenuId();
   String getTitle();

   void filter(Object filter);
   void resetFilter();

   void refreshItem(UUID itemID);
   void onFragmentSelected();
   void onTenantChanged();
   Object getFilter();
}
