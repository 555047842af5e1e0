/*
 * Keeps the nodes in a map keyed by id, with each node listing its children in insertion order,
 * plus a separate ordered list of roots. The visible list is derived on demand by a depth-first
 * walk that descends only into expanded nodes. Every change calls changed, which notifies
 * observers from a copy of the observer list. All public methods synchronize on the manager. The
 * observer list is transient, so it is null after deserialization until registerDataSetObserver
 * creates it again.
 */
package cz.solmetro.amber.ui.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree kept in memory. New nodes start expanded, so the whole tree is shown until nodes are
 * collapsed.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static final long serialVersionUID = 1L;

    private static final class Node<T> implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        final T id;
        final T parent;
        final int level;
        final String name;
        final List<T> children = new ArrayList<>();
        /**
         * The node's own flag only; a collapsed ancestor hides the node whatever this flag says.
         */
        boolean expanded = true;

        Node(T id, T parent, int level, String name) {
            this.id = id;
            this.parent = parent;
            this.level = level;
            this.name = name;
        }
    }

    /**
     * Every id in roots or in any children list has an entry here, and the private walks rely on
     * that by calling get without checks.
     */
    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<T> roots = new ArrayList<>();
    private transient List<DataSetObserver> observers;

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = node(id);
        // A copy taken now; visibility is computed by walking up the ancestors.
        return new TreeNodeInfo<>(id, node.level, node.name, !node.children.isEmpty(), isVisible(node), node.expanded);
    }

    @Override
    public synchronized void addNode(T parent, T id, String name) {
        // A duplicate id is rejected before anything changes, and an unknown parent throws from
        // node(parent) before the put, so a failed add leaves the tree as it was.
        if (nodes.containsKey(id)) {
            throw new TreeConfigurationException("The node " + id + " is already in the tree");
        }
        if (parent == null) {
            nodes.put(id, new Node<>(id, null, 0, name));
            roots.add(id);
        } else {
            Node<T> parentNode = node(parent);
            // The level is the parent's plus one, e.g. a child of a level 1 node is on level 2.
            nodes.put(id, new Node<>(id, parent, parentNode.level + 1, name));
            parentNode.children.add(id);
        }
        changed();
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        // A copy, so later adds do not show in it. A null id returns the roots.
        return Collections.unmodifiableList(new ArrayList<>(id == null ? roots : node(id).children));
    }

    @Override
    public synchronized T getParent(T id) {
        return node(id).parent;
    }

    @Override
    public synchronized int getLevel(T id) {
        return node(id).level;
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        // Only this node's flag changes and descendants keep theirs, so a subtree collapsed
        // earlier stays collapsed when its parent opens again.
        node(id).expanded = true;
        changed();
    }

    @Override
    public synchronized void collapseChildren(T id) {
        node(id).expanded = false;
        changed();
    }

    @Override
    public synchronized List<T> getVisibleList() {
        // Example: root A with children B and C, where B has child D and is collapsed, gives A, B,
        // C.
        List<T> result = new ArrayList<>();
        for (T root : roots) {
            addVisible(root, result);
        }
        return result;
    }

    @Override
    public synchronized int getVisibleCount() {
        // Builds the whole list only to count it.
        return getVisibleList().size();
    }

    @Override
    public synchronized void clear() {
        // Observers are kept, and they are told the tree is now empty.
        nodes.clear();
        roots.clear();
        changed();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * One line per node, indented by level, e.g. for the log.
     */
    @Override
    public synchronized String toString() {
        StringBuilder builder = new StringBuilder();
        for (T root : roots) {
            describe(root, builder);
        }
        return builder.toString();
    }

    private void describe(T id, StringBuilder builder) {
        Node<T> node = nodes.get(id);
        for (int i = 0; i < node.level; i++) {
            builder.append("  ");
        }
        // E.g. a level 2 node named Box with id 7 gives four spaces, then "Box [7]" and a newline.
        builder.append(node.name).append(" [").append(id).append("]\n");
        for (T child : node.children) {
            describe(child, builder);
        }
    }

    private void addVisible(T id, List<T> result) {
        Node<T> node = nodes.get(id);
        result.add(id);
        if (node.expanded) {
            for (T child : node.children) {
                addVisible(child, result);
            }
        }
    }

    /**
     * Walks the parent links up to the root. Any collapsed ancestor hides the node; the node's own
     * flag does not count.
     */
    private boolean isVisible(Node<T> node) {
        T parent = node.parent;
        while (parent != null) {
            Node<T> parentNode = nodes.get(parent);
            if (!parentNode.expanded) {
                return false;
            }
            parent = parentNode.parent;
        }
        return true;
    }

    private Node<T> node(T id) {
        Node<T> node = nodes.get(id);
        if (node == null) {
            throw new IllegalArgumentException("The node " + id + " is not in the tree");
        }
        return node;
    }

    private void changed() {
        if (observers != null) {
            // Loops over a copy, so an observer that registers or unregisters during onChanged
            // does not disturb the loop.
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }
}
