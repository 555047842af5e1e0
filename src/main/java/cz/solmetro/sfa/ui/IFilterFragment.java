/*
 * Lets a fragment receive a filter object of any type.
 */
package cz.solmetro.sfa.ui;

public interface IFilterFragment {
   void setFilter(Object filterItem);
}
