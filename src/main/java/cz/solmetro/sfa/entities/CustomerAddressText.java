/*
 * Builds a single address line from four lazily read text parts: street, land-registry number,
 * house number and city. The parts can come from a Customer's getters, from named columns of a
 * database cursor, or from any Text sources. Nothing is read until asString is called, and every
 * call reads the parts again.
 */
package cz.solmetro.sfa.entities;

import android.database.Cursor;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.utils.TextUtils;

public class CustomerAddressText implements Text {

    private final Text addressStreet;
    private final Text addressLandRegistryNumber;
    private final Text addressHouseNumber;
    private final Text addressCity;

    public CustomerAddressText(Customer customer) {
        this(customer::getAddressStreet, customer::getAddressLandRegistryNumber, customer::getAddressHouseNumber, customer::getAddressCity);
    }

    /**
     * The cursor must stay open and positioned on the wanted row until asString runs, because the
     * lambdas read it only then. A NULL column becomes an empty string.
     */
    public CustomerAddressText(Cursor cursor) {
        this(
                () -> cursor.isNull(cursor.getColumnIndex("AddressStreet")) ? "" : cursor.getString(cursor.getColumnIndex("AddressStreet")),
                () -> cursor.isNull(cursor.getColumnIndex("AddressLandRegistryNumber")) ? "" : cursor.getString(cursor.getColumnIndex("AddressLandRegistryNumber")),
                () -> cursor.isNull(cursor.getColumnIndex("AddressHouseNumber")) ? "" : cursor.getString(cursor.getColumnIndex("AddressHouseNumber")),
                () -> cursor.isNull(cursor.getColumnIndex("AddressCity")) ? "" : cursor.getString(cursor.getColumnIndex("AddressCity")));
    }

    public CustomerAddressText(Text addressStreet, Text addressLandRegistryNumber, Text addressHouseNumber, Text addressCity) {
        this.addressStreet = addressStreet;
        this.addressLandRegistryNumber = addressLandRegistryNumber;
        this.addressHouseNumber = addressHouseNumber;
        this.addressCity = addressCity;
    }

    @Override
    public String asString() throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(addressStreet.asString());
        // Each part must return a non-null string, since isEmpty is called on it. When both
        // numbers are present they are joined as land/house, so 12 and 5 give "12/5". Otherwise
        // whichever number is non-empty is used alone, and if both are empty no number is added.
        if (!addressLandRegistryNumber.asString().isEmpty() && !addressHouseNumber.asString().isEmpty()) {
            TextUtils.addWithSeparator(sb, addressLandRegistryNumber.asString() + '/' + addressHouseNumber.asString(), " ");
        } else if (!addressLandRegistryNumber.asString().isEmpty()) {
            TextUtils.addWithSeparator(sb, addressLandRegistryNumber.asString(), " ");
        } else if (!addressHouseNumber.asString().isEmpty()) {
            TextUtils.addWithSeparator(sb, addressHouseNumber.asString(), " ");
        }
        // The street and number are joined with a space, and the city follows with a comma
        // separator.
        TextUtils.addWithSeparator(sb, addressCity.asString(), ", ");
        return sb.toString();
    }
}
