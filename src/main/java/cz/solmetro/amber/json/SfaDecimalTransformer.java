/*
 * Writes an SfaDecimal into flexjson output as a quoted JSON string of its toString text, not as a
 * JSON number.
 */
package cz.solmetro.amber.json;

import cz.solmetro.amber.entities.SfaDecimal;

import flexjson.transformer.AbstractTransformer;

public class SfaDecimalTransformer extends AbstractTransformer {
	@Override
	public void transform(Object object) {
		getContext().writeQuoted(((SfaDecimal)object).toString());
	}
}
