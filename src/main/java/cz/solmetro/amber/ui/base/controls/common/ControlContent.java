package cz.solmetro.amber.ui.base.controls.common;

/**
 * Content for controls, which can be loaded and cleared.
 */
public interface ControlContent
{
    void load() throws Exception;
    void clear() throws Exception;
}
