/*
 * Describes each customer field shown on screen as a static CustomerAttribute constant. Each
 * constant pairs an entity property, which knows how to caption, format and fill a widget, with
 * read and write code against a Customer, a visibility rule, an edit mode and a sort position.
 * Screen code calls updateControl or updateControlText, which first test the visibility rule
 * against the customer's state and then, by edit mode, fill, grey out, disable or hide the widget.
 * Edits come back through updateValue, which writes via setCurrentValue and at once saves
 * whichever entity getAffectedObject names: the customer itself, one weekday's service period or
 * one month's season. Nested abstract subclasses route opening, delivery and visit hours to a
 * weekday's ServicePeriod and seasons to a month's CustomerSeason, and getAllAttributes gathers
 * every constant by reflection.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.properties.IEntityProperty;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Bank;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerSeason;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.MonthName;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.ServicePeriod;
import cz.solmetro.sfa.entities.ServicePeriodType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.WeekDay;
import cz.solmetro.sfa.entities.base.CustomerSeasonBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * VIEW is the widget type the property fills and VALUE the type exchanged with the customer. The
 * constructor is private, so the only instances are the constants below, each an anonymous
 * subclass that supplies at least getCurrentValue and getEditMethod.
 */
public abstract class CustomerAttribute<VIEW extends View, VALUE> {

    /**
     * Supplies the caption, the formatter and the widget filling. All three fields are assigned
     * only by the constructor.
     */
    private IEntityProperty<VIEW, VALUE> _property;
    /**
     * Checked against the customer's state by isControlVisible before any display or write.
     */
    private AttributeVisibility _attributeVisibility;
    /**
     * Only stored and returned by getPosition. Values are grouped by screen section: basic data
     * below 300, location 324 to 326, service periods 400 to 664, seasons 800 to 811 and settings
     * in the 900s. Several attributes share a number.
     */
    private int _position;

    /**
     * NOT_EDITABLE shows a greyed or disabled value and makes updateValue throw. EDITABLE accepts
     * edits in every state. ACQUISITION_ONLY is filled as an editable widget only while the
     * customer state is NEW, yet updateValue writes it whenever the visibility check passes.
     */
    public enum EditMethod {
        NOT_EDITABLE,
        EDITABLE,
        ACQUISITION_ONLY
    }

    /**
     * ALWAYS shows the attribute in every customer state, ACQUISITION only when the state is NEW,
     * and DETAIL only when it is not NEW.
     */
    public enum AttributeVisibility {
        ALWAYS,
        DETAIL,
        ACQUISITION
    }

