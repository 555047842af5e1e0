/*
 * A form row that supplies separate caption and value views, together with lifecycle steps.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

public interface Field {
 
    void init() throws Exception;
    
    View caption() throws Exception;

    View value() throws Exception;
    
    void update() throws Exception;
    
    void clear() throws Exception;
}
