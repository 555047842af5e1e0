/*
 * Shows the current activity's customer contacts in a list and lets the user edit the customer's
 * free-text comment during an activity realization. The host activity is cast to
 * IRealizationActivity in onAttach, and it supplies the activity record and the read-only flag.
 * Every later callback reads the customer through getCustomer(), so onAttach must have run first.
 * onActivityCreated starts a loader keyed by the customer id, and onLoadFinished fills the list
 * adapter. onPause writes the comment back to the customer and saves it, while the floating button
 * or a list tap opens CustomerContactEditFragment to add or edit a contact.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.ContactTypeFilter;
import cz.solmetro.sfa.ui.customer.CustomerContactAdapter;
import cz.solmetro.sfa.ui.customer.CustomerContactEditFragment;
import cz.solmetro.sfa.ui.customer.CustomerContactLoader;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivity;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;

import java.util.List;

/**
 * The class is both the step descriptor and its own page: createFragment returns this instance, so
 * the step and its screen share fields and view state.
 */
public class CustomerContactStep extends ListFragmentBase implements IRealizationStep, View.OnClickListener,
        SimpleTextFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<List<CustomerContact>>> {

    /**
     * The ScenarioStep is used only by getTitle; a step created without one falls back to a string
     * resource for its title.
     */
    public static final CustomerContactStep newInstance(ScenarioStep step) {
        CustomerContactStep f = new CustomerContactStep();
        f.setStep(step);
        return (f);
    }

    /**
     * Assigned in onAttach and read by almost every callback through getCustomer(), so those
     * callbacks assume the fragment is attached.
     */
    private IRealizationActivity _realizationActivity;
    private ScenarioStep _step;

    private TextView txtComment;
    private EditText txtCommentEditable;
    private FloatingActionButton fab;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Casting here makes a host that lacks IRealizationActivity fail as soon as the
            // fragment attaches, with a message naming the required interface, instead of later
            // inside a callback.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the customer-detail menu item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_contact_step_fragment;
    }

    @Override
    protected void onFindViews(View layout) {
        super.onFindViews(layout);
        txtCommentEditable = layout.findViewById(R.id.txtCommentEditable);
        txtComment = layout.findViewById(R.id.txtComment);
        fab = layout.findViewById(R.id.fab);

    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Exactly one of the two comment views is visible: editable realizations get the EditText,
        // and read-only ones get a TextView.
        if (!_realizationActivity.getIsReadOnly()) {
            txtCommentEditable.setVisibility(View.VISIBLE);
            txtCommentEditable.setOnClickListener(view1 -> {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Tapping the field toggles the soft keyboard and moves focus into the
                    // comment, so typed text lands there.
                    imm.toggleSoftInput(0, 1);
                    txtCommentEditable.requestFocus();
                }
            });

            txtComment.setVisibility(View.GONE);
        } else {
            txtCommentEditable.setVisibility(View.GONE);
            txtComment.setVisibility(View.VISIBLE);
            // ScrollingMovementMethod lets a long comment scroll inside the fixed-size read-only
            // TextView.
            txtComment.setMovementMethod(new ScrollingMovementMethod());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The query is limited to this customer's REALIZED activities, with the newest realization
        // date first.
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.customerId = _realizationActivity.getActivitySfa().getCustomerId();
        filter.sorting = ActivitySfaFilter.getSortByRealizationDateDesc();
        filter.state = ActivityState.REALIZED;

        List<ActivitySfa> activities = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);

        ActivityCommentAdapter adapter = new ActivityCommentAdapter(this::getContext);

        adapter.setItems(activities);

        // With no customer on the activity the button stays hidden and the comment fields stay
        // empty; isContactEditable(null) decides whether a new contact may be created.
        if (getCustomer() != null) {
            fab.setVisibility(getCustomer().isContactEditable(null) ? View.VISIBLE : View.GONE);
            fab.setOnClickListener(this);
            // Both views get the same text because the read-only flag decides which one is shown;
            // only txtCommentEditable is read back in onPause.
            txtCommentEditable.setText(getCustomer().getComment());
            txtComment.setText(getCustomer().getComment());
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        if (getCustomer() != null) {
            // The single loader uses id 0, and initLoader reuses an existing loader after
            // recreation. It is started only when a customer exists because onCreateLoader
            // dereferences getCustomer().
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The comment is saved on every pause, including rotation or switching apps. In read-only
        // mode the hidden EditText still holds the text set in onViewCreated, so the unchanged
        // comment is written back.
        if (getCustomer() != null) {
            Customer customer = getCustomer();
            customer.setComment(txtCommentEditable.getText().toString());
            customer.save();
        }

        // The keyboard opened from the comment field is hidden so it does not stay over the next
        // screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(txtCommentEditable.getWindowToken(), 0);
        }
    }

    @Override
    public String getTitle(Context context) {
        return (_step != null) ? _step.getName() : context.getString(R.string.activity_comment_step_title);
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_id_card;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    /**
     * This step adds no finish validation, never blocks later steps, reports no mandatory task
     * count and is never considered empty.
     */
    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    /**
     * The customer is fetched through the host on each call instead of being cached, and the
     * result is null when the activity has no customer; callers above check for that.
     */
    private Customer getCustomer() {
        return _realizationActivity.getActivitySfa().getCustomer();
    }

    @Override
    public void save(IRealizationActivity realizationContainer) {
    }

    @Override
    public Loader<EntityResult<List<CustomerContact>>> onCreateLoader(int id, Bundle args) {
        // This is reached only through the initLoader call in onActivityCreated, which first
        // checks that the customer exists.
        return new CustomerContactLoader(getContext(), getCustomer().getId());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<CustomerContact>>> loader, EntityResult<List<CustomerContact>> data) {
        // The whole result goes to the base class for the list's empty text before the items are
        // set.
        setEmptyText(data);

        CustomerContactAdapter adapter = (CustomerContactAdapter) getListAdapter();

        // The adapter is created on the first delivery and reused for later loader deliveries,
        // which only replace its items.
        if (adapter == null) {
            adapter = new CustomerContactAdapter(getActivity());
            setListAdapter(adapter);
        }

        adapter.setItems(data.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<CustomerContact>>> loader) {

    }

    @Override
    public void onClick(View view) {
        if (getCustomer() == null) {
            return;
        }

        // Adding a contact requires at least one active contact type; when there is none, a toast
        // says so and no dialog opens.
        ContactTypeFilter typeFilter = new ContactTypeFilter();
        typeFilter.state = EntityState.Active;

        EntityCollection<ContactType> types = new EntityCollection<>(SfaApp.getInstance().getDao(ContactType.class), typeFilter);

        if (types.size() == 0) {
            ScreenUtils.showToast(getActivity(), R.string.no_contact_types_defined);
            return;
        }

        CustomerContactEditFragment fragment = new CustomerContactEditFragment();
        // Args carrying a customer id and no contact id create a new contact; onListItemClick
        // passes the reverse pair to edit an existing one.
        fragment.setArguments(new CustomerContactEditFragment.Args(getCustomer().getId(), null).asBundle());
        fragment.show(getFragmentManager(), "CustomerContactEditFragment");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        CustomerContact contact = (CustomerContact) getListAdapter().getItem(position);

        // A tap on a contact the customer does not allow to be edited is ignored.
        if (!getCustomer().isContactEditable(contact)) {
            return;
        }

        CustomerContactEditFragment fragment = new CustomerContactEditFragment();
        fragment.setArguments(new CustomerContactEditFragment.Args(null, contact.getId()).asBundle());
        fragment.show(getFragmentManager(), "CustomerContactEditFragment");
    }

    @Override
    public void onPositiveClick(SimpleTextFragment sender, ObjectIdentification id, String text) {
        // The text from the dialog becomes the customer's name, is saved through the Customer DAO
        // and is shown in the txtTitle view of this page.
        Customer entity = getCustomer();
        entity.setName(text);
        SfaApp.getInstance().getDao(Customer.class).save(entity);
        TextView txtTitle = getView().findViewById(R.id.txtTitle);
        txtTitle.setText(entity.getName());
    }

    @Override
    public void onNegativeClick(SimpleTextFragment sender, ObjectIdentification id) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.contact_step, menu);

        // The icon is wrapped before tinting, so the white tint is applied to the wrapper, which
        // is then set back on the menu item.
        Drawable drawable = menu.findItem(R.id.menu_item_customer).getIcon();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.white));
        menu.findItem(R.id.menu_item_customer).setIcon(drawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_customer) {
            // Opens the customer detail screen and passes the customer id under the "id" extra.
            Intent customerDetail = new Intent(getActivity(), CustomerDetailActivity.class);
            customerDetail.putExtra("id", getCustomer().getId());
            startActivity(customerDetail);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
