/*
 * Receives activity state changes; State currently has DESTROY as its only value.
 */
package cz.solmetro.sfa.ui.listeners;

public interface IActivityStateChangeListener
{
  enum State
  {
    DESTROY
  }

  public void onActivityStateChanged(State newState);
}
