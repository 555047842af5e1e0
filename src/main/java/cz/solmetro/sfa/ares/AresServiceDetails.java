/*
 * Serializable payload of every service broadcast. It is either an in-progress marker holding a
 * no-op AresServiceNoResult, or a finished state holding a non-null result. processResult forwards
 * to the result only when finished, so in-progress broadcasts never show a dialog.
 */
package cz.solmetro.sfa.ares;

import cz.solmetro.amber.utils.ToStringHelper;

import java.io.Serializable;

public class AresServiceDetails implements Serializable {

	private static final long serialVersionUID = 5165971438102897147L;

	private final boolean _finished;
	private final AresServiceResult _result;

	/**
	 * Accepts only false and throws for true, because finished details must come from the
	 * constructor that takes a result.
	 */
	public AresServiceDetails(boolean finished) {
		if (finished) {
			throw new IllegalArgumentException();
		}

		_finished = finished;
		_result = new AresServiceNoResult();
	}

	public AresServiceDetails(AresServiceResult result) {
		if (result == null) {
			throw new IllegalArgumentException();
		}
		_finished = true;
		_result = result;

		checkAttributes();
	}

	public boolean isFinished() {
		return _finished;
	}

	public AresServiceResult getResult() {
		return _result;
	}

	public void processResult(AresResultListener listener) {
		if (_finished) {
			_result.processResult(listener);
		}
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
				.add("IsFinished", _finished)
				.add("Result", _result.toString())
				.toString();
	}

	private void checkAttributes() {
		if (_result == null) {
			throw new RuntimeException();
		}
	}
}
