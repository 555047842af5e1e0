/*
 * Read view of a sync unit: its progress and state, plus a name and a message resolved through a
 * context.
 */
package cz.solmetro.amber.sync.items;

import android.content.Context;

public interface ISyncItem
{
	public int getProgress();
	
	public String getMsg(final Context context);
	
	public String getName(final Context context);
	
	public SyncState getState();
}
