/*
 * Describes how one customer complaint appears in a list and which row actions it offers, built as
 * a stack of wrapping list-item controls. The details part shows a main row with the name and
 * labelled total price. An info row shows the type and discount, and another shows the created
 * date plus solution text and the compensation. The state part adds a crack icon and a colour per
 * complaint state. The action bar adds detail, edit, print and remove actions, each shown or
 * hidden per complaint from its state and from isReadOnly against readOnlyActivityId.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Intent;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.ui.base.controls.text.Labeled;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.controls.text.ResourceString;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;
import cz.solmetro.sfa.printing.complaint.ComplaintTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;
import cz.solmetro.sfa.ui.controls.list.DetailListItemAction;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;

import java.util.UUID;

public final class CustomerComplaintListItemControl extends ListItemControlWrap<CustomerComplaint> {
    /**
     * The activity and list view come as Value suppliers, so each lambda reads them when a row is
     * drawn or an action runs rather than at construction. readOnlyActivityId is the activity
     * against which isReadOnly is checked and is forwarded to the edit screen.
     */
    public CustomerComplaintListItemControl(Value<FragmentActivity> contextValue, Value<AbsListView> listView, UUID readOnlyActivityId) {
        // From the outside in: the action bar wraps the default control, which wraps the state
        // control, which wraps the details with one main row and two info rows. The first
        // IterableOf holds detail, edit and print. The second IterableOf holds only remove.
        super(
                new ActionBarListItemControl<>(
                        new DefaultListItemControl<CustomerComplaint>(
                                new EntityStateListItemControl<CustomerComplaint>(
                                        new DetailsListItemControl<CustomerComplaint>(
                                                new MainRowListItemControl<CustomerComplaint>(
                                                        CustomerComplaint::getName,
                                                        new EmptyIfNull<>(
                                                                CustomerComplaint::getTotalPrice,
                                                                new Labeled<>(contextValue::value, R.string.total,
                                                                        new Money<CustomerComplaint>(CustomerComplaint::getTotalPrice)))),
                                                new InfoRowListItemControl<CustomerComplaint>(
                                                        new EmptyIfNull<>(
                                                                CustomerComplaint::getType,
                                                                x -> x.getType().getName()),
                                                        new EmptyIfNull<>(
                                                                CustomerComplaint::getTotalDiscount,
                                                                new Labeled<>(contextValue::value, R.string.discount, new Money<CustomerComplaint>(CustomerComplaint::getTotalDiscount)))),
                                                new InfoRowListItemControl<CustomerComplaint>(
                                                        new Joined<>(
                                                                " ",
                                                                new DateString<CustomerComplaint>(contextValue::value, CustomerComplaint::getCreatedDate),
                                                                new ResourceString<CustomerComplaint>(contextValue::value, x -> x.getSolution().getResourceId())
                                                        ),
                                                        new EmptyIfNull<>(
                                                                CustomerComplaint::getTotalCompensation,
                                                                new Labeled<>(contextValue::value, R.string.compensation, new Money<CustomerComplaint>(CustomerComplaint::getTotalCompensation))))),
                                        x -> ContextCompat.getDrawable(contextValue.value(), R.drawable.ic_crack),
                                        x -> {
                                            // Colour by state: NEW is blue01, RESOLVED green02 and
                                            // IN_PROCESS red01. Any other state, CANCELED
                                            // included, is gray01.
                                            switch (x.getState()) {
                                                case NEW:
                                                    return ContextCompat.getColor(contextValue.value(), R.color.blue01);
                                                case RESOLVED:
                                                    return ContextCompat.getColor(contextValue.value(), R.color.green02);
                                                case IN_PROCESS:
                                                    return ContextCompat.getColor(contextValue.value(), R.color.red01);
                                                default:
                                                    return ContextCompat.getColor(contextValue.value(), R.color.gray01);
                                            }
                                        })),
                        listView,
                        new IterableOf<>(
                                new DetailListItemAction<CustomerComplaint>(
                                        contextValue,
                                        x -> x.getState() != CustomerComplaintState.CANCELED && x.isReadOnly(readOnlyActivityId)
                                                ? new ControlState.Enabled()
                                                : new ControlState.Gone(),
                                        x -> {
                                            // Detail is shown only for complaints that are not
                                            // CANCELED and are read-only for readOnlyActivityId.
                                            // Without a creating activity it shows an information
                                            // dialog instead of opening the complaint.
                                            if (x.getCreatedInActivity() == null) {
                                                InformationDialog infoDialog = InformationDialog.newInstance(null, contextValue.value().getString(R.string.complaint), contextValue.value().getString(R.string.complaint_missing_activity_error), contextValue.value().getString(R.string.ok));
                                                infoDialog.show(contextValue.value().getSupportFragmentManager(), "Error");
                                            } else {
                                                // Detail and edit start the same screen with the
                                                // same arguments and differ only in visibility. For
                                                // a complaint that is not CANCELED and a non-null
                                                // readOnlyActivityId, exactly one of them is shown,
                                                // because edit requires the complaint not to be
                                                // read-only.
                                                contextValue.value().startActivity(new CustomerComplaintEditActivity.ActivityIntent(contextValue.value(), x.getId(), readOnlyActivityId).asIntent());
                                            }
                                        }
                                ),
                                new EditListItemAction<CustomerComplaint>(
                                        contextValue,
                                        x -> x.getState() != CustomerComplaintState.CANCELED &&
                                                readOnlyActivityId != null && !x.isReadOnly(readOnlyActivityId)
                                                ? new ControlState.Enabled()
                                                : new ControlState.Gone(),
                                        x -> contextValue.value().startActivity(new CustomerComplaintEditActivity.ActivityIntent(contextValue.value(), x.getId(), readOnlyActivityId).asIntent())
                                ),
                                new StandardListItemAction<CustomerComplaint>(
                                        contextValue,
                                        R.drawable.ic_printer,
                                        R.string.print,
                                        x -> x.getState() != CustomerComplaintState.CANCELED ? new ControlState.Enabled() : new ControlState.Gone(),
                                        x -> {
                                            // Print is offered for every complaint that is not
                                            // CANCELED, read-only or not. The printing job is a
                                            // complaint template keyed by the complaint id, with
                                            // the COMPLAINT print report and the complaint title.
                                            TemplatePrintingJob templatePrintingJob = new TemplatePrintingJob.Builder(new ComplaintTemplate(x.getId()))
                                                    .setPrintReportId(CatalogContainer.PrintReports.COMPLAINT)
                                                    .setActivityTitle(contextValue.value().getString(R.string.complaint))
                                                    .build();
                                            Intent printIntent = new PrintingActivity.IntentBuilder()
                                                    .setContext(contextValue.value())
                                                    .setPrintingJob(templatePrintingJob)
                                                    .build();
                                            // PrintingActivity receives the job through its intent
                                            // builder and runs it.
                                            contextValue.value().startActivity(printIntent);
                                        }
                                )
                        ),
                        new IterableOf<>(
                                new RemoveListItemAction<CustomerComplaint>(
                                        contextValue,
                                        x -> x.getState() != CustomerComplaintState.CANCELED && !x.isReadOnly(readOnlyActivityId)
                                                ? new ControlState.Enabled()
                                                : new ControlState.Gone(), x -> {
                                    // Remove is shown only for complaints that are not CANCELED
                                    // and not read-only. It opens RemoveComplaintDialog with the
                                    // complaint id in its arguments.
                                    RemoveComplaintDialog removeCustomerDialog = new RemoveComplaintDialog();
                                    removeCustomerDialog.setArguments(new RemoveComplaintDialog.Args(x.getId()).asBundle());
                                    removeCustomerDialog.show(contextValue.value().getSupportFragmentManager(), "Delete");
                                })
                        )
                )
        );
    }
}
