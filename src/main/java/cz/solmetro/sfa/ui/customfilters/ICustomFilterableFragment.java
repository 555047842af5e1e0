/*
 * Implemented by a list fragment so CustomFilterAssistant can get its editor activity class and
 * build its editor dialog.
 */
package cz.solmetro.sfa.ui.customfilters;

import android.os.Bundle;

public interface ICustomFilterableFragment extends ICustomFilterProvider {

    Class<? extends CustomFilterActivity> getCustomFilterActivityClass();

    CustomFilterActivity.CustomFilterDialog getCustomFilterDialog(Bundle arguments);
}
