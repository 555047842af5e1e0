/*
 * An activity built on FragmentActivityBase that acts as its own view click listener and keeps an
 * apply button field.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.view.View;
import android.widget.Button;

import cz.solmetro.amber.ui.base.FragmentActivityBase;

public class ActivityInventoryFilterActivity extends FragmentActivityBase implements View.OnClickListener {
    @Override
    public void onClick(View v) {

    }

    private Button btnApply;
}
