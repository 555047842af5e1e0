/*
 * Contract for one settings row: render it into a view and react when it is chosen.
 */
package cz.solmetro.amber.printing.config;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface PrinterConfig {

    void updateListItem(View view);
    void onSelect(Fragment fragment);

}
