/*
 * Lists a customer's activities, newest realization first, with the customer's name as title. The
 * customer id comes from the hosting activity if it provides a customer, otherwise from a
 * detail-screen argument. The list is rebuilt on every resume. Tapping a realized business
 * activity switches to its tenant and opens its realization screen. Tapping an unrealized one
 * shows a toast.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.ui.activity.ActivityCommentAdapter;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class CustomerActivityListFragment extends ListFragmentBase {

    /**
     * Stays null when no customer could be resolved. In that case the title is left as inflated
     * and the list stays empty.
     */
    private UUID _customerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments the id is not resolved at all, even if the host activity could provide
        // a customer.
        if (getArguments() == null)
            return;

        final FragmentActivity activity = getActivity();
        // The host activity's customer takes precedence over the argument key.
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider) activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            // The key must match the one detail screens put the item id under.
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.customer_activity_list_fragment, container, false);

        // Loads the customer only to show its name. The id must refer to a stored customer.
        if (_customerId != null)
            ((TextView) view.findViewById(R.id.txtTitle)).setText(getDao(Customer.class).load(_customerId).getName());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getListView().setDrawSelectorOnTop(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Clears any adapter until onResume builds the real one.
        setListAdapter(null);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Rebuilding here picks up activities changed in other screens while this one was paused.
        updateList();
    }

    private void updateList() {

        if (_customerId == null) {
            setListAdapter(null);
            return;
        }

        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.customerId = _customerId;
        // Sorted by realization date, descending, so the most recent activity is at the top.
        filter.sorting = ActivitySfaFilter.getSortByRealizationDateDesc();

        List<ActivitySfa> sfaeList = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);
        // The adapter gets a context supplier rather than a context, so it reads the fragment's
        // current context when it needs one.
        EnhancedListAdapter<ActivitySfa> adapter = new ActivityCommentAdapter(this::getContext);
        adapter.setItems(sfaeList);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {

        super.onListItemClick(l, v, position);

        // Position indexes the current adapter items as set in updateList.
        ActivitySfa activitySfa = (ActivitySfa) getListAdapter().getItem(position);

        if (activitySfa.IsRealized()) {
            // Only business-category activities open the realization screen. Other realized
            // activities do nothing on tap.
            if (activitySfa != null && activitySfa.getType().getCategory() == ActivityTypeCategory.BUSINESS) {
                final ITenant tenant = activitySfa.getTenant();
                if (tenant != null) {
                    // The tenant is made current before the intent is built, so anything loaded
                    // for the realization screen comes from that tenant. Without a tenant nothing
                    // happens.
                    DbAdapter.getInstance().setCurrent(tenant);
                    Intent intent = ActivityUtils.createActivityRealizationIntent(getActivity(), activitySfa);

                    getActivity().startActivity(intent);
                }
            }
        } else {
            // Unrealized activities cannot be opened and only show this message.
            ScreenUtils.showToast(getActivity(), R.string.activity_not_realized);
        }
    }

    /**
     * Builds text like "09:00 - 09:45, 45" followed by the short minutes unit for a 09:00 to 09:45
     * activity. Times use the locale's short format. If only one bound is set, only that part
     * appears. Minutes come from integer division of milliseconds by 60000, so 89 seconds gives 1.
     */
    private String getTime(final Context context, final ActivitySfa activitySfa) {

        String time = "";
        if (activitySfa.getRealizationBegin() != null)
            time += SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(activitySfa.getRealizationBegin());
        if (activitySfa.getRealizationEnd() != null)
            time += " - " + SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(activitySfa.getRealizationEnd());

        if (activitySfa.getRealizationBegin() != null && activitySfa.getRealizationEnd() != null) {
            time += ", " + ((activitySfa.getRealizationEnd().getTime() - activitySfa.getRealizationBegin().getTime()) / 60000) + context.getString(R.string.minutes_short);
        }

        return time;
    }
}
