/*
 * Shows the text of one stored uncaught-exception record on its own screen, used when the list has
 * no room for a side panel. The activity takes the record name from its launching Intent and
 * serves it back through IUncaughtExceptionFileProvider. The nested detail fragment asks its
 * target fragment, or failing that its hosting activity, for the name on each resume or item
 * change, then reads the record line by line from StacktraceRepository into a TextView. The same
 * fragment is embedded by the list screen in a two-pane layout, where the list fragment acts as
 * its provider.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.StacktraceRepository;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.listeners.IUncaughtExceptionFileProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UncaughtExceptionDetailActivity extends FragmentActivityBase implements IUncaughtExceptionFileProvider
{
    public static final String EXTRA_FILE_NAME = "cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionDetailActivity.FileName";

    private String _fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uncaught_exception_activity);

        Intent intent = getIntent();
        _fileName = intent.getStringExtra(EXTRA_FILE_NAME);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it itself.
        if (savedInstanceState == null) {
            initialize();
        }
    }

    @Override
    public String getUncaughtExceptionFileName()
    {
        return _fileName;
    }

    private void initialize()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // No target fragment is given, so the fragment falls back to this activity as its
        // file-name provider.
        Fragment fragment = UncaughtExceptionDetailFragment.newInstance(null);

        transaction.replace(R.id.pnlContainer, fragment);
        transaction.commit();
    }

    public static class UncaughtExceptionDetailFragment extends FragmentBase
    {
        private TextView lblText;

        private IUncaughtExceptionFileProvider _fileNameProvider;

        /**
         * A null target makes getTarget return the hosting activity instead.
         */
        public static UncaughtExceptionDetailFragment newInstance(Fragment targetFragment)
        {
            UncaughtExceptionDetailFragment fragment = new UncaughtExceptionDetailFragment();
            fragment.setTargetFragment(targetFragment, 0);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            assignListeners();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.uncaught_exception_detail_fragment, container, false);
            findViews(rootView);
            return rootView;
        }

        @Override
        public void onResume()
        {
            super.onResume();
            updateControls();
        }

        public void onItemChanged()
        {
            updateControls();
        }

        /**
         * A target that does not implement the provider interface leaves the provider null, which
         * updateControls later treats as no selection.
         */
        private void assignListeners()
        {
            try {
                _fileNameProvider = (IUncaughtExceptionFileProvider)getTarget();

            } catch (ClassCastException e) {
                _fileNameProvider = null;
            }
        }

        private void findViews(View rootView)
        {
            lblText = rootView.findViewById(R.id.lblText);
        }

        /**
         * A null provider or a thrown lookup is logged and treated as no record, showing the
         * selection prompt; any failure while reading shows the loading-error text instead.
         */
        private void updateControls()
        {
            String text = "";
            String fileName;

            try {
                fileName = _fileNameProvider.getUncaughtExceptionFileName();

            } catch (Exception e) {
                LogMessage.logException(e);
                fileName = null;
            }

            if (fileName == null) {
                text = getString(R.string.select_record_to_show);
            } else {
                try {
                    StacktraceRepository str = new StacktraceRepository(this::requireContext);
                    InputStream is = str.get(fileName);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;

                    // Each line is re-terminated with a newline because readLine strips line
                    // endings.
                    do
                    {
                        line = reader.readLine();

                        if (line != null) {
                            text += line + "\n";
                        }

                    } while (line != null);

                    reader.close();

                } catch (Exception e) {
                    text = getString(R.string.error_loading_file);
                }
            }

            lblText.setText(text);
        }

        /**
         * Prefers the target fragment set in newInstance and otherwise uses the hosting activity.
         */
        private Object getTarget()
        {
            if (getTargetFragment() == null) {
                return getActivity();
            } else {
                return getTargetFragment();
            }
        }
    }
}
