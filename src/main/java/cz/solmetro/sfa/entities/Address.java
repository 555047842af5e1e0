/*
 * Immutable value holder for a named postal address.
 */
package cz.solmetro.sfa.entities;

public class Address {

    private final String _name;

    private final String _city;

    private final String _street;

    private final String _landRegistryNumber;

    private final String _houseNumber;

    private final String _zip;

    /**
     * Parameter order differs from field order: zip comes third, before street, so positional
     * calls must follow (name, city, zip, street, landRegistryNumber, houseNumber).
     */
    public Address(String name, String city, String zip, String street, String landRegistryNumber, String houseNumber) {
        _name = name;
        _city = city;
        _street = street;
        _landRegistryNumber = landRegistryNumber;
        _houseNumber = houseNumber;
        _zip = zip;
    }

    public String getName() {
        return _name;
    }

    public String getCity() {
        return _city;
    }

    public String getZip() {
        return _zip;
    }

    public String getStreet() {
        return _street;
    }

    public String getLandRegistryNumber() {
        return _landRegistryNumber;
    }

    public String getHouseNumber() {
        return _houseNumber;
    }
}
