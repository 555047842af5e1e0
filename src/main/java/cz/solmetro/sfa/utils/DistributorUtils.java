package cz.solmetro.sfa.utils;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.filters.CustomerAssignedDistributorFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DistributorUtils {

    /**
     * Move CustomerAssignedDistributor up - value of Position will be swapped with previous entry
     *
     * @param caDist entity for move - must be included in list of all customer's distributors
     * @return position of entity after move
     */
    public static int moveForward(CustomerAssignedDistributor caDist) {
        // Loads inactive entries too, so positions are swapped across the customer's whole list.
        List<CustomerAssignedDistributor> caDists = getDistributorsForCustomer(caDist.getCustomerId(), false);
        return moveForward(caDists, caDist);
    }

    /**
     * Move CustomerAssignedDistributor up - value of Position will be swapped with previous entry
     *
     * @param caDists list of all customer's distributors
     * @param caDist  entity for move - must be included in caDists
     * @return position of entity after move
     */
    public static int moveForward(List<CustomerAssignedDistributor> caDists, CustomerAssignedDistributor caDist) {
        // The loop starts its match at index 1, so the first entry, or an entity not in the list,
        // returns -1.
        for (int i = 0; i < caDists.size(); i++) {
            if (i > 0) {
                if (caDists.get(i).getId().equals(caDist.getId())) {
                    return swapPositions(caDists, i, i - 1);
                }
            }
        }
        return -1;
    }

    /**
     * Move CustomerAssignedDistributor down - value of Position will be swapped with next entry
     *
     * @param caDist entity for move - must be included in list of all customer's distributors
     * @return position of entity after move
     */
    public static int moveBackward(CustomerAssignedDistributor caDist) {
        List<CustomerAssignedDistributor> caDists = getDistributorsForCustomer(caDist.getCustomerId(), false);
        return moveBackward(caDists, caDist);
    }

    /**
     * Move CustomerAssignedDistributor down - value of Position will be swapped with next entry
     *
     * @param caDists list of all customer's distributors
     * @param caDist  entity for move - must be included in caDists
     * @return position of entity after move
     */
    public static int moveBackward(List<CustomerAssignedDistributor> caDists, CustomerAssignedDistributor caDist) {
        for (int i = 0; i < caDists.size(); i++) {
            // The last entry cannot move down and returns -1.
            if (i < caDists.size() - 1) {
                if (caDists.get(i).getId().equals(caDist.getId())) {
                    return swapPositions(caDists, i, i + 1);
                }
            }
        }
        return -1;
    }

    /**
     * Swaps the stored Position values and saves both entities, then swaps the list entries so the
     * list order matches the new positions. Returns the new index of the moved item.
     */
    private static int swapPositions(List<CustomerAssignedDistributor> caDists, int positionUp, int positionDown) {
        if (caDists.size() <= positionUp || caDists.size() <= positionDown || positionUp < 0 || positionDown < 0
                || positionUp == positionDown)
            return -1;

        int pos = caDists.get(positionUp).getPosition();
        caDists.get(positionUp).setPosition(caDists.get(positionDown).getPosition());
        caDists.get(positionDown).setPosition(pos);
        // Equal positions mean the swap changed nothing in storage; the user is told, but both
        // entities are still saved.
        if (caDists.get(positionUp).getPosition() == caDists.get(positionDown).getPosition()) {
            ScreenUtils.showToast(SfaApp.getContext(),
                    SfaApp.getInstance().getString(R.string.cannot_move_item_conflict_error));
        }
        caDists.get(positionUp).save();
        caDists.get(positionDown).save();

        Collections.swap(caDists, positionDown, positionUp);

        // Moving an entry can change which active assignment comes first, so the customer's
        // primary distributor is recomputed.
        setPrimaryDistributorForCustomer(caDists.get(positionDown).getCustomerId());
        return positionDown;
    }

    /**
     * The parameter is matched against the customer id in the filter. Active entries only by
     * default.
     */
    public static List<CustomerAssignedDistributor> getDistributorsForCustomer(UUID distributorUid) {
        return getDistributorsForCustomer(distributorUid, true, null);
    }

    public static List<CustomerAssignedDistributor> getDistributorsForCustomer(UUID distributorUid, boolean includeActiveOnly) {
        return getDistributorsForCustomer(distributorUid, includeActiveOnly, null);
    }

    public static List<CustomerAssignedDistributor> getDistributorsForCustomer(UUID distributorUid, boolean includeActiveOnly, Long limitRows) {
        CustomerAssignedDistributorFilter filter = new CustomerAssignedDistributorFilter();
        filter.state = includeActiveOnly ? EntityState.Active : null;
        filter.customerId = distributorUid;
        filter.limitRows = limitRows;
        return SfaApp.getInstance().getDao(CustomerAssignedDistributor.class).getByFilter(filter);
    }

    public static void setPrimaryDistributorForCustomer(UUID customerId) {
        // The first active assignment in filter order becomes the customer's distributor. Nothing
        // changes when there is none, and the save happens only when the distributor differs.
        List<CustomerAssignedDistributor> caList = getDistributorsForCustomer(customerId, true, 1L);
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
        if (caList.size() > 0) {
            CustomerDistributor cd = caList.get(0).getCustomerDistributor();
            if (!cd.getId().equals(customer.getDistributorUid())) {
                customer.setDistributor(cd);
                customer.save();
            }
        }
    }

    /**
     * Returns the Position of the last entry in filter order, inactive entries included, or 0 when
     * the customer has none.
     */
    public static int getLastPositionInAllDistributorsForCustomer(UUID customerId) {
        List<CustomerAssignedDistributor> customerAssignedDistributors = DistributorUtils.getDistributorsForCustomer(customerId, false);
        if (customerAssignedDistributors.size() > 0) {
            CustomerAssignedDistributor lastCAD = customerAssignedDistributors.get(customerAssignedDistributors.size() - 1);
            return lastCAD.getPosition();
        } else {
            return 0;
        }
    }

    /**
     * True when the distributor lies in one of the customer's areas. The customer must exist,
     * because its area ids are read without a null check.
     */
    public static boolean checkCustomerDistributorArea(UUID customerDistributorUid, UUID customerUid) {
        CustomerDistributorFilter cdFilter = new CustomerDistributorFilter();
        cdFilter.id = customerDistributorUid;
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerUid);
        cdFilter.areaIds = customer.getAreaIds();

        List<CustomerDistributor> distributors = SfaApp.getInstance().getDao(CustomerDistributor.class).getByFilter(cdFilter);
        return distributors.size() > 0;
    }
}
