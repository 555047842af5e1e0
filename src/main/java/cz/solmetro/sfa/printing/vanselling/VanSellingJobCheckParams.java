/*
 * Holds four boolean options for checks on a van-selling job, each false by default. Each flag is
 * switched on by an enable method that returns the same instance, so calls can be chained;
 * TemplatePrintingJob, for example, enables only service-state restoring. No method turns a flag
 * back off.
 */
package cz.solmetro.sfa.printing.vanselling;

public class VanSellingJobCheckParams {
	private boolean _fiscalParamsChecked = false;
	private boolean _serviceStateRestoring = false;
	private boolean _startDay = false;
	private boolean _allowedWithFullMemory = false;

	public boolean isFiscalParamsChecked() {
		return _fiscalParamsChecked;
	}

	public boolean isServiceStateRestoring() {
		return _serviceStateRestoring;
	}

	public boolean startDay() {
		return _startDay;
	}

	public boolean isAllowedWithFullMemory() {
		return _allowedWithFullMemory;
	}

	public VanSellingJobCheckParams enableFiscalParamsCheck() {
		_fiscalParamsChecked = true;
		return this;
	}

	public VanSellingJobCheckParams enableRestoreFromServiceState() {
		_serviceStateRestoring = true;
		return this;
	}

	public VanSellingJobCheckParams enableStartDay() {
		_startDay = true;
		return this;
	}

	public VanSellingJobCheckParams allowWithFullMemory() {
		_allowedWithFullMemory = true;
		return this;
	}
}
