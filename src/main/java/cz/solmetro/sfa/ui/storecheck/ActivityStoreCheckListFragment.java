/*
 * Lists the active checks of the store check from an IStoreCheckProvider parent, narrowed to the
 * customer of an ICustomerProvider parent when one exists. The list is rebuilt in onResume by
 * loadChecks and a small adapter that fills the platform's two-line row with the checked date and
 * the checker's full name.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.text.DateFormat;
import java.util.List;

/**
 * The checks made of the parent's store check at the parent's customer, newest first. A tap
 * opens the check's SKUs read-only.
 */
public class ActivityStoreCheckListFragment extends ListFragmentBase {

    public static ActivityStoreCheckListFragment newInstance() {
        return new ActivityStoreCheckListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown in place of the list when the filter matches no checks.
        setEmptyText(getString(R.string.no_records_found));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, since a check may have been made in the meantime.
        setListAdapter(new Adapter(getActivity(), loadChecks()));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);

        // The adapter holds ActivityStoreCheck entities, so the cast holds; the position indexes
        // the list loaded on the last resume.
        ActivityStoreCheck activityStoreCheck = (ActivityStoreCheck) getListAdapter().getItem(position);
        startActivity(ActivityStoreCheckDetailActivity.createActivityIntent(getActivity(), activityStoreCheck, ActivityStoreCheckEditMode.READ_ONLY));
    }

    private List<ActivityStoreCheck> loadChecks() {
        // The store check provider's result is used without a null check, so a parent implementing
        // IStoreCheckProvider is required; the customer provider is optional.
        StoreCheck storeCheck = getParent(IStoreCheckProvider.class, true).getStoreCheck();
        ICustomerProvider customerProvider = getParent(ICustomerProvider.class, true);
        Customer customer = customerProvider == null ? null : customerProvider.getCustomer();

        ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
        filter.storeCheckId = storeCheck.getId();
        // customerId is null when there is no customer provider or it returns no customer.
        filter.customerId = customer == null ? null : customer.getId();
        // Only Active records are listed, so deactivated checks never appear.
        filter.state = EntityState.Active;
        filter.sorting = ActivityStoreCheckFilter.getSortingByCheckedDateDesc();

        return getDao(ActivityStoreCheck.class).getByFilter(filter);
    }

    /**
     * Holds the loaded list as given; each resume replaces the whole adapter instead of updating
     * this one.
     */
    private static class Adapter extends BaseAdapter {
        private final Context context;
        private final List<ActivityStoreCheck> items;

        Adapter(Context context, List<ActivityStoreCheck> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; the platform layout supplies the text1 and
            // text2 views.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);

            ActivityStoreCheck item = items.get(position);
            // A missing date shows as an empty value after its label; otherwise the date is
            // formatted in medium style and the time in short style for the default locale.
            String date = item.getCheckedDate() == null ? ""
                    : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.getCheckedDate());
            ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.getLabelWithText(R.string.checked_date, date));
            ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.getLabelWithText(R.string.checked_by,
                    item.getCheckedBy() == null ? "" : item.getCheckedBy().getFullName()));
            return view;
        }
    }
}
