/*
 * Immutable, serializable bundle of one address's fields keyed by its id, so an address can travel
 * through Bundle arguments as a single value.
 */
package cz.solmetro.sfa.ui.customer.messengers;

import java.io.Serializable;
import java.util.UUID;

public class AddressMessenger implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances deserializable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2114100609488365229L;

	public final UUID id;
	public final String street; 
	public final String city; 
	public final String zip; 
	public final String landRegister; 
	public final String houseNo; 
	public final UUID districtId;
	
	public AddressMessenger(UUID id, String street, String city, String zip, String landRegister, String houseNo,
			UUID districtId) {
		super();
		this.id = id;
		this.street = street;
		this.city = city;
		this.zip = zip;
		this.landRegister = landRegister;
		this.houseNo = houseNo;
		this.districtId = districtId;
	}
}
