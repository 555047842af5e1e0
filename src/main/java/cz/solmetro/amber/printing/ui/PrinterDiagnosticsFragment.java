/*
 * List screen of printer diagnostic commands. Once the activity exists, it starts a loader that
 * fetches the commands in the background. When loading finishes, the list is bound to an adapter
 * that shows each command's title. Tapping a row starts that command with the hosting activity.
 */
package cz.solmetro.amber.printing.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.SimpleObjectAdapter;

import java.util.List;

public class PrinterDiagnosticsFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<List<IPrinterDiagCommand>>
{
    public static Fragment newInstance( ) 
    {
        return new PrinterDiagnosticsFragment();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();
        // Loader id 0 with no arguments; initLoader reuses a running loader with that id instead
        // of starting a new load.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<List<IPrinterDiagCommand>> onCreateLoader( int id, Bundle args )
    {
        return new PrinterDiagnosticsLoader(getActivity());
    }

    @Override
    public void onLoadFinished( Loader<List<IPrinterDiagCommand>> loader, List<IPrinterDiagCommand> data )
    {
        // The loader never returns null, so the adapter always receives a list, which may be
        // empty.
        SimpleObjectAdapter<IPrinterDiagCommand> adapter = new SimpleObjectAdapter<IPrinterDiagCommand>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, android.R.layout.simple_spinner_dropdown_item, data);
        // Each row's text is the command's own localized title rather than its toString.
        adapter.setFormatter(new IFormatter<IPrinterDiagCommand>( )
        {
            public String format( Context context, IPrinterDiagCommand object )
            {
                return object.getTitle(context);
            }
        });

        setListAdapter(adapter);
    }

    public void onLoaderReset( Loader<List<IPrinterDiagCommand>> loader )
    {
    }

    @Override
    public void onListItemClick( ListView l, View v, int position )
    {
        super.onListItemClick(l, v, position);

        // The cast holds because the adapter was built only from diagnostic commands.
        IPrinterDiagCommand diagCommand = (IPrinterDiagCommand)getListAdapter().getItem(position);
        diagCommand.start(getActivity());
    }
}
