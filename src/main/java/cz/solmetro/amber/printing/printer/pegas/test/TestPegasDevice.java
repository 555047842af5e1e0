/*
 * Implements the Pegas device interface without hardware: each script goes to PegasResultActivity,
 * and the calling thread blocks until a reply broadcast arrives. connect only stores the Context.
 * processFmScript needs that Context to register the receiver and launch the activity, so connect
 * must come first, and disconnect clears it. The object is itself the receiver: onReceive stores
 * the reply in a field and counts down the latch that processFmScript waits on.
 */
package cz.solmetro.amber.printing.printer.pegas.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.printing.printer.pegas.IPegasDevice;
import cz.solmetro.amber.utils.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TestPegasDevice extends BroadcastReceiver implements IPegasDevice {

    private Context _context;
    private String _result;

    private CountDownLatch _latch;

    @Override
    public boolean connect(Context context) throws Exception {
        _context = context;
        return true;
    }

    @Override
    public String processFmScript(String fmScript) throws RemoteException {
        // Clears any earlier reply so a leftover value is not returned for this script.
        _result = null;
        IntentFilter intentFilter = new IntentFilter(PegasResultActivity.ACTION_SEND_RESULT);
        // The receiver is registered before the activity starts.
        LocalBroadcastManager.getInstance(_context).registerReceiver(this, intentFilter);

        Intent callIntent = new Intent(_context, PegasResultActivity.class);
        callIntent.putExtra(PegasResultActivity.EXTRA_RESULT_TEXT, fmScript);
        _context.startActivity(callIntent);

        _latch = new CountDownLatch(1);

        try {
            // Waits at most two hours. The await result is ignored, so a timeout or an
            // interruption falls through to the empty-reply check below.
            _latch.await(2, TimeUnit.HOURS);
        } catch (InterruptedException e) {
        }

        // Unregisters so later broadcasts no longer reach this instance.
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(this);

        // A null reply (no broadcast) or an empty one (back pressed) is replaced by the default
        // success reply.
        if (TextUtils.isEmpty(_result)) {
            _result = getDefaultResult(fmScript);
        }

        return _result;
    }

    @Override
    public void disconnect() {
        _context = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        _result = intent.getStringExtra(PegasResultActivity.EXTRA_RESULT_TEXT);
        _latch.countDown();
    }

    /**
     * Same form as the activity's success reply but without variable values: "0/<line>" per script
     * line, then "00/".
     */
    private String getDefaultResult(String fmScript)
    {
        StringBuilder result = new StringBuilder();

        String[] commands = fmScript.split("\n");
        for (String command : commands)
        {
            result.append("0/" + command + "\n");
        }
        result.append("00/");

        return result.toString();
    }
}
