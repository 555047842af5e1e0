/*
 * Loads an inventory's completion data off the UI thread and writes it into a list row. The row is
 * reached through the ViewHolder interface. The identificator passed in is compared with the
 * holder's current position, so a result for a row that has been recycled for another item is
 * discarded.
 */
package cz.solmetro.sfa.ui.inventory;

import android.os.AsyncTask;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.entities.Inventory;

import java.text.SimpleDateFormat;

public class InventoryAsyncTask extends AsyncTask<Void, Void, InventoryComplationData> {
	
	protected ViewHolder _holder;
	protected Object _identificator;
	protected Inventory _inventory;
	protected FragmentActivity _fragmentActivity;

	public InventoryAsyncTask(FragmentActivity fragmentActivity, Object identificator, ViewHolder holder, Inventory inventory)
	{
		_identificator = identificator;
		_holder = holder;
		_inventory = inventory;
		_fragmentActivity = fragmentActivity;
	}
	@Override
	protected InventoryComplationData doInBackground(Void... params)
	{
		// Runs on a background thread; the returned data is handed to onPostExecute.
		return _inventory.getComplationData();
	}
	
	@Override
	protected void onPostExecute(final InventoryComplationData result)
	{
		// The identificator must be an Integer, since it is cast for this comparison with the
		// holder's position.
		if (_holder.getPosition() == (Integer) _identificator) {
			_fragmentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{					
					// Shows checked stores against the total, for example 3 checked of 10 gives "3
					// / 10".
					_holder.getlblComplationInfo().setText(Integer.toString(result.checkedStores) + " / " + Integer.toString(result.storesToCheck));
					// A missing date leaves the label empty; otherwise the date is shown in the
					// default date-time format of the device locale.
					_holder.getlblRecurrenceOccuredDate().setText(result.recurrenceOccuredDate == null ? "" : SimpleDateFormat.getInstance().format(result.recurrenceOccuredDate));
					_holder.getIcon().setColor(result.iconColor);
				}
			});
		}
		super.onPostExecute(result);
	}
	
	public interface ViewHolder {
		int getPosition();
		TextView getlblComplationInfo();
		TextView getlblRecurrenceOccuredDate();
		ListIcon getIcon();
	}
}
