/*
 * Mirrors a TreeStateManager in a ListView. It caches the manager's visible id list and reloads it
 * whenever the manager notifies the observer registered in the constructor. Rows are built once as
 * a horizontal layout of an indicator and a frame holding the subclass's view, then reused: the
 * first bind calls getNewChildView, and later binds hand the existing child to updateView.
 * Expanding and collapsing go through the manager, whose change notification triggers refresh, so
 * the adapter never edits its own list.
 */
package cz.solmetro.amber.ui.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * List adapter showing the visible nodes of a tree. Each row is the subclass's node view, indented
 * by the node's level, behind an expand/collapse indicator for nodes with children.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    public enum TreeType {
        SINGLECHOICE,
        MULTICHOICE
    }

    private static final int INDENT_DP = 20;

    private final Context context;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final int indentWidth;
    private boolean collapsible = true;
    /**
     * Snapshot of the manager's visible ids, replaced as a whole on each refresh.
     */
    private List<T> visible;

    private final DataSetObserver treeObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public AbstractTreeViewAdapter(Context context, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this.context = context;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        this.indentWidth = Math.round(INDENT_DP * context.getResources().getDisplayMetrics().density);
        this.visible = treeStateManager.getVisibleList();
        // This observer keeps visible current. Without it, toggling a node would change the
        // manager but not the rows shown.
        treeStateManager.registerDataSetObserver(treeObserver);
    }

    /**
     * A new view for the node, to be recycled through updateView.
     */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo, ViewGroup parent);

    /**
     * Binds a (recycled) node view to the node.
     */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Context getContext() {
        return context;
    }

    protected TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        // Rebinds the rows so the indicators appear or disappear at once; the node list itself
        // does not change.
        notifyDataSetChanged();
    }

    /**
     * Reads the visible nodes again and redraws.
     */
    public void refresh() {
        visible = treeStateManager.getVisibleList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    /**
     * Same as getItem but typed. The position must be within 0..getCount()-1, or the list throws.
     */
    public T getTreeId(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so after any expand or collapse an id can name a different
        // node.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The node info is fetched fresh for each row, so its expanded flag matches the manager at
        // bind time.
        final TreeNodeInfo<T> node = treeStateManager.getNodeInfo(getTreeId(position));

        Row row;
        // A convert view built here carries its Row as tag, set in the Row constructor. Any other
        // recycled view is not reused, and a new row is built instead.
        if (convertView != null && convertView.getTag() instanceof Row) {
            row = (Row) convertView.getTag();
            // Assumes the frame's only child is the view added when the row was created.
            // updateView's return value is not used, so it must rebind that view in place.
            updateView(row.content.getChildAt(0), node);
        } else {
            row = new Row(context);
            row.content.addView(getNewChildView(node, row.content));
        }

        // The level is clamped to numberOfLevels - 1, and to 0 when that is below 1. E.g. with 3
        // levels a node on level 5 is indented like level 2: 2 x 20 dp = 80 px at density 2.0.
        int level = Math.min(node.getLevel(), Math.max(0, numberOfLevels - 1));
        row.layout.setPadding(level * indentWidth, 0, 0, 0);

        if (node.isWithChildren() && collapsible) {
            row.indicator.setVisibility(View.VISIBLE);
            row.indicator.setImageResource(node.isExpanded()
                    ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
            // The lambda captures this row's current node, and each bind replaces it.
            row.indicator.setOnClickListener(v -> toggle(node));
        } else {
            // INVISIBLE keeps the indicator in the layout. The click listener is removed so a
            // recycled row cannot toggle the node it showed before.
            row.indicator.setVisibility(View.INVISIBLE);
            row.indicator.setOnClickListener(null);
        }

        return row.layout;
    }

    /**
     * Called for a click on the row; by default a node with children is expanded or collapsed.
     */
    public void handleItemClick(View view, Object id) {
        // The id is the value TreeViewList passes from getItem, a node id of type T; the cast is
        // unchecked.
        @SuppressWarnings("unchecked")
        TreeNodeInfo<T> node = treeStateManager.getNodeInfo((T) id);
        // A click on a leaf does nothing here, and toggle itself does nothing while collapsible is
        // false.
        if (node.isWithChildren()) {
            toggle(node);
        }
    }

    private void toggle(TreeNodeInfo<T> node) {
        if (!collapsible) {
            return;
        }
        // Either call makes the manager notify its observers, which calls refresh; the list is not
        // updated here directly.
        if (node.isExpanded()) {
            treeStateManager.collapseChildren(node.getId());
        } else {
            treeStateManager.expandDirectChildren(node.getId());
        }
    }

    /**
     * Holds the row's three views. The layout's tag points back to this object so getView can
     * recognise its own rows.
     */
    private static final class Row {
        final LinearLayout layout;
        final ImageView indicator;
        final FrameLayout content;

        Row(Context context) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            indicator = new ImageView(context);
            content = new FrameLayout(context);
            layout.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Width 0 with weight 1 lets the content fill the space left after the indicator.
            layout.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.setTag(this);
        }
    }
}
