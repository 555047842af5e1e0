/*
 * Supplies the filter that editor fragments and dialogs read and write.
 */
package cz.solmetro.sfa.ui.customfilters;

public interface ICustomFilterProvider {
    ICustomFilter getCustomFilter();
}
