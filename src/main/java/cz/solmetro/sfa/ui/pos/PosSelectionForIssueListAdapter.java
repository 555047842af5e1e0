/*
 * Binds a list of Sku items to rows that show the name, the category with its parent, and the
 * code, reusing row views through a ViewHolder. A tap on the name label is reported to
 * OnItemClickListener as a detail request with the row's adapter position, separately from the
 * list's own row click.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;

import java.util.List;

public class PosSelectionForIssueListAdapter extends BaseAdapter {
	public interface OnItemClickListener {
		public void onDetailRequested(PosSelectionForIssueListAdapter adapter, int position);
	}
	
	private LayoutInflater _inflater;
	private List<Sku> _items;
	private OnItemClickListener _onItemClickListener = null;
	
	public PosSelectionForIssueListAdapter(Context context, List<Sku> items) {
		_inflater = LayoutInflater.from(context);
		_items = items;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		_onItemClickListener = listener;
	}
	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		if (_items == null)
			return 0;
		return _items.size();
	}
	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.pos_selection_for_issue_list_item, parent, false);
			holder = new ViewHolder();
			holder.lblSkuName = (TextView)convertView.findViewById(R.id.lblSkuName);
			holder.lblSkuCategory = (TextView)convertView.findViewById(R.id.lblSkuCategory);
			holder.lblSkuCode = (TextView)convertView.findViewById(R.id.lblSkuCode);
			
			// The click listener is attached only when a row is first inflated. The position it
			// reports is refreshed through the tag on each bind.
			holder.lblSkuName.setOnClickListener(btnSkuNameClickListener);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();

		// Rows alternate backgrounds by position: 0, 2, 4 get the even drawable and 1, 3 the odd
		// one.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

		Sku sku = _items.get(position);
		holder.lblSkuName.setText(sku.getName());
		holder.lblSkuCategory.setText(sku.getCategoryWithParentText());
		holder.lblSkuCode.setText(sku.getCode());

		// The tag must be reset on every bind because recycled views move between positions.
		holder.lblSkuName.setTag(position);

		return convertView;
	}
	
	private View.OnClickListener btnSkuNameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads back the boxed Integer stored by getView.
			int position = (Integer)v.getTag();
			if (_onItemClickListener != null)
				_onItemClickListener.onDetailRequested(PosSelectionForIssueListAdapter.this, position);
		}
	};
	
	private static class ViewHolder {
		TextView lblSkuName;
		TextView lblSkuCategory;
		TextView lblSkuCode;
	}
}
