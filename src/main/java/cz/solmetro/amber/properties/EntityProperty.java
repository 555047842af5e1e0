/*
 * Base class for binding one entity value to Android views. It holds a caption given as text or as
 * a resource id, a formatter, an optional visibility rule and validators. Captions are resolved
 * against a Context, preferring the resource id, and passed through a format string. Values go
 * through the formatter into text views, or into a typed control through the subclass's
 * updateControl. The ViewGroup overload splits a labeled container into caption and value controls
 * and applies visibility. Validation runs the stored validators plus any from getExtraValidators.
 */
package cz.solmetro.amber.properties;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.eval.VisibilityEval;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.ui.LabeledControlWrapper;
import cz.solmetro.amber.utils.ArrayUtils;
import cz.solmetro.amber.utils.IValidator;
import cz.solmetro.amber.utils.IValueValidator;
import cz.solmetro.amber.utils.ResultCollection;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityProperty<VIEW extends View, VALUE> implements IEntityProperty<VIEW, VALUE>
{
	/**
	 * Boxed so that null means no resource id was given; when it is set, it takes precedence over
	 * _captionText.
	 */
	private Integer _captionResId;
	private String _captionText;
	private IFormatter<VALUE> _formatter;
	/**
	 * Null means there is no rule; getVisibility then returns null and views keep their current
	 * visibility.
	 */
	private VisibilityEval _visibility;
	/**
	 * Stays null until a validator is added. The list constructors keep the caller's list
	 * reference, not a copy.
	 */
	private List<IValidator<VIEW>> _validators;

	public EntityProperty(IFormatter<VALUE> formatter)
	{
		_formatter = formatter;
	}

	public EntityProperty(String caption, IFormatter<VALUE> formatter)
	{
		// Caption constructors delegate first and then set one caption kind; the other kind stays
		// null.
		this(formatter);
		_captionText = caption;
	}

	public EntityProperty(int captionResId, IFormatter<VALUE> formatter)
	{
		this(formatter);
		_captionResId = captionResId;
	}

	public EntityProperty(IFormatter<VALUE> formatter, VisibilityEval visibility)
	{
		_formatter = formatter;
		_visibility = visibility;
	}

	public EntityProperty(String caption, IFormatter<VALUE> formatter, VisibilityEval visibility)
	{
		this(formatter, visibility);
		_captionText = caption;
	}

	public EntityProperty(int captionResId, IFormatter<VALUE> formatter, VisibilityEval visibility)
	{
		this(formatter, visibility);
		_captionResId = captionResId;
	}

	public EntityProperty(IFormatter<VALUE> formatter, IValidator<VIEW> validator)
	{
		this(formatter);
		addValidator(validator);
	}

	public EntityProperty(String caption, IFormatter<VALUE> formatter, IValidator<VIEW> validator)
	{
		this(caption, formatter);
		addValidator(validator);
	}

	public EntityProperty(int captionResId, IFormatter<VALUE> formatter, IValidator<VIEW> validator)
	{
		this(captionResId, formatter);
		addValidator(validator);
	}

	public EntityProperty(String caption, IFormatter<VALUE> formatter, List<IValidator<VIEW>> validators)
	{
		this(caption, formatter);
		_validators = validators;
	}

	public EntityProperty(int captionResId, IFormatter<VALUE> formatter, List<IValidator<VIEW>> validators)
	{
		this(captionResId, formatter);
		_validators = validators;
	}

	public EntityProperty(int captionResId, IFormatter<VALUE> formatter, VisibilityEval visibility,
			List<IValidator<VIEW>> validators)
	{
		this(captionResId, formatter, visibility);
		_validators = validators;
	}

	public String getCaptionText()
	{
		return _captionText;
	}

	public Integer getCaptionResId()
	{
		return _captionResId;
	}

	@Override
	public String getCaptionText(Context context)
	{
		// Without a Context the resource id cannot be resolved, so this falls back to
		// _captionText, which may be null.
		if (_captionResId != null && context != null)
		{
			return context.getString(_captionResId);
		}
		return _captionText;
	}

	public String getCaptionTextFormatted(Context context)
	{
		// Uses the application-wide caption format from SfaPreferences.
		return getCaptionTextFormatted(context, SfaPreferences.captionFormat);
	}

	public String getCaptionTextFormatted(Context context, String captionFormat)
	{
		// A null format yields the bare caption. With a format of %s: and the caption Name, the
		// result is Name:. A null caption is printed as the text null by String.format.
		if (captionFormat == null)
		{
			captionFormat = "%s";
		}
		return String.format(captionFormat, getCaptionText(context));
	}

	@Override
	public IFormatter<VALUE> getFormatter()
	{
		return _formatter;
	}

	public void setFormatter(IFormatter<VALUE> formatter)
	{
		_formatter = formatter;
	}

	@Override
	public Integer getVisibility()
	{
		// Returns a View visibility constant from the rule, or null when there is no rule.
		if (_visibility == null)
		{
			return null;
		}
		return _visibility.evaluate();
	}

	@Override
	public String formatValue(Context context, VALUE value)
	{
		// Without a formatter, falls back to toString and turns null into an empty string; the
		// warning is logged on every call.
		if (_formatter == null)
		{
			Log.w("EntityProperty", "Formatter is not set");
			return value == null ? "" : value.toString();
		}

		return _formatter.format(context, value);
	}

	@Override
	public void updateControlText(TextView valueControl, VALUE value)
	{
		this.updateControlText(null, valueControl, value);
	}

	@Override
	public void updateControlText(TextView captionControl, TextView valueControl, VALUE value)
	{
		// The caption is set separately only when it is a different control. When both are the
		// same view, the caption is prefixed to the value text below.
		if (captionControl != null && !captionControl.equals(valueControl))
		{
			updateCaptionControl(captionControl);
		}

		if (valueControl != null)
		{
			String formatted = formatValue(valueControl.getContext(), value);

			// With a shared view, caption Weight, formatted value 3.5 and format %s, the view
			// shows Weight 3.5.
			valueControl.setText(
					valueControl.equals(captionControl) ? getCaptionTextFormatted(valueControl.getContext()) + " " + formatted : formatted);
		}
	}

	@Override
	public void updateControlText(ViewGroup view, VALUE value)
	{
		Integer visibility = getVisibility();

		// GONE hides the container and skips filling it. Any other visibility value is applied
		// after the text has been filled.
		if (visibility != null && visibility == View.GONE)
		{
			view.setVisibility(visibility);
		}
		else
		{
			LabeledControlWrapper controlWrapper = new LabeledControlWrapper<>(view);

			// The value control must be a TextView for this cast to succeed.
			this.updateControlText(controlWrapper.getCaptionControl(), (TextView) controlWrapper.getValueControl(), value);

			if (visibility != null)
			{
				view.setVisibility(visibility);
			}
		}
	}

	@Override
	public void updateControl(TextView captionControl, VIEW control, VALUE value)
	{
		// The caption is updated even when the control is null; updateCaptionControl ignores a
		// null caption view.
		updateCaptionControl(captionControl);

		if (control != null)
		{
			this.updateControl(control, value);
		}
	}

	/**
	 * Subclasses override this to add validators; the base returns none.
	 */
	protected List<IValidator<VIEW>> getExtraValidators()
	{
		return null;
	}

	@Override
	public ResultCollection validateControl(VIEW control)
	{
		ResultCollection resultCollection = new ResultCollection();

		// Each validator receives the control and its caption, or a null caption when the control
		// is null. All results are collected, not only the first failure.
		for (IValidator<VIEW> validator : getAllValidators())
		{
			resultCollection.add(validator
										 .validate(control, control != null ? getCaptionText(control.getContext()) : null));
		}

		return resultCollection;
	}

	@Override
	public ResultCollection validateControlValue(Object value, Context context)
	{
		ResultCollection resultCollection = new ResultCollection();

		for (IValidator<VIEW> validator : getAllValidators())
		{
			// Only validators that also implement IValueValidator can check a bare value; the
			// others are skipped here.
			if (validator instanceof IValueValidator)
			{
				resultCollection
						.add(((IValueValidator) validator).validateValue(value, context != null ? getCaptionText(context) : null, context));
			}
		}

		return resultCollection;
	}

	private List<IValidator<VIEW>> getAllValidators()
	{
		// Stored validators come before the extra ones. The list is built new on each call, so the
		// stored list is not modified.
		List<IValidator<VIEW>> validators = new ArrayList<>();

		ArrayUtils.addAll(validators, _validators, false);
		ArrayUtils.addAll(validators, this.getExtraValidators(), false);

		return validators;
	}

	private void addValidator(IValidator<VIEW> validator)
	{
		// A null validator is ignored; the list stays null if nothing has been added.
		if (validator == null)
		{
			return;
		}

		if (this._validators == null)
		{
			this._validators = new ArrayList<>();
		}

		this._validators.add(validator);
	}

	public void updateCaptionControl(TextView captionControl)
	{
		updateCaptionControl(captionControl, SfaPreferences.captionFormat);
	}

	public void updateCaptionControl(TextView captionControl, String captionFormat)
	{
		if (captionControl != null)
		{
			captionControl.setText(getCaptionTextFormatted(captionControl.getContext(), captionFormat));
		}
	}
}
