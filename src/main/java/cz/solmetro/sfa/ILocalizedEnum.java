/*
 * Contract for values that can render themselves as localized text.
 */
package cz.solmetro.sfa;

public interface ILocalizedEnum {
	String ToLocalizedString();
}
