/*
 * Helpers that the statement classes share to render script text: parameter joining, comma
 * escaping, price formatting and code-to-enum lookup.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class Utils {
	/**
	 * Created lazily by whichever formatPrice overload runs first, then reused by both.
	 */
	private static DecimalFormat _priceStatementFormat;
	
	public static String formatPrice(double price) {
		if (_priceStatementFormat == null) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');			 
			// The pattern keeps two to four fraction digits with a dot separator: 12.5 gives 12.50
			// and 1.23456 gives 1.2346.
			_priceStatementFormat = new DecimalFormat("0.00##", symbols);
		}
		return _priceStatementFormat.format(price);
	}
	
	public static String formatPrice(SfaDecimal price) {
		if (_priceStatementFormat == null) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');			 
			_priceStatementFormat = new DecimalFormat("0.00##", symbols);
		}
		return _priceStatementFormat.format(price.doubleValue());
	}
	
	public static String formatText(String text) {
		// Commas get a backslash, so a,b becomes a\,b; the comma is also the separator that
		// getStatementFormat sets between parameters.
		return text.replace(",", "\\,");
	}
	
	public static String getStatement(String name, Object... parameters) {
		// Builds a format with one %s per parameter, then fills the placeholders with the string
		// form of each parameter.
		String statement = getStatementFormat(name, parameters.length);
		statement = String.format(statement, parameters);
		
		return statement;
	}

	public static String getStatementFormat(String statementCode, int numOfParameters) {
		StringBuilderEx format = new StringBuilderEx();
		format.append(statementCode);
		format.append(":");
		for (int i = 0; i < numOfParameters; i++) {
			format.append("%s");
			format.setSeparator(",");
		}
		
		return format.toString();
	}

	public static <T extends IStatemementEnum> T getEnumByCode(Class<T> enumClass, String code)
	{
    	// Searches the enum's constants in order; a code that no constant has throws an
    	// IllegalArgumentException naming the class and the code.
    	for (T constant : enumClass.getEnumConstants()) {
			if (constant.getCode().equals(code))
			{ return constant; }
		}

		throw new IllegalArgumentException(
				String.format("Invalid %s value: %s", enumClass.getName(), code));
    }
}
