/*
 * Holds a filter value next to its default and reports a change whenever the two differ by
 * CompareUtils.isEqual.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.utils.CompareUtils;

final class BusinessCaseFilterContent<T> implements BusinessCaseFilterValue<T> {

	private T value;
	private final T def;

	public BusinessCaseFilterContent(T value, T def) {
		this.value = value;
		this.def = def;
	}

	@Override
	public boolean isChanged() throws Exception {
		// Setting the value back to its default makes this false again.
		return !CompareUtils.isEqual(this.value, this.def);
	}

	@Override
	public void change(T value) throws Exception {
		this.value = value;
	}

	@Override
	public T value() throws Exception {
		return this.value;
	}

}
