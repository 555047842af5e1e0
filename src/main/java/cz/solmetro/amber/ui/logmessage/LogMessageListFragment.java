/*
 * Lists stored log messages newest first and hands a tapped row's id to the hosting
 * LogMessageActivity. The data is queried once, in onCreate, through a filter sorted by date
 * descending. _selectedPosition remembers the checked row so that a tap can uncheck the previous
 * row before checking the new one.
 */
package cz.solmetro.amber.ui.logmessage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.LogMessageFilter;
import cz.solmetro.amber.ui.base.ListFragmentBase;

import java.util.ArrayList;
import java.util.List;

public class LogMessageListFragment extends ListFragmentBase {

    private LogMessageListAdapter _adapter;
    private int _selectedPosition;

    public static LogMessageListFragment newInstance() {
        LogMessageListFragment f = new LogMessageListFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is fixed at creation; the notifyDataSetChanged in onResume only redraws these
        // same entities and does not query again.
        setListAdapter(_adapter = new LogMessageListAdapter(getActivity(),
                getLogMessages()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflater.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.log_message_list_fragment,
                container, false);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        getListView().setItemChecked(position, true);
        // _selectedPosition starts at 0, so the first tap unchecks row 0; when the tapped row
        // equals the previous one, this line unchecks it and the next line checks it again.
        l.setItemChecked(_selectedPosition, false);
        _selectedPosition = position;
        l.setItemChecked(position, true);

        ((LogMessageActivity) getActivity()).onItemSelected(position,
                _adapter.getItem(position).getId());

        // Runs after the activity has already committed the detail fragment, redrawing the rows
        // with their new checked state.
        _adapter.notifyDataSetChanged();
    }




    /**
     * Any exception from building the filter or from the query is swallowed here.
     */
    private List<LogMessage> getLogMessages() {
        try {
            LogMessageFilter filter = new LogMessageFilter();

            filter.sorting = LogMessageFilter.getSortingByDateDesc();
            return getDao(LogMessage.class).getByFilter(filter);
        } catch (Exception e) {
            // A failed query shows an empty list rather than crashing the fragment.
            return new ArrayList<LogMessage>();
        }
    }
}
