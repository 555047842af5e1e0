/*
 * Generic callback that receives an item of type T through onObjectChanged.
 */
package cz.solmetro.sfa.ui.listeners;

public interface ObjectChangeListener<T>
{
  void onObjectChanged(T item);
}
