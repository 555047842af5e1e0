/*
 * Holds a user's raw text for the action price check and the discount rate check of a promo action
 * SKU, together with a chosen status. The Builder gathers the values, and validate parses both
 * strings and records whether both succeeded. Only after a successful validate may the getters be
 * called; before that, every getter throws. Parsing accepts a comma as the decimal separator and
 * treats missing text as a valid empty value.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;

public class PromoActionInstanceSkuUserData
{
	private final PromoActionStatus _status;
	private final String _actionPriceCheckText;
	private final String _discountRateCheckText;
	
	/**
	 * Parsed results written by validate; each is set when its own text parses, even if the other
	 * field fails.
	 */
	private SfaDecimal _actionPriceCheck;
	private SfaDecimal _discountRateCheck;
	private boolean _isValid = false;
	
	public PromoActionInstanceSkuUserData(PromoActionStatus status, String actionPriceCheckText, String discountRateCheckText)
	{
		this._status = status;
		this._actionPriceCheckText = actionPriceCheckText;
		this._discountRateCheckText = discountRateCheckText;
	}
	
	public PromoActionStatus getStatus()
	{
		// Even the status, which needs no parsing, is withheld until validation has passed.
		checkValidity();
		return _status;
	}
	
	public SfaDecimal getActionPriceCheck()
	{
		checkValidity();
		return _actionPriceCheck;
	}
	
	public SfaDecimal getDiscountRateCheck()
	{
		checkValidity();
		return _discountRateCheck;
	}
	
	public ResultCollection validate(Context context)
	{
		ResultCollection results = new ResultCollection();
		
		results.add(validateActionPrice(context));
		results.add(validateDiscountRate(context));
		
		// A later call that fails resets the flag, so the getters start throwing again.
		_isValid = results.isSuccess();
		
		return results;
	}
	
	private Result validateActionPrice(Context context)
	{
		EditTextDoubleChecker checker = new EditTextDoubleChecker(_actionPriceCheckText, true);
		if (checker.isValid())
		{
			_actionPriceCheck = checker.getValue();
			return null;
		}
		else
		{
			// The message names the field through the caption of the matching base property, so
			// the error text uses the same label as the form.
			String message = context.getString(R.string.number_format_field_error, PromoActionInstanceSkuBase.Properties.ACTION_PRICE_CHECK.getCaptionText(context));
			return new Result(Result.ResultType.ERROR, message);
		}
	}
	
	private Result validateDiscountRate(Context context)
	{
		EditTextDoubleChecker checker = new EditTextDoubleChecker(_discountRateCheckText, true);
		if (checker.isValid())
		{
			_discountRateCheck = checker.getValue();
			return null;
		}
		else
		{
			String message = context.getString(R.string.number_format_field_error, PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE_CHECK.getCaptionText(context));
			return new Result(Result.ResultType.ERROR, message);
		}
	}
	
	private void checkValidity()
	{
		if (_isValid == false)
			throw new RuntimeException("Data is not valid");
	}
	
	private static class EditTextDoubleChecker
	{
		private SfaDecimal _value;
		private boolean _isValid;
		
		/**
		 * Both callers pass allowEmpty true, so null or empty text counts as valid and yields a
		 * null value; text rejected by SfaDecimal with NumberFormatException is invalid.
		 */
		public EditTextDoubleChecker(String value, boolean allowEmpty)
		{
			if (value == null)
			{
				_value = null;
				_isValid = allowEmpty;
				return;
			}
			
			// Accepts a comma as the decimal separator: "12,5" becomes "12.5" before parsing.
			value = value.replace(',', '.');
			
			if (value.equals(""))
			{
				_value = null;
				_isValid = allowEmpty;
				return;
			}
			
			try
			{
				_value = new SfaDecimal(value);
				_isValid = true;
			}
			catch (NumberFormatException e)
			{
				_value = null;
				_isValid = false;
			}
		}
		
		public boolean isValid()
		{
			return _isValid;
		}
		
		public SfaDecimal getValue()
		{
			return _value;
		}
	}
	
	/**
	 * Fields that are never set stay null, and validate accepts null as empty input.
	 */
	public static class Builder
	{
		private PromoActionStatus _status;
		private String _actionPriceCheck;
		private String _discountRateCheck;
		
		public Builder setStatus(PromoActionStatus status)
		{
			this._status = status;
			return this;
		}
		
		public Builder setActionPriceCheck(String value)
		{
			this._actionPriceCheck = value;
			return this;
		}
		
		public Builder setDiscountRateCheck(String value)
		{
			this._discountRateCheck = value;
			return this;
		}
		
		public PromoActionInstanceSkuUserData build()
		{
			return new PromoActionInstanceSkuUserData(_status, _actionPriceCheck, _discountRateCheck);
		}
	}
}
