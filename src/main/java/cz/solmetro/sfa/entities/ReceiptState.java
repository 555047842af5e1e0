/*
 * Enumerates receipt states, each with a code, a label resource, a color resource and a cancel
 * flag. Whether a state may be offered depends on its own allowed flag and, for states marked
 * EET-only, on the current cash register from the app configuration being of EET type.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.ui.IColorableByResource;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum ReceiptState implements ISfaEnum, IAllowableEnum, IContextNameProvider, INameProvider, IColorableByResource
{
	NOT_SET('-', R.string._none_, false, false, 0, false),
	/**
	 * NEW, READY_TO_PRINT and DISCARDED are EET-only; FINALIZED and REALIZED are the only
	 * cancellable states.
	 */
	NEW('N', R.string.receipt_state_new, true, true, R.color.state_blue01, false),
	READY_TO_PRINT('P', R.string.receipt_state_ready_to_print, true, true, R.color.state_yellow01, false),
	FINALIZED('F', R.string.receipt_state_finalized, true, false, R.color.state_orange01, true),
	REALIZED('R', R.string.receipt_state_realized, true, false, R.color.state_green01, true),
	DISCARDED('D', R.string.receipt_state_discarded, true, true, R.color.state_gray02, false);

	private final char					_value;
	private final int					_resourceId;
	private final boolean				_isAllowed;
	private final boolean				_isForEetOnly;
	private final int					_colorResId;
	private final boolean				_isCancellable;

	ReceiptState(char value, int resourceId, boolean isAllowed, boolean isForEetOnly, int colorResId, boolean isCancellable)
	{
		_value = value;
		_resourceId = resourceId;
		_isAllowed = isAllowed;
		_isForEetOnly = isForEetOnly;
		_colorResId = colorResId;
		_isCancellable = isCancellable;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IContextNameProvider#getName(android.content.Context) */
	@Override
	public String getName(Context context)
	{
		return context.getString(_resourceId);
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.ISfaEnum#getValue() */
	@Override
	public char getValue()
	{
		return _value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IAllowableEnum#isAllowed() */
	@Override
	public boolean isAllowed()
	{
		// The register is read from the configuration on each call, so the result follows
		// whichever register is current.
		CashRegister cashRegister = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
		// Because of short-circuiting, isEetType is called only for allowed EET-only states.
		// Example: NOT_SET gives false, FINALIZED gives true, and NEW gives true only when the
		// current register is of EET type.
		return _isAllowed && (!_isForEetOnly || (cashRegister.isEetType()));
	}

	@Override
	public int getResourceColor()
	{
		return _colorResId;
	}

	public boolean isCancellable()
	{
		return _isCancellable;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.INameProvider#getName() */
	@Override
	public String getName()
	{
		return getName(SfaApp.getContext());
	}
}
