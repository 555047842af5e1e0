/*
 * Service lifecycle states, each flagged with whether it counts as running for
 * AresService.isRunning.
 */
package cz.solmetro.sfa.ares;

public enum AresServiceState {
	STOPPED(false),
	RUNNING(true);

	private boolean _runningState;

	private AresServiceState(boolean isRunning) {
		_runningState = isRunning;
	}

	public boolean isRunningState() {
		return _runningState;
	}

}
