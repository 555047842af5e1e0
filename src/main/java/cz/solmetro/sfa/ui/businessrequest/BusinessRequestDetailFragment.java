/*
 * Fills labels with the fields of one business request and lets editable fields open
 * BusinessRequestDialogFragment. onCreate takes the request id from the arguments, onCreateView
 * inflates the layout and caches the labels through getViews, and onActivityCreated starts a
 * loader whose onLoadFinished calls updateControls. updateControls reloads the request from the
 * DAO each time and writes every label, so getViews must have run first. The
 * EXTRA_IS_PART_ACTIVITY argument switches between an embedded look (no header, no title, no
 * framed background) and a standalone one.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.activity.BusinessRequestFakeLoader;

import java.text.SimpleDateFormat;
import java.util.UUID;

public class BusinessRequestDetailFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<Void> {
    /**
     * Both hosts in this package set this to true because they show the request name themselves.
     */
    public static final String EXTRA_IS_PART_ACTIVITY = "cz.solmetro.sfa.ui.businessrequest.BusinessRequestDetailFragment.IsPartOfActivity";

    /**
     * Stays null when the arguments lack the shared id key; getBusinessRequest then passes null to
     * the DAO.
     */
    private UUID _itemId;

    private TextView txtTitle;
    private View pnlCustomer;
    private TextView lblCustomerName;
    private TextView lblCustomerAddress;
    private TextView lblCode;
    private TextView lblCreatedDate;
    private TextView lblCreatedBy;
    private TextView lblAssignedTo;
    private TextView lblBusinessRequestText;
    private TextView lblBusinessRequestCategory;
    private TextView lblBusinessRequestNote;

    private TextView lblDeadlineDate;
    private TextView lblIsFulfilled;
    private TextView lblResolutionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required because onCreateView and updateControls read them without a null
        // check.
        if (getArguments() == null)
            throw new IllegalArgumentException();

        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _itemId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.business_request_detail_fragment, container, false);

        // The framed white background is applied only when the fragment stands on its own.
        if (!getArguments().getBoolean(EXTRA_IS_PART_ACTIVITY, false)) {
            rootView.setBackgroundResource(R.drawable.background_white_frame);
        }
        rootView.findViewById(R.id.header).setVisibility(getArguments().getBoolean(EXTRA_IS_PART_ACTIVITY, false) ? View.GONE : View.VISIBLE);

        // 16 dp left and right, 2 dp top and 8 dp bottom, converted to pixels for the screen
        // density.
        rootView.setPadding(ScreenUtils.dpToPixels(getContext(), 16), ScreenUtils.dpToPixels(getContext(), 2), ScreenUtils.dpToPixels(getContext(), 16), ScreenUtils.dpToPixels(getContext(), 8));

        getViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Labels keep their layout defaults until onLoadFinished runs updateControls.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        return new BusinessRequestFakeLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        updateControls();
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) { }

    /**
     * obtains all view references
     */
    private void getViews(View rootView) {
        txtTitle = rootView.findViewById(R.id.txtTitle);

        pnlCustomer = rootView.findViewById(R.id.pnlCustomer);
        lblCustomerName = rootView.findViewById(R.id.lblDataCustomerName);
        lblCode = rootView.findViewById(R.id.lblDataCode);
        lblCustomerAddress = rootView.findViewById(R.id.lblDataCustomerAddress);
        lblDeadlineDate = rootView.findViewById(R.id.lblDeadlineDate);
        lblCreatedDate = rootView.findViewById(R.id.lblDataCreatedDate);
        lblCreatedBy = rootView.findViewById(R.id.lblDataCreatedBy);
        lblBusinessRequestText = rootView.findViewById(R.id.lblDataDescription);
        lblResolutionInfo = rootView.findViewById(R.id.lblDataResolutionInfo);
        lblIsFulfilled = rootView.findViewById(R.id.lblDataIsFulfilled);
        lblBusinessRequestCategory = rootView.findViewById(R.id.lblDataCustomerTaskCategory);
        lblBusinessRequestNote = rootView.findViewById(R.id.lblDataNote);
        lblAssignedTo = rootView.findViewById(R.id.lblDataAssignedTo);
    }

    private void updateControls() {
        // A fresh DAO load on each update, so values saved through the edit dialog show after the
        // next load callback.
        BusinessRequest businessRequest = getBusinessRequest();

        Customer customer = businessRequest.getCustomer();
        if (customer != null) {
            pnlCustomer.setVisibility(View.VISIBLE);
            // The code is appended only when non-empty: name "Shop" with code "A1" gives "Shop -
            // A1", and with an empty code just "Shop".
            lblCustomerName.setText(customer.getName() + (customer.getCode().isEmpty() ? "" : " - " + customer.getCode()));
            lblCustomerAddress.setText(customer.getAddress());
        } else {
            pnlCustomer.setVisibility(View.GONE);
        }

        txtTitle.setText(getBusinessRequest().getName());
        lblCode.setText(businessRequest.getCode());
        lblCreatedBy.setText(businessRequest.getCreatedBy().getFullName());
        // Date only, in the device's default locale format.
        lblCreatedDate.setText(SimpleDateFormat.getDateInstance().format(businessRequest.getCreatedDate()));
        // A missing deadline, category or resolution shows as an empty label instead of throwing.
        lblDeadlineDate.setText(businessRequest.getDeadlineDate() != null ? businessRequest.getDeadlineDate().toStringFormatted() : "");
        lblBusinessRequestCategory.setText(businessRequest.getCategory() != null ? businessRequest.getCategory().getHierarchyName() : "");
        lblAssignedTo.setText(businessRequest.getAssignedTo());
        lblBusinessRequestText.setText(businessRequest.getDescription());
        lblIsFulfilled.setText(businessRequest.getState().getName(getActivity()));
        lblBusinessRequestNote.setText(businessRequest.getResolutionComment());
        lblResolutionInfo.setText(businessRequest.getResolutionInfo() != null ? businessRequest.getResolutionInfo().getName() : "");

        // Bold marks the labels that open the edit dialog when tapped; every tappable label opens
        // the same dialog.
        if (businessRequest.canBeEdited()) {
            lblCode.setTypeface(Typeface.DEFAULT_BOLD);
            lblCreatedDate.setTypeface(Typeface.DEFAULT_BOLD);
            lblDeadlineDate.setTypeface(Typeface.DEFAULT_BOLD);
            lblBusinessRequestCategory.setTypeface(Typeface.DEFAULT_BOLD);
            lblBusinessRequestNote.setTypeface(Typeface.DEFAULT_BOLD);

            lblCode.setOnClickListener(getEditRequestClickListener());
            lblDeadlineDate.setOnClickListener(getEditRequestClickListener());
            lblCreatedBy.setOnClickListener(getEditRequestClickListener());
            lblCreatedDate.setOnClickListener(getEditRequestClickListener());
            lblBusinessRequestCategory.setOnClickListener(getEditRequestClickListener());
            lblBusinessRequestNote.setOnClickListener(getEditRequestClickListener());

            lblIsFulfilled.setTypeface(Typeface.DEFAULT_BOLD);
            lblIsFulfilled.setOnClickListener(getEditRequestClickListener());
        }

        // Hand-over rights make only the assignee editable, independent of canBeEdited.
        if (businessRequest.canBeHandOver()) {
            lblAssignedTo.setTypeface(Typeface.DEFAULT_BOLD);
            lblAssignedTo.setOnClickListener(getEditRequestClickListener());
        }

        // The state label becomes editable here even when canBeEdited is false; if both are true,
        // the listener is simply replaced by an equal one.
        if (businessRequest.canBeResolvedOutsideActivity()) {
            lblIsFulfilled.setTypeface(Typeface.DEFAULT_BOLD);
            lblIsFulfilled.setOnClickListener(getEditRequestClickListener());
        }

        // When embedded, the host shows the name, so the in-fragment title is hidden.
        if (getArguments().getBoolean(EXTRA_IS_PART_ACTIVITY, false)) {
            txtTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Each call makes a new listener, and the request is loaded at click time so the dialog gets
     * current data. The dialog is shown through the child fragment manager under the tag
     * "editRequest".
     */
    public View.OnClickListener getEditRequestClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessRequestDialogFragment.newInstance(getBusinessRequest()).show(getChildFragmentManager(), "editRequest");
            }
        };
    }

    /**
     * Hits the DAO on every call; nothing is cached between updates.
     */
    private BusinessRequest getBusinessRequest() { return getDao(BusinessRequest.class).load(_itemId); }
}
