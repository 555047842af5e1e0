/*
 * Shows one questionnaire's details in a dialog with a tab strip, and hosts one child fragment for
 * the selected tab. newInstance packs the id passed as activityId and an optional customer id into
 * the arguments. findViews builds the tabs from QuestionnaireDetailFragmentProvider, picks the
 * first tab when none is selected, and places that tab's fragment in the detail container. A tab
 * click calls switchDetail, which does the same placement for the chosen tab. Before each child is
 * committed, both ids are copied into the child's own arguments under the keys the child fragments
 * read, and the dialog also serves getQuestionnaire and getCustomer from those arguments.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IQuestionnaireProvider;

import java.util.UUID;

public class QuestionnaireDetailDialog extends DialogFragmentBase implements IQuestionnaireProvider, ICustomerProvider {

    /**
     * Argument key for the UUID passed to newInstance as activityId; getQuestionnaire loads the
     * Questionnaire with it.
     */
    public static final String EXTRA_QUESTIONNAIRE_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailDialog.questionnaireId";
    /**
     * Argument key for the customer UUID stored as a string; absent when newInstance got a null
     * customer. Differs from the provider's key of the same name, which is the one child fragments
     * read.
     */
    public static final String EXTRA_CUSTOMER_UID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailDialog.CustomerUid";

    private View detail_controls;
    private SfaMenuView detail_tabs;

    /**
     * Id of the tab whose fragment is shown; null until findViews picks the first tab, and kept
     * across view rebuilds because the instance is retained.
     */
    private String selectedTabId;

    private QuestionnaireDetailFragmentProvider detailProvider;

    /**
     * Customer id parsed once from the arguments by getCustomer and reused on later calls.
     */
    private UUID _customerId;

    public QuestionnaireDetailDialog() {
        selectedTabId = null;
        detailProvider = new QuestionnaireDetailFragmentProvider();
        // Retaining the instance keeps selectedTabId and the provider across configuration
        // changes, so a rebuilt view reopens the last chosen tab.
        setRetainInstance(true);
    }

    /**
     * The target fragment is required and a null one throws IllegalArgumentException; the id is
     * stored twice, under EXTRA_QUESTIONNAIRE_ID and under the shared item-id key.
     */
    public static QuestionnaireDetailDialog newInstance(Fragment targetFragment, UUID activityId, UUID customerId) {

        if (targetFragment == null) {
            throw new IllegalArgumentException();
        }

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_QUESTIONNAIRE_ID, activityId);

        if (customerId != null) {
            // Stored as a string, so getCustomer parses it back with UUID.fromString.
            args.putString(EXTRA_CUSTOMER_UID, customerId.toString());
        }

        // Item ID for definition of detail fragment
        args.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", activityId);

        QuestionnaireDetailDialog fragment = new QuestionnaireDetailDialog();
        fragment.setTargetFragment(targetFragment, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);

        findViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // getDialog can be null when the fragment is not shown as a dialog, hence the guard.
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.strange_filter_dialog, container, false);
    }

    private void findViews(final View view) {
        detail_controls = view.findViewById(R.id.detail_controls);
        detail_tabs = (SfaMenuView) view.findViewById(R.id.detail_tabs);
        detail_tabs.initMenu(R.layout.tab_list_item);
        detail_tabs.setDivider(null);

        detail_tabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener() {

            @Override
            public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {
                // Each tab click replaces the shown child through switchDetail, using the menu
                // item id ("1" or "2" from the provider).
                switchDetail(item.id);
            }

        });

        detail_controls.setVisibility(View.VISIBLE);
        detail_tabs.setItems(detailProvider.getTabs());
        // Only the first build selects a tab. Example: the user picks tab "2" and rotates the
        // device; selectedTabId stays "2", so the history fragment is shown again.
        if (selectedTabId == null && detailProvider.getTabs() != null && detailProvider.getTabs().size() > 0) {
            selectedTabId = detailProvider.getTabs().get(0).id;
            detail_tabs.setItemChecked(0, true);
        }
        Fragment detail = detailProvider.getDetailFragment(this, selectedTabId);
        if (detail.getArguments() == null) {
            detail.setArguments(new Bundle());
        }
        // Child fragments find the questionnaire through the shared item-id key, so the dialog's
        // id is copied into each new child's arguments before the commit.
        detail.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getArguments().getSerializable(EXTRA_QUESTIONNAIRE_ID));

        if (getArguments().containsKey(EXTRA_CUSTOMER_UID)) {
            // Re-keyed from the dialog's customer key to the provider's key, which
            // QuestionnaireHistoryFragment looks up to load the customer.
            detail.getArguments().putString(QuestionnaireDetailFragmentProvider.EXTRA_CUSTOMER_UID, getArguments().getString(EXTRA_CUSTOMER_UID));
        }
        // The child fragment manager keeps the detail fragment inside this dialog's lifecycle.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_container, detail);
        transaction.commit();
    }

    /**
     * Records detailId as selected and shows its fragment, repeating the argument copying of
     * findViews so every child gets the same ids.
     */
    protected void switchDetail(String detailId) {
        selectedTabId = detailId;
        detail_controls.setVisibility(View.VISIBLE);
        detail_tabs.setItems(detailProvider.getTabs());
        Fragment detail = detailProvider.getDetailFragment(this, detailId);
        if (detail.getArguments() == null) {
            detail.setArguments(new Bundle());
        }
        detail.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getArguments().getSerializable(EXTRA_QUESTIONNAIRE_ID));
        if (getArguments().containsKey(EXTRA_CUSTOMER_UID)) {
            detail.getArguments().putString(QuestionnaireDetailFragmentProvider.EXTRA_CUSTOMER_UID, getArguments().getString(EXTRA_CUSTOMER_UID));
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_container, detail);
        transaction.commit();
    }

    @Override
    public Questionnaire getQuestionnaire() {
        // Goes to the DAO on every call with the UUID stored by newInstance.
        return getDao(Questionnaire.class).load((UUID) getArguments().getSerializable(EXTRA_QUESTIONNAIRE_ID));
    }

    @Override
    public Customer getCustomer() {
        // Returns null when no customer was given; otherwise parses the id once into _customerId
        // and then loads the Customer on each call.
        if (_customerId == null) {
            if (!getArguments().containsKey(EXTRA_CUSTOMER_UID)) {
                return null;
            }
            _customerId = UUID.fromString(getArguments().getString(EXTRA_CUSTOMER_UID));
        }
        return getDao(Customer.class).load(_customerId);

    }

}
