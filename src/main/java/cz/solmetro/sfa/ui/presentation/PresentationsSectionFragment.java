/*
 * Shows the presentations section as a master list with no detail pane. It owns a
 * PresentationCustomFilter, registers itself as that filter's change listener, and refreshes
 * through updateControls. That method queries active presentations in PRESENTATION mode dated
 * today, narrows the query by the custom filter, loads the results into the adapter and
 * invalidates the options menu. The filter is edited in a dialog on large layouts or in a separate
 * activity whose result is merged back. Checking rows reveals the send-email item, which shares
 * the content blobs of the checked presentations, and tapping a row opens that presentation.
 */
package cz.solmetro.sfa.ui.presentation;

import android.app.Activity;
import android.content.Intent;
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

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationMode;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PresentationsSectionFragment extends FragmentBase implements
        IMasterFragment,
        CompoundButton.OnCheckedChangeListener,
        ICustomFilterProvider,
        ICustomFilter.OnCustomFilterChangedListener {

    public static final int MENU_ID = 7;

    private ListView presentations;
    /**
     * May be swapped for another instance in filter(), so the change listener has to move with it.
     */
    private PresentationCustomFilter _filter = new PresentationCustomFilter();

    private static final int ACTIVITY_REQUEST_CODE_FILTER = 0;

    private PresentationListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and removed in onDestroy, so the listener lives as long as the fragment
        // instance.
        _filter.addFilterChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.presentation_step, container,
                false);
        presentations = (ListView) v.findViewById(R.id.presentations);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _adapter = new PresentationListAdapter(getActivity());
        _adapter.setOnCheckedChangeListener(this);
        presentations.setAdapter(_adapter);
        presentations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Presentation presentation = _adapter.getItem(position);
                // Resolves the presentation through the adapter by position and hands only its id
                // to the presentation screen.
                PresentationActivity.startPresentation(getActivity(), presentation.getId());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, so returning from a presentation shows current data.
        // Because setItems clears check marks, a resume also unchecks every row.
        updateControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _filter.removeFilterChangedListener(this);
        // onPrepareOptionsMenu checks for null, so the menu can still be prepared after this
        // point.
        _adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_FILTER:
                // A cancelled or failed filter activity leaves the current filter unchanged.
                if (resultCode != Activity.RESULT_OK)
                    return;

                // Reads the extra key that onFilterRequired uses when starting the activity.
                PresentationCustomFilter filter = intent.getParcelableExtra("cz.solmetro.sfa.ui.customfilters.CustomFilterActivity.Filter");
                // Copies the returned values into the existing instance rather than replacing it,
                // so the registered listener stays attached.
                _filter.updateProperties(filter);
                break;
        }
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        // Null means this section has no detail fragment.
        return null;
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.presentations_title);
    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public void onFragmentSelected() {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.presentation_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clear-filter appears only when the filter is not empty. Send-email appears only when at
        // least one row is checked.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(!_filter.isEmpty());
        menu.findItem(R.id.menu_item_send_email).setVisible(_adapter != null && _adapter.getCheckedPositions().size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_filter) {
            onFilterRequired();
            return true;
        } else if (item.getItemId() == R.id.menu_item_clear_filter) {
            _filter.reset();
            return true;
        } else if (item.getItemId() == R.id.menu_item_send_email) {
            sendEmail();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Invalidating the menu makes onPrepareOptionsMenu re-evaluate the send-email item after
        // each checkbox toggle.
        updateSendButtonControl();
    }

    public void onFilterRequired() {
        // On large layouts the dialog receives no extras. It reads the filter through this
        // fragment, which is the ICustomFilterProvider whose getCustomFilter returns _filter. On
        // other layouts the current filter is parceled into an activity whose result comes back
        // through onActivityResult.
        if (getResources().getBoolean(R.bool.large_layout)) {
            PresentationFilterActivity.PresentationFilterDialog dialog = PresentationFilterActivity.PresentationFilterDialog.newInstance(null);
            dialog.show(getChildFragmentManager(), "filter");
        } else {
            Intent intent = new Intent(getActivity(), PresentationFilterActivity.class);
            intent.putExtra("cz.solmetro.sfa.ui.customfilters.CustomFilterActivity.Filter", _filter);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
        }
    }

    @Override
    public PresentationCustomFilter getCustomFilter() {
        return _filter;
    }

    @Override
    public void onFilterChanged(ICustomFilter filter) {
        updateControls();
    }

    private void updateControls() {
        getActivity().invalidateOptionsMenu();

        PresentationFilter filter = new PresentationFilter();
        filter.state = EntityState.Active;
        filter.date = SfaDate.getToday();
        filter.mode = PresentationMode.PRESENTATION;
        // Adds the custom filter's conditions on top of the fixed base conditions set above.
        _filter.updateEntityFilter(filter);
        List<Presentation> presentations = SfaApp.getInstance().getDao(Presentation.class).getByFilter(filter);
        _adapter.setItems(presentations);

        // Called again after setItems has cleared the check marks, so the send-email item is
        // re-evaluated against the new list.
        updateSendButtonControl();
    }

    private void updateSendButtonControl() {
        getActivity().invalidateOptionsMenu();
    }

    private void sendEmail() {

        // Positions index the adapter's current list; each checked presentation contributes one
        // blob per item, so two presentations with three items each give six entries.
        final List<Integer> positions = _adapter.getCheckedPositions();
        ArrayList<Blob> blobs = new ArrayList<>();
        if(positions != null && positions.size() > 0) {
            try {
                for (int pos : positions) {
                    Presentation presentation = _adapter.getItem(pos);
                    for (PresentationItem item : presentation.getItems()) {
                        Blob blob = item.getContentBlob();
                        blobs.add(blob);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The activity is passed as a method reference rather than a value, so it is looked up
        // when the share task needs it.
        CheckedShareBlobs chckShBl = new CheckedShareBlobs(this::getActivity, new ArrayList<>(), blobs);
        chckShBl.execute(null);
    }

    @Override
    public Object getFilter() {
        return _filter;
    }

    @Override
    public void filter(Object filter) {
        // The change listener moves from the old instance to the replacement.
        _filter.removeFilterChangedListener(this);
        _filter = (PresentationCustomFilter) filter;
        _filter.addFilterChangedListener(this);
        // Reloads immediately for the new instance, because its listener was attached only after
        // the assignment.
        updateControls();
    }

    @Override
    public void resetFilter() {
        _filter.reset();
        updateControls();
    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public void onTenantChanged() {
        // A tenant change clears every filter condition and reloads the list.
        resetFilter();
    }
}
