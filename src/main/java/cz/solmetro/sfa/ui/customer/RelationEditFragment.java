/*
 * Shows an edit dialog for an inclusion's relation, volume category and discount group, using
 * three plain spinners, and returns the choice to a Listener callback. newInstance stores the
 * title and the messenger in the arguments and binds a target that must implement Listener. Each
 * spinner list starts with a null entry drawn as "not assigned", so position 0 means unassigned.
 * Preselection goes through each adapter's position for the messenger's ids. Apply builds a new
 * InclusionMessenger with the id, relation, volume category and discount group, leaving chain and
 * network null, and Cancel reports just the id.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.entities.emco.CustomerDiscountGroup;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerVolumeCategoryFilter;
import cz.solmetro.sfa.filters.emco.CustomerDiscountGroupFilter;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;

import java.util.List;
import java.util.UUID;

public class RelationEditFragment extends DialogFragmentBase {
    /**
     * These keys carry InclusionEditFragment's prefix but are only read from this fragment's own
     * arguments, so they do not clash with that dialog.
     */
    private static final String EXTRAS_CUSTOMER_NAME = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.customerName";
    private static final String EXTRAS_MESSENGER = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.messenger";

    /**
     * Set from the messenger in updadeData and returned unchanged by both button handlers.
     */
    private UUID inclusionId;

    private Spinner relation;
    private Spinner spVolumeCategory;
    private Spinner discountGroup;

    private TextView title;

    /**
     * The adapters are kept as fields because updadeData needs them to turn stored ids into
     * spinner positions.
     */
    private SimpleEntityAdapter<CustomerRelation> relationAdapter;
    private SimpleEntityAdapter<CustomerVolumeCategory> volumeCategoryAdapter;
    private SimpleEntityAdapter<CustomerDiscountGroup> discountGroupAdapter;

    /**
     * A null target or one lacking Listener throws at once; the messenger must be Serializable to
     * be stored in the Bundle.
     */
    public static RelationEditFragment newInstance(Fragment targetFragment, String title, InclusionMessenger messenger) {
        if (targetFragment == null) {
            throw new IllegalArgumentException();
        }

        if (targetFragment != null && !(targetFragment instanceof RelationEditFragment.Listener))
        {
            throw new ClassCastException(Utils.getMustImplementMessage(targetFragment, RelationEditFragment.Listener.class));
        }

        Bundle args = new Bundle();
        args.putString(EXTRAS_CUSTOMER_NAME, title);
        args.putSerializable(EXTRAS_MESSENGER, messenger);

        RelationEditFragment fragment = new RelationEditFragment();

        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment,0);

        return fragment;
    }

    /**
     * Callbacks interface.
     */
    public interface Listener {
        /**
         * The messenger carries the id, relation, volume category and discount group, with chain
         * and network null.
         */
        void onPositiveClick(RelationEditFragment dialog, InclusionMessenger messenger);
        void onNegativeClick(RelationEditFragment dialog, UUID messengerId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        InclusionMessenger messenger = (InclusionMessenger) getArguments()
                .getSerializable(EXTRAS_MESSENGER);

        // findViews must run before the load methods, which set adapters on the spinners, and
        // those adapters must exist before updadeData sets the selections.
        View view = createView();
        findViews(view);
        loadRelations();
        loadVolumeCategories();
        loadDiscountGroups();
        updadeData(view, messenger);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The fourth slot takes the relation and the sixth the volume category. A
                        // null selected item is the leading placeholder row, so "not assigned"
                        // sends a null id.
                        InclusionMessenger inclusionMessenger =
                                new InclusionMessenger(
                                        inclusionId,
                                        null,
                                        null,
                                        relation.getSelectedItem() == null ? null : ((CustomerRelation)relation.getSelectedItem()).getId(),
                                        null,
                                        spVolumeCategory.getSelectedItem() == null ? null : ((CustomerVolumeCategory)spVolumeCategory.getSelectedItem()).getId()
                                );
                        // The discount group is not a constructor parameter, so it is assigned to
                        // the field after construction, with the same null handling for the
                        // placeholder row.
                        inclusionMessenger.discountGroupId = discountGroup.getSelectedItem() != null ? ((CustomerDiscountGroup)discountGroup.getSelectedItem()).getId() : null;

                        getTarget().onPositiveClick(RelationEditFragment.this, inclusionMessenger);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the id goes back, so the receiver can leave the record unchanged.
                        getTarget().onNegativeClick(RelationEditFragment.this, inclusionId);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private View createView() {
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.relation_edit_fragment, null);
        return view;
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.title);
        relation = view.findViewById(R.id.relation);
        spVolumeCategory = view.findViewById(R.id.volume_category);
        discountGroup = view.findViewById(R.id.discount_group);
    }

    /**
     * Each spinner's position comes from its adapter's getPosition for the stored id, so the load
     * methods must already have run.
     */
    private void updadeData(View view, InclusionMessenger messenger) {
        String title = getArguments().getString(EXTRAS_CUSTOMER_NAME);

        this.inclusionId = messenger.id;

        this.title.setText(title);
        this.relation.setSelection(relationAdapter.getPosition(messenger.relationId));
        this.spVolumeCategory.setSelection(volumeCategoryAdapter.getPosition(messenger.volumeCategoryId));
        this.discountGroup.setSelection(discountGroupAdapter.getPosition(messenger.discountGroupId));
    }

    private void loadRelations() {
        CustomerRelationFilter filter = new CustomerRelationFilter();
        filter.state = EntityState.Active;

        List<CustomerRelation> list = SfaApp.getInstance().getDao(CustomerRelation.class).getByFilter(filter);
        // A null is inserted at index 0 so that the first row is the "not assigned" placeholder
        // drawn by DefaultNameFormatter; the list returned by getByFilter must be modifiable for
        // this.
        list.add(0, null);
        relationAdapter = Utils.createSimpleEntityAdapter(
                getActivity(),
                list,
                new DefaultNameFormatter(R.string.not_assigned));

        relation.setAdapter(relationAdapter);
    }

    private void loadDiscountGroups(){
        CustomerDiscountGroupFilter filter = new CustomerDiscountGroupFilter();
        filter.state = EntityState.Active;

        List<CustomerDiscountGroup> list = SfaApp.getInstance().getDao(CustomerDiscountGroup.class).getByFilter(filter);
        // Same leading null placeholder as for relations, so the first row means no discount
        // group.
        list.add(0, null);
        discountGroupAdapter = Utils.createSimpleEntityAdapter(
                getActivity(),
                list,
                new DefaultNameFormatter(R.string.not_assigned));
        discountGroup.setAdapter(discountGroupAdapter);
    }

    private void loadVolumeCategories() {
        CustomerVolumeCategoryFilter filter = new CustomerVolumeCategoryFilter();
        filter.state = EntityState.Active;

        List<CustomerVolumeCategory> list = SfaApp.getInstance().getDao(CustomerVolumeCategory.class).getByFilter(filter);
        // Same leading null placeholder, so the first row means no volume category.
        list.add(0, null);
        volumeCategoryAdapter = Utils.createSimpleEntityAdapter(
                getActivity(),
                list,
                new DefaultNameFormatter(R.string.not_assigned));
        spVolumeCategory.setAdapter(volumeCategoryAdapter);
    }

    private Listener getTarget() {
        // The activity is used when no target fragment is set, and the cast throws
        // ClassCastException if that receiver does not implement Listener.
        return  (getTargetFragment() == null) ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

}
