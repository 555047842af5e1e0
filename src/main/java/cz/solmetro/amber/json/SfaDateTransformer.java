/*
 * Serializes an SfaDate for flexjson by writing its toString text as a quoted JSON string value.
 */
package cz.solmetro.amber.json;

import cz.solmetro.amber.entities.SfaDate;

import flexjson.transformer.AbstractTransformer;

public class SfaDateTransformer extends AbstractTransformer {
	@Override
	public void transform(Object object) {
		getContext().writeQuoted(((SfaDate)object).toString());
	}
}
