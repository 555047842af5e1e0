/*
 * Declares a named entity placed in a tree, exposing its id, path, level, index and a typed list
 * of children.
 */
package cz.solmetro.amber.entities;

import java.util.List;
import java.util.UUID;

public interface IHierarchyEntity<T> extends INameProvider {

    UUID getId();

    String getHierarchyPath();
    String getHierarchyName();
    int getHierarchyLevel();
    int getHierarchyIndex();
    List<T> getHierarchyChildren();

}
