package cz.solmetro.amber.sync.server.utils;

import cz.solmetro.amber.sync.exceptions.ServerAvailabilityException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;

import java.net.SocketTimeoutException;

/**
 * Helper for reconnection attempts
 */
public class ReconnectionCounter {

	/**
	 * Returns the current connection attempt. This counter is increased by 1 on each handled exception.
	 * @return
	 */
	public int getConnectionAttempt() {
		// Base counter allows no retries: every handler rethrows at once.
		return 1;
	}

	/**
	 * Returns a delay in seconds before a next retry attempt
	 * @return
	 */
	public int getPause() {
		// No pause, since the base counter never retries.
		return 0;
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws ServerAvailabilityException
	 */
	public void handleException(ServerAvailabilityException e) throws ServerAvailabilityException {
		throw e;
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws SocketTimeoutException
	 */
	public void handleException(SocketTimeoutException e) throws SocketTimeoutException {
		throw e;
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws SyncServerException
	 */
	public void handleException(SyncServerException e) throws SyncServerException {
		throw e;
	}

	/**
	 * Method for handling an exception occured in the sync server
	 * 
	 * @param e
	 * @throws Exception
	 */
	public void handleException(Exception e) throws Exception {
		throw e;
	}
}
