/*
 * Adds no behaviour of its own: the three constructors match the View constructor forms used from
 * code and by layout inflation, and each passes its arguments straight to amber's
 * MapWrapperLayout.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Layout around a map fragment that makes the views of a marker's info window clickable (see
 * amber's MapWrapperLayout); sfa layouts declare it under this name.
 */
public class MapWrapperLayout extends cz.solmetro.amber.ui.selectlocation.MapWrapperLayout {

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
