/*
 * Declares the one-character code a value stores, which EnumCollection.toValues turns into
 * strings.
 */
package cz.solmetro.amber.entities;

public interface ISfaEnum {

	public char getValue();
}
