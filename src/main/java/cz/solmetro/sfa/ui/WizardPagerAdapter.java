/*
 * Feeds a ViewPager with views that already exist in the activity's layout, looked up by id rather
 * than inflated. There are two pages while detail is enabled and one otherwise. Switching the flag
 * calls notifyDataSetChanged so the pager recounts its pages.
 */
package cz.solmetro.sfa.ui;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import cz.solmetro.sfa.R;

public class WizardPagerAdapter extends PagerAdapter {

    private Activity _activity;
    /**
     * Starts true, so the detail page is shown until disableDetail is called.
     */
    private boolean _detailEnabled = true;

    public WizardPagerAdapter(Activity activity) {
        _activity = activity;
    }

    @Override
    public int getCount() {
        return _detailEnabled ? 2 : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison matches
        // a view with its page.
        return view == (View)object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view;
        switch (position) {
                case 0:
                view = _activity.findViewById(R.id.page_one);
                break;

            case 1:
                view = _activity.findViewById(R.id.page_two);
                break;

            default:
                view = _activity.findViewById(0);
                break;
        }
        return view;
    }

    public void enableDetail() {
        _detailEnabled = true;
        notifyDataSetChanged();
    }

    public void disableDetail() {
        _detailEnabled = false;
        notifyDataSetChanged();
    }
}
