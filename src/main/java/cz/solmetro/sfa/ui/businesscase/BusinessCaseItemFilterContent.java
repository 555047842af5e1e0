/*
 * Wraps a BusinessCaseFilterContent and passes every call on to it, so an item filter field keeps
 * the same change tracking as the business case filter.
 */
package cz.solmetro.sfa.ui.businesscase;

/**
 * An item filter value that counts as changed whenever the current value differs from the default
 * given at construction; the comparison is the business case filter's.
 */
final class BusinessCaseItemFilterContent<T> implements BusinessCaseItemFilterValue<T> {

	private final BusinessCaseFilterContent<T> origin;

	/**
	 * The value is the starting value and def the default it is compared with; both go to the
	 * wrapped content.
	 */
	public BusinessCaseItemFilterContent(T value, T def) {
		this.origin = new BusinessCaseFilterContent<>(value, def);
	}

	@Override
	public boolean isChanged() throws Exception {
		return this.origin.isChanged();
	}

	@Override
	public void change(T value) throws Exception {
		this.origin.change(value);
	}

	@Override
	public T value() throws Exception {
		return this.origin.value();
	}
}
