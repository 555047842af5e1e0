package cz.solmetro.amber.sync.server.utils;

import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.exceptions.ServerAvailabilityException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;

import java.net.SocketTimeoutException;

/**
 * Smart counter for SyncService reconnections
 */
public class SyncReconnectionCounter extends ReconnectionCounter {

	private static final int LONG_DELAY = 2 * 60; // 2 minutes
	private static final int EXTRA_LONG_DELAY = 5 * LONG_DELAY;
	private static final int DEFAULT_MAX_CONNECTION_ATTEMPTS_COUNT = 50;

	private final SyncManager sync;
	private int _maxConnectionAttempsCount;
	private Integer _overridenConnectionDelay;
	private int _connectionAttempt;

	public SyncReconnectionCounter(SyncManager sync) {
		this.sync = sync;
		_maxConnectionAttempsCount = DEFAULT_MAX_CONNECTION_ATTEMPTS_COUNT;
		_connectionAttempt = 1;
	}

	public int getConnectionAttempt() {
		return _connectionAttempt;
	}

	/**
	 * Returns a delay in seconds before next retry attempt is made. First attempt is immediate.
	 * @return
	 */
	public int getPause() {
		// overriden delay
		if (_overridenConnectionDelay != null) {
			return _overridenConnectionDelay;
		}

		// first attempt is immediate
		if (_connectionAttempt == 1) {
			return 0;
		}

		// subsequent attempts are long
		if (_connectionAttempt > 10) {
			return LONG_DELAY;
		}

		// first 10 attempts are progressive
		int pause = 10;
		for (int i = 2; i <= _connectionAttempt; i++) {
			pause = Math.round(1.1f * pause);
		}

		return pause;
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws ServerAvailabilityException
	 */
	public void handleException(ServerAvailabilityException e) throws ServerAvailabilityException {
		handleExceptionInternal(50, null);
		if (isConnectionAttempsOver()) {
			throw e;
		}
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws SocketTimeoutException
	 */
	public void handleException(SocketTimeoutException e) throws SocketTimeoutException {
		// First timeout waits 2 minutes, later ones 10 minutes; at most 3 attempts in total.
		handleExceptionInternal(3, _connectionAttempt == 1 ? LONG_DELAY
				: EXTRA_LONG_DELAY); // 3x 10 minutes
		if (isConnectionAttempsOver()) {
			throw e;
		}
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws SyncServerException
	 */
	public void handleException(SyncServerException e) throws SyncServerException {
		// Server errors allow only one retry, after 2 minutes.
		handleExceptionInternal(2, LONG_DELAY);
		if (isConnectionAttempsOver()) {
			throw e;
		}
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws Exception
	 */
	public void handleException(Exception e) throws Exception {
		// Any other exception is rethrown on first occurrence, since the attempt count 2 exceeds
		// the limit 1.
		handleExceptionInternal(1, null);
		if (isConnectionAttempsOver()) {
			throw e;
		}
	}

	/**
	 * Each call replaces the limit and delay, so the most recent exception type governs the retry
	 * policy.
	 */
	private void handleExceptionInternal(int maxConnectionAttempsCount, Integer overridenConnectionDelay) {
		_connectionAttempt++;
		_maxConnectionAttempsCount = maxConnectionAttempsCount;
		_overridenConnectionDelay = overridenConnectionDelay;
	}

	/**
	 * Save mode in the sync manager stops retrying regardless of the remaining attempts.
	 */
	private boolean isConnectionAttempsOver() {
		return _connectionAttempt > _maxConnectionAttempsCount
				|| (sync != null && sync.isInSaveMode());
	}

}
