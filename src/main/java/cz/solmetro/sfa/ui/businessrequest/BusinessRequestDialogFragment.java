/*
 * Shows an edit dialog for one stored business request, whose id newInstance puts into the
 * arguments. onCreateDialog first loads the category, assignee and state choices, then loads the
 * request and fills each field. Each field is enabled according to the request's edit, hand-over
 * and resolve-outside-activity permissions. The positive button's handler is attached only after
 * the dialog is shown, so failed validation can keep the dialog open; that handler reloads the
 * request, copies the fields back and saves it. On dismiss, a target fragment that is a
 * BusinessRequestStep refreshes its list.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.filters.ChairFilter;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.OrgUnitChair;
import cz.solmetro.sfa.filters.BusinessRequestCategoryFilter;
import cz.solmetro.sfa.ui.activityrequest.BusinessRequestStep;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("ConstantConditions")
public class BusinessRequestDialogFragment extends DialogFragmentBase implements TreeViewSpinner.TreeViewSpinnerListener {
    private TreeViewSpinner category;
    private TreeViewSpinner assignedTo;
    private SfaDateTimePicker deadline;
    private EditText name;
    private TextView customer;
    private EditText comment;
    private TextView lblTitle;
    private TextView lblCustomer;
    private Spinner ddlState;
    private TextView lblState;
    private SimpleObjectAdapter<BusinessRequestState> _stateAdapter;
    /**
     * True when at least one of the three permissions holds; it decides whether an apply button is
     * added and whether clicking it saves anything.
     */
    private boolean _isEditable = true;
    UUID requestId;
    /**
     * Flat list of active org units and chairs built by loadAssignedTo; it serves both as the
     * assignee tree items and as the pool searched for the request's current assignee.
     */
    List<OrgUnitChair> _orgUnitChairItems;

    /**
     * Only the request id goes into the arguments; the dialog loads the entity itself by that id.
     */
    public static BusinessRequestDialogFragment newInstance(BusinessRequest item) {
        BusinessRequestDialogFragment frag = new BusinessRequestDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("businessRequestId", item.getId());
        frag.setArguments(args);
        return frag;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.add_businnes_request_fragment, null);

        requestId = (UUID)getArguments().getSerializable("businessRequestId");
        name = rootView.findViewById(R.id.input_name);
        category = rootView.findViewById(R.id.input_task_category);
        assignedTo = rootView.findViewById(R.id.input_assigned_to);
        customer = rootView.findViewById(R.id.input_customer);
        lblCustomer = rootView.findViewById(R.id.customer);
        deadline = rootView.findViewById(R.id.input_deadline);
        comment = rootView.findViewById(R.id.input_comment);
        lblTitle = rootView.findViewById(R.id.title);
        lblState = rootView.findViewById(R.id.lblState);
        ddlState = rootView.findViewById(R.id.ddlState);

        // The loaders must run before the request's values are applied: the selections need the
        // items in place, and the assignee lookup needs _orgUnitChairItems.
        loadCategories();
        loadAssignedTo();
        loadStates();

        BusinessRequest request = getDao(BusinessRequest.class).load(requestId);

        boolean canBeEdited = request.canBeEdited();
        boolean canBeHandOver = request.canBeHandOver();
        boolean canBeResolvedOutsideActivity = request.canBeResolvedOutsideActivity();
        _isEditable = canBeEdited || canBeHandOver || canBeResolvedOutsideActivity;

        lblTitle.setText(getString(R.string.task));

        List<BusinessRequestCategory> selectedCategories;
        // A one-item list when the request has a category, otherwise null.
        if (request.getCategory() != null) {
            selectedCategories = new ArrayList<BusinessRequestCategory>();
            selectedCategories.add(request.getCategory());
        }
        else {
            selectedCategories = null;
        }
        category.setSelected(selectedCategories);
        category.setEnabled(canBeEdited);

        List<OrgUnitChair> selected;
        // A chair assignment wins over an org unit assignment; the wrapper is searched in
        // _orgUnitChairItems, which holds only the units and chairs that loadAssignedTo kept.
        if (request.getAssignedToChair() != null) {
            selected = new ArrayList<>();
            selected.add(OrgUnitChair.findOrgUnitChair(_orgUnitChairItems, request.getAssignedToChair()));
        }
        else if (request.getAssignedToOrgUnit() != null) {
            selected = new ArrayList<>();
            selected.add(OrgUnitChair.findOrgUnitChair(_orgUnitChairItems, request.getAssignedToOrgUnit()));
        }
        else {
            selected = null;
        }
        assignedTo.setSelected(selected);
        // The assignee can change with edit or hand-over permission, comment and state with edit
        // or resolve permission, and the remaining fields only with edit permission.
        assignedTo.setEnabled(canBeEdited || canBeHandOver);

        name.setText(request.getName());
        name.setEnabled(canBeEdited);

        deadline.setSelectedDate(request.getDeadlineDate());
        deadline.setEnabled(canBeEdited);

        comment.setText(request.getDescription());
        comment.setEnabled(canBeEdited || canBeResolvedOutsideActivity);

        ddlState.setSelection(_stateAdapter.getPosition(request.getState(), true));
        ddlState.setEnabled(canBeEdited || canBeResolvedOutsideActivity);

        // With no customer id, both the customer value and its label are hidden.
        if (request.getCustomerId() != null) {
            customer.setText(request.getCustomer().getName());
        } else {
            customer.setVisibility(View.GONE);
            lblCustomer.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(rootView);

        // The empty lambda only makes the builder create the button; the handler that validates
        // and saves is attached in the show listener below.
        if (_isEditable)
            builder.setPositiveButton(getString(R.string.apply), (dialog, id) -> {
            });

        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();

        // The dialog's buttons can be reached only once it is shown, so the positive button's
        // click listener is replaced here.
        dialog.setOnShowListener(dialogInterface -> {
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new CustomListener(dialog));
        });

        return dialog;
    }

    /**
     * The state choices are fixed to open, resolved and canceled, in that order, and the spinner
     * positions follow this order.
     */
    private void loadStates() {
        List<BusinessRequestState> list = new ArrayList<>();
        list.add(BusinessRequestState.OPEN);
        list.add(BusinessRequestState.RESOLVED);
        list.add(BusinessRequestState.CANCELED);
        SimpleObjectAdapter adapter = Utils.createSimpleObjectAdapter(getActivity(), list, new DefaultContextNameFormatter());
        this._stateAdapter = adapter;
        ddlState.setAdapter(adapter);
    }

    /**
     * Offers only active categories; the listener callback registered here has an empty body.
     */
    private void loadCategories() {
        BusinessRequestCategoryFilter filter = new BusinessRequestCategoryFilter();
        filter.state = EntityState.Active;
        List<BusinessRequestCategory> items = getDao(BusinessRequestCategory.class).getByFilter(filter);
        category.setItemsAtOnce(items);
        category.setListener(this);
        category.setDefaultText(this.getString(R.string.filter_all));
     }

    private void loadAssignedTo() {
        OrgUnitFilter orgUnitFilter = new OrgUnitFilter();
        orgUnitFilter.state = EntityState.Active;
        List<OrgUnit> orgUnitList = getDao(OrgUnit.class).getByFilter(orgUnitFilter);

        ChairFilter chairFilter = new ChairFilter();
        chairFilter.state = EntityState.Active;
        List<Chair> chairList = getDao(Chair.class).getByFilter(chairFilter);

        _orgUnitChairItems = new ArrayList<>();
        Set<UUID> parentIds = new HashSet<>();
        // An org unit is kept only if every ancestor reached through parent links is active. For
        // example, unit C under B under A, with B inactive, is dropped even though A and C are
        // active.
        for (OrgUnit orgUnit : orgUnitList) {
            OrgUnit ou = orgUnit;
            boolean isParentInactive = false;
            while (ou.getParentOrgUnitId() != null) {
                ou = ou.getParentOrgUnit();
                if (ou.getState() != EntityState.Active)
                    isParentInactive = true;
            }
            if (!isParentInactive) {
                _orgUnitChairItems.add(new OrgUnitChair(orgUnit.getId(), OrgUnitChair.Type.OrgUnit, orgUnit));
                // Records the ids of kept units so that the chair pass below can check chair
                // membership quickly.
                parentIds.add(orgUnit.getId());
            }
        }
        // A chair is offered only if its org unit was kept above, so chairs of dropped units never
        // appear.
        for (Chair chair : chairList) {
            Chair ch = chair;
            if (parentIds.contains(ch.getOrgUnitId()))
                _orgUnitChairItems.add(new OrgUnitChair(ch.getId(), OrgUnitChair.Type.Chair, ch));
        }

        assignedTo.setItemsAtOnce(_orgUnitChairItems);
        assignedTo.setListener(this);
        assignedTo.setDefaultText(this.getString(R.string.filter_all));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Refreshes the calling step's list whether the dialog closed by apply, by cancel or by
        // dismissal.
        if (getTargetFragment() instanceof BusinessRequestStep)
            ((BusinessRequestStep) getTargetFragment()).refreshList();
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int selectedCount) {
    }

    /**
     * Handles the positive button and decides itself whether to dismiss, so invalid input leaves
     * the dialog open.
     */
    private class CustomListener implements View.OnClickListener {
        private final Dialog dialog;

        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            // Without any permission, a click only closes the dialog and saves nothing.
            if (!_isEditable){
                dialog.dismiss();
                return;
            }

            // An empty name puts an error on the field and returns without closing; a name of only
            // spaces passes this check.
            if (name.getText().toString().isEmpty()) {
                name.setError(getString(R.string.businnes_request_no_text_error));
                return;
            }

            // With no assignee selected, the spinner's selected view gets the error and a toast
            // repeats it; the cast assumes that view is a TextView.
            if (assignedTo.getOneSelected() == null) {
                TextView errorText = (TextView) assignedTo.getSelectedView();
                errorText.setError(getString(R.string.businnes_request_not_assigned_error));
                Toast.makeText(getActivity(), getString(R.string.businnes_request_not_assigned_error), Toast.LENGTH_LONG).show();
                return;
            }

            OrgUnitChair orgUnitChair = (OrgUnitChair) assignedTo.getOneSelected();

            // The request is loaded again by id instead of reusing the instance read in
            // onCreateDialog, and the form values are applied to it.
            BusinessRequest request = getDao(BusinessRequest.class).load(requestId);
            request.setState((BusinessRequestState)ddlState.getSelectedItem());

            // Exactly one of the chair id and the org unit id is set, matching the selected
            // wrapper's type, and the other is cleared; any other type clears both.
            switch (orgUnitChair.getType()) {
                case OrgUnit:
                    request.setAssignedToChairId(null);
                    request.setAssignedToOrgUnitId(orgUnitChair.getData().getId());
                    break;
                case Chair:
                    request.setAssignedToChairId(orgUnitChair.getData().getId());
                    request.setAssignedToOrgUnitId(null);
                    break;
                default:
                    request.setAssignedToChairId(null);
                    request.setAssignedToOrgUnitId(null);
                    break;
            }

            request.setName(name.getText().toString());
            // If no category is selected, getOneSelected gives null, as the assignee check above
            // relies on, and that null is stored.
            request.setCategory((BusinessRequestCategory) category.getOneSelected());
            request.setDeadlineDate(deadline.getSelectedDate());
            request.setDescription(comment.getText().toString());
            getDao(BusinessRequest.class).save(request);

            dialog.dismiss();
        }
    }
}
