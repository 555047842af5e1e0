/*
 * Turns an entity into a customer description by applying a name function and an address function
 * and joining the results through CustomerDescriptionText. The five-function constructor first
 * wraps street, city, postal code and country in CustomerAddressInfo.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Function;

public class CustomerDescriptionInfo<ENTITY> implements Function<ENTITY, String> {

	private final Function<ENTITY, String> name;
	private final Function<ENTITY, String> address;

	public CustomerDescriptionInfo(Function<ENTITY, String> name, Function<ENTITY, String> street, Function<ENTITY, String> city, Function<ENTITY, String> postalCode,
			Function<ENTITY, String> country) {
		this(name, new CustomerAddressInfo(street, city, postalCode, country));
	}

	public CustomerDescriptionInfo(Function<ENTITY, String> name, Function<ENTITY, String> address) {
		this.name = name;
		this.address = address;
	}

	@Override
	public String apply(ENTITY entity) throws Exception {
		// Each call builds a new text object for the given entity, so calls for different entities
		// share nothing.
		return new CustomerDescriptionText(() -> name.apply(entity), () -> address.apply(entity)).asString();
	}

}
