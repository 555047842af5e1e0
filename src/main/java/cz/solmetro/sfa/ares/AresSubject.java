/*
 * Immutable name and address data from an ARES lookup, always tagged with the Czech Republic
 * country id. It copies itself onto a Customer as either the billing address or the main address,
 * and resolves the Country entity from the id at copy time.
 */
package cz.solmetro.sfa.ares;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;

import java.io.Serializable;
import java.util.UUID;

public class AresSubject implements Serializable {
	private static final long serialVersionUID = -8192865727739886761L;

	private final String name;
	private final String city;
	private final String street;
	private final String landRegistryNumber;
	private final String houseNumber;
	private final String zip;
	private final UUID countryId;

	public AresSubject(String name, String city, String street, String landRegistryNumber, String houseNumber, String zip) {
		this.name = name;
		this.city = city;
		this.street = street;
		this.landRegistryNumber = landRegistryNumber;
		this.houseNumber = houseNumber;
		this.zip = zip;
		// The country is fixed, whatever the response contained.
		countryId = CatalogContainer.Countries.CZECH_REP ;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getLandRegistryNumber() {
		return landRegistryNumber;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public String getZip() {
		return zip;
	}

	public Country getCountry() {
		// Loads the Country through the app DAO on every call, and the result is not cached.
		return SfaApp.getInstance().getDao(Country.class).load(countryId);
	}

	/**
	 * Overwrites every billing field, including the invoice name, even with "" for fields the
	 * response lacked.
	 */
	public void updateCustomerBillingAddress(Customer customer) {
		customer.setInvoiceName(getName());
		customer.setInvoiceCity(getCity());
		customer.setInvoiceStreet(getStreet());
		customer.setInvoiceLandRegistryNumber(getLandRegistryNumber());
		customer.setInvoiceHouseNumber(getHouseNumber());
		customer.setInvoiceZip(getZip());
		customer.setInvoiceCountry(getCountry());
	}

	/**
	 * Also replaces the customer's own name, not only the address fields.
	 */
	public void updateCustomerAddress(Customer customer) {
		customer.setName(getName());
		customer.setAddressCity(getCity());
		customer.setAddressStreet(getStreet());
		customer.setAddressLandRegistryNumber(getLandRegistryNumber());
		customer.setAddressHouseNumber(getHouseNumber());
		customer.setAddressZip(getZip());
		customer.setAddressCountry(getCountry());
	}
}
