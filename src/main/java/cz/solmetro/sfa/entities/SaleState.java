/*
 * Lists the states of a sale's life. Each state has a one-character stored code, a label resource,
 * a color resource and two flags that together decide whether the state is offered. isAllowed
 * combines the fixed allowed flag with the current cash register: a state marked EET-only counts
 * as allowed only when that register is of EET type. Labels come either from a Context the caller
 * passes or, in the no-argument getName, from the context held in SfaPreferences.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.ui.IColorableByResource;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum SaleState implements ISfaEnum, IAllowableEnum, IContextNameProvider, INameProvider, IColorableByResource
	{
	/**
	 * NOT_SET has color 0, meaning no color resource. NOT_SET and FAILED are the only states never
	 * allowed.
	 */
	NOT_SET('-',R.string._none_, false/*allowed*/, false/*for EET only*/, 0/*no color */),
	NEW('N',R.string.sale_state_new, true/*allowed*/, false/*for EET only*/, R.color.state_blue01),
	CONFIRMED('C', R.string.sale_state_confirmed, true/*allowed*/, true/*for EET only*/, R.color.state_cyan04),
	READY_TO_PRINT('P', R.string.sale_state_ready_to_print, true/*allowed*/, true/*for EET only*/, R.color.state_yellow01),
	FINALIZED('F', R.string.sale_state_finalized, true/*allowed*/, false/*for EET only*/, R.color.state_orange01),
	REALIZED('R', R.string.sale_state_realized, true/*allowed*/, false/*for EET only*/, R.color.state_green01),
	CANCELED('X', R.string.sale_state_canceled, true/*allowed*/, false/*for EET only*/, R.color.state_brown02),
	DISCARDED('D',R.string.sale_state_discarded, true/*allowed*/, false/*for EET only*/, R.color.state_gray02),
	FAILED('E',R.string.sale_state_failed, false/*allowed*/, true/*for EET only*/, R.color.state_red01),
	CANCELATION_REQUESTED('S',R.string.sale_state_cancelation_requested, true/*allowed*/, true/*for EET only*/, R.color.state_cyan04),
	READY_TO_PRINT_CANCELATION('L',R.string.sale_state_ready_to_print_cancelation, true/*allowed*/, true/*for EET only*/, R.color.state_yellow01),
	CANCELATION_FINALIZED('Z',R.string.sale_state_cancelation_finalized, true/*allowed*/, true/*for EET only*/, R.color.state_orange01);
	
	private final char _value;
	private final int _resourceId;
	private final boolean _isAllowed;
	private final boolean _isForEetOnly;
	private final int _colorResId;
	
	private SaleState(char value, int resourceId, boolean allowed, boolean forEetOnly, int colorResId)
		{
		_value = value;
		_resourceId = resourceId;
		
		_isAllowed = allowed;
		_isForEetOnly = forEetOnly;
		_colorResId = colorResId;
		}

	@Override
	public String getName(Context context)
		{
		return context.getString(_resourceId);
		}
	
	@Override
	public char getValue()
		{
		return _value;
		}
	
	public int getResourceId()
		{
		return _resourceId;
		}
	
	@Override
	public boolean isAllowed()
		{
		// The current register is fetched on every call, so the answer follows whichever register
		// is current at that moment.
		CashRegister cashRegister = ((SfaApp)SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
		
		// Example: NEW is allowed with any register, while READY_TO_PRINT needs an EET register.
		// Because of short-circuit evaluation, cashRegister is dereferenced only for states that
		// are both allowed and EET-only.
		return _isAllowed && 
			(!_isForEetOnly || cashRegister.isEetType());
		}
	
	@Override
	public int getResourceColor()
		{
		return _colorResId;
		}
	
	/**
	 * Reads the label through the static context in SfaPreferences rather than a Context from the
	 * caller, so it depends on that field holding a context.
	 */
	@Override
	public String getName()
		{
		return SfaPreferences.context.getString(getResourceId());
		}
	}
