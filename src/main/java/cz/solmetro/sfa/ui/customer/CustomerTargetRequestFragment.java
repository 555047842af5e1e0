/*
 * Shows a customer's business targets followed by its business requests in one list, with a
 * floating button that starts creating a new business request. onCreate resolves the customer id
 * from the hosting ICustomerProvider activity or from the arguments. onActivityCreated starts
 * loader 0, and only when that loader delivers does onLoadFinished fill in the title and build the
 * list, so nothing is displayed before the first load finishes. Tapping a row dispatches by the
 * item's type to the business request detail or to the activity target detail.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ITargetRequest;
import cz.solmetro.sfa.ui.activity.BusinessRequestFakeLoader;
import cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailActivity;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestDetailActivity;
import cz.solmetro.sfa.ui.businessrequest.NewBusinessRequestCreation;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CustomerTargetRequestFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<Void>
{

    private UUID _customerId;
    private TextView lblTitle;
    private FloatingActionButton fab;

    /**
     * The instance initializer builds the action once; its suppliers are read only when it
     * executes, so it picks up the activity and the customer id that onCreate sets later, and the
     * third supplier always yields null.
     */
    private final Procedure<Void> newBusinessRequestAction;
    {
        newBusinessRequestAction = new NewBusinessRequestCreation(
                this::requireActivity,
                () -> _customerId,
                () -> null
        );
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments the customer id stays null, and the button below then does nothing.
        if (getArguments() == null)
            return;

        FragmentActivity activity = getActivity();
        // The hosting activity's customer takes precedence over an id passed in the arguments.
        if (activity instanceof ICustomerProvider)
        {
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();
        }
        else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
        {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {	

        View view = inflater.inflate(R.layout.customer_target_request_fragment, container, false);

        findViews(view);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            if(_customerId == null)
                return;

            try
            {
                // Any exception from creating the request is logged and shown as a generic error
                // toast instead of crashing the click handler.
                newBusinessRequestAction.execute(null);
            }
            catch (Exception e)
            {
                LogMessage.logException(e);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getListView().setDrawSelectorOnTop(true);

        // initLoader with id 0 reuses an existing loader of that id, such as one kept across a
        // configuration change, so finishing it re-triggers onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Void> onCreateLoader(int id, @Nullable Bundle args)
    {
        // The loader's result type is Void; its completion is used only as the signal to build the
        // screen.
        return new BusinessRequestFakeLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Void> loader, Void data)
    {
        // The title and list are built here and only here, never in onResume.
        updateControls();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Void> loader)
    {}

    private void findViews(View view)
    {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
    }

    private void updateControls()
    {
        lblTitle.setText(getCustomer().getName());

        updateList();
    }

    private void updateList()
    {
        Customer customer = getCustomer();

        List<ITargetRequest> requests = new ArrayList<>();

        // Targets are sorted among themselves and requests among themselves, and requests are
        // appended after, so targets always come first: targets Z and Y with request A give Y, Z,
        // A.
        requests.addAll(customer.getBusinesssTargets(true, customer.getAreaId()));

        Collections.sort(requests, ITargetRequest.NAME_COMPARATOR);

        List<BusinessRequest> customerRequests = customer.getBusinessRequests(false);
        Collections.sort(customerRequests, BusinessRequest.NAME_COMPARATOR);
        requests.addAll(customerRequests);

        // SimpleAdapter renders each row through CustomerTargetRequestListItemControl, wrapped in
        // a StandardListItemControl that gets the context lazily.
        EnhancedListAdapter<ITargetRequest> adapter = new SimpleAdapter<>(
                new StandardListItemControl<>(
                        () -> getContext(),
                        new CustomerTargetRequestListItemControl(getContext())
                )
        );

        adapter.setItems(requests);
        setListAdapter(adapter);
    }



    @Override
    public void onListItemClick(ListView l, View v, int position)
    {
        super.onListItemClick(l, v, position);

        Object item = getListAdapter().getItem(position);
        BusinessRequest businessRequest;
        BusinessTarget businessTarget;

        // Rows that are neither a BusinessRequest nor a BusinessTarget are ignored.
        if (item instanceof BusinessRequest)
        {
            businessRequest = (BusinessRequest) item;

            Intent intent = new BusinessRequestDetailActivity.ActivityIntent(getContext(), businessRequest.getId()).asIntent();
            startActivity(intent);
        } else if (item instanceof BusinessTarget)
        {
            businessTarget = (BusinessTarget) item;

            // Unlike a request, the target detail also receives the customer id.
            Intent intent = new ActivityTargetDetailActivity.IntentBuilder()
                    .setContext(getActivity())
                    .setBusinessTargetId(businessTarget.getId())
                    .setCustomer(_customerId)
                    .build();
            startActivity(intent);
        }


    }

    /**
     * Reloaded through the DAO on each call, so the title and the list each read the current
     * stored customer.
     */
    private Customer getCustomer()
    {
        return getDao(Customer.class).load(_customerId);
    }

}
