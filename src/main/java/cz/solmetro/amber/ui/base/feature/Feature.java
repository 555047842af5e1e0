/*
 * Contract for a UI behaviour that can be installed and later undone.
 */
package cz.solmetro.amber.ui.base.feature;

public interface Feature {
    void apply() throws Exception;
    void clear() throws Exception;
}
