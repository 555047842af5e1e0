/*
 * Lifecycle states that a sync item reports through ISyncItem.getState.
 */
package cz.solmetro.amber.sync.items;

public enum SyncState
{
	WAITING(),
	RUNNING(),
	FINISHED(),
	ERROR(),
    CANCELLED();
}
