/*
 * Writes a UUID property as an inline JSON name and value pair, renaming the property so that Uid
 * becomes Id in the emitted name.
 */
package cz.solmetro.amber.json;

import flexjson.TypeContext;
import flexjson.transformer.AbstractTransformer;

import java.util.Locale;
import java.util.UUID;

public class UUIDTransformer extends AbstractTransformer {	
	@Override
	public void transform(Object object) {
		TypeContext typeContext = getContext().peekTypeContext();
		
		// Because the transformer is inline it writes the separator itself: a comma goes before
		// every property except the first in the object.
		if (!typeContext.isFirst()) {
			getContext().writeComma();
		}
		
		typeContext.setFirst(false);
		
		// Example: orderUid becomes orderId, and a bare uid or UID, which the replace leaves as
		// is, falls to the check below and becomes Id.
		String name = typeContext.getPropertyName().replace("Uid", "Id");
		if (name.toLowerCase(Locale.US).equals("uid")) {
			name = "Id";
		}

		getContext().writeName(name);
		getContext().writeQuoted(((UUID)object).toString());
	}
	
	@Override
	public Boolean isInline() {
		return true;
	}
}
