/*
 * Declares a single callback, reload, that takes no arguments and returns nothing.
 */
package cz.solmetro.sfa.ui.storeactivity;

public interface IUpdateList
{
    void reload();
}
