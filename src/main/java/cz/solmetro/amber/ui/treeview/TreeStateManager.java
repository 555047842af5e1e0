/*
 * The contract the tree adapter and the builder work against. Ids identify nodes, and root nodes
 * are on level 0. Every change to the structure or to expansion is reported to the registered
 * DataSetObservers, which the adapter uses to reload getVisibleList.
 */
package cz.solmetro.amber.ui.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/**
 * The nodes of a tree and which of them are expanded. Serializable, so a dialog can keep the
 * tree in its saved state; observers are not saved.
 */
public interface TreeStateManager<T> extends Serializable {

    /**
     * @throws IllegalArgumentException when the node is not in the tree
     */
    TreeNodeInfo<T> getNodeInfo(T id);

    /**
     * Adds a node as the last child of the parent; a null parent adds a root node.
     */
    void addNode(T parent, T id, String name);

    List<T> getChildren(T id);

    /**
     * Null for a root node.
     */
    T getParent(T id);

    int getLevel(T id);

    void expandDirectChildren(T id);

    /**
     * The counterpart of expandDirectChildren; the adapter picks one of the two by the node's
     * isExpanded.
     */
    void collapseChildren(T id);

    /**
     * The nodes currently shown, in tree order: every node whose ancestors are all expanded.
     */
    List<T> getVisibleList();

    /**
     * Equals the size of getVisibleList.
     */
    int getVisibleCount();

    void clear();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
