/*
 * Shows a dialog that picks a node type and a parent node for a node in a customer hierarchy. The
 * arguments Bundle carries the customer name and a serialized CustomerHierarchyMessenger holding
 * the hierarchy id, an optional node id and an id. onCreateDialog inflates the layout and binds
 * its views, then loads the hierarchy, fills the type spinner and the parent tree from it, and
 * preselects the existing node's values. Picking an item enables the positive button. Cancel
 * reports the messenger's id to a Listener, which is the target fragment or else the activity.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.filters.CustomerHierarchyNodeFilter;
import cz.solmetro.sfa.filters.CustomerHierarchyNodeTypeFilter;
import cz.solmetro.sfa.ui.customer.messengers.CustomerHierarchyMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CustomerHierarchyNodeEditFragment extends DialogFragmentBase implements Spinner.OnItemSelectedListener, TreeViewSpinner.TreeViewSpinnerListener  {
    private static final String EXTRAS_CUSTOMER_NAME = "cz.solmetro.sfa.ui.customer.CustomerHierarchyNodeEditFragment.customerName";
    private static final String EXTRAS_MESSENGER = "cz.solmetro.sfa.ui.customer.CustomerHierarchyNodeEditFragment.messenger";

    private TextView title;
    private Spinner elementType;
    private TextView hierarchyName;
    private TreeViewSpinner parent;

    /**
     * Loaded once in onCreateDialog; loadTypes, loadNodes and updadeData all read its id or name.
     */
    private CustomerHierarchy customerHierarchy;
    private SimpleEntityAdapter<CustomerHierarchyNodeType> _typeAdapter;
    /**
     * Stays null when the messenger names no node; the positive button then creates one.
     */
    private CustomerHierarchyNode customerHierarchyNode;
    /**
     * Copied from the messenger in updadeData and handed back to the Listener on cancel.
     */
    private UUID id;

    /**
     * Requires a non-null target that implements Listener, else it throws IllegalArgumentException
     * or ClassCastException. The customer name and messenger go into the arguments, and the target
     * fragment is what getTarget later resolves.
     */
    public static CustomerHierarchyNodeEditFragment newInstance(Fragment fragment,
                                                  String customerName,
                                                  CustomerHierarchyMessenger messenger) {
        if(fragment == null) {
            throw new IllegalArgumentException();
        }
        if(fragment != null && !(fragment instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(fragment, Listener.class));
        }
        Bundle args = new Bundle();
        args.putString(EXTRAS_CUSTOMER_NAME, customerName);
        args.putSerializable(EXTRAS_MESSENGER, messenger);

        CustomerHierarchyNodeEditFragment instance = new CustomerHierarchyNodeEditFragment();
        instance.setArguments(args);
        instance.setTargetFragment(fragment, 0);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CustomerHierarchyMessenger messenger = (CustomerHierarchyMessenger) args
                .getSerializable(EXTRAS_MESSENGER);

        View view = createView();
        findViews(view);
        // The hierarchy must be loaded before loadTypes, loadNodes and updadeData, because each of
        // them dereferences customerHierarchy; the messenger therefore has to carry a hierarchy
        // id.
        if (messenger.customerHierarchy!= null) {
            customerHierarchy = SfaApp.getInstance().getDao(CustomerHierarchy.class).load(messenger.customerHierarchy);
        }
        // loadTypes has to run before updadeData, because updadeData looks up the selected
        // position in the _typeAdapter set here.
        loadTypes();
        loadNodes();
        updadeData(view, messenger);

        // Listeners are attached only after updadeData has set the initial type and parent
        // selections.
        elementType.setOnItemSelectedListener(this);
        parent.setOnItemSelectedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only when no existing node was loaded, a new node is created whose parent id is
                // the tree's single selection, or null when nothing is selected. An existing node
                // is not touched here.
                if(customerHierarchyNode == null){
                    customerHierarchyNode = new CustomerHierarchyNode();
                    customerHierarchyNode.setParentId(parent.getOneSelected() == null ? null : parent.getOneSelected().getId());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel passes the messenger's id, which may be null, back through the Listener.
                getTarget().onNegativeClick(CustomerHierarchyNodeEditFragment.this, id);
            }
        });
        return builder.create();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> collection, int selectedItems) {
    }

    /**
     * Any change of type or parent enables the positive button of the shown dialog.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = getArguments();
        CustomerHierarchyMessenger messenger = (CustomerHierarchyMessenger) args
                .getSerializable(EXTRAS_MESSENGER);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    private View createView() {
        // Inflated with a null root because the AlertDialog supplies the container through
        // setView.
        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.customer_hierarchy_node_edit_fragment, null);
        return view;
    }

    private void findViews(View view) {
        title =  (TextView) view.findViewById(R.id.title);
        elementType = (Spinner) view.findViewById(R.id.element_type);
        hierarchyName = (TextView) view.findViewById(R.id.hierarchy_name);
        parent = (TreeViewSpinner) view.findViewById(R.id.parent);
    }

    /**
     * Loads the edited node if the messenger names one. The list for the parent tree holds that
     * node's parent, or stays empty so the tree shows its default "not assigned" text.
     */
    private void updadeData(View view, CustomerHierarchyMessenger messenger) {
        String customerName = getArguments().getString(EXTRAS_CUSTOMER_NAME);
        List<CustomerHierarchyNode> originalValues = new ArrayList<>();
        if(messenger.customerHierarchyNode != null){
            customerHierarchyNode = SfaApp.getInstance().getDao(CustomerHierarchyNode.class)
                    .load(messenger.customerHierarchyNode);
        }
        if(customerHierarchyNode != null && customerHierarchyNode.getParentId() != null) {
            originalValues.add(customerHierarchyNode.getParent());
        }

        id = messenger.id;
        title.setText(customerName);

        // With no node the adapter is asked for the position of null, which is the entry loadTypes
        // puts at index 0.
        elementType.setSelection(_typeAdapter.getPosition(customerHierarchyNode != null ? customerHierarchyNode.getNodeType() : null, true));
        parent.setSelected(originalValues);
        hierarchyName.setText(customerHierarchy.getName());

    }

    /**
     * Lists the hierarchy's active node types with a null entry first, shown as "not assigned".
     * For example, DAO results [A, B] become [null, A, B], which puts A at position 1.
     */
    private void loadTypes() {
        CustomerHierarchyNodeTypeFilter filter = new CustomerHierarchyNodeTypeFilter();
        filter.state = EntityState.Active;
        filter.customerHierarchyId = this.customerHierarchy.getId();

        List<CustomerHierarchyNodeType> types = SfaApp.getInstance().getDao(CustomerHierarchyNodeType.class).getByFilter(filter);
        types.add(0, null);
        _typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), types, new DefaultNameFormatter(R.string.not_assigned));
        elementType.setAdapter(_typeAdapter);
    }

    /**
     * Offers every active node of the same hierarchy as a parent candidate. This fragment is
     * registered as the tree's listener, and "not assigned" is shown while nothing is selected.
     */
    private void loadNodes() {
        CustomerHierarchyNodeFilter filter = new CustomerHierarchyNodeFilter();
        filter.state = EntityState.Active;
        filter.customerHierarchyId = this.customerHierarchy.getId();

        List<CustomerHierarchyNode> hierarchyNodes = SfaApp.getInstance().getDao(CustomerHierarchyNode.class).getByFilter(filter);
        parent.setItemsAtOnce(hierarchyNodes);
        parent.setListener(this);
        parent.setDefaultText(getString(R.string.not_assigned));
    }

    /**
     * Falls back to the activity when no target fragment is set; the cast throws
     * ClassCastException if that host does not implement Listener.
     */
    private Listener getTarget() {
        return getTargetFragment() == null
                ? (Listener) getActivity()
                : (Listener) getTargetFragment();
    }

    public interface Listener {
        public void onPositiveClick(CustomerHierarchyNodeEditFragment dialog, CustomerHierarchyMessenger messenger);
        public void onNegativeClick(CustomerHierarchyNodeEditFragment dialog, UUID customerHierarchyNode);
    }
}
