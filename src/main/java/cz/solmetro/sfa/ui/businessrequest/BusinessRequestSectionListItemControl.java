/*
 * Builds the list row for one BusinessRequestListData by nesting library list controls. The main
 * row holds the name and the deadline. Two info rows show category and creator, then customer name
 * with address and state name. An entity-state wrapper adds a fixed clipboard icon and a color.
 * Several cells load entities through DAOs while binding, so rendering a row can issue multiple
 * lookups.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.BusinessRequestListData;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.Customer;

import java.text.SimpleDateFormat;

public class BusinessRequestSectionListItemControl extends ListItemControlWrap<BusinessRequestListData> {
    /**
     * The context supplies the icon drawable, the state color resources and the localized state
     * name. The row color comes from the resolution info when the DAO finds one, which is then
     * loaded a second time and its color string parsed with Color.parseColor. Otherwise the row
     * falls back to the color resource of the request state. The creator is looked up by
     * createdById with no null check, and the customer address is loaded by customerId.
     */
    public BusinessRequestSectionListItemControl(Context context) {
        // Set details by these rules
        super(new EntityStateListItemControl<>(
                new DetailsListItemControl<>(
                // First row
                        new MainRowListItemControl<BusinessRequestListData>(
                                o -> o.name,
                                new EmptyIfNull<>(
                                        o -> o.deadlineDate,
                                        o -> {
                                            // Formats the deadline with the default locale's date
                                            // style after converting the SfaDate with toDate.
                                            return SimpleDateFormat.getDateInstance().format(o.deadlineDate.toDate());
                                        })
                        ),
                // Second row
                        new InfoRowListItemControl<BusinessRequestListData>(
                                new EmptyIfNull<>(
                                        o -> o.categoryId,
                                        o -> SfaApp.getInstance().getDao(BusinessRequestCategory.class).load(o.categoryId).getName()
                                ),
                                e ->SfaApp.getInstance().getDao(User.class).load(e.createdById).getFullName()

                        ),
                // Third row
                        new InfoRowListItemControl<BusinessRequestListData>(
                                new EmptyIfNull<>(
                                        o -> o.customerId,
                                        e ->
                                                e.customerName + " " +  SfaApp.getInstance().getDao(Customer.class).load(e.customerId).getAddress()
                                ),
                                e -> e.state.getName(context)
                )
        ),
                data -> ContextCompat.getDrawable(context, R.drawable.ic_clipboard_check_edit),
                data -> (Application.getInstance().getDao(BusinessRequestResolutionInfo.class).load(data.resolutionInfoId) != null
                        ? Color.parseColor(Application.getInstance().getDao(BusinessRequestResolutionInfo.class).load(data.resolutionInfoId).getColor())
                        : ContextCompat.getColor(context, data.state.getColorId()))
        ));
    }
}
