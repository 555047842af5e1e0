/*
 * Fragment that lists a customer's business cases and reloads them when a BusinessCase save is
 * broadcast. The customer is taken from the host activity when it implements ICustomerProvider,
 * otherwise from the serializable argument under the DetailFragmentProvider item id key. The
 * content is held as a bag item keyed by its class name. ProgressControl drives loading, and its
 * watchdog registers a local broadcast receiver that announces to the target; onDestroy
 * unregisters that receiver.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerBusinessCaseListFragment extends FragmentBase {

    /**
     * Bag item keyed by the content class name, so this fragment's bag holds at most one such
     * content under that key.
     */
    private final BagItem<CustomerBusinessCaseListContent> data;

    /**
     * The receiver registered last, kept so a later watch or onDestroy can unregister it.
     */
    private BroadcastReceiver saveReceiver;

    public CustomerBusinessCaseListFragment() {
        // The activity and arguments are read only when the factory lambda runs, not in the
        // constructor, when the fragment has neither yet.
        this.data = new BagItem<>(
                () -> bag(),
                () -> CustomerBusinessCaseListContent.class.getName(),
                CustomerBusinessCaseListContent.class,
                () -> new CustomerBusinessCaseListContent( this.getActivity() instanceof ICustomerProvider
                        ?((ICustomerProvider)this.getActivity()).getCustomer().getId()
                        : (UUID)this.getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")
                        ));
    }

    @Override
    protected Control control() throws Exception {
        // The fixed UUID string identifies this progress control's state in the bag.
        return new OutfitControl(
                this::requireContext,
                new ProgressControl(
                        this::requireContext,
                        () -> bag(),
                        () -> "4a919801-f0fa-4102-bf7b-b621f10c983b",
                        data,
                        new Watchdog() {

                            // A new receiver is created on each watch call; only the latest is
                            // kept in saveReceiver.
                            private BroadcastReceiver receiver;

                            @Override
                            public void watch(Target target) throws Exception {
                                this.receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        try {
                                            // Each save broadcast asks the target to refresh;
                                            // exceptions are logged so they do not escape
                                            // onReceive.
                                            target.announce();

                                        } catch (Exception e) {
                                            LogMessage.logException(e);
                                        }
                                    }
                                };

                                // The receiver replaces any earlier one and is unregistered in onDestroy.
                                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
                                if (saveReceiver != null) {
                                    manager.unregisterReceiver(saveReceiver);
                                }
                                saveReceiver = this.receiver;
                                // The filter comes from UnitOfWork for saves of BusinessCase only.
                                manager.registerReceiver(
                                        this.receiver,
                                        UnitOfWork.createSaveIntentFilter(BusinessCase.class)
                                );
                            }
                        },
                        new CustomerBusinessCaseListContent.Control(
                                this::getActivity,
                                this.data::value
                        )
                )
        );
    }

    @Override
    public void onDestroy() {
        if (saveReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(saveReceiver);
            // Cleared so a repeated onDestroy skips the unregister.
            saveReceiver = null;
        }
        super.onDestroy();
    }

}
