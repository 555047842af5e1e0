/*
 * Immutable value built by the manager on each getNodeInfo call. It does not follow later changes
 * to the tree, which is why the adapter fetches it again for every bind.
 */
package cz.solmetro.amber.ui.treeview;

/**
 * Snapshot of one tree node as the adapter shows it.
 */
public class TreeNodeInfo<T> {

    private final T id;
    private final int level;
    private final String nodeName;
    private final boolean withChildren;
    private final boolean visible;
    /**
     * expanded is the node's own flag, while visible means all its ancestors are expanded. So a
     * collapsed node can still be visible, and a hidden node can still be expanded.
     */
    private final boolean expanded;

    public TreeNodeInfo(T id, int level, String nodeName, boolean withChildren, boolean visible, boolean expanded) {
        this.id = id;
        this.level = level;
        this.nodeName = nodeName;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    /**
     * 0 for a root node.
     */
    public int getLevel() {
        return level;
    }

    public String getNodeName() {
        return nodeName;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String toString() {
        // For logging; lists all six fields in declaration order.
        return "TreeNodeInfo[id=" + id + ", level=" + level + ", name=" + nodeName
                + ", withChildren=" + withChildren + ", visible=" + visible + ", expanded=" + expanded + "]";
    }
}
