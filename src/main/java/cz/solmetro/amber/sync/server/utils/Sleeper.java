package cz.solmetro.amber.sync.server.utils;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;

/**
 * Helper class that can sleep for a fixed amount of time in seconds. Gives an ability to interrupt a sync process.
 */
public class Sleeper {

	private final IProcessInterrupter _interrupter;

	public Sleeper(IProcessInterrupter interrupter) {
		_interrupter = interrupter;
	}

	/**
	 * Sleep synchronously for the predetermined amount of time in seconds
	 * @param timeSeconds
	 * @throws UserCancellationException
	 */
	public void sleep(int timeSeconds) throws UserCancellationException {
		// Sleeps in one-second steps so a cancellation request is noticed within about a second,
		// not only at the end.
		for (int i = 0; i < timeSeconds; i++) {

			// interrupt sync when a cancellation is requested
			if (_interrupter != null) {
				_interrupter.interruptSyncIfRequired();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogMessage.logException("General", "SyncSleeper", e);
			}
		}
	}

}
