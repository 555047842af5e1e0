/*
 * Supplies the questionnaire detail dialog with a fixed list of two tabs and maps each tab id to a
 * new fragment: "1" to the header view and "2" to the history list. Actions, the filter fragment
 * and the overview are not provided and return null.
 */
package cz.solmetro.sfa.ui.questionnaire;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * Static list built once at class load, with titles resolved from string resources through
     * SfaApp; getTabs returns this same instance every time.
     */
    public static List<SfaMenuView.MenuItem> ITEMS;

    /**
     * Key under which child fragments read the customer UUID string.
     */
    public static final String EXTRA_CUSTOMER_UID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailActivity.CustomerUid";

    static {
        ITEMS = new ArrayList<SfaMenuView.MenuItem>();
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.general)));
        ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.activity_questionnairies)));
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return null;
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public Fragment getDetailFragment(Fragment parentFragment, String tabId) {
        // Each call creates a new fragment instance; any id other than "1" or "2" gives null.
        if (tabId.equals("1")) {
            return QuestionnaireHeaderFragment.newInstance();
        } else if (tabId.equals("2")) {
            return QuestionnaireHistoryFragment.newInstance();
        }
        return null;
    }

    @Override
    public FragmentBase getFilterFragment() {
        return null;
    }

    @Override
    public IOverview getOverview() {
        return null;
    }

}
