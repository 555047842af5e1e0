/*
 * Couples the list to a tree adapter. setAdapter keeps a typed reference when the adapter is an
 * AbstractTreeViewAdapter and pushes the list's collapsible setting into it. The click listener
 * set in the constructor turns a row position into a node id through getItem. With any other
 * adapter, clicks reach no tree code.
 */
package cz.solmetro.amber.ui.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view for an AbstractTreeViewAdapter: a row click goes to the adapter's handleItemClick
 * with the node id.
 */
public class TreeViewList extends ListView {

    private AbstractTreeViewAdapter<?> treeAdapter;
    /**
     * Held here so a setting made before setAdapter is still applied to the adapter later.
     */
    private boolean collapsible = true;

    public TreeViewList(Context context) {
        this(context, null);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public TreeViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Installed in the constructor. A later setOnItemClickListener call replaces it, and row
        // clicks then stop reaching handleItemClick.
        setOnItemClickListener((parent, view, position, id) -> {
            if (treeAdapter != null) {
                treeAdapter.handleItemClick(view, treeAdapter.getItem(position));
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        treeAdapter = adapter instanceof AbstractTreeViewAdapter ? (AbstractTreeViewAdapter<?>) adapter : null;
        if (treeAdapter != null) {
            // Pushed before super.setAdapter, so the first layout already draws indicators that
            // match the setting.
            treeAdapter.setCollapsible(collapsible);
        }
        super.setAdapter(adapter);
    }

    /**
     * Whether nodes can be expanded and collapsed; when not, the whole tree stays as it is.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
        }
    }
}
