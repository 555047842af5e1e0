/*
 * Lists a customer's SKU sales, grouped, under a fixed header row. onCreate creates the adapter
 * and onViewCreated fills it once. The adapter is attached to the list in onResume and detached in
 * onPause.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.SalesSkuDao;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SalesSku;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.products.SalesSkuAdapter;

import java.util.UUID;

public class CustomerSalesSkuFragment extends ListFragmentBase {

    private UUID customerId;
    private SalesSkuAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();

        if(activity instanceof ICustomerProvider) {
            customerId = ((ICustomerProvider)activity).getCustomer().getId();

        } else if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }

        // The early return above skips this line, so without arguments the adapter is never
        // created.
        adapter = new SalesSkuAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.customer_sales_fragment, container, false);
        ((TextView)rootView.findViewById(R.id.title)).setText(
                getDao(Customer.class).load(customerId).getName());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is added before onResume attaches the adapter; older ListView versions
        // require headers to be added before setAdapter. The null data and false flag make the
        // header non-selectable.
        getListView().addHeaderView(
                (getActivity().getLayoutInflater()).inflate(R.layout.sales_sku_list_header, getListView(), false),
                null, false);

        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching in onPause and reattaching the same adapter in onResume keeps its items across
        // pause and resume.
        setListAdapter(null);
    }

    private void updateList()
    {
        // Any exception from the grouped query is logged and swallowed, so the adapter keeps
        // whatever items it had.
        try {
            adapter.setItems(
                    ((SalesSkuDao) SfaApp.getInstance().getDao(SalesSku.class))
                    .getForSkuGrouped(null, customerId));
        } catch (Exception e) {
            LogMessage.logException(e);
        }
    }
}
