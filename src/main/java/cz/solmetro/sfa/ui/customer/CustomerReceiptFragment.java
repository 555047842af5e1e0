/*
 * Shows a customer's non-discarded invoices with two footer totals: all unpaid amounts and the
 * overdue unpaid amounts. The ReceiptFilter in _filter is shared state. The filter dialog reaches
 * it through getReceiptFilter, and its change listener calls onFilterChanged, which rebuilds the
 * list and shows or hides the cancel button. onCreate resolves the customer id, and onCreateView
 * builds the default filter and the first list straight away.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.ReceiptType;
import cz.solmetro.sfa.filters.ReceiptFilter;
import cz.solmetro.sfa.ui.invoices.ReceiptFilterFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.vanselling.receipt.ReceiptDetailActivity;
import cz.solmetro.sfa.ui.vanselling.receipt.ReceiptDetailFragment;

import java.util.UUID;

public class CustomerReceiptFragment extends FragmentBase implements
        ReceiptFilter.OnFilterChangedListener,
        ReceiptFilterFragment.IReceiptFilterProvider {

    private TextView footer;
    private TextView footer2;
    private ListView listView;
    private UUID customerId;
    private ReceiptFilter _filter;

    private ImageButton btnFilter;
    private ImageButton btnFilterCancel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments customerId stays unset, and onCreateView then loads the customer for
        // the title by that id.
        if(getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();

        if(activity instanceof ICustomerProvider) {
            customerId = ((ICustomerProvider)activity).getCustomer().getId();

        } else if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.customer_claim_fragment, parent, false);
        ((TextView)rootView.findViewById(R.id.customer_claim_title)).setText(getCustomer().getName());

        btnFilter = (ImageButton)rootView.findViewById(R.id.btnFilter);
        btnFilterCancel = (ImageButton)rootView.findViewById(R.id.btnFilterCancel);
        listView = (ListView)rootView.findViewById(R.id.customer_claim_list);
        footer = (TextView)rootView.findViewById(R.id.customer_claim_footer);
        footer2 = (TextView)rootView.findViewById(R.id.customer_claim_footer2);

        btnFilter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives this fragment, which implements IReceiptFilterProvider, so
                // it edits the same _filter instance.
                ReceiptFilterDialog.newInstance(CustomerReceiptFragment.this).show(getFragmentManager(), "filter");
            }
        });

        btnFilterCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initFilter replaces _filter with a fresh default instance that has its own
                // listener registered. The new filter has not fired a change, so onFilterChanged
                // is called directly to refresh the list and hide the cancel button.
                initFilter();
                onFilterChanged();
            }
        });

        // The filter must exist before updateList queries with it. The cancel button's initial
        // visibility is left to the layout, because updateFilterImage is not called here.
        initFilter();

        updateList();

        return rootView;
    }

    /**
     * This override is empty and does not call super.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    private Customer getCustomer()
    {
        return getDao(Customer.class).load(customerId);
    }

    @Override
    public void onFilterChanged() {
        updateList();
        updateFilterImage();
    }

    private void updateList()
    {
        // Every refresh builds a new adapter and click listener instead of updating the existing
        // ones.
        CustomerReceiptAdapter adapter = new CustomerReceiptAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(( parent,  view,  position,  id) -> {

            if(getResources().getBoolean(R.bool.large_layout)) {
                // The receipt is read from listView.getAdapter() at click time, which is the
                // adapter set by the latest refresh.
                ReceiptDetailFragment fragment = ReceiptDetailFragment.newInstance(((Receipt) listView.getAdapter().getItem(position)).getId());
                fragment.show(getChildFragmentManager(), "detail");

            } else {
                Intent receiptDetailActivity = new ReceiptDetailActivity.IntentBuilder()
                        .setContext(getActivity())
                        .setReceiptId(((Receipt) listView.getAdapter().getItem(position)).getId())
                        .build();
                startActivity(receiptDetailActivity);
            }
        });

        // The receipts come from a DAO query by the current filter and are wrapped in an
        // EntityCollection for the adapter.
        EntityCollection<Receipt> items = new EntityCollection<>(getDao(Receipt.class).getByFilter(_filter));

        adapter.setItems(items);

        // footer sums every listed receipt's unpaid amount, while footer2 sums only the receipts
        // whose due date has passed.
        footer.setText(TextUtils.formatPriceWithCurrency(adapter.getTotalAmount()));
        footer2.setText(TextUtils.formatPriceWithCurrency(adapter.getTotalLateAmount()));
    }


    private void updateFilterImage() {
        // The cancel button is shown only while the filter reports that it differs from its
        // defaults.
        btnFilterCancel.setVisibility(_filter.isDefault() ? View.GONE : View.VISIBLE);
    }

    private void initFilter() {

        _filter = new ReceiptFilter();
        // The base constraints are this customer, the INVOICE type, and excluding the DISCARDED
        // state. Registering this fragment as listener makes later edits call onFilterChanged.
        _filter.customerId = customerId;
        //Show invoices only
        _filter.type = ReceiptType.INVOICE;
        _filter.notState = ReceiptState.DISCARDED;

        _filter.setOnFilterChangedListener(this);
    }

    @Override
    public ReceiptFilter getReceiptFilter() {
        return _filter;
    }
}
