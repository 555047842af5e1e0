/*
 * Shows sync groups and their blocks as one flat ListView. setItems stores the groups, and
 * updateItems flattens them into AdapterItem rows: each group, followed by its blocks only when
 * the group is expanded. Each row's ItemType picks its layout and fills a recycled ViewHolder with
 * the name, message, colour, icon and, for blocks, progress. onItemClicked flips a group's
 * expanded flag and calls updateItems, which rebuilds every row and calls notifyDataSetChanged so
 * the ListView redraws.
 */
package cz.solmetro.sfa.sync;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.solmetro.amber.sync.items.ISyncItem;
import cz.solmetro.amber.sync.items.SyncState;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.List;

public class SyncListAdapter extends BaseAdapter {
    /**
     * Holds the row's child views, looked up once when the row is inflated and stored as the row's
     * tag so recycled rows skip findViewById; only SYNC_BLOCK binding touches progress.
     */
    static class ViewHolder {
        TextView text;
        TextView text2;
        ImageView img;
        ProgressBar progress;
    }

    /**
     * Each constant ties a row layout to the code that binds it, and its ordinal doubles as the
     * ListView view type. The casts in fillHolder assume SYNC_GROUP rows wrap a SyncGroup and
     * SYNC_BLOCK rows wrap a SyncBlock, which is the only pairing updateItems builds.
     */
    public enum ItemType {
        SYNC_GROUP(R.layout.sync_group) {
            @Override
            public <T extends ISyncItem> void fillHolder(Context context, ViewHolder holder, T item) {
                SyncGroup group = (SyncGroup) item;
                holder.text.setText(group.getName(context));
                holder.text2.setText(group.getMsg(context));
                // Every branch sets both the message colour and the icon, because the holder may
                // come from a recycled row that showed another state; any state other than the
                // four listed falls to the last branch.
                if (group.getState().equals(SyncState.ERROR)) {
                    holder.text2.setTextColor(Color.RED);
                    holder.img.setImageResource(R.drawable.ic_error_red);
                } else if (group.getState().equals(SyncState.RUNNING)) {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.img.setImageResource(R.drawable.ic_arrow_circle2_circle_orange);
                } else if (group.getState().equals(SyncState.FINISHED)) {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.img.setImageResource(R.drawable.ic_ok_green);
                } else if (group.getState().equals(SyncState.WAITING)) {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.img.setImageResource(R.drawable.ic_clock_circle_blue);
                } else {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.img.setImageResource(R.drawable.ic_ok_gray);
                }
            }
        },

        SYNC_BLOCK(R.layout.sync_item) {

            @Override
            public <T extends ISyncItem> void fillHolder(Context context, ViewHolder holder, T item) {
                SyncBlock block = (SyncBlock) item;
                holder.text.setText(block.getName(context));
                holder.text2.setText(block.getMsg(context));
                // The bar's maximum is the block's total weight and its position is the block's
                // progress, so total weight 10 and progress 4 fill the bar to 40 percent.
                holder.progress.setMax(block.getTotalWeight());
                holder.progress.setProgress(block.getProgress());
                // Only a running block shows the bar, and every branch sets visibility because
                // recycled rows keep the last value; INVISIBLE keeps the bar's space in the
                // layout.
                if (block.getState().equals(SyncState.ERROR)) {
                    holder.text2.setTextColor(Color.RED);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.img.setImageResource(R.drawable.ic_error_red);
                } else if (block.getState().equals(SyncState.RUNNING)) {
                    // A pending warning turns the message red while the bar stays visible, unlike
                    // ERROR, which also hides it.
                    if (block.getIsWarningPending()) {
                        holder.text2.setTextColor(Color.RED);
                    } else {
                        holder.text2.setTextColor(Color.GRAY);
                    }
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.img.setImageResource(R.drawable.ic_arrow_circle2_circle_orange);
                } else if (block.getState().equals(SyncState.FINISHED)) {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.img.setImageResource(R.drawable.ic_ok_green);
                } else if (block.getState().equals(SyncState.WAITING)) {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.img.setImageResource(R.drawable.ic_clock_circle_blue);
                } else {
                    holder.text2.setTextColor(Color.GRAY);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.img.setImageResource(R.drawable.ic_ok_gray);
                }
            }
        },;

