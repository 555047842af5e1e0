/*
 * A collection of enum values that keeps its own type through where and can turn its items into
 * their one-character codes as strings.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;

import java.util.ArrayList;
import java.util.List;

public class EnumCollection<E extends ISfaEnum> extends CollectionBase<E> {

	private static final long serialVersionUID = -2357669836900965064L;

	public EnumCollection() {
	}

	public EnumCollection(List<E> values) {
		super(values);
	}

	@Override
	public EnumCollection<E> where(CollectionQuery<E, Boolean> query) {
		return new EnumCollection<E>(super.where(query));
	}

	public List<String> toValues() {
		List<String> values = new ArrayList<String>();
		for (E value : this) {
			// Each char code becomes a one-character string; for example, 'A' becomes "A".
			values.add(String.valueOf(value.getValue()));
		}
		return values;
	}
}
