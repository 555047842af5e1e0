/*
 * Creates a new open business request, tries to assign it to an org unit or a chair, saves it and
 * then opens its detail screen. When a customer id is given, it first collects candidate org
 * units. It prefers the current user's chair org units that match the customer's active areas. If
 * none match, it falls back to the customer's areas that appear in AreasForCurrentUser. The first
 * candidate is looked up in a combined list of all active org units and chairs through
 * OrgUnitChair.findOrgUnitChair. Without a customer, the current user's first chair is looked up
 * instead. The activity value is read only at the end, to launch the detail screen.
 */
package cz.solmetro.sfa.ui.businessrequest;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.ChairFilter;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.OrgUnitChair;
import cz.solmetro.sfa.filters.CustomerAreaFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class NewBusinessRequestCreation implements Procedure<Void> {

    /**
     * Host activity, read only after the request is saved, to start the detail screen and as the
     * intent's context.
     */
    private final Value<FragmentActivity> activity;
    /**
     * Read lazily on each use; a null result skips the customer-area lookup and leaves the request
     * without a customer.
     */
    private final Value<UUID> customerId;
    /**
     * Stored on the request as the activity it was created in; may yield null.
     */
    private final Value<UUID> activityId;

    /**
     * Both ids resolve to null, so only the user's first chair can drive assignment.
     */
    public NewBusinessRequestCreation(Value<FragmentActivity> activity) {
        this(activity, () -> null, () -> null);
    }

    public NewBusinessRequestCreation(Value<FragmentActivity> activity, Value<UUID> customerId, Value<UUID> activityId) {
        this.activity = activity;
        this.customerId = customerId;
        this.activityId = activityId;
    }

    @Override
    public void execute(Void param) throws Exception {
        // Candidate areas in discovery order; only the element at index 0 is used for assignment,
        // so the order of chairs and then areas decides the winner.
        List<OrgUnit> orgUnits = new ArrayList<>();

        //nacitam oblasti podle zakaznika
        if (customerId.value() != null) {

            CustomerAreaFilter customerAreaFilter = new CustomerAreaFilter();
            customerAreaFilter.state = EntityState.Active;
            customerAreaFilter.customerUid = customerId.value();
            // Only active customer-area links count; an empty list leaves no candidates, and the
            // request is then saved unassigned.
            List<CustomerArea> customerAreas = SfaApp.getInstance().getDao(CustomerArea.class).getByFilter(customerAreaFilter);

            //nejprve nacitam povolene oblasti podle currentUser chairu
            for (Chair currentUserChair : User.getCurrent().getChairs()) {
                for (CustomerArea customerArea : customerAreas) {
                    // Matches on ids, so each user chair whose org unit is one of the customer's
                    // areas adds that org unit. For example, chairs in units A and B with customer
                    // areas B and C give [B].
                    if (customerArea.getAreaUid().equals(currentUserChair.getOrgUnitId())) {
                        OrgUnit area = SfaApp.getInstance().getDao(OrgUnit.class).load(currentUserChair.getOrgUnitId());
                        orgUnits.add(area);
                    }
                }
            }

            // This fallback runs only when no chair matched, so a direct chair match always wins
            // over the broader user areas.
            if (orgUnits.size() < 1) {
                    // contains relies on equality between the AreasForCurrentUser elements and the
                    // customer area's area object.
                    List<?> areasForCurrentUser = new ListOf<>(new AreasForCurrentUser());
                    for (CustomerArea customerArea : customerAreas) {
                        if (areasForCurrentUser.contains(customerArea.getArea())) {
                            OrgUnit area = SfaApp.getInstance().getDao(OrgUnit.class).load(customerArea.getAreaUid());
                            orgUnits.add(area);
                        }
                    }
            }
        }
        // Defaults shared by every path: customer (possibly null), creation time, current user as
        // creator, originating activity and OPEN state.
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.setCustomerId(customerId.value());
        businessRequest.setCreatedDate(new Date());
        businessRequest.setCreatedBy(User.getCurrent());
        businessRequest.setCreatedInActivityId(activityId.value());
        businessRequest.setState(BusinessRequestState.OPEN);
        // Reached only from the customer path with at least one candidate.
        if (orgUnits.size() > 0) {
            OrgUnitFilter orgUnitFilter = new OrgUnitFilter();
            orgUnitFilter.state = EntityState.Active;

            List<OrgUnit> availableOrgUnits = SfaApp.getInstance().getDao(OrgUnit.class).getByFilter(orgUnitFilter);

            ChairFilter chairFilter = new ChairFilter();
            chairFilter.state = EntityState.Active;

            List<Chair> availableChairs = SfaApp.getInstance().getDao(Chair.class).getByFilter(chairFilter);

            // Org units are added before chairs, so findOrgUnitChair searches one mixed list of
            // both kinds.
            List<OrgUnitChair> orgUnitChairs = new ArrayList<>();

            for (OrgUnit ou : availableOrgUnits) {
                orgUnitChairs.add(new OrgUnitChair(ou.getId(), OrgUnitChair.Type.OrgUnit, ou));
            }
            for (Chair chair : availableChairs) {
                orgUnitChairs.add(new OrgUnitChair(chair.getId(), OrgUnitChair.Type.Chair, chair));
            }

            //zkusim assignovat primo na aktivni chair nebo orgunit
            OrgUnitChair orgUnitChair = OrgUnitChair.findOrgUnitChair(orgUnitChairs, orgUnits.get(0));
            // When no entry matches, neither assignment setter is called.
            if (orgUnitChair != null) {
                // Exactly one of the two assignment ids is set and the other is cleared, so the
                // request never points at both a chair and an org unit.
                switch (orgUnitChair.getType()) {
                    case OrgUnit:
                        businessRequest.setAssignedToChairId(null);
                        businessRequest.setAssignedToOrgUnitId(orgUnitChair.getData().getId());
                        break;

                    case Chair:
                        businessRequest.setAssignedToChairId(orgUnitChair.getData().getId());
                        businessRequest.setAssignedToOrgUnitId(null);
                        break;

                    //neni urcen chair nebo orgunit -> nastavuju assignnementTo as null
                    default:
                        businessRequest.setAssignedToChairId(null);
                        businessRequest.setAssignedToOrgUnitId(null);
                }
            }

            //neni vybrany zakaznik -> assignuju znovu jen podle aktualniho uzivatele
        } else if (customerId.value() == null && User.getCurrent().getChairs().size() > 0) {
            OrgUnitFilter orgUnitFilter = new OrgUnitFilter();
            orgUnitFilter.state = EntityState.Active;

            List<OrgUnit> availableOrgUnits = SfaApp.getInstance().getDao(OrgUnit.class).getByFilter(orgUnitFilter);

            ChairFilter chairFilter = new ChairFilter();
            chairFilter.state = EntityState.Active;

            List<Chair> availableChairs = SfaApp.getInstance().getDao(Chair.class).getByFilter(chairFilter);

            List<OrgUnitChair> orgUnitChairs = new ArrayList<>();

            for (OrgUnit ou : availableOrgUnits) {
                orgUnitChairs.add(new OrgUnitChair(ou.getId(), OrgUnitChair.Type.OrgUnit, ou));
            }
            for (Chair chair : availableChairs) {
                orgUnitChairs.add(new OrgUnitChair(chair.getId(), OrgUnitChair.Type.Chair, chair));
            }

            // Only the user's first chair is used, even when the user holds several.
            OrgUnitChair orgUnitChair = OrgUnitChair.findOrgUnitChair(orgUnitChairs, User.getCurrent().getChairs().get(0));
            if (orgUnitChair != null) {
                switch (orgUnitChair.getType()) {
                    case OrgUnit:
                        businessRequest.setAssignedToChairId(null);
                        businessRequest.setAssignedToOrgUnitId(orgUnitChair.getData().getId());
                        break;

                    case Chair:
                        businessRequest.setAssignedToChairId(orgUnitChair.getData().getId());
                        businessRequest.setAssignedToOrgUnitId(null);
                        break;

                    //neni urcen chair nebo orgunit -> nastavuju assignnementTo as null
                    default:
                        businessRequest.setAssignedToChairId(null);
                        businessRequest.setAssignedToOrgUnitId(null);
                }
            }
        }

        // Saving first gives the detail screen a persisted id to open.
        businessRequest.save();

        //po eventu save jdu hned na detail
        activity.value().startActivity (new BusinessRequestDetailActivity.ActivityIntent(activity.value(), businessRequest.getId(), true).asIntent());
    }
}
