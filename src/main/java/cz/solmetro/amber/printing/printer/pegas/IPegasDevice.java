/*
 * A device link that connects with a Context, runs FM script text and returns the text reply, then
 * disconnects.
 */
package cz.solmetro.amber.printing.printer.pegas;

import android.content.Context;
import android.os.RemoteException;

public interface IPegasDevice {

    boolean connect(Context context) throws Exception;
    String processFmScript(String script) throws RemoteException;
    void disconnect();
}
