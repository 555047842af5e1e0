package cz.solmetro.amber.ui.base.controls;

import android.view.View;

/**
 * Base interface for controls.
 *
 */
public interface Control
{
    /**
     * Initializes internal structure.
     * @throws Exception
     */
    void init() throws Exception;

    /**
     * Retrieve view component.
     * @return view component
     * @throws Exception
     */
    View view() throws Exception;

    /**
     * Updates values of control. Lets control know, that new values are present.
     * @throws Exception
     */
    void update() throws Exception;

    /**
     * Immediately releases control values
     * @throws Exception
     */
    void clear() throws Exception;
}
