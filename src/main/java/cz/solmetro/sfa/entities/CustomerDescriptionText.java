/*
 * Text that joins a customer name and address with ", ". The five-part constructor first combines
 * street, city, postal code and country into a CustomerAddressText.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.text.TextWrap;

public class CustomerDescriptionText extends TextWrap {

	public CustomerDescriptionText(Text name, Text street, Text city, Text postalCode, Text country) {
		this(name, new CustomerAddressText(street, city, postalCode, country));
	}

	public CustomerDescriptionText(Text name, Text address) {
		super(new Joined(", ", name, address));
	}

}
