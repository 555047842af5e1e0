/*
 * Shows a customer's name and note text, and when the customer's note is editable, a tap on the
 * note starts an edit flow through CustomerEditHelper. The customer id is resolved once in
 * onCreate, from a hosting activity that provides a customer or else from the fragment arguments.
 * Every later read reloads the customer from the DAO by that id. When the text dialog reports a
 * positive click, the new text is written to the customer, saved, and shown again in the note
 * view.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerNoteFragment extends FragmentBase implements SimpleTextFragment.Listener {
    private UUID customerId;
    private boolean canEditCustomer;
    private CustomerEditHelper _editHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the method stops here, before the id, the edit helper and the edit
        // flag are set.
        if (getArguments() == null)
            return;
        FragmentActivity activity = getActivity();
        // A customer-providing host activity takes precedence, and the argument id is read only
        // when the activity is not such a provider.
        if (activity instanceof ICustomerProvider) {
            customerId = ((ICustomerProvider)activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
        // The helper and the editability flag both come from the customer as loaded now, and the
        // flag is not refreshed later, so onCreateView uses its value from creation time.
        _editHelper = new CustomerEditHelper(getCustomer(), this, getFragmentManager());
        canEditCustomer = getCustomer().isNoteEditable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Customer customer = getCustomer();
        View rootView = inflater.inflate(R.layout.customer_note_fragment, container, false);
        if (customer != null) {
            ((TextView) rootView.findViewById(R.id.customer_note_title)).setText(customer.getName());
            ((TextView) rootView.findViewById(R.id.customer_note_content)).setText(customer.getComment());
            ((TextView) rootView.findViewById(R.id.customer_note_content)).setOnClickListener(canEditCustomer ? _editHelper.getNoteClickListener() : null);
        }
        return rootView;
    }

    /**
     * on note edit completed
     * @param dialog - dialog
     * @param refId object identification
     * @param text - changed text
     */
    @Override
    public void onPositiveClick(SimpleTextFragment dialog, ObjectIdentification refId, String text) {
        // The customer is reloaded rather than kept from onCreate, so the save writes the
        // currently stored state plus the new comment.
        Customer cust = getCustomer();
        cust.setComment(text);
        SfaApp.getInstance().getDao(Customer.class).save(cust);
        // The view shows the comment read back from the saved entity rather than the raw dialog
        // text.
        TextView textView = (TextView) getView().findViewById(R.id.customer_note_content);
        textView.setText(cust.getComment());
    }

    @Override
    public void onNegativeClick(SimpleTextFragment dialog, ObjectIdentification refId) {

    }

    /**
     * @return actual customer
     */
    private Customer getCustomer() {
        return getDao(Customer.class).load(customerId);
    }
}
