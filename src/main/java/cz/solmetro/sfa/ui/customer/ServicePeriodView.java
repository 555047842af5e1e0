/*
 * Shows and edits one weekday's service period of one customer for a given ServicePeriodType: a
 * day label, an enabled checkbox and two from-to time ranges. updateControls binds the view to a
 * customer id, type and day, and fills each control through the type's CustomerAttribute objects.
 * When the row is editable, it also registers click and check listeners and subscribes to the
 * day's ServicePeriod changes. Edits open dialogs on the parent fragment and come back through
 * onTimeSet or onCopyRequired, which write through the attributes. ServicePeriod property events
 * then refresh the matching labels, and the subscription is dropped when the activity reaches
 * DESTROY.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.properties.PropertyChange;
import cz.solmetro.amber.properties.PropertyChangeEvent;
import cz.solmetro.amber.properties.PropertyChangeListener;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ServicePeriod;
import cz.solmetro.sfa.entities.ServicePeriodType;
import cz.solmetro.sfa.entities.WeekDay;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog;
import cz.solmetro.sfa.ui.listeners.IActivityStateChangeListener;

import java.util.UUID;

public class ServicePeriodView extends LinearLayout
	implements
		CompoundButton.OnCheckedChangeListener,
		View.OnClickListener,
		PropertyChangeListener,
		IActivityStateChangeListener
{
	/**
	 * Only the id is held; getCustomer loads the entity through the DAO on every call instead of
	 * keeping a reference.
	 */
	private UUID				_customerId;
	private WeekDay				_weekDay;
	private ServicePeriodType	_type;
	/**
	 * Host used to show the dialogs; onClick returns without doing anything while it is null, so
	 * setParentFragment has to be called for clicks to work.
	 */
	private Fragment			_parentFragment;

	private TextView			lblDayName;
	private CheckBox			chbEnabled;
	private TextView			lblFrom1;
	private TextView			lblTo1;
	private TextView			lblFrom2;
	private TextView			lblTo2;

	public ServicePeriodView(final Context context)
	{
		super(context);

		init();
	}

	public ServicePeriodView(final Context context, final AttributeSet attrs)
	{
		super(context);

		init();
	}

	public Customer getCustomer()
	{
		return SfaApp.getInstance().getDao(Customer.class).load(_customerId);
	}

	public ServicePeriodType getType()
	{
		return _type;
	}

	public WeekDay getWeekDay()
	{
		return _weekDay;
	}

	public void setParentFragment(final Fragment fragment)
	{
		_parentFragment = fragment;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{
		if (!_type.isEditable())
		{
			// pokus o editaci read-only položky
			return;
		}

		// The enabled attribute is chosen per day; if it is marked NOT_EDITABLE, the toggle is
		// logged as a warning and not stored.
		final CustomerAttribute<CheckBox, Boolean> servicePeriodEnabled = _type
			.getEnabledCustomerAttribute(_weekDay);
		if (servicePeriodEnabled.getEditMethod() == CustomerAttribute.EditMethod.NOT_EDITABLE)
		{
			// chybový stav
			LogMessage.logWarning("ServicePeriodView.onCheckedChanged: Pokus o uložení needitovatelného údaje; CustomerId="
				+ _customerId
				+ "; WeekDay="
				+ _weekDay.name()
				+ "; Type=" + _type.name());
			return;
		}

		// Only the row's own checkbox is written back to the customer.
		if (buttonView.equals(chbEnabled))
		{
			// uložím hodnotu checkBoxu
			servicePeriodEnabled.updateValue(getCustomer(), isChecked);
		}
	}

	@Override
	public void onClick(final View view)
	{
		if (_parentFragment == null)
		{
			// chybový stav
			return;
		}

		if (!_type.isEditable())
		{
			// pokus o editaci read-only položky
			return;
		}

		// The day label opens the copy confirmation. Any other click comes from one of the four
		// time labels, because initListeners registers no other click targets.
		if (view.equals(lblDayName))
		{
			// zobrazím dialog pro kopii
			final String dayName = getContext().getString(_weekDay.getResourceId());
			// The view's tag must be an Integer, since it is cast here and passed to the dialog as
			// its identifier; a confirmed copy is applied through onCopyRequired.
			ConfirmationDialogFragment.newInstance(
				_parentFragment,
				null,
				(Integer)getTag(),
				getContext().getString(_type.getNameResId()),
				getContext().getString(R.string.service_period_copy_confirmation, dayName),
				getContext().getString(R.string.yes),
				getContext().getString(R.string.cancel)).show(
				_parentFragment.getFragmentManager(),
				"CopyDialog");
		}
		else
		{
			// zobrazím dialog pro výběr časů od-do
			final Customer customer = getCustomer();
			// The picker is preloaded with all four current times, and the row's Integer tag is
			// turned into a string identifier with position 0.
			MultipleTimePickerDialog.newInstance(
				_parentFragment,
				new ObjectIdentification.Builder().setTag(String.valueOf(((Integer)getTag())))
						.setPosition(0)
						.create(),
				getContext().getString(_type.getNameResId())
					+ " - "
					+ getContext().getString(_weekDay.getResourceId()),
				"",
				getSfaTimeFromCustomerAttribute(_type.getFrom1CustomerAttribute(_weekDay)
					.getValue(customer)),
				getSfaTimeFromCustomerAttribute(_type.getTo1CustomerAttribute(_weekDay)
					.getValue(customer)),
				getSfaTimeFromCustomerAttribute(_type.getFrom2CustomerAttribute(_weekDay)
					.getValue(customer)),
				getSfaTimeFromCustomerAttribute(_type.getTo2CustomerAttribute(_weekDay)
					.getValue(customer))).show(_parentFragment.getFragmentManager(), "SimpleTimeDialog");
		}
	}

	/**
	 * Converts a stored attribute value to SfaTime through its int value. A null value, or one
	 * equal to -1, yields null, so the dialog starts with no time in that slot.
	 */
	private SfaTime getSfaTimeFromCustomerAttribute(final SfaDecimal value)
	{
		if (value == null || value.equals(Double.valueOf(-1)))
		{
			return null;
		}

		return new SfaTime(value.intValue());
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		final Customer customer = getCustomer();
		// Only events raised by this row's own day's ServicePeriod are handled; any other source
		// returns early.
		if (!customer.getServicePeriod(_weekDay).equals(event.getSource()))
		{
			return;
		}

		// Each change refreshes one control. The delivery, open and visit variants of a slot all
		// map to the same control, and it is re-read through the current _type's attribute, so the
		// label always shows the bound type's value.
		for (final PropertyChange property : event.getChanges())
		{
			// změna chbEnabled
			if (property.getProperty().equals(ServicePeriod.PROPERTY_DELIVERY_ALLOWED)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_IS_OPEN)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_VISIT_ALLOWED))
			{
				_type.getEnabledCustomerAttribute(_weekDay).updateControl(null, chbEnabled, customer);
			}
			// změna lblFrom1
			else if (property.getProperty().equals(ServicePeriod.PROPERTY_DELIVERY_FROM1)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_OPEN_FROM1)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_VISIT_FROM1))
			{
				_type.getFrom1CustomerAttribute(_weekDay).updateControlText(null, lblFrom1, customer);
			}
			// změna lblTo1
			else if (property.getProperty().equals(ServicePeriod.PROPERTY_DELIVERY_TO1)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_OPEN_TO1)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_VISIT_TO1))
			{
				_type.getTo1CustomerAttribute(_weekDay).updateControlText(null, lblTo1, customer);
			}
			// změna lblFrom2
			else if (property.getProperty().equals(ServicePeriod.PROPERTY_DELIVERY_FROM2)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_OPEN_FROM2)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_VISIT_FROM2))
			{
				_type.getFrom2CustomerAttribute(_weekDay).updateControlText(null, lblFrom2, customer);
			}
			// změna lblTo2
			else if (property.getProperty().equals(ServicePeriod.PROPERTY_DELIVERY_TO2)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_OPEN_TO2)
				|| property.getProperty().equals(ServicePeriod.PROPERTY_VISIT_TO2))
			{
				_type.getTo2CustomerAttribute(_weekDay).updateControlText(null, lblTo2, customer);
			}
		}
	}

	@Override
	public void onActivityStateChanged(final State state)
	{
		// Undoes the subscription made in initListeners, so the ServicePeriod stops notifying this
		// view.
		if (state == State.DESTROY)
		{
			getCustomer().getServicePeriod(_weekDay).removePropertyChangeListener(this);
		}
	}

	/**
	 * Must run before any handler, because every handler reads _customerId, _type and _weekDay.
	 * When editable is false, no listeners are registered: the checkbox is disabled and the time
	 * labels get no click handler.
	 */
	public void updateControls(final Customer customer, final ServicePeriodType type, final WeekDay weekDay,
		final boolean editable)
	{
		_customerId = customer.getId();
		_type = type;
		_weekDay = weekDay;

		// zobrazím data
		ServicePeriod.PROPERTY_WEEK_DAY.updateControlText(lblDayName, _weekDay);
		_type.getEnabledCustomerAttribute(_weekDay).updateControl(null, chbEnabled, customer);
		_type.getFrom1CustomerAttribute(_weekDay).updateControlText(null, lblFrom1, customer);
		_type.getTo1CustomerAttribute(_weekDay).updateControlText(null, lblTo1, customer);
		_type.getFrom2CustomerAttribute(_weekDay).updateControlText(null, lblFrom2, customer);
		_type.getTo2CustomerAttribute(_weekDay).updateControlText(null, lblTo2, customer);

		if (editable)
		{
			initListeners();
		}
		else
		{
			chbEnabled.setEnabled(false);
		}
	}

	/**
	 * Applies the four slots from the dialog one by one; each is stored only if it differs from
	 * the current value.
	 */
	public void onTimeSet(final MultipleTimePickerDialog dialog)
	{
		setTimeValueIfChanged(_type.getFrom1CustomerAttribute(_weekDay), dialog.getFrom1());
		setTimeValueIfChanged(_type.getTo1CustomerAttribute(_weekDay), dialog.getTo1());
		setTimeValueIfChanged(_type.getFrom2CustomerAttribute(_weekDay), dialog.getFrom2());
		setTimeValueIfChanged(_type.getTo2CustomerAttribute(_weekDay), dialog.getTo2());
	}

	private void setTimeValueIfChanged(final CustomerAttribute<EditText, SfaDecimal> customerAttribute,
		final SfaTime value)
	{
		// A null time clears the slot. Otherwise SfaTime.toInt becomes the stored decimal, which
		// is the same int form that getSfaTimeFromCustomerAttribute reads back with intValue.
		SfaDecimal newValue = null;
		if (value == null)
		{
			newValue = null;
		}
		else
		{
			newValue = new SfaDecimal(value.toInt());
		}

		final Customer customer = getCustomer();
		final SfaDecimal oldValue = customerAttribute.getValue(customer);
		// If the old and new values are equal (both null also counts as equal), nothing is
		// written.
		if (!EqualUtils.areEqual(oldValue, newValue))
		{
			// časy se liší - uložím
			customerAttribute.updateValue(customer, newValue);
		}
	}

	/**
	 * Copies this day's enabled flag and four times to every other day returned by
	 * WeekDay.getAllowed. Target attributes marked NOT_EDITABLE keep their values.
	 */
	public void onCopyRequired()
	{
		// provedu kopii dat do ostatních dní
		for (final WeekDay weekDay : WeekDay.getAllowed())
		{
			if (weekDay == _weekDay)
			{
				// zde jsme ;)
				continue;
			}

			copyAttribute(_type.getEnabledCustomerAttribute(weekDay),
				_type.getEnabledCustomerAttribute(_weekDay));
			copyAttribute(_type.getFrom1CustomerAttribute(weekDay),
				_type.getFrom1CustomerAttribute(_weekDay));
			copyAttribute(_type.getTo1CustomerAttribute(weekDay), _type.getTo1CustomerAttribute(_weekDay));
			copyAttribute(_type.getFrom2CustomerAttribute(weekDay),
				_type.getFrom2CustomerAttribute(_weekDay));
			copyAttribute(_type.getTo2CustomerAttribute(weekDay), _type.getTo2CustomerAttribute(_weekDay));
		}
	}

	/**
	 * The first argument is the target day's attribute and the second is the source. Both the read
	 * and the write use the same customer instance, loaded once per call.
	 */
	private <T> void copyAttribute(final CustomerAttribute<?, T> weekDayCustomerAttribute,
		final CustomerAttribute<?, T> attribute)
	{
		if (weekDayCustomerAttribute.getEditMethod() != CustomerAttribute.EditMethod.NOT_EDITABLE)
		{
			final Customer customer = getCustomer();
			weekDayCustomerAttribute.updateValue(customer, attribute.getValue(customer));
		}
	}

	// ///////////////////////////////////////////////////////////////
	// private
	// ///////////////////////////////////////////////////////////////

	private void init()
	{
		final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this LinearLayout and
		// the findViewById calls below find them.
		layoutInflater.inflate(R.layout.service_period_item_view, this, true);

		lblDayName = (TextView)findViewById(R.id.lblDayName);
		chbEnabled = (CheckBox)findViewById(R.id.chbEnabled);
		lblFrom1 = (TextView)findViewById(R.id.lblFrom1);
		lblTo1 = (TextView)findViewById(R.id.lblTo1);
		lblFrom2 = (TextView)findViewById(R.id.lblFrom2);
		lblTo2 = (TextView)findViewById(R.id.lblTo2);
	}

	private void initListeners()
	{
		// inicializace listener
		lblDayName.setOnClickListener(this);
		chbEnabled.setOnCheckedChangeListener(this);
		lblFrom1.setOnClickListener(this);
		lblTo1.setOnClickListener(this);
		lblFrom2.setOnClickListener(this);
		lblTo2.setOnClickListener(this);

		// Registered only for editable rows; it is paired with the removal in
		// onActivityStateChanged on DESTROY.
		getCustomer().getServicePeriod(_weekDay).addPropertyChangeListener(this);
	}
}
