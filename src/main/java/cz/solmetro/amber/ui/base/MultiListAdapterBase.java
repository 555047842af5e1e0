/*
 * An adapter over MultiAdapterItem rows that hands each row's view creation to the row's own item
 * type. Each item's type id is used directly as an index into getItemTypes(), so ids must run from
 * 0 to length minus 1 in array order. The single-layout hooks inherited from ListAdapterBase are
 * final here and do nothing.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class MultiListAdapterBase extends ListAdapterBase<MultiAdapterItem<?, ?>> {

	public MultiListAdapterBase(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		return getItemTypes().length;
	}

	@Override
	public int getItemViewType(int position) {
		return ((MultiAdapterItem<?, ?>) getItem(position)).getType().getTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int typeId = getItemViewType(position);
		// For example, with three types whose ids are 0, 1 and 2, an item of type id 2 is drawn by
		// getItemTypes()[2].
		MultiAdapterItemType<?, ?> itemType = getItemTypes()[typeId];
		return itemType.getView(getLayoutInflater(), getItemsInternal(), position, convertView, parent);
	}

	protected abstract MultiAdapterItemType<?, ?>[] getItemTypes();

	@Override
	protected final int getLayoutResId() {
		return 0; // is ignored
	}

	@Override
	protected final Object getNewViewHolderInstance() {
		return null; // is ignored
	}

	@Override
	protected final void updateView(View convertView, MultiAdapterItem<?, ?> item, int position) {
		// is ignored
	}

}
