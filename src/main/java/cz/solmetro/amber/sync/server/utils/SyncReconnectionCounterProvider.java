/*
 * Supplies retry counters bound to an optional sync manager; each createInstance call returns a
 * fresh SyncReconnectionCounter, so attempt counts are not shared between callers.
 */
package cz.solmetro.amber.sync.server.utils;

import cz.solmetro.amber.sync.SyncManager;

/**
 * Provides instances of SyncReconnectionCounter class
 */
public class SyncReconnectionCounterProvider extends ReconnectionCounterProvider {

	private final SyncManager sync;

	public SyncReconnectionCounterProvider() {
		this(null);
	}

	public SyncReconnectionCounterProvider(SyncManager sync) {
		this.sync = sync;
	}

	@Override
	public ReconnectionCounter createInstance() {
		return new SyncReconnectionCounter(sync);
	}

}
