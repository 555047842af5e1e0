/*
 * Adapts a mixed list of customer POS rows and POS issue rows for a ListView. Each AdapterItem
 * pairs an entity with an ItemType, and the ItemType supplies both the row layout and the code
 * that copies that entity into a ViewHolder. getView inflates by type when no recycled view is
 * given, otherwise reuses the holder stored in the view's tag, and then lets the item fill it.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.base.CustomerPosBase;

import java.util.List;

public class PosIssueActivityAdapter extends BaseAdapter {

	/**
	 * Type and entity are not checked against each other; fillHolder casts the entity to the class
	 * its type expects, so a mismatched pair throws ClassCastException.
	 */
	public static class AdapterItem<T extends SfaEntity> {

		private ItemType _type;
		private T _item;

		public AdapterItem(ItemType type, T item) {
			this._type = type;
			this._item = item;
		}

		public T getItem() {
			return _item;
		}

		public ItemType getType() {
			return _type;
		}

		public void fillHolder(ViewHolder holder) {
			_type.fillHolder(holder, _item);
		}

	}

	/**
	 * Ordinals double as Android view types, so adding, removing or reordering constants changes
	 * getViewTypeCount and the ids from getItemViewType together.
	 */
	public enum ItemType {
		CUSTOMER_POS(R.layout.customer_pos_list_item) {
			@Override
			public <T extends SfaEntity> void fillHolder(ViewHolder holder, T item) {
				CustomerPos pi = (CustomerPos) item;
				holder.lblSkuName.setText(pi.getSku().getName());
				holder.lblAmount.setText(pi.getAmount() + " " + SfaApp.getInstance().getString(R.string.pcs));
				holder.lblProgress.setText(pi.getProgressText());

				// The particular-item flag is shown by colouring the icon rather than as text.
				CustomerPosBase.Properties.IS_PARTICULAR_ITEM.updateControlColor(holder.imgIsParticular, pi.getIsParticularItem());

			}
		},
		POS_ISSUE(R.layout.pos_issue_activity_list_item) {
			@Override
			public <T extends SfaEntity> void fillHolder(ViewHolder holder, T item) {
				PosIssue pi = (PosIssue) item;
				holder.imgIcon.setColor(SfaApp.getInstance().getString(pi.getType().getColorResId()));
				holder.lblSkuName.setText(pi.getSku().getName());
				holder.lblAmount.setText(pi.getAmount() + " " + SfaApp.getInstance().getString(R.string.pcs));
				holder.lblReason.setText(pi.getReason().getName());
				holder.lblComment.setText(pi.getComment());
			}
		};

		private int _layoutResId;

		private ItemType(int layoutResId) {
			this._layoutResId = layoutResId;
		}

		public int getLayoutResId() {
			return _layoutResId;
		}

		public abstract <T extends SfaEntity> void fillHolder(ViewHolder holder, T item);
	}

	private List<AdapterItem<?>> _items;

	public PosIssueActivityAdapter(Context ctx, List<AdapterItem<?>> items) {
		this._inflater = LayoutInflater.from(ctx);
		this._items = items;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, CUSTOMER_POS as 0 and POS_ISSUE as 1; ListView hands getView only recycled
		// views of the same type, so a reused holder matches its layout.
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return _items.get(position).getType().ordinal();
	}

	@Override
	public int getCount() {
		return _items == null ? 0 : _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position).getItem();
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an entity when the list changes.
		return position;
	}

	private final LayoutInflater _inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			ItemType itemType = ItemType.values()[getItemViewType(position)];
			// findViewById returns null for ids the inflated layout lacks, so holder fields that
			// the type's fillHolder does not use may be null.
			convertView = _inflater.inflate(itemType.getLayoutResId(), null);

			holder = new ViewHolder();
			holder.lblCustomerName = (TextView) convertView.findViewById(R.id.lblCustomerName);
			holder.lblSkuName = (TextView) convertView.findViewById(R.id.lblSkuName);
			holder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
			holder.imgIcon = (ListIcon) convertView.findViewById(R.id.imgIcon);
			holder.lblReason = (TextView) convertView.findViewById(R.id.lblReason);
			holder.lblComment = (TextView) convertView.findViewById(R.id.lblComment);
			holder.lblProgress = (TextView) convertView.findViewById(R.id.lblProgress);
			holder.imgIsParticular = (ListIcon) convertView.findViewById(R.id.imgIsParticular);

			// The customer-name label is hidden whenever the layout contains one.
			if (holder.lblCustomerName != null)
				holder.lblCustomerName.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		_items.get(position).fillHolder(holder);
		return convertView;
	}

	private static class ViewHolder {
		TextView lblCustomerName;
		TextView lblSkuName;
		TextView lblAmount;
		ListIcon imgIcon;
		TextView lblComment;
		TextView lblReason;
		TextView lblProgress;
		ListIcon imgIsParticular;
	}
}
