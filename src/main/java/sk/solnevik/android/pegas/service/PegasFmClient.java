/*
 * Binds to an Android service identified by action and package and forwards script text to it over
 * the PegasFmScript binder interface. The proxy is set only when the asynchronous
 * onServiceConnected callback arrives after connect, and processFmScript calls through it. Both
 * the proxy and the connection callback are static, so all client instances share one binding
 * state.
 */
package sk.solnevik.android.pegas.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class PegasFmClient {
	
	public static final int BLUETOOTH_PRINTER = 1;
	public static final int SERIAL_PRINTER = 2;
	public static final int VIRTUAL_SERIAL_PRINTER = 3;
	private Context context;
	
	public PegasFmClient(Context context) {
		this.context = context;
	}
	
	public boolean connect() throws Exception {
		// Setting the package makes the intent explicit, which bindService requires on newer
		// Android versions.
		Intent svcIntent = new Intent("sk.solnevik.android.pegas.service.PegasFmService");
		svcIntent.setPackage("sk.solnevik.android.pegas.service");
		boolean result = context.bindService(svcIntent, 
						svcConn, 
						Context.BIND_AUTO_CREATE);
		// True only means binding was requested; the service field stays null until
		// onServiceConnected runs.
		return result;
	}

	public void disconnect() {
		// unbindService throws IllegalArgumentException if this connection is not bound.
		context.unbindService(svcConn);
	}

	private static PegasFmScript service;
	private static ServiceConnection svcConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// asInterface returns the local object in the same process, otherwise a Proxy over the
			// binder.
			service = PegasFmScript.Stub.asInterface(binder);
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	
	public void setup() {
	}
	
	public void setupPrinter(int printerType, String portName, String bluetoothMacAddress) throws RemoteException {
	}
	public String processFmScript(String script) throws RemoteException {
		try {
			// Any failure, including a call before connection, is thrown as a RemoteException
			// so callers can tell errors from script output.
			return service.executeScript(script);
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(Exception ex) {
			// initCause keeps the original exception; the cast is needed because initCause returns
			// Throwable.
			throw (RemoteException) new RemoteException(ex.getMessage()).initCause(ex);
		}
	}

}
