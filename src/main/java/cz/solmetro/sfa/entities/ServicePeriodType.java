/*
 * Lets callers handle three kinds of weekly schedule on a ServicePeriod (open hours, delivery and
 * visits) through one set of methods instead of three differently named ones. Each constant routes
 * the generic enabled flag and the two from/to pairs to that schedule's own ServicePeriod getters,
 * setters and property descriptors. It also maps a WeekDay to the matching per-day
 * CustomerAttribute. Code can therefore loop over values() and read or write, for example,
 * getFrom1(p) without knowing which schedule it handles. DELIVERY.isEditable depends on the shared
 * static isDeliveryEditable flag, while the other two constants always return true.
 */
package cz.solmetro.sfa.entities;

import android.widget.CheckBox;
import android.widget.EditText;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.CustomerAttribute;

public enum ServicePeriodType
{
	/**
	 * Binds the generic accessors to the IsOpen and OpenFrom/OpenTo fields of ServicePeriod; the
	 * constructor argument is the string resource used as this schedule's label.
	 */
	OPEN(R.string.open_hours)
	{

		// Returns the descriptor of the same field that getEnabled and setEnabled read and write,
		// so code working from property metadata and code calling the accessors stay on one
		// column.
		@Override
		public BooleanProperty getEnabledProperty()
		{
			// The descriptor is reached through the class, not an instance, so it can be obtained
			// without any ServicePeriod at hand.
			return ServicePeriod.PROPERTY_IS_OPEN;
		}

		// Reads the flag straight from the given period; p must be non-null, since the call on it
		// would otherwise throw a NullPointerException.
		@Override
		public boolean getEnabled(ServicePeriod p)
		{
			return p.getIsOpen();
		}

		@Override
		public void setEnabled(ServicePeriod p, boolean value)
		{
			p.setIsOpen(value);
		}

		// The first from/to pair of this schedule; From2 and To2 below follow the same pattern for
		// the second pair.
		@Override
		public SfaDecimalProperty getFrom1Property()
		{
			return ServicePeriod.PROPERTY_OPEN_FROM1;
		}

		@Override
		public SfaDecimal getFrom1(ServicePeriod p)
		{
			return p.getOpenFrom1();
		}

		// Writes through to the period without any check, so keeping a from value before its to
		// value is left to the caller or to ServicePeriod.
		@Override
		public void setFrom1(ServicePeriod p, SfaDecimal value)
		{
			p.setOpenFrom1(value);
		}

		@Override
		public SfaDecimalProperty getTo1Property()
		{
			return ServicePeriod.PROPERTY_OPEN_TO1;
		}

		@Override
		public SfaDecimal getTo1(ServicePeriod p)
		{
			return p.getOpenTo1();
		}

		@Override
		public void setTo1(ServicePeriod p, SfaDecimal value)
		{
			p.setOpenTo1(value);
		}

		@Override
		public SfaDecimalProperty getFrom2Property()
		{
			return ServicePeriod.PROPERTY_OPEN_FROM2;
		}

		@Override
		public SfaDecimal getFrom2(ServicePeriod p)
		{
			return p.getOpenFrom2();
		}

		@Override
		public void setFrom2(ServicePeriod p, SfaDecimal value)
		{
			p.setOpenFrom2(value);
		}

		@Override
		public SfaDecimalProperty getTo2Property()
		{
			return ServicePeriod.PROPERTY_OPEN_TO2;
		}

		@Override
		public SfaDecimal getTo2(ServicePeriod p)
		{
			return p.getOpenTo2();
		}

		@Override
		public void setTo2(ServicePeriod p, SfaDecimal value)
		{
			p.setOpenTo2(value);
		}

		// Maps each of the seven weekdays to its own open-flag attribute, typed for a CheckBox
		// holding a Boolean; the time attributes below are typed for an EditText holding an
		// SfaDecimal.
		@Override
		public CustomerAttribute<CheckBox, Boolean> getEnabledCustomerAttribute(WeekDay day)
		{
			// Switching on a null day throws a NullPointerException before any case is tried, so
			// null is never returned for a null argument.
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.IS_OPEN_MONDAY;
				case TUESDAY:
					return CustomerAttribute.IS_OPEN_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.IS_OPEN_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.IS_OPEN_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.IS_OPEN_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.IS_OPEN_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.IS_OPEN_SUNDAY;
			}
			// Reached only when the day matches none of the seven cases; callers that receive null
			// here must handle it themselves.
			return null;
		}