        private int _layoutResId;

        private ItemType(int layoutResId) {
            _layoutResId = layoutResId;
        }

        public int getLayoutResId() {
            return _layoutResId;
        }

        public abstract <T extends ISyncItem> void fillHolder(Context context, ViewHolder holder, T item);
    }

    /**
     * One row: its ItemType and the group or block shown there; fillHolder hands the item to that
     * type's binding code.
     */
    public static class AdapterItem<T extends ISyncItem> {
        private ItemType _type;
        private T _item;

        public AdapterItem(ItemType type, T item) {
            _type = type;
            _item = item;
        }

        public T getItem() {
            return _item;
        }

        public ItemType getType() {
            return _type;
        }

        public void fillHolder(Context context, ViewHolder holder) {
            _type.fillHolder(context, holder, _item);
        }
    }

    private final Context _context;
    private LayoutInflater mInflater;
    /**
     * Groups from the last setItems call; updateItems reads each group's current expanded flag
     * again.
     */
    private List<SyncGroup> _groups;
    /**
     * Rows in display order; null until the first setItems call, which getCount treats as zero
     * rows.
     */
    private List<AdapterItem<?>> _items;

    public SyncListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        _context = context;
    }

    /**
     * With the two constants this returns 2; ListView only offers a convertView from a row of the
     * same type, so getView can reuse a view without checking its layout.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return _items.get(position).getType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        if (_items == null) {
            return 0;
        } else {
            return _items.size();
        }
    }

    /**
     * Ids are row positions, so they shift whenever updateItems adds or removes block rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public void setItems(List<SyncGroup> groups) {
        _groups = groups;
        updateItems();
    }

    /**
     * Example: groups A (expanded, blocks a1 and a2) and B (collapsed) give rows A, a1, a2, B. A
     * null group list gives no rows, and the new list replaces the old one as a whole.
     */
    public void updateItems() {
        List<AdapterItem<?>> items = new ArrayList<AdapterItem<?>>();
        if (_groups != null) {
            for (SyncGroup group : _groups) {
                items.add(new AdapterItem<SyncGroup>(ItemType.SYNC_GROUP, group));
                if (group.getExpanded()) {
                    List<SyncBlock> blocks = group.getSyncBlocks();
                    for (SyncBlock block : blocks) {
                        items.add(new AdapterItem<SyncBlock>(ItemType.SYNC_BLOCK, block));
                    }
                }
            }
        }
        _items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            // A new view is inflated from the layout of this row's own type.
            ItemType type = ItemType.values()[getItemViewType(position)];
            convertView = mInflater.inflate(type.getLayoutResId(), null);

            // Creates a ViewHolder and store references to the children
            // views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.firstLine);
            // The first line's colour is set only here, and no fillHolder changes it.
            holder.text.setTextColor(Color.BLACK);
            holder.text2 = (TextView) convertView.findViewById(R.id.secondLine);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        AdapterItem<?> item = _items.get(position);
        // Binding runs for new and recycled rows alike and reads the item's current state each
        // time.
        item.fillHolder(_context, holder);
        return convertView;
    }

    /**
     * Returns the group whose flag was flipped, or null for a block row or a position past the
     * end. Example: with rows A, a1, a2, B, clicking 0 collapses A and leaves A, B; clicking 1
     * returns null but still rebuilds the rows.
     */
    public ISyncItem onItemClicked(int position) {
        ISyncItem result = null;
        if (position + 1 <= _items.size()) {
            AdapterItem<?> clicked = _items.get(position);
            if (clicked.getType().equals(ItemType.SYNC_GROUP)) {
                SyncGroup group = (SyncGroup) clicked.getItem();
                boolean expanded = group.getExpanded();
                group.setExpanded(!expanded);
                result = group;
            }
            updateItems();
        }
        return result;
    }

}
