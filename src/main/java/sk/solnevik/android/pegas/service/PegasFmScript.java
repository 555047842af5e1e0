/*
 * Declares a one-method binder interface that sends a script string and gets a string back, with
 * the stub and proxy that marshal it across processes. Callers obtain a PegasFmScript through
 * asInterface, which wraps a remote binder in Proxy; Proxy writes the interface token and script
 * into a parcel and transacts. On the service side a Stub subclass implements executeScript, and
 * onTransact checks the token, reads the argument, calls it and writes the outcome.
 */
package sk.solnevik.android.pegas.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PegasFmScript extends IInterface {

	abstract class Stub extends Binder implements PegasFmScript {

		/**
		 * Proxy and Stub must use this same descriptor, since enforceInterface rejects a
		 * mismatched token.
		 */
		private static final String DESCRIPTOR = "sk.solnevik.android.pegas.service.PegasFmScript";
		static final int TRANSACTION_executeScript = 1;

		public Stub() {
			this.attachInterface(this, "sk.solnevik.android.pegas.service.PegasFmScript");
		}

		public static PegasFmScript asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj.queryLocalInterface("sk.solnevik.android.pegas.service.PegasFmScript");
				// A same-process object is returned directly, avoiding parcel marshalling.
				return (iin != null && iin instanceof PegasFmScript ? (PegasFmScript) iin : new Stub.Proxy(obj));
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the framework's descriptor query for this binder.
				case INTERFACE_TRANSACTION:
					reply.writeString("sk.solnevik.android.pegas.service.PegasFmScript");
					return true;

				case TRANSACTION_executeScript:
					// Throws SecurityException when the caller's interface token differs from this
					// descriptor.
					data.enforceInterface("sk.solnevik.android.pegas.service.PegasFmScript");
					String _arg0 = data.readString();
					String _result = executeScript(_arg0);
					// The write order matches the proxy's readException then readString.
					reply.writeNoException();
					reply.writeString(_result);
					return true;

				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements PegasFmScript {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "sk.solnevik.android.pegas.service.PegasFmScript";
			}

			@Override
			public String executeScript(String script) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken("sk.solnevik.android.pegas.service.PegasFmScript");
					_data.writeString(script);
					// Flag 0 makes the call synchronous, waiting for the reply parcel.
					this.mRemote.transact(Stub.TRANSACTION_executeScript, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	String executeScript(String script) throws RemoteException;
}
