/*
 * Lists the stored uncaught-exception records and shows the chosen one either in a side panel or
 * in a separate detail activity. The list fragment reloads all records from StacktraceRepository
 * on each resume and remembers the checked row in _selectedPosition, which survives recreation
 * through the saved-instance bundle. Whether the layout has a pnlDetail view decides the mode:
 * with it, the fragment embeds a detail fragment targeted at itself and tells it to refresh on
 * clicks; without it, a click starts the detail activity with the record name as an extra. The
 * fragment also implements the file-name provider the detail fragment queries.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.StacktraceRepository;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.listeners.IUncaughtExceptionFileProvider;

public class UncaughtExceptionListActivity extends FragmentActivityBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uncaught_exception_activity);

        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            initialize();
        }
    }

    private void initialize()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = UncaughtExceptionListFragment.newInstance(null);

        transaction.replace(R.id.pnlContainer, fragment);
        transaction.commit();
    }

    public static class UncaughtExceptionListFragment
            extends ListFragmentBase
            implements
            IUncaughtExceptionFileProvider
    {
        private static final String SAVE_STATE_LIST_POSITION = "cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionListActivity.UncaughtExceptionListFragment.ListPosition";

        private FrameLayout pnlDetail;

        /**
         * Index of the checked row, -1 when nothing is chosen; it indexes the current adapter.
         */
        private int _selectedPosition = -1;
        private UncaughtExceptionAdapter _adapter;

        public static UncaughtExceptionListFragment newInstance(Fragment targetFragment)
        {
            UncaughtExceptionListFragment fragment = new UncaughtExceptionListFragment();
            fragment.setTargetFragment(targetFragment, 0);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.uncaught_exception_list_fragment, container, false);
            findViews(rootView);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            // Restores the chosen row so the checked item and the detail panel match the state
            // before recreation.
            if (savedInstanceState != null) {
                _selectedPosition = savedInstanceState.getInt(SAVE_STATE_LIST_POSITION, -1);
            }

            if (getListView() != null) {
                getListView().setItemChecked(_selectedPosition, true);
            }

            // In the two-pane layout a new detail fragment targeted at this fragment is placed in
            // pnlDetail, so it asks this fragment for the file name.
            if (isDualLayout()) {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = UncaughtExceptionDetailActivity.UncaughtExceptionDetailFragment.newInstance(this);
                fragmentManager.beginTransaction().replace(R.id.pnlDetail, fragment).commit();
            }
        }

        @Override
        public void onResume()
        {
            super.onResume();
            updateControls();
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Once the adapter is dropped, name lookups return null instead of using stale data.
            _adapter = null;
        }

        @Override
        public String getUncaughtExceptionFileName() throws Exception
        {
            String fileName;

            // No chosen row or no adapter yields null, which the detail fragment shows as the
            // selection prompt.
            if (_selectedPosition == -1 || _adapter == null) {
                fileName = null;
            } else {
                fileName = _adapter.getItem(_selectedPosition).name();
            }

            return fileName;
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt(SAVE_STATE_LIST_POSITION, _selectedPosition);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position)
        {
            super.onListItemClick(l, v, position);

            // The position is stored before either branch so both the embedded detail fragment and
            // the launched activity read the new record.
            _selectedPosition = position;
            getListView().setItemChecked(position, true);

            if (isDualLayout()) {
                FragmentManager fragmentManager = getFragmentManager();
                UncaughtExceptionDetailActivity.UncaughtExceptionDetailFragment fragment =
                        (UncaughtExceptionDetailActivity.UncaughtExceptionDetailFragment)fragmentManager.findFragmentById(R.id.pnlDetail);
                // The embedded detail fragment is looked up by container id and asked to reload
                // with the new name.
                fragment.onItemChanged();

            } else {
                try {
                    Intent intent = new Intent(getActivity(), UncaughtExceptionDetailActivity.class);
                    intent.putExtra(UncaughtExceptionDetailActivity.EXTRA_FILE_NAME, getUncaughtExceptionFileName());
                    startActivity(intent);

                } catch (Exception e) {
                    LogMessage.logException(e);
                    // A failure building the Intent is logged and rethrown, so it is not silently
                    // ignored.
                    throw new RuntimeException(e);
                }
            }
        }

        private void findViews(View rootView)
        {
            pnlDetail = rootView.findViewById(R.id.pnlDetail);
        }

        private void updateControls()
        {
            updateList();
        }

        /**
         * A fresh adapter is built from the repository's current records on each resume, so newly
         * written records appear; a failure is logged and rethrown.
         */
        private void updateList()
        {
            try {
                StacktraceRepository str = new StacktraceRepository(this::requireContext);
                _adapter = new UncaughtExceptionAdapter(getActivity(), str.articles());
                setListAdapter(_adapter);

            } catch (Exception e) {
                LogMessage.logException(e);
                throw new RuntimeException(e);
            }
        }

        /**
         * Two-pane mode is inferred only from the layout having a pnlDetail view.
         */
        private boolean isDualLayout()
        {
            return (pnlDetail != null);
        }
    }
}
