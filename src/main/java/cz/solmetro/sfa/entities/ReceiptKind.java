/*
 * Enumerates receipt kinds, each fixing a code, a label resource, whether it may be offered, a hex
 * display color, whether it can be cancelled, an upload order number and the two print section
 * types. The label is resolved either through a given Context or, in the no-argument getName,
 * through the application context from SfaApp.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.printing.section.ReceiptSection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum ReceiptKind implements ISfaEnum, IAllowableEnum, IContextNameProvider, INameProvider
{
	/**
	 * NOT_SET is the only kind that is not allowed, and it has no print section types.
	 */
	NOT_SET('-', R.string._none_, false, "#FFFFFF", false, 0, null, null),
	/**
	 * VALID is the only cancellable kind and prints as a sale receipt with sale items; CANCELLING
	 * prints as a cancel receipt with return items.
	 */
	VALID('V', R.string.receipt_kind_valid, true, "#2F9E00", true, 0, ReceiptSection.ReceiptType.SALE, ReceiptSection.Item.ItemType.SALE),
	/**
	 * CANCELED alone has upload order 1, the others 0. Like NOT_SET it has no print section types,
	 * so both section getters return null for these two kinds.
	 */
	CANCELED('C', R.string.receipt_kind_canceled, true, "#FF1C1C", false, 1, null, null),
	CANCELLING('L', R.string.receipt_kind_cancelling, true, "#193BFF", false, 0, ReceiptSection.ReceiptType.CANCEL, ReceiptSection.Item.ItemType.RETURN);

	private final char						_value;
	private final int						_resourceId;
	private final boolean					_isAllowed;
	/**
	 * Display color as a "#RRGGBB" string, e.g. "#2F9E00" for VALID.
	 */
	private final String					_color;
	private final boolean					_isCancellable;
	private final int						_syncUploadOrder;
	private final ReceiptSection.ReceiptType		_receiptSectionType;
	private final ReceiptSection.Item.ItemType	_receiptSectionItemType;

	ReceiptKind(char value, int resourceId, boolean isAllowed, String color, boolean isCancellable, int syncUploadOrder, ReceiptSection.ReceiptType receiptSectionType,
			ReceiptSection.Item.ItemType receiptSectionItemType)
	{
		_value = value;
		_resourceId = resourceId;
		_isAllowed = isAllowed;
		_color = color;
		_isCancellable = isCancellable;
		_syncUploadOrder = syncUploadOrder;
		_receiptSectionType = receiptSectionType;
		_receiptSectionItemType = receiptSectionItemType;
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
		return _isAllowed;
	}

	public String getColor()
	{
		return _color;
	}

	public boolean isCancellable()
	{
		return _isCancellable;
	}

	public int getSyncUploadOrder()
	{
		return _syncUploadOrder;
	}

	public ReceiptSection.ReceiptType getReceiptSectionType()
	{
		return _receiptSectionType;
	}

	public ReceiptSection.Item.ItemType getReceiptSectionItemType()
	{
		return _receiptSectionItemType;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.INameProvider#getName() */
	@Override
	public String getName()
	{
		return getName(SfaApp.getContext());
	}
}
