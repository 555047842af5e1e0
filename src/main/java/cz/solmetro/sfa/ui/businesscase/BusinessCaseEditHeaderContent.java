/*
 * Loads one business case, joined with its type, current phase, customer, org unit, creator,
 * optional crucial contact and optional result reason, into plain fields, and builds a
 * four-section details view over them. The view's fields never hold data themselves: each lambda
 * reads header.value() when the control renders, so load() has to run before the control updates
 * or the fields show nulls. The nested Control skips updating while no case id is set. The basic
 * and phase sections open edit dialogs keyed by the case id, while the expected closing date is
 * edited inline and written straight to the BusinessCase entity.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableTextValueControl;
import cz.solmetro.amber.ui.base.controls.common.Field;
import cz.solmetro.amber.ui.base.controls.common.FieldsControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.CustomerDescriptionText;
import cz.solmetro.sfa.entities.PersonText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Snapshot of one business case taken by load(); the fields stay as last loaded until load() runs
 * again, since clear() resets nothing.
 */
public class BusinessCaseEditHeaderContent implements ControlContent {

    /**
     * Supplier of the case id, read on every load() and update, so the same content object can
     * follow a changing selection; a null id means no case is chosen.
     */
    private final Value<UUID> id;
    private String code;
    private String name;
    private String description;
    /**
     * Held as a number on a 0–100 scale; the phase section divides it by 100 before formatting it
     * as a percent, so a stored 75 is passed on as 0.75.
     */
    private SfaDecimal probability;
    private SfaDecimal nominalRevenue;
    private SfaDecimal weightedRevenue;
    /**
     * Built by SfaDate from the column's integer value; revenueFromDate and revenueToDate are
     * shown together as one range in the values section.
     */
    private SfaDate revenueFromDate;
    private SfaDate revenueToDate;
    /**
     * Parsed from the column's text with the pattern yyyy-MM-dd HH:mm:ss.SSSSSS; like
     * updatedDatetime it is parsed without a null check, so load() expects the column to be
     * filled.
     */
    private Date createdDatetime;
    /**
     * Null when the column is NULL; besides load(), the inline date control's save procedure also
     * writes this field.
     */
    private SfaDate expectedClosingDate;
    private Date updatedDatetime;
    private Date closedDatetime;
    private String currentPhaseName;
    /**
     * Decides which of the reason and probability fields is shown in the phase section:
     * IN_PROGRESS shows probability, any other phase shows the reason.
     */
    private BusinessCasePhaseType currentPhaseType;
    private String customerName;
    private String customerAddressStreet;

    /**
     * The address parts are handed to CustomerDescriptionText separately, together with name,
     * street and city, to build the single customer line.
     */
    private String customerAddressLandRegistryNumber;
    private String customerAddressHouseNumber;
    private String customerAddressCity;
    private String orgUnitName;
    private String createdByFirstName;
    private String createdByLastName;
    private String typeName;
    /**
     * The contact and reason names come from LEFT JOINs, so they are null when the case has no
     * crucial contact or no result reason; the contact names are turned into empty strings before
     * PersonText sees them.
     */
    private String contactFirstName;
    private String contactLastName;
    private String reasonName;
    /**
     * Result of IsBusinessCaseEditable for this case; it sets the enabled state of every editable
     * text field and of the date control.
     */
    private boolean isEditable;

    /**
     * Only stores the supplier; no query runs until load() is called.
     */
    public BusinessCaseEditHeaderContent(Value<UUID> id) {
        this.id = id;
    }