    //region Basic Information
    public static final CustomerAttribute<EditText, CharSequence> NAME = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.NAME, AttributeVisibility.ALWAYS, 10) {
        // NAME is at position 10, first of the basic fields. Like the invoice fields and IC, it
        // rejects an empty value in checkAcquisitionRequirements.
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getName();
        }

        // The cast means callers must pass a String. Another CharSequence implementation, such as
        // a widget's Editable, would throw ClassCastException here, and the same holds for every
        // text attribute below.
        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setName((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        // TextUtils.isEmpty treats both null and "" as missing. In that case the message formats
        // the property caption into field_is_required. A null return means the requirement is met.
        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getName())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    /**
     * The invoice address block takes positions 150 to 210 in steps of ten, so it sorts just after
     * IS_INVOICE_ADDRESS_SAME at 145. Every member of the block is required for acquisition.
     */
    public static final CustomerAttribute<EditText, CharSequence> INVOICE_NAME = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.INVOICE_NAME, AttributeVisibility.ALWAYS, 150) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getInvoiceName();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setInvoiceName((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getInvoiceName())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> INVOICE_CITY = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.INVOICE_CITY, AttributeVisibility.ALWAYS, 160) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getInvoiceCity();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setInvoiceCity((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getInvoiceCity())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> INVOICE_STREET = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.INVOICE_STREET, AttributeVisibility.ALWAYS, 170) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getInvoiceStreet();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setInvoiceStreet((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getInvoiceStreet())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> INVOICE_HOUSE_NUMBER = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.INVOICE_HOUSE_NUMBER, AttributeVisibility.ALWAYS, 180) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getInvoiceHouseNumber();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setInvoiceHouseNumber((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getInvoiceHouseNumber())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> INVOICE_LAND_REGISTRY_NUMBER = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.INVOICE_LAND_REGISTRY_NUMBER, AttributeVisibility.ALWAYS, 190) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getInvoiceLandRegistryNumber();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setInvoiceLandRegistryNumber((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getInvoiceLandRegistryNumber())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> INVOICE_ZIP = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.INVOICE_ZIP, AttributeVisibility.ALWAYS, 200) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getInvoiceZip();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setInvoiceZip((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getInvoiceZip())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    /**
     * The country is an entity picked in a Spinner, so its acquisition check tests for null
     * instead of using TextUtils.isEmpty.
     */
    public static final CustomerAttribute<Spinner, Country> INVOICE_COUNTRY = new CustomerAttribute<Spinner, Country>(Customer.Properties.INVOICE_COUNTRY, AttributeVisibility.ALWAYS, 210) {
        @Override
        public Country getCurrentValue(Customer customer) {
            return customer.getInvoiceCountry();
        }

        @Override
        void setCurrentValue(Customer customer, Country currentValue) {
            customer.setInvoiceCountry(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (customer.getInvoiceCountry() == null) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    /**
     * PAYMENT_MODE, DUE_PERIOD, DISTRIBUTOR and BANK all use position 270, so PositionComparator
     * treats them as equal. None of these four has an acquisition check, so they can stay empty
     * for a NEW customer.
     */
    public static final CustomerAttribute<Spinner, PaymentMode> PAYMENT_MODE = new CustomerAttribute<Spinner, PaymentMode>(Customer.Properties.PAYMENT_MODE, AttributeVisibility.ALWAYS, 270) {
        @Override
        public PaymentMode getCurrentValue(Customer customer) {
            return customer.getPaymentMode();
        }

        @Override
        void setCurrentValue(Customer customer, PaymentMode currentValue) {
            customer.setPaymentMode(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<Spinner, DuePeriod> DUE_PERIOD = new CustomerAttribute<Spinner, DuePeriod>(Customer.Properties.DUE_PERIOD, AttributeVisibility.ALWAYS, 270) {
        @Override
        public DuePeriod getCurrentValue(Customer customer) {
            return customer.getDuePeriod();
        }

        @Override
        void setCurrentValue(Customer customer, DuePeriod currentValue) {
            customer.setDuePeriod(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<Spinner, CustomerDistributor> DISTRIBUTOR = new CustomerAttribute<Spinner, CustomerDistributor>(Customer.Properties.DISTRIBUTOR, AttributeVisibility.ALWAYS, 270) {
        @Override
        public CustomerDistributor getCurrentValue(Customer customer) {
            return customer.getDistributor();
        }

        @Override
        void setCurrentValue(Customer customer, CustomerDistributor currentValue) {
            customer.setDistributor(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            // The mode is read from Setting on every call, so changing the assigned-distributors
            // setting alters the next updateControl or updateValue without rebuilding the
            // constant. While that setting is on, updateValue throws UnsupportedOperationException
            // for this attribute.
            return Setting.getCustomerAssignedDistributorsEnabled() ? EditMethod.NOT_EDITABLE : EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<Spinner, Bank> BANK = new CustomerAttribute<Spinner, Bank>(Customer.Properties.BANK, AttributeVisibility.ALWAYS, 270) {
        @Override
        public Bank getCurrentValue(Customer customer) {
            return customer.getBank();
        }

        @Override
        void setCurrentValue(Customer customer, Bank currentValue) {
            customer.setBank(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    /**
     * BANK_ACCOUNT and IBAN share position 260, so by position they sort before the 270 group even
     * though they are declared after it.
     */
    public static final CustomerAttribute<EditText, CharSequence> BANK_ACCOUNT = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.BANK_ACCOUNT, AttributeVisibility.ALWAYS, 260) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getBankAccount();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setBankAccount((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> IBAN = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.IBAN, AttributeVisibility.ALWAYS, 260) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getIban();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setIban((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };


    /**
     * DIC is at position 280 and has no acquisition check, unlike IC at 290 just after it.
     */
    public static final CustomerAttribute<EditText, CharSequence> DIC = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.DIC, AttributeVisibility.ALWAYS, 280) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getDIC();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setDIC((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<EditText, CharSequence> IC = new CustomerAttribute<EditText, CharSequence>(Customer.Properties.IC, AttributeVisibility.ALWAYS, 290) {
        @Override
        public CharSequence getCurrentValue(Customer customer) {
            return customer.getICO();
        }

        @Override
        void setCurrentValue(Customer customer, CharSequence currentValue) {
            customer.setICO((String) currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        // Reads getICO. A null or empty value yields the field_is_required error, which makes IC
        // the only required tax identifier.
        @Override
        public Result checkAcquisitionRequirements(Context context, Customer customer) {
            if (TextUtils.isEmpty(customer.getICO())) {
                return new Result(Result.ResultType.ERROR, context.getString(R.string.field_is_required, getProperty().getCaptionText(context)));
            }
            return null;
        }
    };

    /**
     * This attribute combines ACQUISITION visibility with ACQUISITION_ONLY editing. For a customer
     * whose state is not NEW, both updateControl and updateControlText set it GONE and updateValue
     * returns without writing.
     */
    public static final CustomerAttribute<CheckBox, Boolean> IS_INVOICE_ADDRESS_SAME = new CustomerAttribute<CheckBox, Boolean>(Customer.Properties.IS_INVOICE_ADDRESS_SAME, AttributeVisibility.ACQUISITION, 145) {
        @Override
        public Boolean getCurrentValue(Customer customer) {
            return customer.getIsInvoiceAddressSame();
        }

        @Override
        void setCurrentValue(Customer customer, Boolean currentValue) {
            customer.setIsInvoiceAddressSame(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.ACQUISITION_ONLY;
        }
    };
    //endregion

    //region Service Period - Open
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_MONDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.MONDAY, ServicePeriodType.OPEN, 400) {};
    /**
     * Each weekday row of a service period type uses five attributes whose positions are base + 10
     * × day index + column. Column 0 is the enabled checkbox, 1 and 2 the first from/to pair, 3
     * and 4 the second pair; for example, OPEN_TO1_WEDNESDAY is 400 + 20 + 2 = 422. The trailing
     * {} is required because these nested classes are abstract with private constructors, so only
     * an anonymous subclass declared inside this class can instantiate them.
     */
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_TUESDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.OPEN, 410) {};
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_WEDNESDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.OPEN, 420) {};
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_THURSDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.OPEN, 430) {};
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_FRIDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.OPEN, 440) {};
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_SATURDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.OPEN, 450) {};
    public static final CustomerAttribute<CheckBox, Boolean> IS_OPEN_SUNDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.OPEN, 460) {};

    /**
     * A From1 value is an SfaDecimal edited in an EditText and is stored on the weekday's
     * ServicePeriod through the ServicePeriodType accessors. That is why OPEN, DELIVERY and VISIT
     * share one class and differ only in the type argument.
     */
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_MONDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.OPEN, 401) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_TUESDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.OPEN, 411) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_WEDNESDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.OPEN, 421) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_THURSDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.OPEN, 431) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_FRIDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.OPEN, 441) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_SATURDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.OPEN, 451) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM1_SUNDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.OPEN, 461) {};

    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_MONDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.OPEN, 402) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_TUESDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.OPEN, 412) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_WEDNESDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.OPEN, 422) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_THURSDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.OPEN, 432) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_FRIDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.OPEN, 442) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_SATURDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.OPEN, 452) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO1_SUNDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.OPEN, 462) {};

    /**
     * The second from/to pair fills columns 3 and 4 of each row. Each of the four times is its own
     * attribute, so updateValue saves the ServicePeriod once per edited time.
     */
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_MONDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.OPEN, 403) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_TUESDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.OPEN, 413) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_WEDNESDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.OPEN, 423) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_THURSDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.OPEN, 433) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_FRIDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.OPEN, 443) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_SATURDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.OPEN, 453) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_FROM2_SUNDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.OPEN, 463) {};

    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_MONDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.OPEN, 404) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_TUESDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.OPEN, 414) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_WEDNESDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.OPEN, 424) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_THURSDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.OPEN, 434) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_FRIDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.OPEN, 444) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_SATURDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.OPEN, 454) {};
    public static final CustomerAttribute<EditText, SfaDecimal> OPEN_TO2_SUNDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.OPEN, 464) {};
    //endregion

    //region Service Period - Delivery
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_MONDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.MONDAY, ServicePeriodType.DELIVERY, 500) {};
    /**
     * DELIVERY repeats the same layout in the 500 range; for example, DELIVERY_FROM2_FRIDAY is 500
     * + 40 + 3 = 543. Editability for all of them comes from
     * ServicePeriodType.DELIVERY.isEditable(), evaluated on each call.
     */
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_TUESDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.DELIVERY, 510) {};
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_WEDNESDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.DELIVERY, 520) {};
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_THURSDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.DELIVERY, 530) {};
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_FRIDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.DELIVERY, 540) {};
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_SATURDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.DELIVERY, 550) {};
    public static final CustomerAttribute<CheckBox, Boolean> DELIVERY_SUNDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.DELIVERY, 560) {};

    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_MONDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.DELIVERY, 501) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_TUESDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.DELIVERY, 511) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_WEDNESDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.DELIVERY, 521) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_THURSDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.DELIVERY, 531) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_FRIDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.DELIVERY, 541) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_SATURDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.DELIVERY, 551) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM1_SUNDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.DELIVERY, 561) {};

    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_MONDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.DELIVERY, 502) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_TUESDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.DELIVERY, 512) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_WEDNESDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.DELIVERY, 522) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_THURSDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.DELIVERY, 532) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_FRIDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.DELIVERY, 542) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_SATURDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.DELIVERY, 552) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO1_SUNDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.DELIVERY, 562) {};

    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_MONDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.DELIVERY, 503) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_TUESDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.DELIVERY, 513) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_WEDNESDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.DELIVERY, 523) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_THURSDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.DELIVERY, 533) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_FRIDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.DELIVERY, 543) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_SATURDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.DELIVERY, 553) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_FROM2_SUNDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.DELIVERY, 563) {};

    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_MONDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.DELIVERY, 504) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_TUESDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.DELIVERY, 514) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_WEDNESDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.DELIVERY, 524) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_THURSDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.DELIVERY, 534) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_FRIDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.DELIVERY, 544) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_SATURDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.DELIVERY, 554) {};
    public static final CustomerAttribute<EditText, SfaDecimal> DELIVERY_TO2_SUNDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.DELIVERY, 564) {};
    //endregion

    //region Service Period - Visit
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_MONDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.MONDAY, ServicePeriodType.VISIT, 600) {};
    /**
     * VISIT uses the 600 range. Sorting by position therefore keeps the three tables apart: every
     * visit attribute (600 to 664) comes after every delivery attribute (500 to 564).
     */
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_TUESDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.VISIT, 610) {};
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_WEDNESDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.VISIT, 620) {};
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_THURSDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.VISIT, 630) {};
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_FRIDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.VISIT, 640) {};
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_SATURDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.VISIT, 650) {};
    public static final CustomerAttribute<CheckBox, Boolean> VISIT_SUNDAY = new ServicePeriodEnabledCustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.VISIT, 660) {};

    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_MONDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.VISIT, 601) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_TUESDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.VISIT, 611) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_WEDNESDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.VISIT, 621) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_THURSDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.VISIT, 631) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_FRIDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.VISIT, 641) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_SATURDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.VISIT, 651) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM1_SUNDAY = new ServicePeriodFrom1CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.VISIT, 661) {};

    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_MONDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.VISIT, 602) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_TUESDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.VISIT, 612) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_WEDNESDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.VISIT, 622) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_THURSDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.VISIT, 632) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_FRIDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.VISIT, 642) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_SATURDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.VISIT, 652) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO1_SUNDAY = new ServicePeriodTo1CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.VISIT, 662) {};

    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_MONDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.VISIT, 603) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_TUESDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.VISIT, 613) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_WEDNESDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.VISIT, 623) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_THURSDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.VISIT, 633) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_FRIDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.VISIT, 643) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_SATURDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.VISIT, 653) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_FROM2_SUNDAY = new ServicePeriodFrom2CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.VISIT, 663) {};

    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_MONDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.MONDAY, ServicePeriodType.VISIT, 604) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_TUESDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.TUESDAY, ServicePeriodType.VISIT, 614) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_WEDNESDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.WEDNESDAY, ServicePeriodType.VISIT, 624) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_THURSDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.THURSDAY, ServicePeriodType.VISIT, 634) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_FRIDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.FRIDAY, ServicePeriodType.VISIT, 644) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_SATURDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.SATURDAY, ServicePeriodType.VISIT, 654) {};
    public static final CustomerAttribute<EditText, SfaDecimal> VISIT_TO2_SUNDAY = new ServicePeriodTo2CustomerAttribute(WeekDay.SUNDAY, ServicePeriodType.VISIT, 664) {};
    //endregion

    //region Seasons
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_JANUARY = new SeasonCustomerAttribute(MonthName.JANUARY, 800) {};
    /**
     * Seasons take consecutive positions 800 to 811, one per month from January. Each checkbox
     * reads and writes the open flag of that month's CustomerSeason and saves only that season.
     */
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_FEBRUARY = new SeasonCustomerAttribute(MonthName.FEBRUARY, 801) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_MARCH = new SeasonCustomerAttribute(MonthName.MARCH, 802) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_APRIL = new SeasonCustomerAttribute(MonthName.APRIL, 803) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_MAY = new SeasonCustomerAttribute(MonthName.MAY, 804) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_JUNE = new SeasonCustomerAttribute(MonthName.JUNE, 805) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_JULY = new SeasonCustomerAttribute(MonthName.JULY, 806) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_AUGUST = new SeasonCustomerAttribute(MonthName.AUGUST, 807) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_SEPTEMBER = new SeasonCustomerAttribute(MonthName.SEPTEMBER, 808) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_OCTOBER = new SeasonCustomerAttribute(MonthName.OCTOBER, 809) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_NOVEMBER = new SeasonCustomerAttribute(MonthName.NOVEMBER, 810) {};
    public static final CustomerAttribute<CheckBox, Boolean> SEASON_DECEMBER = new SeasonCustomerAttribute(MonthName.DECEMBER, 811) {};
    //endregion

    //region Location
    public static final CustomerAttribute<Spinner, LocationSourceType> LOCATION_SOURCE = new CustomerAttribute<Spinner, LocationSourceType>(Customer.Properties.LOCATION_SOURCE, AttributeVisibility.ALWAYS, 324) {
        // The location trio sits at positions 324 to 326, so source, latitude and longitude sort
        // together, after IC at 290 and before the service periods.
        @Override
        public LocationSourceType getCurrentValue(Customer customer) {
            return customer.getLocationSource();
        }

        @Override
        void setCurrentValue(Customer customer, LocationSourceType currentValue) {
            customer.setLocationSource(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<EditText, SfaDecimal> LOCATION_LATITUDE = new CustomerAttribute<EditText, SfaDecimal>(Customer.Properties.LOCATION_LATITUDE, AttributeVisibility.ALWAYS, 325) {
        // Latitude and longitude are separate attributes, so editing one saves the customer
        // without passing through the other's setter.
        @Override
        public SfaDecimal getCurrentValue(Customer customer) {
            return customer.getLatitude();
        }

        @Override
        void setCurrentValue(Customer customer, SfaDecimal currentValue) {
            customer.setLatitude(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };

    public static final CustomerAttribute<EditText, SfaDecimal> LOCATION_LONGITUDE = new CustomerAttribute<EditText, SfaDecimal>(Customer.Properties.LOCATION_LONGITUDE, AttributeVisibility.ALWAYS, 326) {
        @Override
        public SfaDecimal getCurrentValue(Customer customer) {
            return customer.getLongitude();
        }

        @Override
        void setCurrentValue(Customer customer, SfaDecimal currentValue) {
            customer.setLongitude(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };
    //endregion

    //region Settings
    public static final CustomerAttribute<CheckBox, Boolean> IS_SIMPLE_TAX_RECEIPT_ALLOWED = new CustomerAttribute<CheckBox, Boolean>(Customer.Properties.IS_SIMPLE_TAX_RECEIPT_ALLOWED, AttributeVisibility.ALWAYS, 966) {
        // There is no setCurrentValue override. Because the mode is NOT_EDITABLE, updateValue
        // throws before the inherited no-op could run, updateControl fills and disables the
        // checkbox, and updateControlText shows the greyed formatted value.
        @Override
        public Boolean getCurrentValue(Customer customer) {
            return customer.getIsSimpleTaxReceiptAllowed();
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.NOT_EDITABLE;
        }
    };

    /**
     * At 976 this has the highest position of all constants, so it sorts last.
     */
    public static final CustomerAttribute<EditText, SfaDecimal> DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT = new CustomerAttribute<EditText, SfaDecimal>(Customer.Properties.DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT, AttributeVisibility.ALWAYS, 976) {
        @Override
        public SfaDecimal getCurrentValue(Customer customer) {
            return customer.getDirectOrderMinAllowedTotalPriceWithoutVAT();
        }

        @Override
        void setCurrentValue(Customer customer, SfaDecimal currentValue) {
            customer.setDirectOrderMinAllowedTotalPriceWithoutVAT(currentValue);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }
    };
    //endregion

    private CustomerAttribute(IEntityProperty<VIEW, VALUE> property, AttributeVisibility attributeVisibility, int position) {
        _property = property;
        _attributeVisibility = attributeVisibility;
        _position = position;
    }

    //region Control management
    public void updateControlText(ViewGroup customEditViewContainer, TextView textViewCaption, Customer customer) {
        // This overload passes its TextView on as the value view and null as the caption. Despite
        // the parameter name, only value text is filled and no caption view is touched.
        updateControlText(customEditViewContainer, null, textViewCaption, customer);
    }

    public void updateControlText(ViewGroup customEditViewContainer, TextView textViewCaption, TextView viewValue, Customer customer) {
        updateControlText(customEditViewContainer, textViewCaption, viewValue, customer, false);
    }

    /**
     * The visibility rule is applied first. An attribute hidden for this customer's state is set
     * GONE and nothing else happens. Otherwise the text comes from the property for editable
     * cases, or from updateControlAsNotEditable, which shows the formatted value greyed.
     */
    public void updateControlText(ViewGroup customEditViewContainer, TextView textViewCaption, TextView viewValue, Customer customer, boolean isCustomerValid) {
        if (!isControlVisible(customer)) {
            updateControlVisibility(customEditViewContainer, textViewCaption, viewValue, View.GONE);
            return;
        }

        // Visibility is set in both branches, so a view hidden by an earlier call for a customer
        // in a different state becomes visible again.
        updateControlVisibility(customEditViewContainer, textViewCaption, viewValue, View.VISIBLE);

        //if control is editable use default methods
        switch (getEditMethod()) {
            case NOT_EDITABLE:
                updateControlAsNotEditable(textViewCaption, viewValue, customer);
                break;
            case EDITABLE:
                _property.updateControlText(textViewCaption, viewValue, getCurrentValue(customer));
                break;
            case ACQUISITION_ONLY:
                // For a NEW customer the text is normal. In any other state the value is still
                // shown but greyed, whereas updateControl hides the widget in that case.
                if (customer.getState() == CustomerState.NEW) {
                    _property.updateControlText(textViewCaption, viewValue, getCurrentValue(customer));
                } else {
                    updateControlAsNotEditable(textViewCaption, viewValue, customer);
                }
                break;
            // None of the three current constants reaches this branch. An added EditMethod would
            // fall back to plain property text.
            default:
                _property.updateControlText(textViewCaption, viewValue, getCurrentValue(customer));
        }

        // Passing null clears the background of the container, or of the caption and value views
        // when there is no container, so a background set earlier on the same views is removed.
        updateControlBackground(customEditViewContainer, textViewCaption, viewValue, null);
    }

    public void updateControl(ViewGroup customEditViewContainer, VIEW viewValue, Customer customer) {
        // No caption view is given, so only the container, or failing that the value widget,
        // changes visibility.
        updateControl(customEditViewContainer, null, viewValue, customer);
    }

    /**
     * Fills an editable widget. Attributes hidden for the customer's state are set GONE and the
     * method returns; visible ones are shown and then filled according to the edit mode.
     */
    public void updateControl(ViewGroup customEditViewContainer, TextView textViewCaption, VIEW viewValue, Customer customer) {
        if (!isControlVisible(customer)) {
            updateControlVisibility(customEditViewContainer, textViewCaption, viewValue, View.GONE);
            return;
        }

        updateControlVisibility(customEditViewContainer, textViewCaption, viewValue, View.VISIBLE);
        switch (getEditMethod()) {
            case NOT_EDITABLE:
                // The value is filled before the widget is disabled, so the user sees the current
                // value but cannot change it.
                _property.updateControl(textViewCaption, viewValue, getCurrentValue(customer));
                viewValue.setEnabled(false);
                break;
            case ACQUISITION_ONLY:
                if (customer.getState() == CustomerState.NEW) {
                    _property.updateControl(textViewCaption, viewValue, getCurrentValue(customer));
                } else {
                    // Unlike updateControlText, a customer that is not NEW gets the widget hidden
                    // entirely here rather than a greyed value.
                    updateControlVisibility(customEditViewContainer, textViewCaption, viewValue, View.GONE);
                }
                break;
            case EDITABLE:
                _property.updateControl(textViewCaption, viewValue, getCurrentValue(customer));
                break;
        }
    }

    /**
     * Writes an edited value and persists it at once. An attribute hidden for the customer's state
     * is silently ignored, so IS_INVOICE_ADDRESS_SAME cannot change once the customer is no longer
     * NEW. NOT_EDITABLE raises UnsupportedOperationException, so callers must check getEditMethod
     * first.
     */
    public void updateValue(Customer customer, VALUE value) {
        if (!isControlVisible(customer)) return;

        switch (getEditMethod()) {
            case EDITABLE:
            case ACQUISITION_ONLY:
                // The setter runs before the save so the DAO stores the new value. For service
                // period and season attributes the setter changes, and the save writes, the child
                // entity rather than the customer.
                setCurrentValue(customer, value);
                saveAffectedObject(customer);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Delegates to getCurrentValue, which is also public.
     */
    public VALUE getValue(Customer customer) {
        return getCurrentValue(customer);
    }
    //endregion

    //region Getters
    public IEntityProperty<VIEW, VALUE> getProperty() {
        return _property;
    }

    /**
     * Service period attributes override this with the weekday name and seasons with the month
     * name, because many rows share one property caption.
     */
    public String getAdditionalCaption(Context context) {
        return "";
    }

    /**
     * This is the sort key compared by PositionComparator; the constant declarations show how the
     * numbers are laid out.
     */
    public int getPosition() {
        return _position;
    }
    //endregion

    //region Private methods
    private boolean isControlVisible(Customer customer) {
        // Example: an ACQUISITION attribute on a NEW customer is visible by the second clause. A
        // DETAIL attribute on the same customer fails all three clauses and is hidden.
        return _attributeVisibility == AttributeVisibility.ALWAYS
                || (_attributeVisibility == AttributeVisibility.ACQUISITION && customer.getState() == CustomerState.NEW)
                || (_attributeVisibility == AttributeVisibility.DETAIL && customer.getState() != CustomerState.NEW);
    }

    private void updateControlVisibility(ViewGroup customEditViewContainer, TextView textViewCaption, View viewValue, int visibility) {
        // A container, when given, is the only view changed. The caption and value are changed
        // individually, each only if non-null, when there is no container.
        if (customEditViewContainer != null) {
            customEditViewContainer.setVisibility(visibility);
        } else {
            if (textViewCaption != null) {
                textViewCaption.setVisibility(visibility);
            }
            if (viewValue != null) {
                viewValue.setVisibility(visibility);
            }
        }
    }

    private void updateControlAsNotEditable(TextView textViewCaption, TextView viewValue, Customer customer) {
        // Passing null for the value view and value lets the property set only the caption.
        _property.updateControlText(textViewCaption, null, null); //set caption
        Context context = viewValue.getContext();
        // The context of viewValue supplies both the formatter context and the colour, so
        // viewValue must not be null here.
        CharSequence currentText = _property.getFormatter().format(context, getCurrentValue(customer));
        Spannable spannable = new SpannableString(currentText);
        // The span runs from 0 to the full text length in the customer_attribute_change_disabled
        // colour, so the whole value reads as not changeable.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.customer_attribute_change_disabled)), 0, currentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewValue.setText(spannable);
    }

    private void updateControlBackground(ViewGroup customEditViewContainer, TextView textViewCaption, View viewValue, Integer backgroundResourceId) {
        // The context only serves as a presence check: when all three views are null there is
        // nothing to update and the method returns.
        Context context = getContext(customEditViewContainer, textViewCaption, viewValue);
        if (context == null) return;

        //update container if set
        if (customEditViewContainer != null) {
            // With a container, only its background changes; the caption and value keep theirs.
            updateControlBackground(customEditViewContainer, backgroundResourceId);
            return;
        }

        //update controls if set directly
        updateControlBackground(textViewCaption, backgroundResourceId);
        updateControlBackground(viewValue, backgroundResourceId);
    }

    private void updateControlBackground(View view, Integer backgroundResourceId) {
        if (view == null) return;

        // A null id removes the background entirely; any other id is applied as a background
        // resource.
        if (backgroundResourceId == null) {
            view.setBackground(null);
        } else {
            view.setBackgroundResource(backgroundResourceId);
        }
    }

    private void saveAffectedObject(Customer customer) {
        // The DAO is chosen by the runtime type of getAffectedObject. A Customer, ServicePeriod or
        // CustomerSeason is saved through its own DAO from SfaApp; any other type, including null,
        // is not saved.
        SfaEntity affectedObject = getAffectedObject(customer);
        if (affectedObject instanceof Customer) {
            SfaApp.getInstance().getDao(Customer.class).save((Customer) affectedObject);
        } else if (affectedObject instanceof ServicePeriod) {
            SfaApp.getInstance().getDao(ServicePeriod.class).save((ServicePeriod) affectedObject);
        } else if (affectedObject instanceof CustomerSeason) {
            SfaApp.getInstance().getDao(CustomerSeason.class).save((CustomerSeason) affectedObject);
        }
    }

    private Context getContext(ViewGroup customEditViewContainer, TextView textViewCaption, View viewValue) {
        // The context is taken from the container first, then the value view, then the caption.
        // The result is null only when none of them is given.
        if (customEditViewContainer != null) {
            return customEditViewContainer.getContext();
        } else if (viewValue != null) {
            return viewValue.getContext();
        } else if (textViewCaption != null) {
            return textViewCaption.getContext();
        } else {
            return null;
        }
    }

    /**
     * Supplies the value for display and for getValue. Every constant implements it, directly or
     * through a nested subclass.
     */
    public abstract VALUE getCurrentValue(Customer customer);

    // read-only attributes keep this no-op
    void setCurrentValue(Customer customer, VALUE currentValue) {}

    /**
     * Names the entity that updateValue saves after a write. The service period and season
     * attributes override it so that only the changed child entity is saved.
     */
    SfaEntity getAffectedObject(Customer customer) {
        return customer;
    }
    //endregion

    //region Validation
    public Result checkAcquisitionRequirements(Context context, Customer customer) {
        return null;
    }
    //endregion

    //region Edit methods
    public abstract EditMethod getEditMethod();
    //endregion

    public static List<CustomerAttribute<?, ?>> getAllAttributes() {
        // getFields returns only public fields, which here are the static constants, and the JDK
        // promises no particular order, so callers needing screen order must sort, for example
        // with getPosition. get(null) is valid because the fields are static. A field that cannot
        // be read or cast is logged and skipped instead of failing the whole list.
        Field[] fields = CustomerAttribute.class.getFields();
        List<CustomerAttribute<?, ?>> toReturn = new ArrayList<>();

        for (Field field : fields) {
            try {
                CustomerAttribute<?, ?> attr = (CustomerAttribute<?, ?>) field.get(null);
                toReturn.add(attr);
            } catch (Exception ex) {
                Log.e("CustomerAttribute", "Cannot get attribute " + field.getName());
            }
        }

        return toReturn;
    }

    /**
     * Orders attributes by ascending position. Integer.compare avoids the overflow that
     * subtracting positions could cause, and equal positions, such as the four at 270, compare as
     * 0.
     */
    private static final class PositionComparator implements Comparator<CustomerAttribute<?, ?>> {

        @Override
        public int compare(CustomerAttribute<?, ?> lhs, CustomerAttribute<?, ?> rhs) {
            return Integer.compare(lhs.getPosition(), rhs.getPosition());
        }
    }

    /**
     * Base for attributes stored on one weekday's ServicePeriod rather than on the customer.
     * Visibility is fixed to ALWAYS. The customer-level read, write and affected-object methods
     * all look up customer.getServicePeriod(_weekDay) and pass it to the abstract ServicePeriod
     * overloads, which subclasses route to the accessors of _servicePeriodType.
     */
    public abstract static class ServicePeriodCustomerAttribute<VIEW extends View, VALUE> extends CustomerAttribute<VIEW, VALUE> {

        protected WeekDay _weekDay;
        protected ServicePeriodType _servicePeriodType;

        private ServicePeriodCustomerAttribute(IEntityProperty<VIEW, VALUE> property, WeekDay weekDay, ServicePeriodType servicePeriodType, int position) {
            super(property, AttributeVisibility.ALWAYS, position);
            _weekDay = weekDay;
            _servicePeriodType = servicePeriodType;
        }

        @Override
        public VALUE getCurrentValue(Customer customer) {
            // The lookup runs on every call, so no ServicePeriod is cached and the attribute
            // always uses the one the customer currently returns for that weekday.
            return getCurrentValue(customer.getServicePeriod(_weekDay));
        }

        @Override
        void setCurrentValue(Customer customer, VALUE currentValue) {
            // Writes into the same ServicePeriod that getAffectedObject returns, which is the
            // object updateValue then saves.
            setCurrentValue(customer.getServicePeriod(_weekDay), currentValue);
        }

        @Override
        SfaEntity getAffectedObject(Customer customer) {
            return customer.getServicePeriod(_weekDay);
        }

        @Override
        public EditMethod getEditMethod() {
            // Editability comes from the service period type, so all 35 attributes of one type
            // (seven days by five columns) switch together.
            return _servicePeriodType.isEditable() ? EditMethod.EDITABLE : EditMethod.NOT_EDITABLE;
        }

        public String getAdditionalCaption(Context context) {
            // The weekday name labels the row, since the same five properties serve all seven days
            // of a type.
            return _weekDay.getName(context);
        }

        /**
         * These package-private overloads take a ServicePeriod and are reached only through the
         * Customer-level methods above.
         */
        abstract VALUE getCurrentValue(ServicePeriod servicePeriod);

        abstract void setCurrentValue(ServicePeriod servicePeriod, VALUE currentValue);
    }

    /**
     * Checkbox column 0 of each day row. Its property comes from
     * servicePeriodType.getEnabledProperty(), so OPEN, DELIVERY and VISIT each supply their own
     * caption and widget handling.
     */
    public abstract static class ServicePeriodEnabledCustomerAttribute extends ServicePeriodCustomerAttribute<CheckBox, Boolean> {

        private ServicePeriodEnabledCustomerAttribute(WeekDay weekDay, ServicePeriodType servicePeriodType, int position) {
            super(servicePeriodType.getEnabledProperty(), weekDay, servicePeriodType, position);
        }

        @Override
        public Boolean getCurrentValue(ServicePeriod servicePeriod) {
            return _servicePeriodType.getEnabled(servicePeriod);
        }

        @Override
        void setCurrentValue(ServicePeriod servicePeriod, Boolean currentValue) {
            _servicePeriodType.setEnabled(servicePeriod, currentValue);
        }
    }

    /**
     * Column 1, the first opening time. Its property and accessors come from the service period
     * type, so the weekday only selects which ServicePeriod is read or written.
     */
    public abstract static class ServicePeriodFrom1CustomerAttribute extends ServicePeriodCustomerAttribute<EditText, SfaDecimal> {

        private ServicePeriodFrom1CustomerAttribute(WeekDay weekDay, ServicePeriodType servicePeriodType, int position) {
            super(servicePeriodType.getFrom1Property(), weekDay, servicePeriodType, position);
        }

        @Override
        public SfaDecimal getCurrentValue(ServicePeriod servicePeriod) {
            return _servicePeriodType.getFrom1(servicePeriod);
        }

        @Override
        void setCurrentValue(ServicePeriod servicePeriod, SfaDecimal currentValue) {
            _servicePeriodType.setFrom1(servicePeriod, currentValue);
        }
    }

    /**
     * Column 2 uses the same wiring as the From1 class, but with getTo1Property and the getTo1 and
     * setTo1 accessors.
     */
    public abstract static class ServicePeriodTo1CustomerAttribute extends ServicePeriodCustomerAttribute<EditText, SfaDecimal> {

        private ServicePeriodTo1CustomerAttribute(WeekDay weekDay, ServicePeriodType servicePeriodType, int position) {
            super(servicePeriodType.getTo1Property(), weekDay, servicePeriodType, position);
        }

        @Override
        public SfaDecimal getCurrentValue(ServicePeriod servicePeriod) {
            return _servicePeriodType.getTo1(servicePeriod);
        }

        @Override
        void setCurrentValue(ServicePeriod servicePeriod, SfaDecimal currentValue) {
            _servicePeriodType.setTo1(servicePeriod, currentValue);
        }
    }

    /**
     * Column 3 is the start of the second interval and uses the type's From2 property and
     * accessors.
     */
    public abstract static class ServicePeriodFrom2CustomerAttribute extends ServicePeriodCustomerAttribute<EditText, SfaDecimal> {

        private ServicePeriodFrom2CustomerAttribute(WeekDay weekDay, ServicePeriodType servicePeriodType, int position) {
            super(servicePeriodType.getFrom2Property(), weekDay, servicePeriodType, position);
        }

        @Override
        public SfaDecimal getCurrentValue(ServicePeriod servicePeriod) {
            return _servicePeriodType.getFrom2(servicePeriod);
        }

        @Override
        void setCurrentValue(ServicePeriod servicePeriod, SfaDecimal currentValue) {
            _servicePeriodType.setFrom2(servicePeriod, currentValue);
        }
    }

    /**
     * Column 4 is the end of the second interval. For example, VISIT_TO2_SUNDAY is 600 + 60 + 4 =
     * 664, the highest service period position.
     */
    public abstract static class ServicePeriodTo2CustomerAttribute extends ServicePeriodCustomerAttribute<EditText, SfaDecimal> {

        private ServicePeriodTo2CustomerAttribute(WeekDay weekDay, ServicePeriodType servicePeriodType, int position) {
            super(servicePeriodType.getTo2Property(), weekDay, servicePeriodType, position);
        }

        @Override
        public SfaDecimal getCurrentValue(ServicePeriod servicePeriod) {
            return _servicePeriodType.getTo2(servicePeriod);
        }

        @Override
        void setCurrentValue(ServicePeriod servicePeriod, SfaDecimal currentValue) {
            _servicePeriodType.setTo2(servicePeriod, currentValue);
        }
    }

    /**
     * Monthly open flag stored on the CustomerSeason the customer returns for _monthName. All
     * twelve share the IS_OPEN property of CustomerSeasonBase, so the month name from
     * getAdditionalCaption is what tells them apart. Unlike service periods, seasons are always
     * visible and always EDITABLE.
     */
    public abstract static class SeasonCustomerAttribute extends CustomerAttribute<CheckBox, Boolean> {

        protected MonthName _monthName;

        private SeasonCustomerAttribute(MonthName monthName, int position) {
            super(CustomerSeasonBase.Properties.IS_OPEN, AttributeVisibility.ALWAYS, position);
            _monthName = monthName;
        }

        @Override
        public Boolean getCurrentValue(Customer customer) {
            // Requires customer.getSeason to return a non-null season for every month. The flag is
            // read from and written to that object, not the customer.
            return customer.getSeason(_monthName).getIsOpen();
        }

        @Override
        void setCurrentValue(Customer customer, Boolean currentValue) {
            customer.getSeason(_monthName).setIsOpen(currentValue);
        }

        @Override
        SfaEntity getAffectedObject(Customer customer) {
            // Returning the season makes updateValue save it through the CustomerSeason DAO
            // instead of saving the customer.
            return customer.getSeason(_monthName);
        }

        @Override
        public EditMethod getEditMethod() {
            return EditMethod.EDITABLE;
        }

        public String getAdditionalCaption(Context context) {
            return _monthName.getName(context);
        }
    }
}
