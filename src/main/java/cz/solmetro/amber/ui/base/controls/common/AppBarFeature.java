/*
 * Part of an app bar that follows the control lifecycle of init, update and clear.
 */
package cz.solmetro.amber.ui.base.controls.common;

public interface AppBarFeature
{
    void init() throws Exception;
    void update() throws Exception;
    void clear() throws Exception;
}
