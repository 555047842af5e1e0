/*
 * Serializable filter value that can be replaced and can tell whether it has changed.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Value;

import java.io.Serializable;

interface BusinessCaseFilterValue<T> extends Serializable, Value<T> {

	boolean isChanged() throws Exception;

	void change(T value) throws Exception;
}
