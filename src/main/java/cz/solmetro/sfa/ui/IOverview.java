/*
 * An overview that accepts a filter object and exposes its own Fragment.
 */
package cz.solmetro.sfa.ui;

import androidx.fragment.app.Fragment;

public interface IOverview {
   void setFilter(Object filterItem);
   Fragment getFragment();
}
