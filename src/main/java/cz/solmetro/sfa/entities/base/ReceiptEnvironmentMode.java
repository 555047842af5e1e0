/*
 * Lists the receipt environment modes, each with a one-character code returned by getValue and a
 * string resource used for its display name.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum ReceiptEnvironmentMode implements ISfaEnum, IContextNameProvider, INameProvider
{
	NOT_SET('-', R.string._none_),
	TEST('T', R.string.receipt_environment_mode_test),
	PRODUCTION('P', R.string.receipt_environment_mode_production);

	private char _value;
	private int _resourceId;

	private ReceiptEnvironmentMode(char value, int resourceId)
	{
		this._value = value;
		this._resourceId = resourceId;
	}

	@Override
	public char getValue()
	{
		return this._value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}

	@Override
	public String getName(Context context)
	{
		return context.getString(this._resourceId);
	}

	/**
	 * Resolves the name through the application Context from SfaApp, for callers that have no
	 * Context of their own.
	 */
	@Override
	public String getName()
	{
		return getName(SfaApp.getContext());
	}
}
