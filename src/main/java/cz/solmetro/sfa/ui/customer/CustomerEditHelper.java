/*
 * Builds click listeners that open edit dialogs for one customer's fields: type and segment, chain
 * and network inclusion, relation and discount group, invoice rabat, visit frequency, state, note,
 * address note and hierarchy node. The helper keeps only the customer id and reloads the customer
 * from the app DAO on every click. Each dialog is therefore seeded with the currently stored
 * values, not those present when the helper was built. Each listener copies the relevant values
 * into a messenger or picker arguments and passes the host fragment and customer name to the
 * dialog factory. It then shows the dialog through the stored fragment manager under its own tag.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.ui.customer.messengers.CustomerHierarchyMessenger;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;
import cz.solmetro.sfa.ui.customer.messengers.TypeSegmentMessenger;
import cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment;
import cz.solmetro.sfa.ui.dialogs.NumberPickerFragment;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;

import java.util.UUID;

/**
 * Pomocník pro editaci customera
 */
public class CustomerEditHelper {
    /**
     * Only the id is held; getCustomer turns it back into an entity each time a listener fires.
     */
    private UUID _customerId;
    private Fragment _fragment;
    private FragmentManager _fragmentManager;

    //region CONSTS

    public static final String TAG_EDIT_NOTE = "cz.solmetro.sfa.ui.customer.CustomerEditHelper.Note";
    /**
     * Tags placed in the ObjectIdentification of the two SimpleTextFragment dialogs. Both dialogs
     * carry the same customer id, so this value and TAG_EDIT_NOTE are the only thing that tells a
     * note edit from an address-note edit.
     */
    public static final String TAG_EDIT_ADDRESS_NOTE = "cz.solmetro.sfa.ui.customer.CustomerEditHelper.AddressNote";

    //endregion

    //region CONSTRUCTORS

    public CustomerEditHelper(Customer customer, Fragment fragment, FragmentManager fragmentManager) {
        // Customer and fragment manager are required. The host fragment is not checked and may be
        // null; it is only handed on to the dialog factories.
        if (customer == null || fragmentManager == null) {
            throw new IllegalArgumentException();
        }
        _customerId = customer.getId();
        _fragment = fragment;
        _fragmentManager = fragmentManager;
    }

    //endregion

    //region METHODS

    public View.OnClickListener getTypeSegmentClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Loaded at click time rather than at construction, so edits saved after the
                // helper was created are reflected in the dialog.
                Customer customer = getCustomer();

                // Type and segment are optional relations; a missing one is passed as a null id
                // instead of being dereferenced.
                TypeSegmentMessenger messenger = new TypeSegmentMessenger(
                        customer.getId(),
                        customer.getType() == null ? null : customer.getType().getId(),
                        customer.getSegment() == null ? null : customer.getSegment().getId());

                TypeSegmentEditFragment fragment = TypeSegmentEditFragment.newInstance(
                        _fragment,
                        customer.getName(),
                        messenger);

