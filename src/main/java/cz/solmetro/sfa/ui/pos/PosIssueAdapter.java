/*
 * Base adapter for a list of PosIssueListData rows; it reports each row's posIssueId as its item
 * id and alternates even and odd selector backgrounds by position.
 */
package cz.solmetro.sfa.ui.pos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.PosIssueListData;

import java.util.List;

public class PosIssueAdapter extends BaseAdapter {

	private List<PosIssueListData> _items;

	@Override
	public int getCount() {
		return _items == null ? 0 : _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return _items.get(position).posIssueId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
		return convertView;
	}

	/**
	 * Replaces the whole list reference and tells attached views to redraw; a null list shows as
	 * zero rows.
	 */
	public void setItems(List<PosIssueListData> items,
			PosIssueCustomFilter filter) {
		this._items = items;
		this.notifyDataSetChanged();
	}

}
