/*
 * Function that formats an entity's address as one line. Four supplied extractors read the street,
 * land-registry number, house number and city, and CustomerAddressText combines the results.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Function;

public class CustomerAddressInfo<ENTITY> implements Function<ENTITY, String> {

    private final Function<ENTITY, String> addressStreet;
    private final Function<ENTITY, String> addressLandRegistryNumber;
    private final Function<ENTITY, String> addressHouseNumber;
    private final Function<ENTITY, String> addressCity;

    public CustomerAddressInfo(Function<ENTITY, String> addressStreet, Function<ENTITY, String> addressLandRegistryNumber, Function<ENTITY, String> addressHouseNumber, Function<ENTITY, String> addressCity) {
        this.addressStreet = addressStreet;
        this.addressLandRegistryNumber = addressLandRegistryNumber;
        this.addressHouseNumber = addressHouseNumber;
        this.addressCity = addressCity;
    }

    @Override
    public String apply(ENTITY arg) throws Exception {
        return new CustomerAddressText(
                () -> addressStreet.apply(arg),
                () -> addressLandRegistryNumber.apply(arg),
                () -> addressHouseNumber.apply(arg),
                () -> addressCity.apply(arg)).asString();
    }
}
