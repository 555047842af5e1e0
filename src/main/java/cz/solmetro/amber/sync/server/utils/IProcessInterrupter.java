package cz.solmetro.amber.sync.server.utils;

import cz.solmetro.amber.sync.exceptions.UserCancellationException;

/**
 * Helper class for interrupting sync process
 */
public interface IProcessInterrupter {

	/**
	 * Throws an exception when sync process cancellation is requested.
	 * @throws UserCancellationException
	 */
	void interruptSyncIfRequired() throws UserCancellationException;
}
