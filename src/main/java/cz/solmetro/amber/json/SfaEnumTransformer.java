/*
 * Writes an ISfaEnum to flexjson output as a quoted one-character JSON string built from its char
 * value.
 */
package cz.solmetro.amber.json;

import cz.solmetro.amber.entities.ISfaEnum;

import flexjson.transformer.AbstractTransformer;

public class SfaEnumTransformer extends AbstractTransformer {
	@Override
	public void transform(Object object) {
		getContext().writeQuoted(Character.toString(((ISfaEnum)object).getValue()));
	}
}
