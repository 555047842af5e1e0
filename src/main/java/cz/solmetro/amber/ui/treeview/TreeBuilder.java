/*
 * Turns a flat sequence of id and level pairs into parent links while remembering only the last
 * node added and its level. For each new node it climbs from that last node through
 * manager.getParent until it stands one level above the new node. Nodes must arrive strictly in
 * tree order, and each call depends on the state left by the one before it.
 */
package cz.solmetro.amber.ui.treeview;

/**
 * Fills a tree from nodes listed in tree order, each with its level: a node is a child of the
 * nearest earlier node one level up. E.g. A(0), B(1), C(2), D(1) makes B and D children of A and
 * C a child of B.
 */
public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    private T lastAdded;
    private int lastLevel = -1;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * @throws TreeConfigurationException when the level skips a level below the previous node,
     *                                    e.g. a level 2 node right after a level 0 one, or when
     *                                    the first node is not on level 0
     */
    public void sequentiallyAddNextNode(T id, int level, String name) {
        // A node may go at most one level deeper than the previous node, but any number of levels
        // back up. lastLevel starts at -1, so the first node passes only on level 0.
        if (level < 0 || level > lastLevel + 1) {
            throw new TreeConfigurationException("Node " + id + " has level " + level
                    + " but the previous node has level " + lastLevel);
        }

        T parent = null;
        if (level > 0) {
            parent = lastAdded;
            int parentLevel = lastLevel;
            // Climbs lastLevel - level + 1 steps. E.g. after C on level 2, a node on level 1
            // climbs two steps, from C to B to A, and becomes a child of A.
            while (parentLevel >= level) {
                parent = manager.getParent(parent);
                parentLevel--;
            }
        }

        manager.addNode(parent, id, name);
        lastAdded = id;
        lastLevel = level;
    }
}
