/*
 * Dialog fragment that lists the server instances of the application's ServerSelection, pre-checks
 * the one whose id is in its arguments, and reports a tapped instance to a parent Listener before
 * dismissing itself. SelectDialog builds the AlertDialog inside a TryCatchDialog. Args carries the
 * current id in the fragment's Bundle. Adapter renders each row by passing the row's TextView to
 * ServerInstance.arrange with a ServerArrangement, which writes the instance's extended name into
 * it.
 */
package cz.solmetro.amber.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.R;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.common.DialogEx;
import cz.solmetro.amber.common.dialog.TryCatchDialog;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.ui.base.DialogFragmentBase;

import java.io.IOException;
import java.util.List;

public class ServerInstanceSelectDialog extends DialogFragmentBase {
	
	public ServerInstanceSelectDialog() { }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TryCatchDialog(getContext(), new SelectDialog(), R.string.setup_server).asDialog();
	}
	
	public static final class Args implements BundleEx {
		
		/**
		 * The key is prefixed with the class name, so it cannot clash with other extras in the
		 * same arguments Bundle.
		 */
		private static final String EXTRA_SERVER_INSTANCE_ID = Args.class.getName() + ".ServerInstanceId";
		private final Bundle args;
		
		public Args(String serverId) {
			this(new Bundle());
			args.putString(EXTRA_SERVER_INSTANCE_ID, serverId);
		}
		
		/**
		 * Wraps an existing Bundle, such as getArguments(), so the stored id can be read back
		 * without copying.
		 */
		Args(Bundle args) {
			this.args = args;
		}
		
		/**
		 * Returns null when the Bundle holds no id under this key.
		 */
		public String serverInstanceId() {
			return args.getString(EXTRA_SERVER_INSTANCE_ID);
		}

		@Override
		public Bundle asBundle() {
			return args;
		}
		
	}
	
	// #################################################################################################################
	// # Listeners
	// #################################################################################################################
	
	public interface Listener {
		/**
		 * The receiver is resolved through getParent(Listener.class, true), so the hosting
		 * component must implement this interface.
		 */
		public void onServerInstanceSelected(ServerInstanceSelectDialog fragment, ServerInstance item);
	}
	
	// #################################################################################################################
	// # Dialog
	// #################################################################################################################
	
	private final class SelectDialog implements DialogEx {
		
		@Override
		public Dialog asDialog() throws IOException {
			try {
				ServerSelection serverSelection = new Chest.Default(
						(Chest) getActivity().getApplication()).take(ServerSelection.Source.class, null);
				ListOf<ServerInstance> serverInstances = new ListOf<>(serverSelection);
				Adapter adapter = new Adapter(getContext(), serverInstances);
				// List.indexOf gives -1 when the current instance is not in the list, and
				// AlertDialog then shows no item as checked.
				int selectedServerIndex = serverInstances.indexOf(serverSelection.instanceOf(new Args(getArguments()).serverInstanceId()));
				return new AlertDialog.Builder(getActivity())
						.setTitle(R.string.setup_server)
						.setSingleChoiceItems(adapter, selectedServerIndex, new OnSingleDialogClickListener() {
							@Override
							public void onSingleClick(DialogInterface dialog, int which) {
								// which is an adapter position, which is the same index as in
								// serverInstances.
								ServerInstance serverInstance = adapter.getItem(which);
								getParent(Listener.class, true).onServerInstanceSelected(ServerInstanceSelectDialog.this, serverInstance);
								// The dialog closes only after the listener has been notified.
								dismiss();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create();
			} catch (Exception e) {
				LogMessage.logException(e);
				// Every failure, checked or not, is logged and then rethrown unchecked, so callers
				// never see the declared IOException.
				throw new RuntimeException(e);
			}
		}
		
	}
	
	//##################################################################################################################
	//# Adapter
	//##################################################################################################################
	
	private static class Adapter extends BaseAdapter {
		
		private final LayoutInflater inflater;
		private final ServerInstance.Arrangement arrangement;
		private final List<ServerInstance> data;
		
		public Adapter(Context context, List<ServerInstance> data) {
			inflater = LayoutInflater.from(context);
			arrangement = new ServerArrangement();
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ServerInstance getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only a new one is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			try {
				// The single arrangement is shared by all rows, so its name field only holds the
				// name most recently set.
				getItem(position).arrange(arrangement, convertView.findViewById(android.R.id.text1));
			} catch (Exception e) {
				// A failing row shows the unknown_error text in place of a name, so one bad
				// instance does not break the whole list.
				LogMessage.logException(e);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(R.string.unknown_error);
			}
			return convertView;
		}
		
	}
	
	private static final class ServerArrangement extends ServerInstance.Arrangement {
		
		/**
		 * Holds the name given by withExtendedName until update writes it into the target.
		 */
		private String name;
		
		/**
		 * The target must be a TextView, otherwise the cast throws and getView falls back to the
		 * error text.
		 */
		@Override
		public void update(Object target) throws Exception {
			((TextView) target).setText(name);
		}
		
		@Override
		public ServerInstance.Arrangement withExtendedName(String name) throws Exception {
			this.name = name;
			return this;
		}
		
	}

}