                // Shown through the stored manager; the tag string names this dialog within that
                // manager.
                fragment.show(_fragmentManager, "type_segment");
            }
        };
    }

    public View.OnClickListener getInclusionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Customer customer = getCustomer();

                // Chain and network ids come from the loaded relations, or null when absent. The
                // fourth slot stays null here; the relation listener fills it with the relation
                // id. Segment and volume category ids are read directly.
                InclusionMessenger
                        messenger =
                        new InclusionMessenger(
                                customer.getId(),
                                customer.getChain() == null ? null : customer.getChain().getId(),
                                customer.getNetwork() == null ? null : customer.getNetwork().getId(),
                                null,
                                customer.getSegmentId(),
                                customer.getVolumeCategoryId());

                InclusionEditFragment fragment = InclusionEditFragment.newInstance(
                        _fragment,
                        customer.getName(),
                        messenger);

                fragment.show(_fragmentManager, "inclusion");
            }
        };
    }

    public View.OnClickListener getRelationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Customer customer = getCustomer();

                // Same messenger type as the inclusion dialog, but only the relation and volume
                // category ids are set; the chain, network and segment slots are null.
                InclusionMessenger
                        messenger =
                        new InclusionMessenger(
                                customer.getId(),
                                null,
                                null,
                                customer.getRelationId(),
                                null,
                                customer.getVolumeCategoryId());

                // The discount group id is not a constructor parameter, so it is assigned on the
                // field after construction and before the messenger goes to the dialog.
                messenger.discountGroupId = customer.getDiscountGroupId();

                RelationEditFragment fragment = RelationEditFragment.newInstance(
                        _fragment,
                        customer.getName(),
                        messenger);

                fragment.show(_fragmentManager, "relation");
            }
        };
    }

    public View.OnClickListener getRabatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Customer customer = getCustomer();

                // Decimal picker seeded with the stored invoice rabat. The customer id ties the
                // result to this record, and the label is read from string resources through the
                // application context.
                NumberDecimalPickerFragment fragment = NumberDecimalPickerFragment.newInstance(

                        _fragment,
                        customer.getId(),
                        null,
                        customer.getName(),
                        SfaApp.getContext().getString(R.string.customer_detail_rabat),
                        customer.getInvoiceRabat());

                fragment.show(_fragmentManager, "rabat");
            }
        };
    }

    public View.OnClickListener getVisitFrequencyClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Customer customer = getCustomer();

                // A missing visit frequency is shown as 0, and the picker is limited to 0 through
                // Setting.getMaxVisitFrequency(). For example, a customer with no frequency and a
                // maximum of 10 opens at 0 with choices 0 to 10.
                NumberPickerFragment fragment = NumberPickerFragment.newInstance(
                        _fragment,
                        customer.getId(),
                        null,
                        customer.getName(),
                        SfaApp.getContext().getString(R.string.customer_detail_freqency),
                        customer.getVisitFrequency() == null ? 0 : customer.getVisitFrequency(),
                        0,
                        Setting.getMaxVisitFrequency());

                fragment.show(_fragmentManager, "visitFrequency");
            }
        };
    }

    public View.OnClickListener getStateClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Customer customer = getCustomer();
                // The state dialog receives the customer's name and current state, not the id.
                StateEditFragment fragment = StateEditFragment.newInstance(_fragment,customer.getName(),customer.getState());
                fragment.show(_fragmentManager,"state");
            }
        };
    }

    public View.OnClickListener getNoteClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Customer customer = getCustomer();

                // Note editor seeded with the customer's comment field. Its two boolean flags are
                // true, false, whereas the address-note editor passes false, false.
                SimpleTextFragment fragment =
                        SimpleTextFragment.newInstance(
                                _fragment,
                                new ObjectIdentification(null, customer.getId(), TAG_EDIT_NOTE, null),
                                customer.getName(),
                                SfaApp.getContext().getString(R.string.note_label),
                                true,
                                false,
                                customer.getComment());

                fragment.show(_fragmentManager, "name");
            }
        };
    }

    public View.OnClickListener getAddressNoteClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Customer customer = getCustomer();

                // Address-note editor, identified by TAG_EDIT_ADDRESS_NOTE so its result can be
                // told apart from the plain note, seeded with the stored address note.
                SimpleTextFragment fragment =
                        SimpleTextFragment.newInstance(
                                _fragment,
                                new ObjectIdentification(null, customer.getId(),
                                        TAG_EDIT_ADDRESS_NOTE, null),
                                customer.getName(),
                                SfaApp.getContext().getString(R.string.address_note_label),
                                false,
                                false,
                                customer.getAddressNote());

                fragment.show(_fragmentManager, "address_note");
            }
        };
    }

    public View.OnClickListener getCustomerHierarchyClickListener(final CustomerHierarchy customerHierarchy) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Customer customer = getCustomer();

                // Carries the hierarchy id and the id of the customer's first node in that
                // hierarchy, or null when the customer has no node in it. With nodes [A, B], the
                // id of A is preselected.
                CustomerHierarchyMessenger messenger = new CustomerHierarchyMessenger(
                        customer.getId(),
                        customerHierarchy.getId(),
                        customer.getCustomerHierarchyNode(customerHierarchy).size() > 0 ? customer.getCustomerHierarchyNode(customerHierarchy).get(0).getId() : null);

                CustomerHierarchyNodeEditFragment fragment = CustomerHierarchyNodeEditFragment.newInstance(_fragment, customer.getName(), messenger);
                fragment.show(_fragmentManager, "customer_hierarchy");
            }
        };
    }

    private Customer getCustomer() {
        // Goes through the application-wide Customer DAO on every call, so each click performs a
        // fresh load.
        return SfaApp.getInstance().getDao(Customer.class).load(_customerId);
    }

    //endregion
}
