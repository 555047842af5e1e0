/*
 * A two-valued enum that stores each state as a single character and shows it through a string
 * resource. It converts to and from Boolean, with null mapping to null, and parses text given
 * either as the character or as the constant name. Both constants are marked allowed, so
 * getAllowed returns Yes and No.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;

import java.util.ArrayList;
import java.util.List;

public enum YesNoState
implements ISfaEnum, IContextNameProvider
{
	Yes('Y', R.string.yes, true),
	No('N', R.string.no, true);

	private char _value;
	private int _resourceId;
	private boolean _allowed;

	private YesNoState(char value, int resourceId, boolean allowed)
	{
		this._value = value;
		this._resourceId = resourceId;
		this._allowed = allowed;
	}

	@Override
	public char getValue()
	{
		return _value;
	}
	public int getResourceId() {
		return _resourceId;
	}
	public boolean isAllowed() {
		return _allowed;
	}

	public Boolean getBooleanValue()
	{
		// With only Yes and No defined, one of the first two branches always returns.
		if (this.equals(YesNoState.Yes)) {
			return true;
		} else if (this.equals(YesNoState.No)) {
			return false;
		}
		return null;
	}

	public static YesNoState toEnum(Boolean value)
	{
		if(value == null){
			return null;
		}
		return value ? Yes : No;
	}

	/**
	 * The id is the character's code, so Yes gives 89 and No gives 78.
	 */
	public Integer getId()
	{
		return (int)getValue();
	}
	public String getEntityName(Context context)
	{
		return context.getString(getResourceId());
	}
    /**
     * Accepts "Y" or "Yes", and "N" or "No". Any other text, including null, throws
     * IllegalArgumentException.
     */
    public static YesNoState toEnum(String value) {
        for (YesNoState item : YesNoState.values()) {
			if (Character.toString(item.getValue()).equals(value) || item.name().equals(value)) {
				return item;
			}
		}
		throw new IllegalArgumentException("Invalid EntityState value: " + value);
	}

    public static List<YesNoState> getAllowed(){
        List<YesNoState> res = new ArrayList<YesNoState>();
        for(YesNoState item : YesNoState.values()){
            if(item.isAllowed()){
                res.add(item);
            }
        }
        return res;
    }

	@Override
	public String getName(Context context) {
		return context.getString(_resourceId);
	}
	/**
	 * Resolves the name through the application instance instead of a passed-in Context.
	 */
	public String getName() {
		return Application.getInstance().getString(_resourceId);
	}
}
