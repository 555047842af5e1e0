/*
 * Shows an edit dialog for one inclusion record with two tree-view pickers, chain and network, and
 * returns the user's choice to a callback. newInstance stores the customer title and the incoming
 * messenger in the arguments and binds a target fragment that must implement Listener.
 * onCreateDialog inflates the layout, fills both pickers with active entities, preselects the
 * messenger's chain and network, and wires the Apply and Cancel buttons. Apply sends back a new
 * InclusionMessenger that carries only the id, chain and network, while Cancel reports just the
 * id. The inclusionId field is set in updadeData and read later by both button handlers.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class InclusionEditFragment extends DialogFragmentBase implements AdapterView.OnItemSelectedListener, TreeViewSpinner.TreeViewSpinnerListener {
    /**
     * Both keys are prefixed with the class name so they stay distinct from any other entries in
     * the argument Bundle.
     */
    private static final String EXTRAS_CUSTOMER_NAME = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.customerName";
    private static final String EXTRAS_MESSENGER = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.messenger";

    /**
     * Id of the inclusion being edited; it is copied from the messenger in updadeData and passed
     * back unchanged by both buttons.
     */
    private UUID inclusionId;

    private TextView title;
    private TreeViewSpinner chain;
    private TreeViewSpinner network;

    /**
     * The title is shown in the dialog's title view, and the messenger supplies the initial
     * selection and must be Serializable to go into the Bundle.
     */
    public static InclusionEditFragment newInstance(Fragment targetFragment, String title, InclusionMessenger messenger) {
        if (targetFragment == null) {
            throw new IllegalArgumentException();
        }

        // A target that lacks Listener is rejected here, when the dialog is created, rather than
        // in getTarget's cast after a button is clicked.
        if (targetFragment != null && !(targetFragment instanceof Listener))
        {
            throw new ClassCastException(Utils.getMustImplementMessage(targetFragment, Listener.class));
        }

        Bundle args = new Bundle();
        args.putString(EXTRAS_CUSTOMER_NAME, title);
        args.putSerializable(EXTRAS_MESSENGER, messenger);

        InclusionEditFragment fragment = new InclusionEditFragment();

        fragment.setArguments(args);
        // The target fragment becomes the receiver of the button callbacks through getTarget, so
        // results go to it rather than to the activity.
        fragment.setTargetFragment(targetFragment,0);

        return fragment;
    }

    /**
     * Callbacks interface.
     */
    public interface Listener {
        /**
         * The messenger holds a fresh id, chain and network, and its three other constructor
         * values are null.
         */
        void onPositiveClick(InclusionEditFragment dialog, InclusionMessenger messenger);
        /**
         * Only the edited inclusion's id is passed, so the receiver can leave that record
         * unchanged.
         */
        void onNegativeClick(InclusionEditFragment dialog, UUID messengerId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The messenger is read back from the arguments, so a recreated dialog rebuilds the same
        // initial state.
        InclusionMessenger messenger = (InclusionMessenger) getArguments()
                .getSerializable(EXTRAS_MESSENGER);

        // Order matters: findViews assigns the picker fields used by the load methods, and the
        // pickers must hold their items before updadeData sets the selection.
        View view = createView();
        findViews(view);
        loadChains();
        loadNetworks(messenger.segmentId);
        updadeData(view, messenger);
        chain.setOnItemSelectedListener(this);
        network.setOnItemSelectedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the first selected item of each picker is used, and a null or empty
                        // selection yields a null id, so clearing a picker unassigns it. The last
                        // three slots are null; in RelationEditFragment the fourth and sixth slots
                        // carry the relation and volume category.
                        InclusionMessenger inclusionMessenger =
                                new InclusionMessenger(
                                        inclusionId,
                                        chain.getSelected() != null && chain.getSelected().size() > 0 ? chain.getSelected().get(0).getId() : null,
                                        network.getSelected() != null && network.getSelected().size() > 0 ? network.getSelected().get(0).getId() : null,
                                        null,
                                        null,
                                        null);
                        // The receiver is resolved at click time, so it falls back to the activity
                        // if the target reference is null by then.
                        getTarget().onPositiveClick(InclusionEditFragment.this, inclusionMessenger);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getTarget().onNegativeClick(InclusionEditFragment.this, inclusionId);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Inflating with a null parent means the layout's root layout parameters are not applied; the
     * AlertDialog supplies the container.
     */
    private View createView() {
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.inclusion_edit_fragment, null);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        InclusionMessenger messenger = (InclusionMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.title);
        chain = view.findViewById(R.id.chain_input);
        network = view.findViewById(R.id.network_input);
    }

    /**
     * Each preselection is a list of zero or one entity loaded by id; a null id gives an empty
     * list, so the picker shows its default text.
     */
    private void updadeData(View view, InclusionMessenger messenger) {
        // This local variable shadows the title field, which is why the view is reached as
        // this.title below.
        String title = getArguments().getString(EXTRAS_CUSTOMER_NAME);

        List<CustomerChain> chainList = new ArrayList<>();
        if(messenger.chainId != null){
            chainList.add(SfaApp.getInstance().getDao(CustomerChain.class).load(messenger.chainId));
        }

        List<CustomerNetwork> networkList = new ArrayList<>();
        if(messenger.networkId != null){
            networkList.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(messenger.networkId));
        }

        // This must be set before a button can be clicked, because both handlers read inclusionId.
        this.inclusionId = messenger.id;

        this.title.setText(title);
        this.chain.setSelected(chainList);
        this.network.setSelected(networkList);
    }

    /**
     * Only Active chains are offered. This also registers the fragment as the tree-view listener
     * and sets the "not assigned" text shown when nothing is selected.
     */
    private void loadChains() {
        CustomerChainFilter filter = new CustomerChainFilter();
        filter.state = EntityState.Active;

        List<CustomerChain> chains = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);

        chain.setItemsAtOnce(chains);
        chain.setListener(this);
        chain.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadNetworks(UUID segmentId) {
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;

        // The segment restriction applies only when the setting is on; otherwise every active
        // network is listed, whatever segmentId is.
        if (Setting.useCustomerNetworkCustomerSegmentRelation()) {
            filter.segmentId = segmentId;
        }

        List<CustomerNetwork> networks = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);

        network.setItemsAtOnce(networks);
        network.setListener(this);
        network.setDefaultText(getString(R.string.not_assigned));
    }

    private Listener getTarget() {
        // With no target fragment, the activity is cast instead, and the cast throws
        // ClassCastException if it does not implement Listener.
        return  (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int level) {

    }
}
