/*
 * Describes a fixed set of variables, each a constant that holds its code and knows which
 * VariableOutputFormat subtype to build from output. parseOutput(String) splits the raw output
 * string on semicolons and hands the pieces to the constant's own parseOutput(String[]), which
 * passes itself and the values to the matching FC constructor. getByCode finds a constant by its
 * code through reflection over the public fields.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import android.util.Log;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC1;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC2;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC5;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC7;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC8;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC9;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC10;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC11;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC15;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC24;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat.FC28;

import java.lang.reflect.Field;

public abstract class Variable<T extends VariableOutputFormat> {

	private final String _code;

	/**
	 * Private, so the only subclasses are the anonymous ones declared below, and the constants
	 * form a closed set.
	 */
	private Variable(String code) {
		_code = code;
	}

	public String getCode() { return _code; }

	public abstract T parseOutput(String[] output);

	public T parseOutput(String output) {
		try {
			// split drops empty trailing fields, so "1;2;;" yields two values.
			String[] values = output.split(";");
			return parseOutput(values);
		}
		catch (Exception ex)
		{
			// Any failure, including null output or an exception from the FC constructor, is
			// logged together with the raw output and rethrown wrapped in a RuntimeException.
			LogMessage.logException("Printing", "Variable.parseOutput - " + output, ex);
			throw new RuntimeException(ex);
		}
	}

	public static Variable<?> getByCode(String code)
	{
		// getFields returns the public fields, here the static constants, which get(null) reads; a
		// field that cannot be read or cast is logged and skipped.
		for (Field field : Variable.class.getFields()) {
			try {
				@SuppressWarnings("unchecked")
				Variable<VariableOutputFormat> attr = (Variable<VariableOutputFormat>)field.get(null);
				// Matching uses String.equals, so "e11" does not find E11.
				if (attr.getCode().equals(code))
				{ return attr; }
			} catch (Exception ex) {
				Log.e("CustomerAttribute", "Cannot get attribute " + field.getName());
			}
		}

		// Reached when no constant has the code, for example "999"; callers get null, not an
		// exception.
		return null;
	}

	/**
	 * Each constant pairs a code with one output format: V131 to V135 share FC2, and the rest each
	 * use their own format.
	 */
	public static final Variable<FC1> V011 = new Variable<FC1>("011") {
		@Override
		public FC1 parseOutput(String[] values) {
			return new FC1(this, values);
		}
	};
	public static final Variable<FC2> V131 = new Variable<FC2>("131") {
		@Override
		public FC2 parseOutput(String[] values) {
			return new FC2(this, values);
		}
	};
	public static final Variable<FC2> V132 = new Variable<FC2>("132") {
		@Override
		public FC2 parseOutput(String[] values) {
			return new FC2(this, values);
		}
	};
	public static final Variable<FC2> V133 = new Variable<FC2>("133") {
		@Override
		public FC2 parseOutput(String[] values) {
			return new FC2(this, values);
		}
	};
	public static final Variable<FC2> V134 = new Variable<FC2>("134") {
		@Override
		public FC2 parseOutput(String[] values) {
			return new FC2(this, values);
		}
	};
	public static final Variable<FC2> V135 = new Variable<FC2>("135") {
		@Override
		public FC2 parseOutput(String[] values) {
			return new FC2(this, values);
		}
	};
	public static final Variable<FC5> V1B2 = new Variable<FC5>("1B2") {
		@Override
		public FC5 parseOutput(String[] values) {
			return new FC5(this, values);
		}
	};
	public static final Variable<FC15> V1D2 = new Variable<FC15>("1D2") {
		@Override
		public FC15 parseOutput(String[] values) {
			return new FC15(this, values);
		}
	};
	public static final Variable<FC7> E11 = new Variable<FC7>("E11") {
		@Override
		public FC7 parseOutput(String[] values) {
			return new FC7(this, values);
		}
	};
	public static final Variable<FC8> E21 = new Variable<FC8>("E21") {
		@Override
		public FC8 parseOutput(String[] values) {
			return new FC8(this, values);
		}
	};
	public static final Variable<FC9> E31 = new Variable<FC9>("E31") {
		@Override
		public FC9 parseOutput(String[] values) {
			return new FC9(this, values);
		}
	};
	public static final Variable<FC10> E51 = new Variable<FC10>("E51") {
		@Override
		public FC10 parseOutput(String[] values) {
			return new FC10(this, values);
		}
	};
	public static final Variable<FC24> E81 = new Variable<FC24>("E81") {
		@Override
		public FC24 parseOutput(String[] values) {
			return new FC24(this, values);
		}
	};
	public static final Variable<FC11> F11 = new Variable<FC11>("F11") {
		@Override
		public FC11 parseOutput(String[] values) {
			return new FC11(this, values);
		}
	};
	public static final Variable<FC28> F71 = new Variable<FC28>("F71") {
		@Override
		public FC28 parseOutput(String[] values) {
			return new FC28(this, values);
		}
	};
}