    @Override
    public void load() throws Exception {

        // The id is read once here and used in the query; the editability check below reads the
        // supplier again.
        UUID caseId = id.value();
        // With no case selected nothing is queried and the fields keep whatever values they held
        // before.
        if (caseId == null) {
            return;
        }

        // The inner JOINs mean the case needs a type, phase, customer, org unit and creator to
        // yield a row, while the LEFT JOINs let contact and reason be missing. The id goes into
        // the WHERE clause in UUID string form.
        final String sql = "SELECT\n" +
                "\tBC.id AS id,\n" +
                "\tBC.code AS code,\n" +
                "\tBC.name AS name,\n" +
                "\tBC.description AS description,\n" +
                "\tBC.type_id AS type_id,\n" +
                "\tBC.crucial_contact_id AS crucial_contact_id,\n" +
                "\tBC.current_phase_id AS current_phase_id,\n" +
                "\tBC.result_reason_id AS result_reason_id,\n" +
                "\tBC.probability AS probability,\n" +
                "\tBC.nominal_revenue AS nominal_revenue,\n" +
                "\tBC.weighted_revenue AS weighted_revenue,\n" +
                "\tBC.revenue_from_date AS revenue_from_date,\n" +
                "\tBC.revenue_to_date AS revenue_to_date,\n" +
                "\tBC.created_datetime AS created_datetime,\n" +
                "\tBC.expected_closing_date AS expected_closing_date,\n" +
                "\tBC.updated_datetime AS updated_datetime,\n" +
                "\tBC.closed_datetime AS closed_datetime,\n" +
                "\tBCT.name AS type_name,\n" +
                "\tBCP.name AS current_phase_name,\n" +
                "\tBCP.color AS current_phase_color,\n" +
                "\tBCP.phase_type AS current_phase_type,\n" +
                "\tC.name AS customer_name,\n" +
                "\tC.street AS customer_address_street,\n" +
                "\tC.address_land_registry_number AS customer_address_land_registry_number,\n" +
                "\tC.address_house_number AS customer_address_house_number,\n" +
                "\tC.city AS customer_address_city,\n" +
                "\tOU.name AS org_unit_name,\n" +
                "\tU.first_name AS created_by_first_name,\n" +
                "\tU.last_name AS created_by_last_name,\n" +
                "\tCT.first_name AS contact_first_name,\n" +
                "\tCT.last_name AS contact_last_name,\n" +
                "\tARR.name AS reason_name\n" +
                "FROM\n" +
                "\ttblBusinessCase BC\n" +
                "\tJOIN tblBusinessCaseType BCT ON BCT.id = BC.type_id\n" +
                "\tJOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" +
                "\tJOIN tblCustomer C ON C.id = BC.customer_id\n" +
                "\tJOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" +
                "\tJOIN tblUser U ON U.id = BC.created_by_id\n" +
                "\tLEFT JOIN tblCustomerContact CT ON CT.id = BC.crucial_contact_id\n" +
                "\tLEFT JOIN tblAcquisitionResultReason ARR ON ARR.id = BC.result_reason_id\n" +
                "WHERE\n" +
                "\tBC.id = '" + caseId + "'";

        // CursorValue runs the query given by the supplier; try-with-resources closes the cursor
        // once the fields are copied out, even if a parse fails.
        try (Cursor c = new CursorValue(() -> sql).value()) {

            // The query filters on the primary key, so only the first row is read.
            c.moveToFirst();

            code = c.getString(c.getColumnIndex("code"));
            name = c.getString(c.getColumnIndex("name"));
            description = c.getString(c.getColumnIndex("description"));
            // The three decimals are built from the columns' text form, not read as floating
            // point.
            probability = new SfaDecimal(c.getString(c.getColumnIndex("probability")));
            nominalRevenue = new SfaDecimal(c.getString(c.getColumnIndex("nominal_revenue")));
            weightedRevenue = new SfaDecimal(c.getString(c.getColumnIndex("weighted_revenue")));
            revenueFromDate = new SfaDate(c.getLong(c.getColumnIndex("revenue_from_date")));
            revenueToDate = new SfaDate(c.getLong(c.getColumnIndex("revenue_to_date")));
            // A fresh SimpleDateFormat is made for each parse, the same pattern being repeated for
            // created, updated and closed timestamps; a ParseException leaves load() through its
            // throws clause.
            createdDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).parse(c.getString(c.getColumnIndex("created_datetime")));
            // Only expected_closing_date and closed_datetime get a null check; both leave their
            // field null when the column is NULL.
            expectedClosingDate = c.isNull(c.getColumnIndex("expected_closing_date")) ? null : new SfaDate(c.getLong(c.getColumnIndex("expected_closing_date")));
            updatedDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).parse(c.getString(c.getColumnIndex("updated_datetime")));
            closedDatetime = c.isNull(c.getColumnIndex("closed_datetime")) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).parse(c.getString(c.getColumnIndex("closed_datetime")));
            currentPhaseName = c.getString(c.getColumnIndex("current_phase_name"));
            // The phase type is stored as text and only its first character is passed to
            // EnumUtils.valueToEnum to pick the BusinessCasePhaseType constant.
            currentPhaseType = EnumUtils.valueToEnum(BusinessCasePhaseType.class, c.getString(c.getColumnIndex("current_phase_type")).charAt(0));
            customerName = c.getString(c.getColumnIndex("customer_name"));
            customerAddressStreet = c.getString(c.getColumnIndex("customer_address_street"));
            customerAddressLandRegistryNumber = c.getString(c.getColumnIndex("customer_address_land_registry_number"));
            customerAddressHouseNumber = c.getString(c.getColumnIndex("customer_address_house_number"));
            customerAddressCity = c.getString(c.getColumnIndex("customer_address_city"));
            orgUnitName = c.getString(c.getColumnIndex("org_unit_name"));
            createdByFirstName = c.getString(c.getColumnIndex("created_by_first_name"));
            createdByLastName = c.getString(c.getColumnIndex("created_by_last_name"));
            typeName = c.getString(c.getColumnIndex("type_name"));
            contactFirstName = c.getString(c.getColumnIndex("contact_first_name"));
            contactLastName = c.getString(c.getColumnIndex("contact_last_name"));
            reasonName = c.getString(c.getColumnIndex("reason_name"));

            // Evaluated on every load, so a case that stops being editable disables its fields
            // after the next reload.
            isEditable = new IsBusinessCaseEditable().apply(id.value());
        }
    }

    /**
     * Nothing is reset, so after clear() the view can still show the last loaded case.
     */
    @Override
    public void clear() throws Exception {
    }

    /**
     * Wraps a DetailsControl over the sections built by createSections; both take the content
     * through a Value, so the same control keeps working when the content or its id changes.
     */
    public static final class Control extends ControlWrap {

        /**
         * The anonymous DetailsControl subclass only adds a guard on update; creating the sections
         * and everything else come from DetailsControl itself.
         */
        public Control(Value<AppCompatActivity> activity, Value<BusinessCaseEditHeaderContent> header) {
            super(
                    new DetailsControl(
                            activity::value,
                            createSections(activity, header)
                    ) {
                        // Without this guard the field lambdas would render an empty case, since
                        // load() leaves the fields untouched when the id is null.
                        @Override
                        public void update() throws Exception {
                            // Nothing to show until a business case is chosen.
                            if (header.value().id.value() != null)
                                super.update();
                        }
                    }
            );
        }

        /**
         * Builds the sections in a fixed order: header, basic, phase, and values with dates. Each
         * field reads header.value() lazily, so the array can be built once and re-rendered after
         * every load().
         */
        private static cz.solmetro.amber.ui.base.controls.Control[] createSections(Value<AppCompatActivity> activity, Value<BusinessCaseEditHeaderContent> header) {

            // Has to match the number of sections filled below; sectionIndex runs from 0 to 3, and
            // one more section would overflow the array.
            final int sectionsCount = 4;
            final cz.solmetro.amber.ui.base.controls.Control[] sections = new cz.solmetro.amber.ui.base.controls.Control[sectionsCount];

            // header
            int sectionIndex = 0;
            // Read-only header section holding code, customer description and owner; none of its
            // fields take an enabled state or an open action.
            sections[sectionIndex] = new SegmentControl(
                    activity::value,
                    new cz.solmetro.amber.ui.base.controls.Control[]{
                            new FieldsControl(
                                    activity::value,
                                    new Field[]{
                                            // code
                                            new StandardField(activity::value, R.string.code, () -> header.value().code),
                                            // customer
                                            new StandardField(activity::value, R.string.customer, new CustomerDescriptionText(
                                                    () -> header.value().customerName,
                                                    () -> header.value().customerAddressStreet,
                                                    () -> header.value().customerAddressLandRegistryNumber,
                                                    () -> header.value().customerAddressHouseNumber,
                                                    () -> header.value().customerAddressCity
                                            )),
                                            // owner
                                            new StandardField(activity::value, R.string.owner, () -> header.value().orgUnitName)
                                    }
                            )
                    }
            );

            // basic
            sectionIndex++;
            // Each field here is an EditableTextValueControl enabled only while isEditable is
            // true; the values are only displayed here and are changed through the dialog opened
            // by the section.
            SegmentControl basicSegment = new SegmentControl(
                    activity::value,
                    new cz.solmetro.amber.ui.base.controls.Control[]{
                            new FieldsControl(
                                    activity::value,
                                    new Field[]{
                                            // name
                                            new StandardField(activity::value, R.string.name, new EditableTextValueControl(activity::value, () -> header.value().name, new ControlState.EnabledDisabled2(() -> header.value().isEditable))),
                                            // type
                                            new StandardField(activity::value, R.string.type, new EditableTextValueControl(activity::value, () -> header.value().typeName, new ControlState.EnabledDisabled2(() -> header.value().isEditable))),
                                            // crucial contact
                                            new StandardField(activity::value, R.string.crucial_contact, new EditableTextValueControl(activity::value, new PersonText(() -> header.value().contactFirstName == null ? "" : header.value().contactFirstName, () -> header.value().contactLastName == null ? "" : header.value().contactLastName), new ControlState.EnabledDisabled2(() -> header.value().isEditable))),
                                            // description
                                            new StandardField(activity::value, R.string.description, new EditableTextValueControl(activity::value, () -> header.value().description, new ControlState.EnabledDisabled2(() -> header.value().isEditable)))
                                    }
                            )
                    }
            );
            // Passes only the case id to the dialog through its Args bundle; the id is read when
            // the section is tapped, not when the section is built.
            Procedure openBasicDialog = (Procedure<Void>) v -> {
                BusinessCaseEditBasicDialog dialog = new BusinessCaseEditBasicDialog();
                dialog.setArguments(new BusinessCaseEditBasicDialog.Args(header.value().id.value()).asBundle());
                dialog.show(activity.value().getSupportFragmentManager(), "BusinessCaseEditBasicFragment");
            };
            // ResponsiveControl pairs the segment with the procedure that opens the basic edit
            // dialog.
            sections[sectionIndex] = new ResponsiveControl(basicSegment, openBasicDialog);

            // phase
            sectionIndex++;
            // Reason and probability are hidden by opposite conditions on currentPhaseType, so
            // exactly one of them shows: for IN_PROGRESS probability is visible and reason hidden,
            // for any other phase type the other way round.
            SegmentControl phaseSegment = new SegmentControl(
                    activity::value,
                    new cz.solmetro.amber.ui.base.controls.Control[]{
                            new FieldsControl(
                                    activity::value,
                                    new Field[]{
                                            // current phase
                                            new StandardField(activity::value, R.string.current_phase, new EditableTextValueControl(activity::value, () -> header.value().currentPhaseName, new ControlState.EnabledDisabled2(() -> header.value().isEditable))),
                                            // result reason, shown only outside the in-progress phase
                                            new StandardField(
                                                    activity::value,
                                                    R.string.reason,
                                                    new EditableTextValueControl(activity::value, () -> header.value().reasonName, new ControlState.EnabledDisabled2(() -> header.value().isEditable)),
                                                    new ControlState.EnabledHidden2(() -> header.value().currentPhaseType != BusinessCasePhaseType.IN_PROGRESS)
                                            ),
                                            // probability
                                            new StandardField(
                                                    activity::value,
                                                    R.string.probability,
                                                    new EditableTextValueControl(
                                                            activity::value,
                                                            () -> TextUtils.formatPercent(header.value().probability == null ? null : header.value().probability.divide(100)),
                                                            new ControlState.EnabledDisabled2(() -> header.value().isEditable)
                                                    ),
                                                    // shown only in the in-progress phase
                                                    new ControlState.EnabledHidden2(() -> header.value().currentPhaseType == BusinessCasePhaseType.IN_PROGRESS)
                                            )
                                    }
                            )
                    }
            );
            // Same pattern as the basic dialog: only the case id travels in the Args bundle, and
            // the dialog is shown on the activity's support fragment manager.
            Procedure openPhaseDialog = (Procedure<Void>) v -> {
                BusinessCaseEditPhaseDialog dialog = new BusinessCaseEditPhaseDialog();
                dialog.setArguments(new BusinessCaseEditPhaseDialog.Args(header.value().id.value()).asBundle());
                dialog.show(activity.value().getSupportFragmentManager(), "BusinessCaseEditPhaseDialog");
            };
            // ResponsiveControl pairs the phase segment with the procedure that opens the phase
            // edit dialog.
            sections[sectionIndex] = new ResponsiveControl(phaseSegment, openPhaseDialog);

            // dates and values
            sectionIndex++;
            // This section has no dialog; the expected closing date is the only value edited here,
            // inline, while revenue, creator and timestamps are read-only.
            SegmentControl valuesAndDatesSegment = new SegmentControl(
                    activity::value,
                    new cz.solmetro.amber.ui.base.controls.Control[]{
                            new FieldsControl(
                                    activity::value,
                                    new Field[]{
                                            // nominal revenue
                                            new StandardField(activity::value, R.string.nominal_revenue, () -> TextUtils.formatPriceWithCurrency(header.value().nominalRevenue)),
                                            // weighted revenue
                                            new StandardField(activity::value, R.string.weighted_revenue, () -> TextUtils.formatPriceWithCurrency(header.value().weightedRevenue)),
                                            // revenue period
                                            new StandardField(
                                                    activity::value, R.string.revenue_period, () -> new SfaDateRangeString<BusinessCaseEditHeaderContent>(
                                                    activity::value, (BusinessCaseEditHeaderContent h) -> h.revenueFromDate, (BusinessCaseEditHeaderContent h) -> h.revenueToDate
                                            ).apply(header.value())),
                                            // created by
                                            new StandardField(
                                                    activity::value,
                                                    R.string.created_by,
                                                    new PersonText(
                                                            () -> header.value().createdByFirstName,
                                                            () -> header.value().createdByLastName
                                                    )
                                            ),
                                            // created date
                                            new StandardField(
                                                    activity::value,
                                                    R.string.created_date,
                                                    () -> new DateString<BusinessCaseEditHeaderContent>(activity::value, x -> x.createdDatetime).apply(header.value())
                                            ),
                                            // expected closing date
                                            new StandardField(
                                                    activity::value,
                                                    R.string.expected_closing_date,
                                                    new SfaDateEditControl(
                                                            activity::value,
                                                            () -> header.value().expectedClosingDate,
                                                            (Procedure<SfaDate>) d -> {
                                                                // The in-memory field is updated first so the
                                                                // control shows the new date at once; the entity is
                                                                // then written, so no load() call is needed for the
                                                                // change to appear.
                                                                header.value().expectedClosingDate = d;
                                                                // Loads the BusinessCase entity by the current id
                                                                // through the app's DAO, changes only the expected
                                                                // closing date and the update timestamp, then saves
                                                                // it.
                                                                BusinessCase bc = SfaApp.getInstance().getDao(BusinessCase.class).load(header.value().id.value());
                                                                bc.setExpectedClosingDate(header.value().expectedClosingDate);
                                                                // The update timestamp is set to the current time of
                                                                // the device.
                                                                bc.setUpdatedDatetime(new Date());
                                                                bc.save();
                                                            }
                                                    ),
                                                    new ControlState.EnabledDisabled2(() -> header.value().isEditable)
                                            ),
                                            // updated date
                                            new StandardField(
                                                    activity::value,
                                                    R.string.updated_date,
                                                    () -> new DateString<BusinessCaseEditHeaderContent>(activity::value, x -> x.updatedDatetime).apply(header.value())
                                            ),
                                            // closed date
                                            new StandardField(
                                                    activity::value,
                                                    R.string.closed_date,
                                                    () -> header.value().closedDatetime == null
                                                            ? ""
                                                            : new DateString<BusinessCaseEditHeaderContent>(activity::value, x -> x.closedDatetime).apply(header.value())
                                            )
                                    }
                            )
                    }
            );
            // Stored as a plain segment without ResponsiveControl, so tapping this section opens
            // no dialog.
            sections[sectionIndex] = valuesAndDatesSegment;

            // All four slots are filled at this point, indices 0 to 3.
            return sections;
        }
    }
}
