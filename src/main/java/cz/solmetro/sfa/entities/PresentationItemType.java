/*
 * Lists the content kinds a presentation item can hold, such as image, video and office documents.
 * Each constant pairs a one-character stored code with a string resource id, and NOT_SET marks an
 * item with no kind.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum PresentationItemType implements ISfaEnum
{
	NOT_SET('-', R.string.not_assigned),

	IMAGE('I', R.string.activity_state_planned),

	VIDEO('V', R.string.activity_state_planned),

	PDF('F', R.string.activity_state_planned),

	PPT('T', R.string.activity_state_planned),

	EXCEL('E', R.string.activity_state_planned),

	WORD('W', R.string.activity_state_planned);

	private char _value;

	private int _resourceId;

	private PresentationItemType(char value, int resourceId)
	{
		_value = value;
		_resourceId = resourceId;
	}

	public char getValue()
	{
		return _value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}
}
