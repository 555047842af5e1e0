/*
 * Enumerates acquisition result reason kinds, each with a one-character stored value, a label
 * resource and the CustomerState a customer takes for that result. SUCCESS reads its state from
 * settings at each call; the other constants return a fixed state.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.base.SettingBase;

public enum AcquisitionResultReasonType implements ISfaEnum {
	/**
	 * used for reasons
	 */
	NOT_SET('-', R.string._none_) {
		@Override
		public CustomerState getResultingCustomerState() {
			return CustomerState.INACTIVE;
		}
	},
	/**
	 * not acquistion reason, simple not buying visit
	 */
	NOT_ACQUISITION('N', R.string._none_) {
		@Override
		public CustomerState getResultingCustomerState() {
			return CustomerState.INACTIVE;
		}
	},
	SUCCESS('S', R.string._none_) {
		@Override
		public CustomerState getResultingCustomerState() {
			// The state is read from SettingBase on every call, so a changed setting applies to
			// the next result.
			return SettingBase.getAcquisitionedCustomerInitialState();
		}
	},
	FAILURE('F', R.string._none_) {
		@Override
		public CustomerState getResultingCustomerState() {
			return CustomerState.INACTIVE;
		}
	},
	UNDECIDED('U', R.string._none_) {
		@Override
		public CustomerState getResultingCustomerState() {
			return CustomerState.UNDECIDED;
		}
	};

	/**
	 * The single character returned by getValue for ISfaEnum, which ties each constant to its
	 * stored value.
	 */
	private char _value;
	private int _resourceId = 0;

	private AcquisitionResultReasonType(char value, int resourceId) {
		this._value = value;
		this._resourceId = resourceId;
	}

	@Override
	public char getValue() {
		return _value;
	}

	public int getResourceId() {
		return _resourceId;
	}

	/**
	 * Each constant overrides this, so adding a constant requires choosing its resulting customer
	 * state.
	 */
	public abstract CustomerState getResultingCustomerState();

}
