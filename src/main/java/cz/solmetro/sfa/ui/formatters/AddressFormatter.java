/*
 * Formats an address as one comma-separated line of city, ZIP, street and building number, with
 * the name first when includeName is set, built with StringBuilderEx. The constructors pass an
 * optional null text, or its resource id, to the base class.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.entities.Address;

public class AddressFormatter extends NullableStringFormatterBase<Address> {

    private final boolean _includeName;

    public AddressFormatter() {
        this(false);
    }

    public AddressFormatter(boolean includeName) {
        super();
        _includeName = includeName;
    }

    public AddressFormatter(String nullText) {
        this(nullText, false);
    }

    public AddressFormatter(int nullTextResId) {
        this(nullTextResId, false);
    }

    public AddressFormatter(String nullText, boolean includeName) {
        super(nullText);
        _includeName = includeName;
    }

    public AddressFormatter(int nullTextResId, boolean includeName) {
        super(nullTextResId);
        _includeName = includeName;
    }

    @Override
    public String getString(Context context, Address value) {
        String landRegistrationNumberAndHouseNumber = null;
        StringBuilderEx result = new StringBuilderEx();
        result.setSeparator(", ");
        if (_includeName)
            result.append(value.getName());
        result.append(value.getCity());
        result.append(value.getZip());

        String street = value.getStreet();

        result.append(street);

        // Land registry and house numbers are joined as "12/3" when both are present; otherwise
        // whichever one exists is used. The number is appended with " " as its separator argument
        // instead of the default ", ", so street "Main" would read "Main 12/3".
        if (!value.getLandRegistryNumber().isEmpty() && !value.getHouseNumber().isEmpty()) {
            landRegistrationNumberAndHouseNumber = value.getLandRegistryNumber() + "/" + value.getHouseNumber();
            result.append(landRegistrationNumberAndHouseNumber, " ");
        } else if (!value.getLandRegistryNumber().isEmpty()) {
            result.append(value.getLandRegistryNumber(), " ");
        } else if (!value.getHouseNumber().isEmpty()) {
            result.append(value.getHouseNumber(), " ");
        }

        return result.toString();
    }
}
