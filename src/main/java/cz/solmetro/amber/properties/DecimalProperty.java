package cz.solmetro.amber.properties;

import android.widget.EditText;

import cz.solmetro.amber.eval.VisibilityEval;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.formatters.NumberFormatter;
import cz.solmetro.amber.utils.TextUtils;

public class DecimalProperty extends EntityProperty<EditText, Double>
{
	/**
	 * Shared by every constructor that takes neither a formatter nor a precision.
	 */
	private static final NumberFormatter<Double> DEFAULT_FORMATTER = new NumberFormatter<>("0.##");

	public DecimalProperty()
	{
		super(DEFAULT_FORMATTER);
	}

	public DecimalProperty(String caption)
	{
		super(caption, DEFAULT_FORMATTER);
	}

	public DecimalProperty(int captionResId)
	{
		super(captionResId, DEFAULT_FORMATTER);
	}

	public DecimalProperty(VisibilityEval eval)
	{
		super(DEFAULT_FORMATTER, eval);
	}

	public DecimalProperty(String caption, VisibilityEval eval)
	{
		super(caption, DEFAULT_FORMATTER, eval);
	}

	public DecimalProperty(int captionResId, VisibilityEval eval)
	{
		super(captionResId, DEFAULT_FORMATTER, eval);
	}

	public DecimalProperty(IFormatter<Double> formatter)
	{
		super(formatter);
	}

	public DecimalProperty(String caption, int precision)
	{
		super(caption, createFormatter(precision));
	}

	public DecimalProperty(int captionResId, int precision)
	{
		super(captionResId, createFormatter(precision));
	}

	public DecimalProperty(String caption, IFormatter<Double> formatter)
	{
		super(caption, formatter);
	}

	public DecimalProperty(int captionResId, IFormatter<Double> formatter)
	{
		super(captionResId, formatter);
	}

	@Override
	public void updateControl(EditText view, Double value)
	{
		// Calls the formatter directly instead of going through formatValue, so a formatter must
		// be set. The text is formatted with the view's own context.
		String formatted = getFormatter().format(view.getContext(), value);

		view.setText(formatted);
	}

	/**
	 * Builds a new formatter on each call; only the default formatter is shared.
	 */
	private static NumberFormatter<Double> createFormatter(int precision)
	{
		// The pattern is 0. followed by one # per digit, so precision 3 gives 0.###.
		String pattern = "0." + TextUtils.repeatString('#', precision);

		return new NumberFormatter<>(pattern);
	}
}
