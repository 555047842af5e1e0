/*
 * Realization step fragment that lists the documents available to the current activity's customer
 * for its realization date and area, opens one in PresentationActivity when its row is tapped, and
 * sends the files of the checked rows by e-mail. The host, cast to IRealizationActivity in
 * onAttach, supplies the ActivitySfa and its customer, and updateList fills
 * PresentationListAdapter from them once the view exists. Reloading the list or checking a row
 * calls the host's onActionsChanged. The send menu item is visible only while at least one row is
 * checked. Sending goes either straight to sendEmail or first through CustomerContactSelectDialog,
 * whose choice returns through onSendEmailRequested.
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

import cz.solmetro.amber.entities.Blob;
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

public class DocumentsStep extends FragmentBase implements IRealizationStep, CompoundButton.OnCheckedChangeListener,
        ICustomerProvider, CustomerContactSelectDialog.Listener {
    /**
     * Host activity, bound in onAttach; updateList, getCustomer and the change notifications all
     * depend on it, so they must not run before attachment.
     */
    private IRealizationActivity realizationActivity;

    private ListView presentations;
    private PresentationListAdapter adapter;
    /**
     * Set only by newInstance, not stored in fragment arguments, so after the system recreates the
     * fragment it is null until onViewCreated reloads it from the saved "StepId".
     */
    ScenarioStep _step;

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    public static DocumentsStep newInstance(ScenarioStep step) {
        DocumentsStep fragment = new DocumentsStep();
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException ex) {
            // Rethrown with a message naming the interface the host failed to implement, so a
            // wrong host fails at attach time rather than at first use.
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the send item added in onCreateOptionsMenu appears at all.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.presentation_step, container, false);
        presentations = view.findViewById(R.id.presentations);
        presentations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Presentation presentation = adapter.getItem(position);
                // Tapping a row opens the whole presentation; the two-argument startPresentation
                // passes dbObject 0, which makes PresentationActivity load a Presentation by that
                // id.
                PresentationActivity.startPresentation(DocumentsStep.this.getActivity(), presentation.getId());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is rebuilt for every new view, so checked rows from an earlier view are not
        // kept.
        adapter = new PresentationListAdapter(getActivity());
        adapter.setOnCheckedChangeListener(this);
        presentations.setAdapter(adapter);

        // Recovers the step after recreation: newInstance sets _step, but a recreated fragment has
        // only the id saved in onSaveInstanceState; the step matters only for getTitle.
        if(_step == null && savedInstanceState != null){
            if(savedInstanceState.containsKey("StepId")){
                _step = SfaApp.getInstance().getDao(ScenarioStep.class).load((UUID)savedInstanceState.getSerializable("StepId"));
            }
        }

        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem sendEmail = menu.add(Menu.NONE, R.id.menu_item_send_email, Menu.NONE, R.string.send);
        sendEmail.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        sendEmail.setIcon(R.drawable.ic_mail_into);

        Drawable newIcon = DrawableCompat.wrap(sendEmail.getIcon());
        // The icon is wrapped and tinted white; setting the wrapped drawable back on the item
        // replaces the untinted original.
        DrawableCompat.setTint(newIcon, ContextCompat.getColor(this.getContext(), R.color.white));
        menu.findItem(R.id.menu_item_send_email).setIcon(newIcon);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_item_send_email);
        // Example: with an adapter whose checked-position list is empty, the item is hidden; one
        // checked row makes it visible.
        item.setVisible(this.presentations != null && this.adapter != null && this.adapter.getCheckedPositions().size() != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_send_email) {
            if (this.presentations != null && this.adapter != null) {
                try {
                    // A customer with no e-mail contacts skips the dialog and sends with an empty
                    // extra-address list.
                    if (getCustomer().getEmailContacts().size() == 0) {
                        List<String> emails = new ArrayList<String>();
                        this.sendEmail(emails);
                    } else {
                        CustomerContactSelectDialog.newInstance(this, getCustomer().getId()).show(getFragmentManager(), "contact_dialog");
                    }
                } catch (SQLException ex) {
                    // A database error while reading contacts is only printed; nothing is sent and
                    // the item still counts as handled.
                    ex.printStackTrace();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * Returning null for the task count and the finish validation leaves these decisions to the
     * caller.
     */
    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        // Uses getDocuments, the same query that updateList shows, so emptiness matches the list.
        return activity.getCustomer().getDocuments(activity.getRealizationDate(), activity.getAreaId()).size() == 0;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    private void updateList() {
        ActivitySfa activity = realizationActivity.getActivitySfa();
        // The same query as isEmpty, so a step reported as non-empty shows a non-empty list.
        List<Presentation> presentations = activity.getCustomer().getDocuments(activity.getRealizationDate(), activity.getAreaId());
        adapter.setItems(presentations);

        // Notifies the host that the step's actions may have changed, since the list contents were
        // replaced.
        realizationActivity.onActionsChanged();
    }

    @Override
    public String getTitle(Context context){
        // The scenario step's own name wins; the generic presentations title is used only when no
        // step is known.
        if(_step != null){
            return _step.getName();
        }
        return context.getString(R.string.presentations_title);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_folders2;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every check or uncheck is reported so the host can refresh actions such as the send
        // item's visibility.
        realizationActivity.onActionsChanged();
    }

    /**
     * Collects the content blob of every item of every checked presentation, in checked-position
     * order, then shares them together with the given extra addresses.
     */
    private void sendEmail(List<String> extraEmails) {
        List<Integer> positions = adapter.getCheckedPositions();
        List<Blob> checkedBlobs = new ArrayList<Blob>();

        if (positions != null && positions.size() > 0) {
            try {
                for (Integer position : positions) {
                    Presentation item = adapter.getItem(position);
                    for (PresentationItem presentationItem : item.getItems()) {
                        checkedBlobs.add(presentationItem.getContentBlob());
                    }
                }
            } catch (SQLException ex) {
                // A database error while reading items stops collecting, but the share below still
                // runs with whatever blobs were gathered before it.
                ex.printStackTrace();
            }
        }

        // The activity is passed as a supplier rather than a value, so CheckedShareBlobs reads it
        // when it needs it.
        CheckedShareBlobs share = new CheckedShareBlobs(this::getActivity, extraEmails, checkedBlobs);
        share.execute(null);
    }

    @Override
    public void onSendEmailRequested(CustomerContactSelectDialog dialog, List<String> result) {
        // Called by CustomerContactSelectDialog with the addresses the user picked.
        this.sendEmail(result);
    }

    @Override
    public Customer getCustomer() {
        return this.realizationActivity.getActivitySfa().getCustomer();
    }

    @Override
    public void save(IRealizationActivity act) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(_step != null) {
            // Only the step id is saved; onViewCreated reloads the step through its DAO.
            outState.putSerializable("StepId", _step.getId());
        }
    }
}
