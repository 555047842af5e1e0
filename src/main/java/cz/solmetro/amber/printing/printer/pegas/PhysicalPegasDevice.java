/*
 * Implements IPegasDevice over a PegasFmClient that connect creates and opens; processFmScript and
 * disconnect delegate to that client, so connect must run first.
 */
package cz.solmetro.amber.printing.printer.pegas;

import android.content.Context;
import android.os.RemoteException;

import sk.solnevik.android.pegas.service.PegasFmClient;

public class PhysicalPegasDevice implements IPegasDevice {
	private PegasFmClient _pegasFm;
	
	@Override
	public boolean connect(Context context) throws Exception {
		_pegasFm = new PegasFmClient(context);
		return _pegasFm.connect();
	}

	@Override
	public String processFmScript(String script) throws RemoteException {
		// Each script waits 300 ms before it is sent, so three scripts in a row take at least 900
		// ms plus device time; an interrupt ends the wait early and the script is still sent.
		sleep(300);
		return _pegasFm.processFmScript(script);
	}

	@Override
	public void disconnect() {
		_pegasFm.disconnect();
	}
	
	private void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}
	
}
