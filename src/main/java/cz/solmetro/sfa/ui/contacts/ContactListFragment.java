/*
 * Lists customer contacts matching the parent's filter in a single-choice list and reports taps to
 * a parent listener. A loader queries contacts with the filter taken from an ancestor
 * ICustomerContactFilterProvider, and onFilterChanged restarts it so the current filter is read
 * again. Scroll position and checked row are saved with the instance state, held in two fields,
 * and applied in the next onResume. After that the fields are reset so later resumes do not jump
 * back.
 */
package cz.solmetro.sfa.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.filters.CustomerContactFilter;

import java.util.List;

public class ContactListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<List<CustomerContact>>>{
    public static final String EXTRA_MARK_SELECTED = "cz.solmetro.sfa.ui.contacts.ContactListFragment.MarkSelected";

    private static final String SAVED_STATE_FIRST_VISIBLE_POSITION = "cz.solmetro.sfa.ui.contacts.ContactListFragment.FirstVisiblePosition";
    private static final String SAVED_STATE_SELECTED_POSITION = "cz.solmetro.sfa.ui.contacts.ContactListFragment.SelectedPosition";

    /**
     * Positions waiting to be applied in onResume. INVALID_POSITION and 0 mean there is nothing to
     * restore.
     */
    private int _listViewSelectedPosition = ListView.INVALID_POSITION;
    private int _listViewFirstVisiblePosition = 0;

    public static ContactListFragment newInstance(boolean markSelected){
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_MARK_SELECTED, markSelected);
        ContactListFragment fragment = new ContactListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setDrawSelectorOnTop(true);
        if(savedInstanceState != null){
            _listViewFirstVisiblePosition = savedInstanceState.getInt(SAVED_STATE_FIRST_VISIBLE_POSITION, 0);
            _listViewSelectedPosition = savedInstanceState.getInt(SAVED_STATE_SELECTED_POSITION, ListView.INVALID_POSITION);
        }

        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only positions above 0 are applied, since 0 is already the top of a fresh list.
        if (_listViewFirstVisiblePosition > 0) {
            getListView().setSelection(_listViewFirstVisiblePosition);
        }
        // Both fields are reset after use, so a restored position is applied once only.
        _listViewFirstVisiblePosition = 0;
        if (_listViewSelectedPosition != ListView.INVALID_POSITION) {
            getListView().setItemChecked(_listViewSelectedPosition, true);
        }
        _listViewSelectedPosition = ListView.INVALID_POSITION;
    }

    public void resetSelection(){
        log("resetSelection");
        // Checking INVALID_POSITION in single-choice mode is used here to clear the checked row.
        getListView().setItemChecked(ListView.INVALID_POSITION, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two values are read back in onActivityCreated on recreation and applied in
        // onResume.
        outState.putInt(SAVED_STATE_FIRST_VISIBLE_POSITION, getListView().getFirstVisiblePosition());
        outState.putInt(SAVED_STATE_SELECTED_POSITION, getListView().getCheckedItemPosition());
    }

    @Override
    protected boolean forceAndroidLayout() {
        return true;
    }

    private CustomerContactFilter getFilterFromParent(){
        ICustomerContactFilterProvider provider = getParent(ICustomerContactFilterProvider.class, false);
        // With no provider the loader receives a null filter.
        return provider == null ? null : provider.getCustomerContactFilter();
    }

    @Override
    public Loader<EntityResult<List<CustomerContact>>> onCreateLoader(int id, Bundle args) {
        // Runs on the first initLoader and again on each restartLoader, so the filter is fetched
        // from the parent each time.
        return new ContactListLoader(getContext(), getFilterFromParent());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<CustomerContact>>> loader, EntityResult<List<CustomerContact>> data) {
        // The whole result goes to setEmptyText, while only its entity list reaches the adapter.
        setEmptyText(data);
        updateList(data.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<CustomerContact>>> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // The position indexes the adapter built in updateList. Only the contact's id is passed to
        // the listener, not the entity.
        CustomerContact contact = (CustomerContact)getListAdapter().getItem(position);
        IContactListListener cb = getParent(IContactListListener.class, false);
        if(cb != null){
            cb.onContactSelected(contact.getId());
        }
    }

    private void updateList(List<CustomerContact> contacts) {
        // A new adapter is built for every load result. StandardListItemControl is given a context
        // supplier and the row layout defined by ContactItemListItemControl.
        EnhancedListAdapter adapter = new SimpleAdapter<>(
                new StandardListItemControl<>(
                        this::getContext,
                        new ContactItemListItemControl(getContext())));
        adapter.setItems(contacts);
        setListAdapter(adapter);
    }

    public void onFilterChanged(){
        // restartLoader discards the current loader and calls onCreateLoader again, which reads
        // the filter anew. The parent should call this after changing its filter.
        getLoaderManager().restartLoader(0, null, this);
    }
}
