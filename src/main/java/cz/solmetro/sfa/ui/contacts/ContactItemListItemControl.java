/*
 * Defines how one CustomerContact appears as a list row by nesting generic list item controls. A
 * main row shows name and phone, two info rows show customer and contact details, and the whole
 * row is wrapped with an entity-state control given a drawable and a color resource.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;

public class ContactItemListItemControl extends ListItemControlWrap<CustomerContact> {

    public ContactItemListItemControl(final Context context) {

        // Each lambda maps the contact to one cell's text. For example, last name A and first name
        // B give "A B" in the main row. A null customer type shows as an empty string, but the
        // customer itself is dereferenced in two places and must be present.
        super(new EntityStateListItemControl<>(
                new DetailsListItemControl<>(
                        new MainRowListItemControl<>((i) -> i.getLastName() + " " + i.getFirstName(), (i) -> i.getPhone()),
                        new InfoRowListItemControl<>(
                                (i) -> i.getCustomer().getName() + " " + i.getCustomer().getAddress(),
                                (i) -> i.getCellular()),
                        new InfoRowListItemControl<>((i) -> i.getCustomer().getType() == null ?
                                "" : i.getCustomer().getType().getName(), (i) -> i.getEmail())),
                (i) -> ContextCompat.getDrawable(context, R.drawable.ic_id_card),
                (i) -> ContextCompat.getColor(context, R.color.blue01)));
    }
}
