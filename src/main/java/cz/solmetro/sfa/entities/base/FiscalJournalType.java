/*
 * Lists the fiscal journal types, each pairing a one-character code returned by getValue with a
 * string resource that getName resolves through the given Android Context into a display name.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum FiscalJournalType implements ISfaEnum, IContextNameProvider {
	NOT_SET('-', R.string._none_),
	DAILY('D', R.string.fiscal_journal_type_daily),
	FULL('F', R.string.fiscal_journal_type_full);
		
	private char _value;
	private int _resourceId;
	
	private FiscalJournalType(char value, int resourceId) {
		_value = value;
		_resourceId = resourceId;
	}
	@Override
	public char getValue() {
		return _value;
	}

	@Override
	public String getName(Context context) {
		return context.getString(_resourceId);
	}
	
}
