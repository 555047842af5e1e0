/*
 * Treats hierarchy paths as lists of trimmed, non-empty segments, so paths written differently
 * compare equal once normalized. hierarchicalSort indexes items by normalized parent path.
 * appendSubtrees then emits each sorted sibling group and recurses into its children, using up the
 * index as it goes. The list passed in must be modifiable, since it is cleared and refilled.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.IHierarchyEntity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for tree entities whose hierarchy path lists the ancestors' keys and their own, each
 * followed by '/', e.g. "A/B/" for B under A.
 */
public final class HierarchyUtils {

    private static final String SEPARATOR = "/";

    private HierarchyUtils() {
    }

    /**
     * 0 for a top-level path such as "A/", 1 for "A/B/" and so on; null or empty gives 0.
     */
    public static int getLevelFromHierarchyPath(String hierarchyPath) {
        // E.g. "A/B/C" has three segments and gives 2; the max keeps an empty path at 0 instead of
        // -1.
        return Math.max(0, getSegments(hierarchyPath).size() - 1);
    }

    /**
     * Sorts in place into depth-first tree order: each entity is followed by its subtree. Siblings
     * are ordered by hierarchy index, then by name. An entity whose parent is not in the list is
     * placed as a root.
     */
    public static <E extends IHierarchyEntity> void hierarchicalSort(List<E> items) {
        Map<String, List<E>> childrenByParent = new HashMap<>();
        // All paths are collected first, so a child that comes before its parent in the input is
        // still attached to it.
        Set<String> paths = new LinkedHashSet<>();
        for (E item : items) {
            paths.add(normalize(item.getHierarchyPath()));
        }

        List<E> roots = new ArrayList<>();
        for (E item : items) {
            String parent = getParentPath(normalize(item.getHierarchyPath()));
            // Top-level items and orphans whose parent path is absent land here; e.g. with only
            // "A/B/" and "A/B/C/" present, "A/B/" becomes a root.
            if (parent == null || !paths.contains(parent)) {
                roots.add(item);
            } else {
                List<E> children = childrenByParent.get(parent);
                if (children == null) {
                    children = new ArrayList<>();
                    childrenByParent.put(parent, children);
                }
                children.add(item);
            }
        }

        List<E> sorted = new ArrayList<>(items.size());
        // Each item goes either into roots or into a child list reached through its parent, so
        // sorted holds exactly as many items as the input.
        appendSubtrees(roots, childrenByParent, sorted);
        items.clear();
        items.addAll(sorted);
    }

    private static <E extends IHierarchyEntity> void appendSubtrees(List<E> siblings, Map<String, List<E>> childrenByParent, List<E> target) {
        Collections.sort(siblings, new Comparator<E>() {
            // Collator.getInstance uses the default locale, so names compare in that language's
            // order rather than by char code.
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(E lhs, E rhs) {
                int result = Integer.compare(lhs.getHierarchyIndex(), rhs.getHierarchyIndex());
                if (result != 0) {
                    return result;
                }
                String lhsName = lhs.getName() == null ? "" : lhs.getName();
                String rhsName = rhs.getName() == null ? "" : rhs.getName();
                return collator.compare(lhsName, rhsName);
            }
        });
        for (E sibling : siblings) {
            target.add(sibling);
            // Using remove rather than get means a child list is emitted only once; if two items
            // share a path, its children follow whichever of them sorts first.
            List<E> children = childrenByParent.remove(normalize(sibling.getHierarchyPath()));
            if (children != null) {
                appendSubtrees(children, childrenByParent, target);
            }
        }
    }

    private static List<String> getSegments(String hierarchyPath) {
        List<String> segments = new ArrayList<>();
        if (hierarchyPath != null) {
            // split takes a regex, but "/" has no special meaning there, so it splits literally;
            // blank pieces from leading, doubled or trailing slashes are dropped.
            for (String segment : hierarchyPath.split(SEPARATOR)) {
                if (!segment.trim().isEmpty()) {
                    segments.add(segment.trim());
                }
            }
        }
        return segments;
    }

    /**
     * "A/B/" for "A/B", "/A/B/" or "A/B/".
     */
    private static String normalize(String hierarchyPath) {
        StringBuilder sb = new StringBuilder();
        for (String segment : getSegments(hierarchyPath)) {
            sb.append(segment).append(SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * The normalized path without its last segment; null for a top-level path.
     */
    private static String getParentPath(String normalizedPath) {
        List<String> segments = getSegments(normalizedPath);
        if (segments.size() <= 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : segments.subList(0, segments.size() - 1)) {
            sb.append(segment).append(SEPARATOR);
        }
        return sb.toString();
    }
}
