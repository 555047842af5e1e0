/*
 * Binds text to an EditText and, each time a value is pushed into the control, also applies an
 * optional maximum length and input type. The constructors combine an optional name or id with
 * either the shared default StringFormatter or a supplied formatter. They can add a visibility
 * rule, one validator or a list of validators, and the two limits. Any limit that is not passed
 * stays null. A null limit leaves the control's existing filters or input type untouched.
 */
package cz.solmetro.amber.properties;

import android.text.InputFilter;
import android.widget.EditText;

import cz.solmetro.amber.eval.VisibilityEval;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.formatters.StringFormatter;
import cz.solmetro.amber.utils.IValidator;

import java.util.List;

public class StringProperty extends EntityProperty<EditText, CharSequence> {
	private static final StringFormatter DEFAULT_FORMATTER = new StringFormatter();
	/**
	 * Null means no length filter is installed; otherwise the value becomes the character limit of
	 * InputFilter.LengthFilter.
	 */
	private Integer _maxLenght;
	/**
	 * Null means updateControl leaves the input type alone; otherwise the value goes to
	 * EditText.setInputType, so it takes Android InputType flags.
	 */
	private Integer _inputType;

	public StringProperty() {
		super(DEFAULT_FORMATTER);
	}

	public StringProperty(String name) {
		super(name, DEFAULT_FORMATTER);
	}

	public StringProperty(int id) {
		super(id, DEFAULT_FORMATTER);
	}

	/**
	 * The Integer arguments may be null, which acts the same as the constructors that omit them.
	 */
	public StringProperty(String name, Integer maxLenght) {
		super(name, DEFAULT_FORMATTER);
		_maxLenght = maxLenght;
	}

	public StringProperty(int id, Integer maxLenght) {
		super(id, DEFAULT_FORMATTER);
		_maxLenght = maxLenght;
	}

	public StringProperty(String name, Integer maxLenght, Integer inputType) {
		super(name, DEFAULT_FORMATTER);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	public StringProperty(int id, Integer maxLenght, Integer inputType) {
		super(id, DEFAULT_FORMATTER);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}
	
	/**
	 * This is the only overload that pairs a VisibilityEval with the default formatter; the input
	 * type stays null here.
	 */
	public StringProperty(int id, VisibilityEval visibility, Integer maxLenght) {
		super(id, DEFAULT_FORMATTER, visibility);
		_maxLenght = maxLenght;
	}

	public StringProperty(String name, IValidator<EditText> validator) {
		super(name, DEFAULT_FORMATTER, validator);
	}
	
	public StringProperty(int id, IValidator<EditText> validator) {
		super(id, DEFAULT_FORMATTER, validator);
	}

	public StringProperty(String name, List<IValidator<EditText>> validators) {
		super(name, DEFAULT_FORMATTER, validators);
	}
	
	public StringProperty(int id, List<IValidator<EditText>> validators) {
		super(id, DEFAULT_FORMATTER, validators);
	}

	public StringProperty(String name, Integer maxLenght, Integer inputType, IValidator<EditText> validator) {
		super(name, DEFAULT_FORMATTER, validator);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	public StringProperty(int id, Integer maxLenght, Integer inputType, IValidator<EditText> validator) {
		super(id, DEFAULT_FORMATTER, validator);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	public StringProperty(String name, Integer maxLenght, Integer inputType, List<IValidator<EditText>> validators) {
		super(name, DEFAULT_FORMATTER, validators);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	public StringProperty(int id, Integer maxLenght, Integer inputType, List<IValidator<EditText>> validators) {
		super(id, DEFAULT_FORMATTER, validators);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}
	
	/**
	 * This is the most general overload: every setting is supplied, including the formatter, so
	 * nothing falls back to the default StringFormatter.
	 */
	public StringProperty(int id, Integer maxLenght, Integer inputType, IFormatter<CharSequence> formatter, VisibilityEval visibility, List<IValidator<EditText>> validators) {
		super(id, formatter, visibility, validators);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	public StringProperty(IFormatter<CharSequence> formatter) {
		super(formatter);
	}

	public StringProperty(String name, IFormatter<CharSequence> formatter) {
		super(name, formatter);
	}
	
	public StringProperty(int id, IFormatter<CharSequence> formatter) {
		super(id, formatter);
	}

	public StringProperty(String name, IFormatter<CharSequence> formatter, Integer maxLenght) {
		super(name, formatter);
		_maxLenght = maxLenght;
	}
	
	public StringProperty(int id, IFormatter<CharSequence> formatter, Integer maxLenght) {
		super(id, formatter);
		_maxLenght = maxLenght;
	}

	public StringProperty(String name, IFormatter<CharSequence> formatter, Integer maxLenght, Integer inputType) {
		super(name, formatter);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}
	
	public StringProperty(int id, IFormatter<CharSequence> formatter, Integer maxLenght, Integer inputType) {
		super(id, formatter);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	public StringProperty(String name, IFormatter<CharSequence> formatter, Integer maxLenght, Integer inputType, IValidator<EditText> validator) {
		super(name, formatter, validator);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}
	
	public StringProperty(int id, IFormatter<CharSequence> formatter, Integer maxLenght, Integer inputType, IValidator<EditText> validator) {
		super(id, formatter, validator);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}
	
	public StringProperty(String name, IFormatter<CharSequence> formatter, Integer maxLenght, Integer inputType, List<IValidator<EditText>> validators) {
		super(name, formatter, validators);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}
	
	public StringProperty(int id, IFormatter<CharSequence> formatter, Integer maxLenght, Integer inputType, List<IValidator<EditText>> validators) {
		super(id, formatter, validators);
		_maxLenght = maxLenght;
		_inputType = inputType;
	}

	/**
	 * Returns the configured limit, possibly null; applyMaxLenght reads it through this getter.
	 */
	public Integer getMaxLenght() {
		return _maxLenght;
	}

	@Override
	public void updateControl(EditText control, CharSequence value) {
		// The length filter is installed only after setText, so the first value set is not limited
		// by this property's filter. On later calls the filter from the previous call is already
		// in place.
		control.setText(value);
		applyMaxLenght(control);		
		// The input type is applied again on every update, so a null setting leaves whatever input
		// type the control already had.
		if (_inputType != null) {
			control.setInputType(_inputType);
		}
	}

	private void applyMaxLenght(EditText control) {
		Integer maxLenght = getMaxLenght();
		if (maxLenght != null) {
			// The new array replaces the control's filters instead of adding to them, so any other
			// InputFilter on the EditText is dropped. A limit of 10 caps further input at 10
			// characters.
			control.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLenght) });
		}
	}
}
