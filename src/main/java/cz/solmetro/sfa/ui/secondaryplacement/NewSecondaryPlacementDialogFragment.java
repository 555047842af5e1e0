/*
 * Shows a single-choice dialog of active template secondary placements that apply to an activity's
 * realization date, customer and area. Picking one creates an individual secondary placement that
 * copies the template's check and collection settings. It also saves area and customer scope
 * records for that placement and an instance tied to the activity, then opens the instance detail
 * screen. The activity id travels in the fragment arguments built by Args. The activity is loaded
 * once to build the filter and loaded again inside the click handler.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.OnSingleDialogClickListener;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class NewSecondaryPlacementDialogFragment extends DialogFragmentBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be created with arguments built by Args, because the activity id is
        // read back from them here.
        ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());
        // The filter limits the list to active placements of TEMPLATE origin that are valid on the
        // activity's realization date and in scope for its customer and area.
        SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
        filter.state = EntityState.Active;
        filter.date = activitySfa.getRealizationDate();
        filter.customerIdInScope = activitySfa.getCustomerId();
        filter.areaId = activitySfa.getAreaId();
        filter.origin = SecondaryPlacementOrigin.TEMPLATE;
        filter.includingTemplates = true;
        // Final so the click handler can index the same list with the clicked position.
        final List<SecondaryPlacement> templates = SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(filter);

        // Passing -1 as the checked item leaves nothing preselected, so a choice only happens on a
        // real tap.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.secondary_placement_template_select)
                .setSingleChoiceItems(new Adapter(getContext(), templates), -1, new OnSingleDialogClickListener() {
                    @Override
                    public void onSingleClick(DialogInterface dialog, int which) {
                        // The activity is loaded again at click time instead of reusing the one
                        // loaded when the dialog was built.
                        final ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());
                        // which is the adapter position, and the adapter shows this same list in
                        // the same order, so it maps directly to the chosen template.
                        final SecondaryPlacement template = templates.get(which);

                        // The new placement is INDIVIDUAL, valid from today and planned by the
                        // current user. Only the check, recurrence and collect settings, the
                        // visibility flag and the questionnaire come from the template, while name
                        // and comment start empty.
                        SecondaryPlacement secondaryPlacement = new SecondaryPlacement();
                        secondaryPlacement.setValidFrom(SfaDate.getToday());
                        secondaryPlacement.setState(EntityState.Active);
                        secondaryPlacement.setPlannedBy(User.getCurrent());
                        secondaryPlacement.setOrigin(SecondaryPlacementOrigin.INDIVIDUAL);
                        secondaryPlacement.setCreateDatetime(new Date());
                        secondaryPlacement.setIsCheckMandatory(template.getIsCheckMandatory());
                        secondaryPlacement.setRecurrenceMode(template.getRecurrenceMode());
                        secondaryPlacement.setCollectHeaderIsNew(template.getCollectHeaderIsNew());
                        secondaryPlacement.setCollectHeaderCategory(template.getCollectHeaderCategory());
                        secondaryPlacement.setCollectHeaderSize(template.getCollectHeaderSize());
                        secondaryPlacement.setCollectHeaderStatus(template.getCollectHeaderStatus());
                        secondaryPlacement.setCollectHeaderLocation(template.getCollectHeaderLocation());
                        secondaryPlacement.setCollectHeaderPhoto(template.getCollectHeaderPhoto());
                        secondaryPlacement.setCollectSkus(template.getCollectSkus());
                        secondaryPlacement.setIsVisibleInActivityIfCheckDone(template.getIsVisibleInActivityIfCheckDone());
                        secondaryPlacement.setComment("");
                        secondaryPlacement.setName("");

                        // A fresh area scope id is generated, and the OrgUnitSetMember below links
                        // that id to the activity's area, so the placement is scoped to this area
                        // alone.
                        secondaryPlacement.setAreaScopesId(UUID.randomUUID());
                        secondaryPlacement.setInstanceQuestionnaireId(template.getInstanceQuestionnaireId());
                        OrgUnitSetMember member = new OrgUnitSetMember();
                        member.updateProperties(secondaryPlacement.getAreaScopesId(), activitySfa.getAreaId());
                        member.save();

                        // The customer scope definition is built from the placement's id and
                        // server type before the placement itself is saved, and it points at the
                        // activity's customer. The remaining arguments are left null or false.
                        CustomerScopeDefinition definition = new CustomerScopeDefinition();
                        definition.updateProperties(
                                false,
                                secondaryPlacement.getId(),
                                secondaryPlacement.getServerType(),
                                activitySfa.getCustomerId(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false,
                                null,
                                null,
                                null);

                        definition.save();

                        // The placement is saved only after its area member and customer scope
                        // records exist.
                        secondaryPlacement.save();

                        // An instance for this activity and the new placement is created, then
                        // marked as new and as checked and valid before saving.
                        SecondaryPlacementInstance instance = new SecondaryPlacementInstance(activitySfa, secondaryPlacement);
                        instance.setIsNew(true);
                        instance.setIsCheckedAndValid();
                        instance.save();

                        // The dialog is dismissed before the detail screen for the new instance is
                        // started.
                        dismiss();

                        Intent intent = new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                                .setContext(getContext())
                                .setActivitySfa(activitySfa)
                                .setSecondaryPlacementInstance(instance).build();
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Lists templates by name in a stock single-line row, and its positions match the list passed
     * in.
     */
    private static class Adapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<SecondaryPlacement> data;

        public Adapter(Context context, List<SecondaryPlacement> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public SecondaryPlacement getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, because the templates are not mapped to stable
            // numeric ids here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is, and a new one is inflated only when none is
            // supplied.
            if (view == null)
                view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);

            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    getItem(i).getName());
            return view;
        }
    }

    /**
     * Wraps the arguments Bundle that carries the activity id between the caller and
     * onCreateDialog.
     */
    public static final class Args implements BundleEx {
        /**
         * The key is built from the class name of SecondaryPlacementWithPhotoFragment.Args plus
         * ".ActivityId", not from this class's name.
         */
        private static final String EXTRA_ACTIVITY_ID = SecondaryPlacementWithPhotoFragment.Args.class.getName() + ".ActivityId";

        private final Bundle args;

        /**
         * Used by callers to build fresh arguments holding the activity id.
         */
        public Args(UUID activityId) {
            this(new Bundle());
            args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        /**
         * Package-private constructor that wraps an existing Bundle, such as getArguments(), so
         * the id can be read back.
         */
        Args(Bundle args) {
            this.args = args;
        }

        public UUID activityId() {
            // Bundle.getSerializable returns null when the key was never put.
            return (UUID) args.getSerializable(EXTRA_ACTIVITY_ID);
        }

        @Override
        public Bundle asBundle() {
            // The wrapped Bundle itself is returned, so later changes to it show through.
            return args;
        }
    }
}