		// Same weekday mapping as getEnabledCustomerAttribute but for the first from value; for
		// example TUESDAY yields OPEN_FROM1_TUESDAY.
		@Override
		public CustomerAttribute<EditText, SfaDecimal> getFrom1CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.OPEN_FROM1_MONDAY;
				case TUESDAY:
					return CustomerAttribute.OPEN_FROM1_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.OPEN_FROM1_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.OPEN_FROM1_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.OPEN_FROM1_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.OPEN_FROM1_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.OPEN_FROM1_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getTo1CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.OPEN_TO1_MONDAY;
				case TUESDAY:
					return CustomerAttribute.OPEN_TO1_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.OPEN_TO1_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.OPEN_TO1_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.OPEN_TO1_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.OPEN_TO1_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.OPEN_TO1_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getFrom2CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.OPEN_FROM2_MONDAY;
				case TUESDAY:
					return CustomerAttribute.OPEN_FROM2_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.OPEN_FROM2_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.OPEN_FROM2_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.OPEN_FROM2_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.OPEN_FROM2_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.OPEN_FROM2_SUNDAY;
			}
			return null;
		}

		// Last of the five per-day lookups; all three constants repeat the same five switches, so
		// supporting another WeekDay constant means adding a case to fifteen switches.
		@Override
		public CustomerAttribute<EditText, SfaDecimal> getTo2CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.OPEN_TO2_MONDAY;
				case TUESDAY:
					return CustomerAttribute.OPEN_TO2_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.OPEN_TO2_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.OPEN_TO2_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.OPEN_TO2_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.OPEN_TO2_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.OPEN_TO2_SUNDAY;
			}
			return null;
		}

		// Open hours can always be edited, regardless of isDeliveryEditable.
		@Override
		public boolean isEditable()
		{
			return true;
		}
	},

	/**
	 * Same structure as OPEN, but every accessor and attribute targets the delivery fields; for
	 * example getFrom1 reads getDeliveryFrom1 and WEDNESDAY maps to DELIVERY_FROM1_WEDNESDAY.
	 */
	DELIVERY(R.string.delivery_days)
	{

		@Override
		public BooleanProperty getEnabledProperty()
		{
			return ServicePeriod.PROPERTY_DELIVERY_ALLOWED;
		}

		@Override
		public boolean getEnabled(ServicePeriod p)
		{
			return p.getDeliveryAllowed();
		}

		@Override
		public void setEnabled(ServicePeriod p, boolean value)
		{
			p.setDeliveryAllowed(value);
		}

		@Override
		public SfaDecimalProperty getFrom1Property()
		{
			return ServicePeriod.PROPERTY_DELIVERY_FROM1;
		}

		@Override
		public SfaDecimal getFrom1(ServicePeriod p)
		{
			return p.getDeliveryFrom1();
		}

		@Override
		public void setFrom1(ServicePeriod p, SfaDecimal value)
		{
			p.setDeliveryFrom1(value);
		}

		@Override
		public SfaDecimalProperty getTo1Property()
		{
			return ServicePeriod.PROPERTY_DELIVERY_TO1;
		}

		@Override
		public SfaDecimal getTo1(ServicePeriod p)
		{
			return p.getDeliveryTo1();
		}

		@Override
		public void setTo1(ServicePeriod p, SfaDecimal value)
		{
			p.setDeliveryTo1(value);
		}

		@Override
		public SfaDecimalProperty getFrom2Property()
		{
			return ServicePeriod.PROPERTY_DELIVERY_FROM2;
		}

		@Override
		public SfaDecimal getFrom2(ServicePeriod p)
		{
			return p.getDeliveryFrom2();
		}

		@Override
		public void setFrom2(ServicePeriod p, SfaDecimal value)
		{
			p.setDeliveryFrom2(value);
		}

		@Override
		public SfaDecimalProperty getTo2Property()
		{
			return ServicePeriod.PROPERTY_DELIVERY_TO2;
		}

		@Override
		public SfaDecimal getTo2(ServicePeriod p)
		{
			return p.getDeliveryTo2();
		}

		@Override
		public void setTo2(ServicePeriod p, SfaDecimal value)
		{
			p.setDeliveryTo2(value);
		}

		@Override
		public CustomerAttribute<CheckBox, Boolean> getEnabledCustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.DELIVERY_MONDAY;
				case TUESDAY:
					return CustomerAttribute.DELIVERY_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.DELIVERY_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.DELIVERY_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.DELIVERY_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.DELIVERY_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.DELIVERY_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getFrom1CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.DELIVERY_FROM1_MONDAY;
				case TUESDAY:
					return CustomerAttribute.DELIVERY_FROM1_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.DELIVERY_FROM1_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.DELIVERY_FROM1_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.DELIVERY_FROM1_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.DELIVERY_FROM1_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.DELIVERY_FROM1_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getTo1CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.DELIVERY_TO1_MONDAY;
				case TUESDAY:
					return CustomerAttribute.DELIVERY_TO1_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.DELIVERY_TO1_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.DELIVERY_TO1_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.DELIVERY_TO1_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.DELIVERY_TO1_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.DELIVERY_TO1_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getFrom2CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.DELIVERY_FROM2_MONDAY;
				case TUESDAY:
					return CustomerAttribute.DELIVERY_FROM2_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.DELIVERY_FROM2_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.DELIVERY_FROM2_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.DELIVERY_FROM2_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.DELIVERY_FROM2_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.DELIVERY_FROM2_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getTo2CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.DELIVERY_TO2_MONDAY;
				case TUESDAY:
					return CustomerAttribute.DELIVERY_TO2_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.DELIVERY_TO2_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.DELIVERY_TO2_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.DELIVERY_TO2_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.DELIVERY_TO2_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.DELIVERY_TO2_SUNDAY;
			}
			return null;
		}

		// The only constant whose editability can change at runtime: the static isDeliveryEditable
		// is read on every call, so assigning that field affects all later calls from any caller.
		@Override
		public boolean isEditable()
		{
			return isDeliveryEditable;
		}
	},

	/**
	 * Routes everything to the visit fields; for example setTo2 writes through setVisitTo2, and
	 * SUNDAY maps to VISIT_TO2_SUNDAY for the second to value.
	 */
	VISIT(R.string.visit_days)
	{

		@Override
		public BooleanProperty getEnabledProperty()
		{
			return ServicePeriod.PROPERTY_VISIT_ALLOWED;
		}

		@Override
		public boolean getEnabled(ServicePeriod p)
		{
			return p.getVisitAllowed();
		}

		@Override
		public void setEnabled(ServicePeriod p, boolean value)
		{
			p.setVisitAllowed(value);
		}

		@Override
		public SfaDecimalProperty getFrom1Property()
		{
			return ServicePeriod.PROPERTY_VISIT_FROM1;
		}

		@Override
		public SfaDecimal getFrom1(ServicePeriod p)
		{
			return p.getVisitFrom1();
		}

		@Override
		public void setFrom1(ServicePeriod p, SfaDecimal value)
		{
			p.setVisitFrom1(value);
		}

		@Override
		public SfaDecimalProperty getTo1Property()
		{
			return ServicePeriod.PROPERTY_VISIT_TO1;
		}

		@Override
		public SfaDecimal getTo1(ServicePeriod p)
		{
			return p.getVisitTo1();
		}

		@Override
		public void setTo1(ServicePeriod p, SfaDecimal value)
		{
			p.setVisitTo1(value);
		}

		@Override
		public SfaDecimalProperty getFrom2Property()
		{
			return ServicePeriod.PROPERTY_VISIT_FROM2;
		}

		@Override
		public SfaDecimal getFrom2(ServicePeriod p)
		{
			return p.getVisitFrom2();
		}

		@Override
		public void setFrom2(ServicePeriod p, SfaDecimal value)
		{
			p.setVisitFrom2(value);
		}

		@Override
		public SfaDecimalProperty getTo2Property()
		{
			return ServicePeriod.PROPERTY_VISIT_TO2;
		}

		@Override
		public SfaDecimal getTo2(ServicePeriod p)
		{
			return p.getVisitTo2();
		}

		@Override
		public void setTo2(ServicePeriod p, SfaDecimal value)
		{
			p.setVisitTo2(value);
		}

		@Override
		public CustomerAttribute<CheckBox, Boolean> getEnabledCustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.VISIT_MONDAY;
				case TUESDAY:
					return CustomerAttribute.VISIT_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.VISIT_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.VISIT_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.VISIT_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.VISIT_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.VISIT_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getFrom1CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.VISIT_FROM1_MONDAY;
				case TUESDAY:
					return CustomerAttribute.VISIT_FROM1_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.VISIT_FROM1_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.VISIT_FROM1_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.VISIT_FROM1_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.VISIT_FROM1_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.VISIT_FROM1_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getTo1CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.VISIT_TO1_MONDAY;
				case TUESDAY:
					return CustomerAttribute.VISIT_TO1_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.VISIT_TO1_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.VISIT_TO1_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.VISIT_TO1_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.VISIT_TO1_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.VISIT_TO1_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getFrom2CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.VISIT_FROM2_MONDAY;
				case TUESDAY:
					return CustomerAttribute.VISIT_FROM2_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.VISIT_FROM2_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.VISIT_FROM2_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.VISIT_FROM2_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.VISIT_FROM2_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.VISIT_FROM2_SUNDAY;
			}
			return null;
		}

		@Override
		public CustomerAttribute<EditText, SfaDecimal> getTo2CustomerAttribute(WeekDay day)
		{
			switch (day)
			{
				case MONDAY:
					return CustomerAttribute.VISIT_TO2_MONDAY;
				case TUESDAY:
					return CustomerAttribute.VISIT_TO2_TUESDAY;
				case WEDNESDAY:
					return CustomerAttribute.VISIT_TO2_WEDNESDAY;
				case THURSDAY:
					return CustomerAttribute.VISIT_TO2_THURSDAY;
				case FRIDAY:
					return CustomerAttribute.VISIT_TO2_FRIDAY;
				case SATURDAY:
					return CustomerAttribute.VISIT_TO2_SATURDAY;
				case SUNDAY:
					return CustomerAttribute.VISIT_TO2_SUNDAY;
			}
			return null;
		}

		// Visit schedules are always editable, like OPEN.
		@Override
		public boolean isEditable()
		{
			return true;
		}

	};

	/**
	 * Android string resource id of the schedule's label; within this enum it is assigned only in
	 * the constructor, once per constant.
	 */
	private int _nameResId;

	ServicePeriodType(int nameResId)
	{
		_nameResId = nameResId;
	}

	/**
	 * Returns the resource id, not the text; callers resolve it to a string through Android
	 * resources.
	 */
	public int getNameResId()
	{
		return _nameResId;
	}

	/**
	 * Process-wide switch shared by every user of the enum; within this enum only
	 * DELIVERY.isEditable reads it. It starts as true, so delivery stays editable until some code
	 * sets it to false.
	 */
	public static boolean isDeliveryEditable = true;

	/**
	 * Every constant must implement the members below; the property getters return descriptors of
	 * ServicePeriod fields, while the accessors further down act on a given ServicePeriod
	 * instance.
	 */
	public abstract BooleanProperty getEnabledProperty();

	public abstract SfaDecimalProperty getFrom1Property();

	public abstract SfaDecimalProperty getTo1Property();

	public abstract SfaDecimalProperty getFrom2Property();

	public abstract SfaDecimalProperty getTo2Property();

	/**
	 * Each constant forwards these to its own ServicePeriod methods, so a value set through
	 * DELIVERY.setFrom1 is read back by DELIVERY.getFrom1 and never by another constant.
	 */
	public abstract boolean getEnabled(ServicePeriod p);

	public abstract void setEnabled(ServicePeriod p, boolean value);

	public abstract SfaDecimal getFrom1(ServicePeriod p);

	public abstract void setFrom1(ServicePeriod p, SfaDecimal value);

	public abstract SfaDecimal getTo1(ServicePeriod p);

	public abstract void setTo1(ServicePeriod p, SfaDecimal value);

	public abstract SfaDecimal getFrom2(ServicePeriod p);

	public abstract void setFrom2(ServicePeriod p, SfaDecimal value);

	public abstract SfaDecimal getTo2(ServicePeriod p);

	public abstract void setTo2(ServicePeriod p, SfaDecimal value);

	/**
	 * Per-day lookups that let one loop over WeekDay pick the right CustomerAttribute for the
	 * current schedule; each returns null only for a day outside the seven handled cases.
	 */
	public abstract CustomerAttribute<CheckBox, Boolean> getEnabledCustomerAttribute(WeekDay day);

	public abstract CustomerAttribute<EditText, SfaDecimal> getFrom1CustomerAttribute(WeekDay day);

	public abstract CustomerAttribute<EditText, SfaDecimal> getTo1CustomerAttribute(WeekDay day);

	public abstract CustomerAttribute<EditText, SfaDecimal> getFrom2CustomerAttribute(WeekDay day);

	public abstract CustomerAttribute<EditText, SfaDecimal> getTo2CustomerAttribute(WeekDay day);

	/**
	 * Tells callers whether this schedule may be changed; OPEN and VISIT return true, and DELIVERY
	 * follows isDeliveryEditable.
	 */
	public abstract boolean isEditable();

}
