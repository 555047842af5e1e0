/*
 * A realization step that lists the presentations of the host activity's customer for the
 * activity's realization date and area, and lets the user open one or send the content of several
 * by email. The host must implement IRealizationActivity; it supplies the ActivitySfa and is
 * notified through onActionsChanged after each list load and each check change. The adapter's
 * checked positions control whether the send menu item is shown. They also choose which
 * presentations' blobs are shared. When the customer has email contacts, a
 * CustomerContactSelectDialog comes first, and its callback onSendEmailRequested leads into
 * sendEmail.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.dialogs.CustomerContactSelectDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PresentationsStep extends FragmentBase
        implements IRealizationStep, CompoundButton.OnCheckedChangeListener, ICustomerProvider, CustomerContactSelectDialog.Listener {
    /**
     * Created in onViewCreated and set to null in onDestroy, so the menu handlers check it for
     * null before using it.
     */
    private PresentationListAdapter adapter;
    /**
     * Set only by newInstance. After the fragment is recreated it is empty until onViewCreated
     * reloads it from the "StepId" saved state.
     */
    ScenarioStep _step;
    private ListView presentations;
    private IRealizationActivity realizationActivity;

    private void setStep(ScenarioStep step) {
        this._step = step;
    }

    /**
     * The step is kept in a field, not in the arguments bundle, so it survives recreation only
     * through the id written in onSaveInstanceState.
     */
    public static PresentationsStep newInstance(ScenarioStep step) {
        PresentationsStep fragment = new PresentationsStep();
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IRealizationActivity. If it does not, the exception is rethrown
        // with a message naming that interface.
        try {
            realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.presentation_step, container, false);

        presentations = (ListView) view.findViewById(R.id.presentations);
        presentations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes the adapter's current items, and the presentation
                // is opened in PresentationActivity by its id.
                final Presentation p = adapter.getItem(i);
                PresentationActivity.startPresentation(getActivity(), p.getId());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here rather than in onCreateView so the presentations ListView already exists when
        // the adapter is attached.
        adapter = new PresentationListAdapter(getActivity());
        adapter.setOnCheckedChangeListener(this);
        presentations.setAdapter(adapter);

        // Restores the step only when newInstance did not set it, loading the ScenarioStep through
        // the DAO by the UUID saved under "StepId".
        if(_step == null && savedInstanceState != null) {
            if(savedInstanceState.containsKey("StepId")) {
                _step = SfaApp.getInstance().getDao(ScenarioStep.class).load((UUID) savedInstanceState.getSerializable("StepId"));
            }
        }

        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * Re-queries the customer's presentations for the realization date and area, replaces the
     * adapter items and then tells the host that the available actions changed.
     */
    private void updateList() {
        ActivitySfa a = realizationActivity.getActivitySfa();
        List<Presentation> presentations = a.getCustomer().getPresentations(a.getRealizationDate(), a.getAreaId());
        adapter.setItems(presentations);
        realizationActivity.onActionsChanged();
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa a) {
        return null;
    }

    @Override
    public Fragment createFragment() {
        // The step object is itself the fragment shown for this step.
        return this;
    }

    @Override
    public String getTitle(Context context) {
        // Uses the scenario step's name when one is known, otherwise a fixed string resource.
        if(_step != null) {
            return _step.getName();
        }

        return context.getString(R.string.presentations_title);
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_presentation_empty;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        // Runs the same query as updateList and reports the step empty when it returns zero
        // presentations.
        return activitySfa.getCustomer().getPresentations(activitySfa.getRealizationDate(), activitySfa.getAreaId()).size() == 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The send item is added in code with id menu_item_send_email, so onPrepareOptionsMenu and
        // onOptionsItemSelected can find it by that id.
        final MenuItem sendEmailItem = menu.add(Menu.NONE, R.id.menu_item_send_email, 0, R.string.send);
        sendEmailItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        sendEmailItem.setIcon(R.drawable.ic_mail_into);
        // The icon is wrapped and tinted white through DrawableCompat, then set back on the same
        // item.
        Drawable icon = DrawableCompat.wrap(sendEmailItem.getIcon());
        DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.white));
        menu.findItem(R.id.menu_item_send_email).setIcon(icon);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_item_send_email);
        // Hidden by default; it is shown only when the view and adapter exist and at least one row
        // is checked, for example visible with one checked row and hidden with none.
        item.setVisible(false);

        if (presentations == null || adapter == null || adapter.getCheckedPositions().size() == 0) {
            return;
        }

        item.setVisible(true);
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public void save(IRealizationActivity activity) {
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_send_email) {
            // Before the view exists or after onDestroy, the selection is consumed without sending
            // anything.
            if (presentations == null || adapter == null) {
                return true;
            }

            try {
                // With zero email contacts the share starts at once with no extra addresses.
                // Otherwise the dialog lets the user pick contacts first. A SQLException is only
                // printed, and the item is still reported as handled.
                if (getCustomer().getEmailContacts().size() == 0) {
                    sendEmail(new ArrayList<String>());
                } else {
                    CustomerContactSelectDialog.newInstance(this, getCustomer().getId()).show(getFragmentManager(), "contact_dialog");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        realizationActivity.onActionsChanged();
    }

    private void sendEmail(List<String> additionalContactsEmailAddresses) {
        // Positions index the adapter's current items. Every item of each checked presentation
        // contributes its content blob, so two checked presentations with 3 and 2 items give 5
        // blobs.
        final List<Integer> checkedPresentationsIds = adapter.getCheckedPositions();

        List blobs = new ArrayList<>();

        if (checkedPresentationsIds != null && checkedPresentationsIds.size() > 0) {
            try {
                for (Integer position : checkedPresentationsIds) {
                    final Presentation presentation = adapter.getItem(position);

                    for (PresentationItem item : presentation.getItems()) {
                        blobs.add(item.getContentBlob());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    // The share runs even when no blobs were collected or a SQLException cut the loop short, using
    // whatever blobs were gathered.
    new CheckedShareBlobs(this::getActivity, additionalContactsEmailAddresses, blobs).execute(null);
    }

    @Override
    public void onSendEmailRequested(CustomerContactSelectDialog dialog, List<String> contacts) {
        sendEmail(contacts);
    }

    @Override
    public Customer getCustomer() {
        // Read from the host on each call, so it follows the host's current ActivitySfa.
        return realizationActivity.getActivitySfa().getCustomer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the step id is saved; onViewCreated loads the step again from it.
        if (_step != null) {
            outState.putSerializable("StepId", _step.getId());
        }
    }
}
